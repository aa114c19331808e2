/*
 * Stand-in for the host (the Hytale server), not the host itself: a number for each coordinate.
 */
package com.hypixel.hytale.procedurallib.supplier;

public interface IDoubleCoordinateSupplier {
}
