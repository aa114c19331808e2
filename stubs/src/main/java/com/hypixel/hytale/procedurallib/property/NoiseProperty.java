/*
 * Stand-in for the host (the Hytale server), not the host itself: a noise with its settings.
 */
package com.hypixel.hytale.procedurallib.property;

public interface NoiseProperty {
}
