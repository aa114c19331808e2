/*
 * Stand-in for the host (the Hytale server), not the host itself: chunk coordinates.
 */
package com.hypixel.hytale.math.util;

public final class ChunkUtil {
    private ChunkUtil() {
    }

    /**
     * Chunks are 32 blocks wide; the index holds the chunk's x in its high half and z in its low
     * half, so x = -1 lies in chunk -1.
     */
    public static long indexChunkFromBlock(int x, int z) {
        return ((long)(x >> 5) << 32) | ((z >> 5) & 0xFFFFFFFFL);
    }
}
