/*
 * Stand-in for the host (the Hytale server), not the host itself: the kinds of range.
 */
package com.hypixel.hytale.procedurallib.supplier;

public final class DoubleRange {
    private DoubleRange() {
    }

    public static class Constant implements IDoubleRange {
        public final double value;

        public Constant(double value) {
            this.value = value;
        }
    }

    public static class Normal implements IDoubleRange {
        public final double min;
        public final double max;

        public Normal(double min, double max) {
            this.min = min;
            this.max = max;
        }
    }
}
