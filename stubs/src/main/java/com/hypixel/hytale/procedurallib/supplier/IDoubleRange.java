/*
 * Stand-in for the host (the Hytale server), not the host itself: a range of numbers.
 */
package com.hypixel.hytale.procedurallib.supplier;

public interface IDoubleRange {
}
