/*
 * Stand-in for the host (the Hytale server), not the host itself: the points a biome pattern is
 * laid out on. The stand-in lays out nothing.
 */
package com.hypixel.hytale.procedurallib.logic.point;

public interface IPointGenerator {
}
