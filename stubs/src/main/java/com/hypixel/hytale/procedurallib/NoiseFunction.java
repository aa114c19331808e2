/*
 * Stand-in for the host (the Hytale server), not the host itself: a noise function. The stand-in only holds it.
 */
package com.hypixel.hytale.procedurallib;

public interface NoiseFunction {
}
