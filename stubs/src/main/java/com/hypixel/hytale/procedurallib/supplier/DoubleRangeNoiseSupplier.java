/*
 * Stand-in for the host (the Hytale server), not the host itself: a number from a range, picked by a noise.
 */
package com.hypixel.hytale.procedurallib.supplier;

import com.hypixel.hytale.procedurallib.property.NoiseProperty;

public class DoubleRangeNoiseSupplier implements IDoubleCoordinateSupplier {
    public final IDoubleRange range;
    public final NoiseProperty noise;

    public DoubleRangeNoiseSupplier(IDoubleRange range, NoiseProperty noise) {
        this.range = range;
        this.noise = noise;
    }
}
