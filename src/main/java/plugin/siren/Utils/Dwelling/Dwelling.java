package plugin.siren.Utils.Dwelling;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Utils.Land.LandPermissions;

/**
 * A one-chunk claim: a cultivator's Cave Abode, or a sect's spring when {@code SectName} is set.
 * It banks spring Qi, is kept up until {@code PaidUntil} (an ISO-8601 instant), names trusted guests
 * and carries its own land flags as {@link LandPermissions} token strings.
 */
public class Dwelling {

    /**
     * PaidUntil is stored as ISO-8601 text and held as epoch millis. Trusted is stored as one
     * comma-separated string.
     */
    public static final BuilderCodec<Dwelling> CODEC = BuilderCodec.builder(Dwelling.class, Dwelling::new)
            .append(new KeyedCodec<>("OwnerUuid", Codec.STRING), (d, v) -> d.ownerUuid = v, d -> d.ownerUuid).add()
            .append(new KeyedCodec<>("SectName", Codec.STRING), (d, v) -> d.sectName = v, d -> d.sectName).add()
            .append(new KeyedCodec<>("World", Codec.STRING), (d, v) -> d.world = v, d -> d.world).add()
            .append(new KeyedCodec<>("ChunkX", Codec.INTEGER), (d, v) -> d.chunkX = v, d -> d.chunkX).add()
            .append(new KeyedCodec<>("ChunkZ", Codec.INTEGER), (d, v) -> d.chunkZ = v, d -> d.chunkZ).add()
            .append(new KeyedCodec<>("SpringQi", Codec.FLOAT), (d, v) -> d.springQi = v, d -> d.springQi).add()
            .append(new KeyedCodec<>("PaidUntil", Codec.STRING),
                    (d, v) -> d.paidUntil = parseInstant(v), d -> Instant.ofEpochMilli(d.paidUntil).toString()).add()
            .append(new KeyedCodec<>("OutsiderPermissions", Codec.STRING),
                    (d, v) -> d.outsiders = LandPermissions.parse(v), d -> d.outsiders.format()).add()
            .append(new KeyedCodec<>("MemberPermissions", Codec.STRING),
                    (d, v) -> d.members = LandPermissions.parse(v), d -> d.members.format()).add()
            .append(new KeyedCodec<>("Trusted", Codec.STRING), (d, v) -> d.setTrusted(v),
                    d -> String.join(",", d.trustedUuids)).add()
            .build();

    private String ownerUuid = "";
    private String sectName = "";
    private String world = "";
    private int chunkX;
    private int chunkZ;
    private float springQi;
    /** Epoch millis up to which upkeep is paid. */
    private long paidUntil;
    /**
     * volatile makes a replaced permission set visible to other threads. The copy-on-write set
     * lets isTrusted read while setTrusted rewrites it.
     */
    private volatile LandPermissions outsiders = LandPermissions.NONE;
    private volatile LandPermissions members = LandPermissions.ALL;
    private final Set<String> trustedUuids = new CopyOnWriteArraySet<>();

    public String getOwnerUuid() { return ownerUuid; }

    /** True for a sect's spring, false for a personal abode. */
    public boolean isSect() { return sectName != null && !sectName.isBlank(); }

    public String getSectName() { return sectName; }

    public String getWorld() { return world; }

    public int getChunkX() { return chunkX; }

    public int getChunkZ() { return chunkZ; }

    public float getSpringQi() { return springQi; }

    public long getPaidUntil() { return paidUntil; }

    public boolean isTrusted(UUID uuid) { return trustedUuids.contains(uuid.toString()); }

    /** What everyone else may do here. */
    @Nonnull
    public LandPermissions getOutsiderPermissions() { return outsiders; }

    public void setOutsiderPermissions(@Nonnull LandPermissions permissions) { this.outsiders = permissions; }

    /** What a plain member of the owning sect may do on a spring. */
    @Nonnull
    public LandPermissions getMemberPermissions() { return members; }

    public void setMemberPermissions(@Nonnull LandPermissions permissions) { this.members = permissions; }

    private void setTrusted(@Nullable String value) {
        // The list read from the file replaces the whole set, and null leaves it empty.
        trustedUuids.clear();
        if (value == null) return;
        for (String id : value.split(",")) {
            // Entries are trimmed and lowercased to match UUID.toString, which isTrusted compares
            // against. Blank items, such as the gap in "a,,b", are skipped.
            if (!id.isBlank()) trustedUuids.add(id.trim().toLowerCase());
        }
    }

    /** A blank or malformed instant reads as long lapsed. */
    private static long parseInstant(@Nullable String value) {
        try {
            return value == null || value.isBlank() ? 0L : Instant.parse(value.trim()).toEpochMilli();
        } catch (DateTimeParseException malformed) {
            return 0L;
        }
    }
}
