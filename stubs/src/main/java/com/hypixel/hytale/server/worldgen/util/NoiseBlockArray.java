/*
 * Stand-in for the host (the Hytale server), not the host itself: blocks with their thickness, picked by a noise.
 */
package com.hypixel.hytale.server.worldgen.util;

import com.hypixel.hytale.procedurallib.property.NoiseProperty;
import com.hypixel.hytale.procedurallib.supplier.IDoubleRange;

public class NoiseBlockArray {
    public final Entry[] entries;

    public NoiseBlockArray(Entry[] entries) {
        this.entries = entries;
    }

    public static class Entry {
        public final String blockName;
        public final BlockFluidEntry block;
        public final IDoubleRange thickness;
        public final NoiseProperty noise;

        public Entry(String blockName, BlockFluidEntry block, IDoubleRange thickness, NoiseProperty noise) {
            this.blockName = blockName;
            this.block = block;
            this.thickness = thickness;
            this.noise = noise;
        }
    }
}
