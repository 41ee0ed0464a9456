package plugin.siren.Utils.Sect;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Utils.Land.LandPermissions;

/**
 * One footprint of sect-owned construction: a claimed chunk with a building type,
 * a dao-active switch and its own permission flags.
 *
 * <p>{@link #typeId} is a building type id, {@code "-"} meaning unassigned.
 *
 * <p>Persists as one encoded string (see {@link #encode()} / {@link #decode(String)}).
 */
public final class SectBuilding {

    /** The persisted sentinel for "no building assigned". */
    public static final String UNASSIGNED = "-";

    /** True for null, blank, or the {@link #UNASSIGNED} sentinel. */
    public static boolean isUnassigned(@Nullable String typeId) {
        // Padding is ignored, so " - " also counts as unassigned.
        if (typeId == null || typeId.isBlank()) return true;
        String key = typeId.trim();
        return UNASSIGNED.equals(key);
    }

    /** Building type id, or {@link #UNASSIGNED}. */
    @Nonnull
    private String typeId;
    private final String world;
    private final int chunkX;
    private final int chunkZ;
    private boolean daoActive;
    /**
     * Building flags as {@link LandPermissions} masks:
     * <ul>
     *   <li>{@link #outsiderAllow} - bits ALLOWED for everyone outside the sect
     *       in this chunk.</li>
     *   <li>{@link #memberDeny} - bits DENIED to a plain member; its inverse is
     *       the effective allow set. 0 = members may do everything.</li>
     * </ul>
     */
    private int outsiderAllow;
    private int memberDeny;

    /**
     * Convenience constructor leaving both flag masks empty, which for
     * {@link #outsiderAllow} means "nothing allowed for outsiders" and for
     * {@link #memberDeny} means "nothing denied to members".
     */
    public SectBuilding(@Nonnull String typeId, @Nonnull String world, int chunkX, int chunkZ, boolean daoActive) {
        // Zero masks mean outsiders may do nothing and members may do everything.
        this(typeId, world, chunkX, chunkZ, daoActive, 0, 0);
    }

    public SectBuilding(@Nonnull String typeId, @Nonnull String world, int chunkX, int chunkZ, boolean daoActive,
                        int outsiderAllow, int memberDeny) {
        this.typeId = typeId;
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.daoActive = daoActive;
        this.outsiderAllow = outsiderAllow;
        this.memberDeny = memberDeny;
    }

    public String getTypeId() { return typeId; }

    /** Pass {@link #UNASSIGNED} (or null/blank) to clear the type while keeping the footprint. */
    public void setTypeId(@Nonnull String typeId) { this.typeId = isUnassigned(typeId) ? UNASSIGNED : typeId; }

    /** True when this footprint holds no building. */
    public boolean isUnassigned() { return isUnassigned(typeId); }

    public String getWorld() { return world; }

    public int getChunkX() { return chunkX; }

    public int getChunkZ() { return chunkZ; }

    public boolean isDaoActive() { return daoActive; }

    public void setDaoActive(boolean daoActive) { this.daoActive = daoActive; }

    /** True when this footprint sits on the given chunk; world names compare case-insensitively. */
    public boolean isAt(@Nullable String world, int chunkX, int chunkZ) {
        // A null world is compared as "", so it matches only a footprint with an empty world name.
        return this.chunkX == chunkX && this.chunkZ == chunkZ && this.world.equalsIgnoreCase(world == null ? "" : world);
    }

    /** Bits allowed for everyone outside the sect in this chunk. */
    @Nonnull
    public LandPermissions getOutsiderPermissions() { return LandPermissions.of(outsiderAllow); }

    public void setOutsiderPermissions(@Nonnull LandPermissions permissions) {
        this.outsiderAllow = permissions.mask();
    }

    /** What a plain member may do here - the effective allow set, the stored deny mask inverted. */
    @Nonnull
    public LandPermissions getMemberPermissions() { return LandPermissions.of(~memberDeny); }

    public void setMemberPermissions(@Nonnull LandPermissions permissions) {
        // Same deny-mask rule as the sect hall: only bits inside ALL are stored as denied.
        this.memberDeny = LandPermissions.ALL.mask() & ~permissions.mask();
    }

    /** {@code typeId:world:chunkX:chunkZ:daoActive(0|1):outsiderAllow:memberDeny}. */
    @Nonnull
    public String encode() {
        // Example: "forge:world:3:-2:1:5:0". A ':' inside the type or world would shift every
        // later token.
        return typeId + ":" + world + ":" + chunkX + ":" + chunkZ + ":" + (daoActive ? '1' : '0')
                + ":" + outsiderAllow + ":" + memberDeny;
    }

    /**
     * Parses an encoded entry, or null if malformed. Accepts the five-token form,
     * with missing flag masks defaulting to 0.
     */
    @Nullable
    public static SectBuilding decode(@Nullable String encoded) {
        if (encoded == null || encoded.isBlank()) return null;
        String[] parts = encoded.split(":");
        // String.split drops trailing empty tokens, so "a:w:1:2:" has four parts and is rejected;
        // the type token must not be blank.
        if (parts.length < 5 || parts[0].isBlank()) return null;
        try {
            // The five-token form gets 0 for both masks: nothing allowed to outsiders, nothing
            // denied to members.
            int outsiderAllow = parts.length > 5 ? Integer.parseInt(parts[5].trim()) : 0;
            int memberDeny = parts.length > 6 ? Integer.parseInt(parts[6].trim()) : 0;
            return new SectBuilding(parts[0].trim(), parts[1].trim(),
                    Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()),
                    !"0".equals(parts[4].trim()), outsiderAllow, memberDeny);
        } catch (NumberFormatException ignored) {
            // A non-integer coordinate or mask rejects the whole entry rather than defaulting it.
            return null;
        }
    }
}
