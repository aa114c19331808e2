/*
 * Stand-in for the host (the Hytale server), not the host itself: a noise summed over octaves.
 */
package com.hypixel.hytale.procedurallib.property;

import com.hypixel.hytale.procedurallib.NoiseFunction;

public class FractalNoiseProperty implements NoiseProperty {
    public final int seedOffset;
    public final NoiseFunction function;
    public final FractalFunction fractalFunction;
    public final int octaves;
    public final double lacunarity;
    public final double persistence;

    public FractalNoiseProperty(int seedOffset, NoiseFunction function, FractalFunction fractalFunction, int octaves, double lacunarity, double persistence) {
        this.seedOffset = seedOffset;
        this.function = function;
        this.fractalFunction = fractalFunction;
        this.octaves = octaves;
        this.lacunarity = lacunarity;
        this.persistence = persistence;
    }

    public interface FractalFunction {
    }

    /**
     * Each mode is its own function.
     */
    public enum FractalMode implements FractalFunction {
        FBM,
        BILLOW,
        RIDGED;

        public FractalFunction getFunction() {
            return this;
        }
    }
}
