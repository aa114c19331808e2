/*
 * Stand-in for the host (the Hytale server), not the host itself: the fluids of a biome between two heights.
 */
package com.hypixel.hytale.server.worldgen.container;

import com.hypixel.hytale.procedurallib.condition.ICoordinateCondition;
import com.hypixel.hytale.procedurallib.supplier.IDoubleCoordinateSupplier;

public class WaterContainer {
    public final Entry[] entries;

    public WaterContainer(Entry[] entries) {
        this.entries = entries;
    }

    public static class Entry {
        public final int block;
        public final int fluid;
        public final IDoubleCoordinateSupplier min;
        public final IDoubleCoordinateSupplier max;
        public final ICoordinateCondition condition;

        public Entry(int block, int fluid, IDoubleCoordinateSupplier min, IDoubleCoordinateSupplier max, ICoordinateCondition condition) {
            this.block = block;
            this.fluid = fluid;
            this.min = min;
            this.max = max;
            this.condition = condition;
        }
    }
}
