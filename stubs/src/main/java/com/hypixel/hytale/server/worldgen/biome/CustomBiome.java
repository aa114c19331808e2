/*
 * Stand-in for the host (the Hytale server), not the host itself: a biome placed inside tile
 * biomes that its generator accepts as parent.
 */
package com.hypixel.hytale.server.worldgen.biome;

import java.util.Arrays;

public class CustomBiome extends Biome {
    public CustomBiomeGenerator customBiomeGenerator;

    public CustomBiome(int id, String name, CustomBiomeGenerator customBiomeGenerator) {
        super(id, name);
        this.customBiomeGenerator = customBiomeGenerator;
    }

    public CustomBiomeGenerator getCustomBiomeGenerator() {
        return this.customBiomeGenerator;
    }

    public static class CustomBiomeGenerator {
        private final int[] parentBiomeIds;

        public CustomBiomeGenerator(int[] parentBiomeIds) {
            this.parentBiomeIds = parentBiomeIds;
        }

        public boolean isValidParentBiome(int biomeId) {
            return Arrays.stream(this.parentBiomeIds).anyMatch(id -> id == biomeId);
        }
    }
}
