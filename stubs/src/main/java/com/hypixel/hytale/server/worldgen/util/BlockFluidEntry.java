/*
 * Stand-in for the host (the Hytale server), not the host itself: a block and a fluid.
 */
package com.hypixel.hytale.server.worldgen.util;

public class BlockFluidEntry {
    public final int blockId;
    public final int rotation;
    public final int fluidId;

    public BlockFluidEntry(int blockId, int rotation, int fluidId) {
        this.blockId = blockId;
        this.rotation = rotation;
        this.fluidId = fluidId;
    }
}
