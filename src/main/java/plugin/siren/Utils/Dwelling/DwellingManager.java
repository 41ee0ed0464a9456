package plugin.siren.Utils.Dwelling;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.server.core.util.Config;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;

/**
 * The dwellings of the world, indexed by chunk and, for personal abodes, by owner. They are read from
 * and written to {@code Dwellings.json} in the plugin's data folder.
 */
public final class DwellingManager {

    /** The saved file: every dwelling through {@link Dwelling#CODEC}. */
    private static final class DwellingFile {
        private static final BuilderCodec<DwellingFile> CODEC = BuilderCodec.builder(DwellingFile.class, DwellingFile::new)
                .append(new KeyedCodec<>("Dwellings", new ArrayCodec<>(Dwelling.CODEC, Dwelling[]::new)),
                        (f, v) -> f.dwellings = v, f -> f.dwellings).add()
                .build();

        private Dwelling[] dwellings = new Dwelling[0];
    }

    private static final String FILE = "Dwellings.json";
    /**
     * Keys are built by key(), so chunk lookups ignore world-name case. The sorted map keeps saves
     * in key order.
     */
    private static final Map<String, Dwelling> BY_CHUNK = new ConcurrentSkipListMap<>();
    private static final Map<UUID, Dwelling> BY_OWNER = new ConcurrentHashMap<>();
    private static volatile Config<DwellingFile> file;

    private DwellingManager() {}

    public enum Result {
        DISABLED,
        NO_DWELLING,
        ABANDONED
    }

    /** Replaces the held dwellings with those saved in the data folder. */
    public static synchronized void load(@Nonnull Path dataDirectory) {
        file = new Config<>(dataDirectory.resolve(FILE), DwellingFile.CODEC);
        file.load();
        BY_CHUNK.clear();
        BY_OWNER.clear();
        for (Dwelling dwelling : file.get().dwellings) {
            // When two dwellings share a chunk key, the later one wins and the other is gone after
            // the next save.
            BY_CHUNK.put(key(dwelling.getWorld(), dwelling.getChunkX(), dwelling.getChunkZ()), dwelling);
            // Sect springs are indexed only by chunk. An abode whose owner UUID does not parse
            // stays on its chunk but cannot be found by owner.
            if (!dwelling.isSect()) {
                try {
                    BY_OWNER.put(UUID.fromString(dwelling.getOwnerUuid()), dwelling);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    public static synchronized void save() {
        // Only BY_CHUNK is saved, so a dwelling missing from it is lost from the file.
        file.get().dwellings = BY_CHUNK.values().toArray(new Dwelling[0]);
        file.save();
    }

    /** The abode or sect spring on a chunk. */
    @Nullable
    public static Dwelling getDwellingAt(@Nullable String world, int chunkX, int chunkZ) {
        return world == null ? null : BY_CHUNK.get(key(world, chunkX, chunkZ));
    }

    /** The player's own abode; never a sect spring. */
    @Nullable
    public static Dwelling getPersonal(@Nonnull UUID owner) {
        return BY_OWNER.get(owner);
    }

    /** True while the dwelling's upkeep is paid. */
    public static boolean isSustained(@Nonnull Dwelling dwelling, long nowMillis) {
        // Upkeep lapses at exactly paidUntil, and a value of 0 reads as lapsed for any later time.
        return nowMillis < dwelling.getPaidUntil();
    }

    /** Gives up the player's abode as it stands now, its banked spring Qi with it. */
    @Nonnull
    public static synchronized Result abandon(@Nonnull UUID owner) {
        // This check comes before anything is removed, so when dwellings are disabled the abode
        // stays.
        if (!Cultivation.getDwellingConfig().get().isDwellingsEnabled()) return Result.DISABLED;
        // Only personal abodes are in BY_OWNER, so a sect spring can never be abandoned here.
        Dwelling dwelling = BY_OWNER.remove(owner);
        if (dwelling == null) return Result.NO_DWELLING;
        BY_CHUNK.remove(key(dwelling.getWorld(), dwelling.getChunkX(), dwelling.getChunkZ()));
        save();
        return Result.ABANDONED;
    }

    private static String key(String world, int chunkX, int chunkZ) {
        // For example, world "Overworld" at chunk 3, −2 gives "overworld:3:-2".
        return world.toLowerCase(Locale.ROOT) + ":" + chunkX + ":" + chunkZ;
    }
}
