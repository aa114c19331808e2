/*
 * Stand-in for the host (the Hytale server), not the host itself: a noise of one constant value.
 */
package com.hypixel.hytale.procedurallib.logic;

import com.hypixel.hytale.procedurallib.NoiseFunction;

public class ConstantNoise implements NoiseFunction {
    public final double value;

    public ConstantNoise(double value) {
        this.value = value;
    }
}
