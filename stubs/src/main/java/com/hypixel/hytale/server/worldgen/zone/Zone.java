/*
 * Stand-in for the host (the Hytale server), not the host itself: a zone of a world, with its
 * biomes and its cave generator (null for a zone without caves).
 */
package com.hypixel.hytale.server.worldgen.zone;

import com.hypixel.hytale.server.worldgen.biome.BiomePatternGenerator;
import com.hypixel.hytale.server.worldgen.cave.CaveGenerator;

public class Zone {
    private final String name;
    private final BiomePatternGenerator biomePatternGenerator;
    private final CaveGenerator caveGenerator;

    public Zone(String name, BiomePatternGenerator biomePatternGenerator, CaveGenerator caveGenerator) {
        this.name = name;
        this.biomePatternGenerator = biomePatternGenerator;
        this.caveGenerator = caveGenerator;
    }

    public String name() {
        return this.name;
    }

    public BiomePatternGenerator biomePatternGenerator() {
        return this.biomePatternGenerator;
    }

    public CaveGenerator caveGenerator() {
        return this.caveGenerator;
    }
}
