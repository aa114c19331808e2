/*
 * Stand-in for the host (the Hytale server), not the host itself: the block layers of a biome over its filling block.
 */
package com.hypixel.hytale.server.worldgen.container;

import com.hypixel.hytale.procedurallib.condition.ICoordinateCondition;
import com.hypixel.hytale.procedurallib.supplier.IDoubleCoordinateSupplier;
import com.hypixel.hytale.server.worldgen.util.NoiseBlockArray;

public class LayerContainer {
    public final int filling;
    public final int fillingFluid;
    public final StaticLayer[] staticLayers;
    public final DynamicLayer[] dynamicLayers;

    public LayerContainer(int filling, int fillingFluid, StaticLayer[] staticLayers, DynamicLayer[] dynamicLayers) {
        this.filling = filling;
        this.fillingFluid = fillingFluid;
        this.staticLayers = staticLayers;
        this.dynamicLayers = dynamicLayers;
    }

    /**
     * A layer at fixed heights; the stand-in makes none.
     */
    public static class StaticLayer {
    }

    public static class DynamicLayer {
        public final DynamicLayerEntry[] entries;
        public final ICoordinateCondition condition;
        public final int offset;
        public final IDoubleCoordinateSupplier offsetSupplier;

        public DynamicLayer(DynamicLayerEntry[] entries, ICoordinateCondition condition, int offset, IDoubleCoordinateSupplier offsetSupplier) {
            this.entries = entries;
            this.condition = condition;
            this.offset = offset;
            this.offsetSupplier = offsetSupplier;
        }
    }

    public static class DynamicLayerEntry {
        public final NoiseBlockArray blocks;
        public final ICoordinateCondition condition;

        public DynamicLayerEntry(NoiseBlockArray blocks, ICoordinateCondition condition) {
            this.blocks = blocks;
            this.condition = condition;
        }
    }
}
