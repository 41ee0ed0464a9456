package plugin.siren.Utils.Sect;

import com.hypixel.hytale.math.util.ChunkUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The answer to "is this chunk any sect's land?" from a published, immutable
 * snapshot rather than a walk over every sect.
 *
 * <p>{@code ChunkUtil.indexChunk} keys the chunk so a 64-bit lookup replaces a
 * string concatenation.
 */
public final class SectTerritorySnapshot {

    /** Lowercased world name to the claimed chunk indices, halls and footprints alike. */
    private static volatile Map<String, Set<Long>> byWorld = Map.of();

    private SectTerritorySnapshot() {
    }

    /**
     * Rebuilds and republishes the snapshot from the full sect set.
     */
    public static void republish(@Nonnull Iterable<Sect> sects) {
        // Built in a private map and published with one volatile write, so readers see the whole
        // old or whole new snapshot, never a partial one.
        Map<String, Set<Long>> rebuilt = new HashMap<>();
        for (Sect sect : sects) {
            if (sect.hasHall()) add(rebuilt, sect.getHallWorld(), sect.getHallChunkX(), sect.getHallChunkZ());
            for (SectBuilding building : sect.getBuildings()) {
                add(rebuilt, building.getWorld(), building.getChunkX(), building.getChunkZ());
            }
        }
        Map<String, Set<Long>> published = new ConcurrentHashMap<>();
        for (Map.Entry<String, Set<Long>> entry : rebuilt.entrySet()) {
            // Set.copyOf makes each world's set immutable after publishing.
            published.put(entry.getKey(), Set.copyOf(entry.getValue()));
        }
        byWorld = published;
    }

    private static void add(@Nonnull Map<String, Set<Long>> into, @Nullable String world, int chunkX, int chunkZ) {
        // Null or empty worlds are skipped. Keys are lowercased so lookups ignore case.
        if (world == null || world.isEmpty()) return;
        // A hall and a footprint on the same chunk collapse to one index.
        into.computeIfAbsent(world.toLowerCase(), key -> new HashSet<>())
                .add(ChunkUtil.indexChunk(chunkX, chunkZ));
    }

    /** A reference read and a set probe; no map walk. */
    public static boolean isClaimed(@Nullable String world, int chunkX, int chunkZ) {
        // A null world is never claimed.
        if (world == null) return false;
        Set<Long> chunks = byWorld.get(world.toLowerCase());
        return chunks != null && chunks.contains(ChunkUtil.indexChunk(chunkX, chunkZ));
    }
}
