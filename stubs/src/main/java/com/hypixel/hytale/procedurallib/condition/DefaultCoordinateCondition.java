/*
 * Stand-in for the host (the Hytale server), not the host itself: the condition that always holds.
 */
package com.hypixel.hytale.procedurallib.condition;

public enum DefaultCoordinateCondition implements ICoordinateCondition {
    DEFAULT_TRUE
}
