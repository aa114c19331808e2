/*
 * Stand-in for the host (the Hytale server), not the host itself: values at ascending height thresholds.
 */
package com.hypixel.hytale.procedurallib.condition;

public class BasicHeightThresholdInterpreter {
    public final int[] thresholds;
    public final float[] values;
    public final int length;

    public BasicHeightThresholdInterpreter(int[] thresholds, float[] values, int length) {
        this.thresholds = thresholds;
        this.values = values;
        this.length = length;
    }
}
