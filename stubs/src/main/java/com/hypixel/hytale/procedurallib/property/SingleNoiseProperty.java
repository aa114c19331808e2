/*
 * Stand-in for the host (the Hytale server), not the host itself: one noise function.
 */
package com.hypixel.hytale.procedurallib.property;

import com.hypixel.hytale.procedurallib.NoiseFunction;

public class SingleNoiseProperty implements NoiseProperty {
    public final NoiseFunction function;

    public SingleNoiseProperty(NoiseFunction function) {
        this.function = function;
    }
}
