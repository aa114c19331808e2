/*
 * Stand-in for the host (the Hytale server), not the host itself: a world's generator. Each world
 * gets its own instance, built from the stand-in's data file zones.txt, which describes the
 * default world's zones. The terrain it makes is flat: solid ground up to GROUND_HEIGHT.
 */
package com.hypixel.hytale.server.worldgen;

import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.common.map.WeightedMap;
import com.hypixel.hytale.procedurallib.logic.point.IPointGenerator;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.worldgen.IWorldGen;
import com.hypixel.hytale.server.worldgen.biome.BiomePatternGenerator;
import com.hypixel.hytale.server.worldgen.biome.CustomBiome;
import com.hypixel.hytale.server.worldgen.biome.TileBiome;
import com.hypixel.hytale.server.worldgen.cave.CaveGenerator;
import com.hypixel.hytale.server.worldgen.cave.CaveType;
import com.hypixel.hytale.server.worldgen.zone.Zone;
import com.hypixel.hytale.server.worldgen.zone.ZonePatternProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChunkGenerator implements IWorldGen {
    public static final int GROUND_HEIGHT = 100;
    public ZonePatternProvider zonePatternProvider;

    public ChunkGenerator(ZonePatternProvider zonePatternProvider) {
        this.zonePatternProvider = zonePatternProvider;
    }

    /**
     * Each line of zones.txt is a zone: its name | tile biomes as id=name | custom biomes as
     * id=name>parent ids | cave types.
     */
    public static ChunkGenerator load() {
        List<Zone> zones = new ArrayList<>();
        for (String line : AssetMap.readData("/zones.txt")) {
            String[] parts = line.split("\\|", -1);
            WeightedMap.Builder<TileBiome> tiles = WeightedMap.builder(TileBiome.EMPTY_ARRAY);
            for (String tile : words(parts[1])) {
                String[] idName = tile.split("=");
                tiles.put(new TileBiome(Integer.parseInt(idName[0]), idName[1]), 1.0);
            }
            List<CustomBiome> customs = new ArrayList<>();
            for (String custom : words(parts[2])) {
                String[] idNameParents = custom.split("[=>]");
                int[] parents = Arrays.stream(idNameParents[2].split(",")).mapToInt(Integer::parseInt).toArray();
                customs.add(new CustomBiome(Integer.parseInt(idNameParents[0]), idNameParents[1], new CustomBiome.CustomBiomeGenerator(parents)));
            }
            List<String> caves = words(parts[3]);
            BiomePatternGenerator pattern = new BiomePatternGenerator(new IPointGenerator() {
            }, tiles.build(), customs.toArray(new CustomBiome[0]));
            zones.add(new Zone(parts[0].trim(), pattern, caves.isEmpty() ? null : new CaveGenerator(caves.stream().map(CaveType::new).toArray(CaveType[]::new))));
        }
        return new ChunkGenerator(new ZonePatternProvider(zones.toArray(new Zone[0])));
    }

    private static List<String> words(String text) {
        return text.isBlank() ? List.of() : Arrays.asList(text.trim().split("\\s+"));
    }

    /**
     * This stub ignores chunkIndex and the zones that load() reads, so every chunk it returns is
     * the same slab of stone up to GROUND_HEIGHT, with nothing above it. The host's generator
     * instead builds each chunk's terrain from its position through the zones and biomes.
     */
    public WorldChunk generate(long chunkIndex) {
        WorldChunk chunk = new WorldChunk();
        int ground = BlockType.getAssetMap().getIndex("Rock_Stone");
        for (int y = 0; y < GROUND_HEIGHT; ++y) {
            for (int z = 0; z < 32; ++z) {
                for (int x = 0; x < 32; ++x) {
                    chunk.setBlock(x, y, z, ground);
                }
            }
        }
        return chunk;
    }
}
