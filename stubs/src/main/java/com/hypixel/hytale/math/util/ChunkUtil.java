// Engine stand-in: chunk arithmetic for chunks 32 blocks wide.
package com.hypixel.hytale.math.util;

public final class ChunkUtil {
    private ChunkUtil() { }

    public static int chunkCoordinate(int block) { return block >> 5; }
    public static int minBlock(int chunk) { return chunk << 5; }
    public static long indexChunk(int chunkX, int chunkZ) { return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL); }
}
