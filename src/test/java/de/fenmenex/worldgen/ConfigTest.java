/*
 * Writes hand-made config.json files, boots the server, and makes the plug-in save its config by
 * deleting a world. It then compares the customBiomes section of the saved file. The first test
 * checks how out-of-range and missing fields are saved; the second checks that save, reload and a
 * second save give identical text.
 */
package de.fenmenex.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * How config.json's custom biomes are parsed, saved and read again.
 */
class ConfigTest {
    private static final String CONFIG = "plugins/FenmenexWorldGen/config.json";

    @BeforeEach
    void clean() throws Exception {
        Host.clean();
    }

    /**
     * Takes everything from the customBiomes key to the end, so the worlds section that the
     * deletes change stays out of comparisons. If the key is missing, indexOf gives -1 and
     * substring throws.
     */
    private static String customBiomesOf(String config) {
        return config.substring(config.indexOf("\"customBiomes\""));
    }

    @Test
    void aParsedBiomeIsClampedAndDefaulted() throws Exception {
        // "odd" sets each numeric field past a limit and gives a tint that is not a colour, while
        // "partial" leaves out base and every number.
        Host.config("\"alpha\": \"none\"", "\"odd\": {\"surface\": \"Soil_Grass\", \"sub\": \"Soil_Dirt\", \"base\": \"Rock_Stone\", \"waterLevel\": 500, \"heightMin\": 0, \"heightMax\": -3, "
            + "\"noiseOctaves\": 20, \"noiseScale\": 5, \"noisePersistence\": 0, \"lacunarity\": 9, \"surfaceDepth\": 99, \"subDepthMin\": 7, \"subDepthMax\": 3, \"tint\": \"xyz\"}, "
            + "\"partial\": {\"surface\": \"Soil_Grass\", \"sub\": \"Soil_Dirt\"}");
        try (Host host = Host.start()) {
            // The delete only serves to make the plug-in write config.json back out.
            host.type("/bw delete alpha");
            String saved = customBiomesOf(Host.read(CONFIG));
            // Worked values: waterLevel 500 is saved as 319, heightMax -3 as 11, and surfaceDepth
            // 99 as 50. subDepthMax 3 is raised to subDepthMin 7. The bad tint becomes a default,
            // and noiseType, waterFluid and fractalMode, absent from the input, appear with
            // defaults.
            for (String field : new String[]{"\"waterLevel\": 319,", "\"heightMin\": 1,", "\"heightMax\": 11,", "\"noiseOctaves\": 8,", "\"noiseScale\": 1.0,", "\"noisePersistence\": 0.01,", "\"lacunarity\": 4.0,",
                "\"surfaceDepth\": 50,", "\"subDepthMin\": 7,", "\"subDepthMax\": 7,", "\"tint\": \"5b9e28\"", "\"noiseType\": \"SIMPLEX\",", "\"waterFluid\": \"Water_Source\",", "\"fractalMode\": \"FBM\","}) {
                assertTrue(saved.contains(field), field);
            }
            // A biome without base is not kept at all, rather than being filled in.
            assertFalse(saved.contains("\"partial\""));
        }
    }

    @Test
    void aSavedConfigReadsBackTheSame() throws Exception {
        // The tiny noiseScale checks that small decimals survive a save, and "ores" checks that an
        // optional string survives it too.
        Host.config("\"alpha\": \"none\", \"beta\": \"desert\"", "\"fine\": {\"surface\": \"Soil_Grass\", \"sub\": \"Soil_Dirt\", \"base\": \"Rock_Stone\", \"noiseScale\": 0.0005, \"ores\": \"zone2\"}");
        try (Host host = Host.start()) {
            host.type("/bw delete alpha");
            String first = customBiomesOf(Host.read(CONFIG));
            // One world, because alpha was deleted and saved before the reload.
            assertEquals(List.of("Config reloaded. 1 world(s), 1 custom biome(s)."), host.type("/bw reload"));
            host.type("/bw delete beta");
            // The second save follows a full reparse, so equal text means parsing and saving give
            // each other back the same values.
            assertEquals(first, customBiomesOf(Host.read(CONFIG)));
            assertTrue(first.contains("\"ores\": \"zone2\""));
        }
    }
}
