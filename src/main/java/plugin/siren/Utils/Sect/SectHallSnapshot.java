package plugin.siren.Utils.Sect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Every sect hall as a published, immutable list, read each tick by the hall beacon
 * and the map markers without touching the sects themselves.
 */
public final class SectHallSnapshot {

    /** One hall: its sect, chunk (world name as stored), vein tier and banner key ({@code ""} for none). */
    public record Reading(@Nonnull String sectName, @Nonnull String world, int chunkX, int chunkZ,
                          int veinTier, @Nonnull String bannerId) {
    }

    /**
     * Swapped whole and never changed in place. Volatile, so tick readers always see one complete
     * list.
     */
    private static volatile List<Reading> halls = List.of();

    private SectHallSnapshot() {
    }

    /** Rebuilds and republishes the list from the full sect set. */
    public static void republish(@Nonnull Iterable<Sect> sects) {
        List<Reading> rebuilt = new ArrayList<>();
        for (Sect sect : sects) {
            if (!sect.hasHall()) continue;
            rebuilt.add(new Reading(sect.getName(), sect.getHallWorld(), sect.getHallChunkX(),
                    sect.getHallChunkZ(), sect.getHallVeinTier(), sect.getBannerId()));
        }
        // List.copyOf makes the published list unmodifiable, so readers can iterate it while the
        // next one is being built.
        halls = List.copyOf(rebuilt);
    }

    @Nonnull
    public static Collection<Reading> all() {
        // Returned without copying; it is unmodifiable, so callers cannot alter the shared list.
        return halls;
    }
}
