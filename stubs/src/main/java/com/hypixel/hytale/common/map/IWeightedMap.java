/*
 * Stand-in for the host (the Hytale server), not the host itself: values with weights.
 */
package com.hypixel.hytale.common.map;

public interface IWeightedMap<T> {
    int size();

    T get(int index);

    double getWeight(int index);
}
