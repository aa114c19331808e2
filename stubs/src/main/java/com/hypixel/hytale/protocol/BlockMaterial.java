/*
 * Stand-in for the host (the Hytale server), not the host itself: what a block is made of.
 */
package com.hypixel.hytale.protocol;

public enum BlockMaterial {
    Empty,
    Solid
}
