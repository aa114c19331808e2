/*
 * Stand-in for the host (the Hytale server), not the host itself: values with weights, in the
 * order they were put.
 */
package com.hypixel.hytale.common.map;

import java.util.ArrayList;
import java.util.List;

public class WeightedMap<T> implements IWeightedMap<T> {
    private final T[] values;
    private final double[] weights;

    private WeightedMap(T[] values, double[] weights) {
        this.values = values;
        this.weights = weights;
    }

    /**
     * The empty array gives the type of the map's values.
     */
    public static <T> Builder<T> builder(T[] emptyArray) {
        return new Builder<>(emptyArray);
    }

    public int size() {
        return this.values.length;
    }

    public T get(int index) {
        return this.values[index];
    }

    public double getWeight(int index) {
        return this.weights[index];
    }

    public static class Builder<T> {
        private final T[] emptyArray;
        private final List<T> values = new ArrayList<>();
        private final List<Double> weights = new ArrayList<>();

        private Builder(T[] emptyArray) {
            this.emptyArray = emptyArray;
        }

        public Builder<T> put(T value, double weight) {
            this.values.add(value);
            this.weights.add(weight);
            return this;
        }

        public WeightedMap<T> build() {
            return new WeightedMap<>(this.values.toArray(this.emptyArray), this.weights.stream().mapToDouble(Double::doubleValue).toArray());
        }
    }
}
