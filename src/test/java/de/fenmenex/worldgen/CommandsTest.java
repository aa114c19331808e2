/*
 * Boots the server with the plug-in through Host for each test, types /bw commands as the player,
 * and checks the chat lines those commands return along with the files left on disk. clean() runs
 * before every test, so each boot starts without the last test's config, pack or worlds. A test
 * that needs its own config writes it with Host.config before Host.start, so the plug-in reads it
 * at boot. Each Host is closed by try-with-resources, and the last test relies on that close to
 * see what shutdown does to Zones.json.
 */
package de.fenmenex.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The start, the shutdown and the commands that only read or edit config.json.
 */
class CommandsTest {
    /**
     * Relative to the working folder, like every path Host reads and writes.
     */
    private static final String CONFIG = "plugins/FenmenexWorldGen/config.json";
    /**
     * Lives inside the asset pack the plug-in writes under mods at start.
     */
    private static final String ZONES = "mods/FenmenexWorldGen/Server/World/Default/Zones.json";

    @BeforeEach
    void clean() throws Exception {
        // Empties plugins, mods and universe so that nothing from an earlier test's boot decides
        // what this one sees.
        Host.clean();
    }

    @Test
    void startWritesTheConfigAndThePackAndRegistersThem() throws Exception {
        try (Host host = Host.start()) {
            String config = Host.read(CONFIG);
            // The "_guide" key and the world_1 and world_10 biomes appear only when the plug-in
            // writes config.json itself. Since clean() left no file, these checks show that start
            // created a default config.
            assertTrue(config.contains("\"_guide\""));
            assertTrue(config.contains("\"world_1\"") && config.contains("\"world_10\""));
            assertTrue(Host.read("mods/FenmenexWorldGen/manifest.json").contains("\"Group\":\"de.fenmenex\",\"Name\":\"FenmenexWorldGen\""));
            assertTrue(Host.read(ZONES).contains("\"Zone1_Spawn\""));
            assertTrue(Host.read("mods/FenmenexWorldGen/Server/World/Default/Mask.json").contains("\"UniqueZones\""));
            // The pack is looked up by its group:name id, and its root is the relative mods folder
            // the files above were read from.
            assertEquals(Path.of("mods/FenmenexWorldGen"), AssetModule.get().getAssetPack("de.fenmenex:FenmenexWorldGen").getRoot());
            // The first line of the bare /bw help carries the version banner.
            assertEquals("=== FenmenexWorldGen v15.0.0 ===", host.type("/bw").get(0));
        }
    }

    @Test
    void startKeepsAnExistingConfig() throws Exception {
        // This is written before boot, so the comparison below can tell whether start rewrote the
        // file.
        Host.config("\"alpha\": \"desert\"", "\"mine\": {\"surface\": \"Soil_Snow\", \"sub\": \"Rock_Ice\", \"base\": \"Rock_Stone\"}");
        String before = Host.read(CONFIG);
        try (Host host = Host.start()) {
            // Equal text means start neither reformatted the file nor filled in defaults such as
            // the ten world_N biomes.
            assertEquals(before, Host.read(CONFIG));
            assertTrue(host.type("/bw biomes").contains("Custom: mine"));
        }
    }

    @Test
    void helpListsEveryCommand() throws Exception {
        try (Host host = Host.start()) {
            List<String> help = host.type("/bw");
            // The banner plus eight command lines, with reload as the last one.
            assertEquals(9, help.size());
            assertEquals("/bw reload - Reload config", help.get(8));
        }
    }

    @Test
    void listShowsEachConfiguredWorld() throws Exception {
        try (Host host = Host.start()) {
            // An empty worlds section gives one hint line instead of a header.
            assertEquals(List.of("No biome worlds configured. Use /bw create <name> <biome>"), host.type("/bw list"));
        }
        // No clean() runs between the two boots, so only config.json changes for the second one.
        Host.config("\"alpha\": \"desert\", \"beta\": \"none\"", "");
        try (Host host = Host.start()) {
            // The order follows the config. A biome name is shown with a status, while "none" is
            // shown as "no biome set" with none. Neither world has a folder under universe, so
            // both read [not loaded].
            assertEquals(List.of("=== Biome Worlds ===", "  alpha - desert (pending) [not loaded]", "  beta - no biome set [not loaded]"), host.type("/bw list"));
        }
    }

    @Test
    void deleteRemovesOnlyAConfiguredWorld() throws Exception {
        Host.config("\"alpha\": \"desert\", \"beta\": \"none\"", "");
        try (Host host = Host.start()) {
            // The default world is refused by name, and a name missing from config.json is refused
            // as unmanaged. Neither refusal changes the file.
            assertEquals(List.of("Cannot delete the default world!"), host.type("/bw delete default"));
            assertEquals(List.of("World 'gamma' is not managed by WorldGen."), host.type("/bw delete gamma"));
            // Only the first line is checked, because delete may print further lines.
            assertEquals("World 'alpha' removed from config.", host.type("/bw delete alpha").get(0));
            // Removal drops only that key, and the other entry stays as written.
            assertFalse(Host.read(CONFIG).contains("\"alpha\""));
            assertTrue(Host.read(CONFIG).contains("\"beta\": \"none\""));
        }
    }

    @Test
    void reloadRereadsAHandEditedConfig() throws Exception {
        try (Host host = Host.start()) {
            // This rewrites the file under the running server, which keeps its old settings until
            // /bw reload.
            Host.config("\"alpha\": \"desert\", \"beta\": \"none\"", "\"mine\": {\"surface\": \"Soil_Snow\", \"sub\": \"Rock_Ice\", \"base\": \"Rock_Stone\"}");
            // The counts come from the hand-edited file alone: two worlds and the one biome
            // "mine". The ten default biomes from start are gone with the overwrite.
            assertEquals(List.of("Config reloaded. 2 world(s), 1 custom biome(s)."), host.type("/bw reload"));
            assertEquals("  alpha - desert (pending) [not loaded]", host.type("/bw list").get(1));
        }
    }

    @Test
    void onlyOperatorsRunTheCommands() throws Exception {
        try (Host host = Host.start()) {
            // Revoking the wildcard permission is what turns the player into a non-operator here.
            PermissionsModule.get().revoke(host.server.getPlayer().getUuid(), "*");
            for (String command : new String[]{"/bw list", "/bw create alpha none", "/bw tp default", "/bw back", "/bw biome desert", "/bw delete alpha", "/bw reload"}) {
                // The command text is passed as the failure message, so a failing assertion names
                // which of the seven commands got through.
                assertEquals(List.of("Only operators can use this command."), host.type(command), command);
            }
            // The refused create wrote no world folder.
            assertFalse(Files.exists(Path.of("universe/worlds/alpha")));
        }
    }

    @Test
    void aMissingArgumentGivesTheUsageAndRunsNothing() throws Exception {
        try (Host host = Host.start()) {
            // Create with one argument prints the usage line and nothing else.
            assertEquals(List.of("Usage: /bw create <name> <biome>"), host.type("/bw create alpha"));
            assertFalse(Files.exists(Path.of("universe/worlds/alpha")));
        }
    }

    @Test
    void shutdownPutsZonesBack() throws Exception {
        String zones;
        try (Host host = Host.start()) {
            zones = Host.read(ZONES);
            // This overwrites the pack's Zones.json while the server runs. The assertion after
            // close shows that shutdown writes back the content read just before.
            Host.write(ZONES, "{}");
        }
        assertEquals(zones, Host.read(ZONES));
    }
}
