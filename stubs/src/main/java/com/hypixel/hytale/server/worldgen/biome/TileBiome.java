/*
 * Stand-in for the host (the Hytale server), not the host itself: a biome that tiles a zone.
 */
package com.hypixel.hytale.server.worldgen.biome;

public class TileBiome extends Biome {
    public static final TileBiome[] EMPTY_ARRAY = new TileBiome[0];

    public TileBiome(int id, String name) {
        super(id, name);
    }
}
