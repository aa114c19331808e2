/*
 * Stand-in for the host (the Hytale server), not the host itself: a condition on a coordinate.
 */
package com.hypixel.hytale.procedurallib.condition;

public interface ICoordinateCondition {
}
