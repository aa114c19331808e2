/*
 * Stand-in for the host (the Hytale server), not the host itself: a noise read at a scale.
 */
package com.hypixel.hytale.procedurallib.property;

public class ScaleNoiseProperty implements NoiseProperty {
    public final NoiseProperty noise;
    public final double scale;

    public ScaleNoiseProperty(NoiseProperty noise, double scale) {
        this.noise = noise;
        this.scale = scale;
    }
}
