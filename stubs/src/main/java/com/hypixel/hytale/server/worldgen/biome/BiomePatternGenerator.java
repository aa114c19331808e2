/*
 * Stand-in for the host (the Hytale server), not the host itself: the biomes of a zone. The
 * constructor derives all biomes (tile biomes first) and the tile biomes' extents, their
 * cumulative weights.
 */
package com.hypixel.hytale.server.worldgen.biome;

import com.hypixel.hytale.common.map.IWeightedMap;
import com.hypixel.hytale.procedurallib.logic.point.IPointGenerator;

public class BiomePatternGenerator {
    public IPointGenerator pointGenerator;
    public IWeightedMap<TileBiome> tileBiomes;
    public CustomBiome[] customBiomes;
    public Biome[] biomes;
    public double[] extents;

    public BiomePatternGenerator(IPointGenerator pointGenerator, IWeightedMap<TileBiome> tileBiomes, CustomBiome[] customBiomes) {
        this.pointGenerator = pointGenerator;
        this.tileBiomes = tileBiomes;
        this.customBiomes = customBiomes;
        this.biomes = new Biome[tileBiomes.size() + customBiomes.length];
        this.extents = new double[tileBiomes.size()];
        double total = 0.0;
        for (int i = 0; i < tileBiomes.size(); ++i) {
            this.biomes[i] = tileBiomes.get(i);
            total += tileBiomes.getWeight(i);
            this.extents[i] = total;
        }
        System.arraycopy(customBiomes, 0, this.biomes, tileBiomes.size(), customBiomes.length);
    }
}
