/*
 * Stand-in for the host (the Hytale server), not the host itself: the older simplex noise.
 */
package com.hypixel.hytale.procedurallib.logic;

import com.hypixel.hytale.procedurallib.NoiseFunction;

public enum OldSimplexNoise implements NoiseFunction {
    INSTANCE
}
