/*
 * Stand-in for the host (the Hytale server), not the host itself: a loaded chunk, 32 by 32
 * blocks and 320 high, with its blocks by block type index and its height map.
 */
package com.hypixel.hytale.server.core.universe.world.chunk;

public class WorldChunk {
    public static final int HEIGHT = 320;
    private final short[] blocks = new short[32 * 32 * HEIGHT];
    private final short[] heightMap = new short[32 * 32];

    /**
     * Local x and z (0..31); 0 (Empty) outside the chunk's height.
     */
    public int getBlock(int x, int y, int z) {
        return y < 0 || y >= HEIGHT ? 0 : this.blocks[(y * 32 + z) * 32 + x];
    }

    public void setBlock(int x, int y, int z, int blockId) {
        this.blocks[(y * 32 + z) * 32 + x] = (short)blockId;
        if (blockId != 0 && y > this.heightMap[z * 32 + x]) {
            this.heightMap[z * 32 + x] = (short)y;
        }
    }

    /**
     * The y of the top block that is not Empty.
     */
    public int getHeight(int x, int z) {
        return this.heightMap[z * 32 + x];
    }
}
