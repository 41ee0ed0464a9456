package plugin.siren.Utils;

import com.hypixel.hytale.server.core.universe.world.World;

import javax.annotation.Nullable;

import org.joml.Vector3i;

/**
 * Block-column geometry read from the world.
 */
public final class ChunkGeometry {

    /** The highest block a column can hold. */
    private static final int TOP_Y = 319;

    private static final String EMPTY_BLOCK = "Empty";

    private ChunkGeometry() {
    }

    /** The Y of the top solid block in the column, or null when the column holds none. */
    @Nullable
    public static Integer groundHeightAt(World world, int blockX, int blockZ) {
        // Scans downward from the top. The first block whose id is not the empty one is returned,
        // so one column can cost up to 320 lookups.
        for (int y = TOP_Y; y >= 0; y--) {
            if (!EMPTY_BLOCK.equals(world.getBlock(new Vector3i(blockX, y, blockZ)))) return y;
        }
        return null;
    }
}
