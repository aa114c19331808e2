/*
 * Creates worlds with /bw create and compares each generator, rendered by Host.zones as one text
 * line per zone, against expected maps built from fresh, the text of an unpatched generator.
 * copied() and desert() build the maps for built-in biomes, which copy whole zones from one
 * group's zones into the others. everyZone() builds them for native sub-biomes, which put one
 * content into every zone. Custom biomes are checked on the biome objects themselves, because
 * their containers and noise do not show in the zone text. The last two tests write config and
 * world folders before boot to reach the world listener and the delayed startup task.
 */
package de.fenmenex.worldgen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.procedurallib.condition.BasicHeightThresholdInterpreter;
import com.hypixel.hytale.procedurallib.logic.OldSimplexNoise;
import com.hypixel.hytale.procedurallib.logic.SimplexNoise;
import com.hypixel.hytale.procedurallib.property.FractalNoiseProperty;
import com.hypixel.hytale.procedurallib.property.ScaleNoiseProperty;
import com.hypixel.hytale.procedurallib.supplier.DoubleRange;
import com.hypixel.hytale.procedurallib.supplier.DoubleRangeNoiseSupplier;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.worldgen.ChunkGenerator;
import com.hypixel.hytale.server.worldgen.biome.Biome;
import com.hypixel.hytale.server.worldgen.container.LayerContainer;
import com.hypixel.hytale.server.worldgen.container.WaterContainer;
import com.hypixel.hytale.server.worldgen.zone.Zone;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /bw create with each kind of biome, /bw biomes, the world listeners and the startup task, read
 * off the generators they patch.
 */
class WorldGenTest {
    /**
     * These are the three block fields a custom biome needs; every other field is left to its
     * default.
     */
    private static final String BLOCKS = "\"surface\": \"Soil_Grass\", \"sub\": \"Soil_Dirt\", \"base\": \"Rock_Stone\"";
    /**
     * This is a fresh baseline per test instance, never changed by copied() or everyZone().
     */
    private final Map<String, String> fresh = Host.zones(ChunkGenerator.load());

    @BeforeEach
    void clean() throws Exception {
        Host.clean();
    }

    /**
     * The content a zone that was given takes: a zone without caves keeps none.
     */
    private static String into(String was, String given) {
        // For example, if was is "X + |" and given is "A + B | Iron", the result is "A + B |".
        // Everything up to and including the bar is kept, and the caves are dropped.
        return was.endsWith("|") ? given.substring(0, given.indexOf('|') + 1) : given;
    }

    /**
     * The fresh zones with each target zone's content copied from its source zone.
     */
    private Map<String, String> copied(String... targetsAndSources) {
        // The copy leaves fresh untouched. The arguments come as target, source pairs at even and
        // odd positions.
        Map<String, String> zones = new LinkedHashMap<>(this.fresh);
        for (int i = 0; i < targetsAndSources.length; i += 2) {
            // Content always comes from the fresh source, not from an earlier put, so the order of
            // pairs does not matter.
            zones.put(targetsAndSources[i], into(this.fresh.get(targetsAndSources[i]), this.fresh.get(targetsAndSources[i + 1])));
        }
        return zones;
    }

    /**
     * Zone2's main zones in turn, and its shore for shores and, as Zone2 has no shallow-ocean
     * zone, for shallow oceans too.
     */
    private Map<String, String> desert() {
        // Main zones alternate between Zone2_Tier1 and Zone2_Tier2 in order: Spawn takes Tier1,
        // Temple Tier2, Zone1_Tier1 Tier1, Zone1_Tier2 Tier2, Zone3_Tier1 Tier1 and Zone4_Tier4
        // Tier2. Every shore and shallow ocean takes Zone2_Shore.
        return this.copied("Zone1_Spawn", "Zone2_Tier1", "Zone1_Temple", "Zone2_Tier2", "Zone1_Tier1", "Zone2_Tier1", "Zone1_Tier2", "Zone2_Tier2", "Zone1_Shore", "Zone2_Shore",
            "Zone1_Shallow_Ocean", "Zone2_Shore", "Zone3_Tier1", "Zone2_Tier1", "Zone3_Shore_Tier1", "Zone2_Shore", "Zone3_Shallow_Ocean_Tier1", "Zone2_Shore", "Zone4_Tier4", "Zone2_Tier2");
    }

    private Map<String, String> everyZone(String content) {
        Map<String, String> zones = new LinkedHashMap<>(this.fresh);
        // Keys stay as they are, and each value passes through into(), so zones without caves stay
        // without.
        zones.replaceAll((zone, was) -> into(was, content));
        return zones;
    }

    @Test
    void createWithoutABiomeWritesAndLoadsTheWorld() throws Exception {
        // Only a bare folder, which is not a loaded world, to show that create checks the disk as
        // well.
        Files.createDirectories(Path.of("universe/worlds/stale"));
        try (Host host = Host.start()) {
            // The name is lower-cased, so "Alpha" creates alpha.
            assertEquals(List.of("Loading world 'alpha'...", "World 'alpha' created and loaded!", "Use /bw tp alpha then /bw biome <biome> to set biome."), host.type("/bw create Alpha none"));
            assertTrue(Host.read("universe/worlds/alpha/config.json").contains("\"Seed\": "));
            assertTrue(Host.read("plugins/FenmenexWorldGen/config.json").contains("\"alpha\": \"none\""));
            // With "none", the loaded generator keeps its fresh zones.
            assertEquals(this.fresh, Host.zones(Host.generatorOf("alpha")));
            // The refusals in turn: the reserved name, a managed world, an unknown biome, a folder
            // already on disk, and, after the delete, a world the universe still holds.
            assertEquals(List.of("Cannot create a world named 'default'!"), host.type("/bw create default none"));
            assertEquals(List.of("World 'alpha' already exists."), host.type("/bw create alpha desert"));
            assertEquals(List.of("Unknown biome 'mars'. Use 'none', a built-in (plains/desert/taiga/volcanic/default), a native sub-biome (see /bw biomes) or a custom biome key from config.json."), host.type("/bw create beta mars"));
            assertEquals(List.of("World directory already exists: stale"), host.type("/bw create stale none"));
            host.type("/bw delete alpha");
            assertEquals(List.of("A world named 'alpha' already exists in the universe."), host.type("/bw create alpha none"));
        }
    }

    @Test
    void aBuiltInBiomeCopiesItsGroupRoundRobinIntoOtherZones() throws Exception {
        try (Host host = Host.start()) {
            // The second line is the success message naming the biome.
            assertEquals("World 'dry' created with biome 'desert'!", host.type("/bw create dry desert").get(1));
            assertEquals(this.desert(), Host.zones(Host.generatorOf("dry")));
            // Spawn and Temple are never sources; every kind of zone has its own counter.
            host.type("/bw create green plains");
            // With Zone1 as the source, Zone1's own zones keep their fresh content. Main zones
            // alternate Tier1 and Tier2, while shores and shallow oceans take Zone1_Shore and
            // Zone1_Shallow_Ocean from their own counters.
            assertEquals(this.copied("Zone2_Tier1", "Zone1_Tier1", "Zone2_Tier2", "Zone1_Tier2", "Zone2_Shore", "Zone1_Shore", "Zone3_Tier1", "Zone1_Tier1", "Zone3_Shore_Tier1", "Zone1_Shore",
                "Zone3_Shallow_Ocean_Tier1", "Zone1_Shallow_Ocean", "Zone4_Tier4", "Zone1_Tier2"), Host.zones(Host.generatorOf("green")));
            // Zone4 has only a main zone, so shores and shallow oceans take it too.
            host.type("/bw create ash volcanic");
            Map<String, String> ash = Host.zones(Host.generatorOf("ash"));
            assertEquals(this.fresh.get("Zone4_Tier4"), ash.get("Zone1_Shallow_Ocean"));
            assertEquals(this.fresh.get("Zone4_Tier4"), ash.get("Zone3_Shore_Tier1"));
            // The Oceans zone takes no copy.
            assertEquals(this.fresh.get("Oceans"), ash.get("Oceans"));
            host.type("/bw create plain default");
            // The "default" built-in leaves the generator as fresh.
            assertEquals(this.fresh, Host.zones(Host.generatorOf("plain")));
        }
    }

    @Test
    void aCustomBiomeBuildsTheContainersOfEveryBiome() throws Exception {
        try (Host host = Host.start()) {
            assertEquals("World 'rock' created with biome 'world_4'!", host.type("/bw create rock world_4").get(1));
            Zone[] zones = Host.generatorOf("rock").zonePatternProvider.zones;
            Biome first = zones[0].biomePatternGenerator().biomes[0];
            for (Zone zone : zones) {
                for (Biome biome : zone.biomePatternGenerator().biomes) {
                    // assertSame shows that one layer container and one water container are shared
                    // by the biomes of all zones, not copied per biome.
                    assertSame(first.layerContainer, biome.layerContainer);
                    assertSame(first.waterContainer, biome.waterContainer);
                }
            }
            LayerContainer layers = first.layerContainer;
            // These are world_4's values from the config written at start: a Rock_Slate filling, a
            // constant 2-block Rock_Basalt first layer, and a Rock_Volcanic second layer whose
            // normal range has max 5.
            assertEquals(BlockType.getAssetMap().getIndex("Rock_Slate"), layers.filling);
            assertEquals(BlockType.getAssetMap().getIndex("Rock_Basalt"), layers.dynamicLayers[0].entries[0].blocks.entries[0].block.blockId);
            assertEquals(2.0, ((DoubleRange.Constant)layers.dynamicLayers[0].entries[0].blocks.entries[0].thickness).value);
            assertEquals(BlockType.getAssetMap().getIndex("Rock_Volcanic"), layers.dynamicLayers[1].entries[0].blocks.entries[0].block.blockId);
            assertEquals(5.0, ((DoubleRange.Normal)layers.dynamicLayers[1].entries[0].blocks.entries[0].thickness).max);
            assertArrayEquals(new int[]{50, 67, 85, 120}, ((BasicHeightThresholdInterpreter)first.heightmapInterpreter).thresholds);
            ScaleNoiseProperty noise = (ScaleNoiseProperty)first.heightmapNoise;
            FractalNoiseProperty fractal = (FractalNoiseProperty)noise.noise;
            // The octave count is an Integer, so it is compared with 3, not 3.0.
            assertEquals(List.of(0.015, 3, 2.5, 0.5), List.of(noise.scale, fractal.octaves, fractal.lacunarity, fractal.persistence));
            assertSame(SimplexNoise.INSTANCE, fractal.function);
            assertSame(FractalNoiseProperty.FractalMode.FBM, fractal.fractalFunction);
            assertEquals(0xff4400, first.tintContainer.defaultEntry.colors.get(0));
            WaterContainer.Entry water = first.waterContainer.entries[0];
            // Lava_Source takes the place of water, with a constant maximum of 80.
            assertEquals(Fluid.getAssetMap().getIndex("Lava_Source"), water.fluid);
            assertEquals(80.0, ((DoubleRange.Constant)((DoubleRangeNoiseSupplier)water.max).range).value);
            // The ores stay each zone's own without an "ores" setting.
            assertEquals(this.fresh.get("Zone1_Tier2"), Host.zones(Host.generatorOf("rock")).get("Zone1_Tier2"));
        }
    }

    @Test
    void customBiomeNoiseModesAndNoWater() throws Exception {
        try (Host host = Host.start()) {
            host.type("/bw create bog world_8");
            FractalNoiseProperty fractal = (FractalNoiseProperty)((ScaleNoiseProperty)Host.generatorOf("bog").zonePatternProvider.zones[0].biomePatternGenerator().biomes[0].heightmapNoise).noise;
            // world_8 selects OldSimplexNoise with BILLOW fractals.
            assertSame(OldSimplexNoise.INSTANCE, fractal.function);
            assertSame(FractalNoiseProperty.FractalMode.BILLOW, fractal.fractalFunction);
            host.type("/bw create sand world_2");
            // world_2 has no water at all: its water container holds no entries.
            assertEquals(0, Host.generatorOf("sand").zonePatternProvider.zones[0].biomePatternGenerator().biomes[0].waterContainer.entries.length);
        }
    }

    @Test
    void aCustomBiomesOresComeFromItsGroup() throws Exception {
        // "Zone3 " in capitals with a trailing space still names the Zone3 group. "mythril" names
        // no group.
        Host.config("", "\"cold\": {" + BLOCKS + ", \"ores\": \"Zone3 \"}, \"odd\": {" + BLOCKS + ", \"ores\": \"mythril\"}");
        try (Host host = Host.start()) {
            host.type("/bw create frost cold");
            Map<String, String> frost = Host.zones(Host.generatorOf("frost"));
            // Other cave types stay in their order and the group's ores of that kind follow.
            assertTrue(frost.get("Zone1_Tier2").endsWith("| Caves_Deep Iron Cobalt"));
            // Shores and shallow oceans get ores of their own kind, after their other cave types.
            assertTrue(frost.get("Zone2_Shore").endsWith("| Caves_Sand Cobalt"));
            assertTrue(frost.get("Zone1_Shallow_Ocean").endsWith("| Caves_Reef Silver"));
            // Zone3's own zones and Oceans keep their fresh content.
            assertEquals(this.fresh.get("Zone3_Tier1"), frost.get("Zone3_Tier1"));
            assertEquals(this.fresh.get("Oceans"), frost.get("Oceans"));
            host.type("/bw create weird odd");
            // An ores value that names no group leaves the zone's ores as they were.
            assertEquals(this.fresh.get("Zone1_Tier2"), Host.zones(Host.generatorOf("weird")).get("Zone1_Tier2"));
        }
    }

    @Test
    void aNativeBiomeIsTheOnlyBiomeOfEveryZone() throws Exception {
        try (Host host = Host.start()) {
            assertEquals("World 'woods' created with biome 'forest_z3'!", host.type("/bw create woods forest_z3").get(1));
            // Tile biome Forest and custom biome Glacier stand in every zone, and so do Zone3's
            // caves.
            assertEquals(this.everyZone("Zone3.Forest + Zone3.Glacier | Iron Caves_Ice Cobalt"), Host.zones(Host.generatorOf("woods")));
            // Two biome objects: the tile biome and the custom one.
            assertEquals(2, Host.generatorOf("woods").zonePatternProvider.zones[0].biomePatternGenerator().biomes.length);
            host.type("/bw create table mesa");
            // Mesa has no custom biome, so nothing stands between "+" and "|".
            assertEquals(this.everyZone("Zone2.Mesa + | Gold Thorium Caves_Canyon"), Host.zones(Host.generatorOf("table")));
        }
    }

    @Test
    void aNewPatchFirstRestoresTheLastOne() throws Exception {
        try (Host host = Host.start()) {
            // The world starts with world_4, a custom biome whose containers are shared by all
            // biomes.
            host.type("/bw create shift world_4");
            host.type("/bw tp shift");
            Map<String, String> desert = this.desert();
            host.type("/bw biome desert");
            assertEquals(desert, Host.zones(Host.generatorOf("shift")));
            // The first biome of zone 0 has no layer container, which shows that world_4's shared
            // container was taken out before desert was copied in.
            assertNull(Host.generatorOf("shift").zonePatternProvider.zones[0].biomePatternGenerator().biomes[0].layerContainer);
            host.type("/bw biome forest_z3");
            host.type("/bw biome desert");
            // Desert after forest_z3 gives the same zones as desert after world_4, because each
            // patch starts from the restored state.
            assertEquals(desert, Host.zones(Host.generatorOf("shift")));
            host.type("/bw biome world_4");
            // Going back to world_4 restores the fresh zone names.
            assertEquals(this.fresh, Host.zones(Host.generatorOf("shift")));
        }
    }

    @Test
    void biomesListsEveryKindOfBiome() throws Exception {
        try (Host host = Host.start()) {
            // Native sub-biomes are listed under their group, in lower case and sorted by name.
            assertEquals(List.of("=== Available Biomes ===", "Built-in: plains, desert, taiga, volcanic, default",
                "Custom: world_1, world_2, world_3, world_4, world_5, world_6, world_7, world_8, world_9, world_10",
                "Sub-biomes Oceans: deep, reef_zoceans",
                "Sub-biomes Zone1: beach, forest_birch, forest_z1, grassland, hills, reef_z1",
                "Sub-biomes Zone2: desert_red, dunes, mesa, savanna",
                "Sub-biomes Zone3: forest_z3, sea_ice, shore_frozen, tundra",
                "Sub-biomes Zone4: ash_plains, volcano"), host.type("/bw biomes"));
        }
    }

    @Test
    void anAddedWorldIsPatchedOnceItsGeneratorLoads() throws Exception {
        Host.config("\"early\": \"desert\"", "");
        // The empty world config makes the server load "early" at boot.
        Host.write("universe/worlds/early/config.json", "{}");
        try (Host host = Host.start()) {
            // Patched before the startup task has run.
            assertEquals(this.fresh.get("Zone2_Tier1"), Host.zones(Host.generatorOf("early")).get("Zone1_Spawn"));
            // Loaded and patched, but still pending until the startup task runs.
            assertEquals("  early - desert (pending) [loaded]", host.type("/bw list").get(1));
        }
    }

    @Test
    void theStartupTaskAppliesTheConfiguredWorlds() throws Exception {
        Host.config("\"early\": \"taiga\", \"gone\": \"plains\"", "");
        Host.write("universe/worlds/early/config.json", "{}");
        try (Host host = Host.start()) {
            assertNotNull(Universe.get().getWorld("early"));
            // Waits for the delayed startup task.
            Thread.sleep(5500);
            // "early" is now active. "gone" has no folder, so it stays pending and not loaded.
            assertEquals(List.of("=== Biome Worlds ===", "  early - taiga (active) [loaded]", "  gone - plains (pending) [not loaded]"), host.type("/bw list"));
            assertEquals(this.fresh.get("Zone3_Tier1"), Host.zones(Host.generatorOf("early")).get("Zone1_Tier1"));
        }
    }
}
