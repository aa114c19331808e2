/*
 * Boots a HytaleServer with the plug-in in the working folder and wraps it. Through it, tests type
 * commands as the server's player, read and write files relative to that folder, and see a
 * generator's zones as plain text. clean(), config(), write() and read() are static and can run
 * before start(). type(), world() and position() need a started Host. close() stops the server, so
 * try-with-resources bounds each boot.
 */
package de.fenmenex.worldgen;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.universe.world.worldgen.IWorldGen;
import com.hypixel.hytale.server.worldgen.ChunkGenerator;
import com.hypixel.hytale.server.worldgen.biome.BiomePatternGenerator;
import com.hypixel.hytale.server.worldgen.biome.CustomBiome;
import com.hypixel.hytale.server.worldgen.cave.CaveType;
import com.hypixel.hytale.server.worldgen.zone.Zone;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.joml.Vector3d;

/**
 * The stand-in server with the plug-in, started in the tests' working folder after its files from
 * the last test are gone; files a test puts there before start() stay.
 */
final class Host implements AutoCloseable {
    /**
     * Package-visible so that tests can reach the player and its UUID directly, for example to
     * revoke permissions.
     */
    final HytaleServer server;

    private Host(HytaleServer server) {
        this.server = server;
    }

    static void clean() throws IOException {
        for (String dir : new String[]{"plugins", "mods", "universe"}) {
            if (Files.exists(Path.of(dir))) {
                try (Stream<Path> paths = Files.walk(Path.of(dir))) {
                    // Reverse order puts files and inner folders before their parents, because
                    // File.delete cannot remove a folder that still has entries. A failed delete
                    // is ignored.
                    paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }

    static Host start() throws Exception {
        return new Host(HytaleServer.boot());
    }

    /**
     * Writes plugins/FenmenexWorldGen/config.json before start, with the given worlds and
     * customBiomes sections.
     */
    static void config(String worlds, String customBiomes) throws IOException {
        // The sections are spliced into the JSON unchanged, so each argument must be a valid list
        // of members. An empty string gives an empty object.
        write("plugins/FenmenexWorldGen/config.json", "{\n  \"worlds\": {" + worlds + "},\n  \"customBiomes\": {" + customBiomes + "}\n}");
    }

    static void write(String file, String text) throws IOException {
        // Parent folders are created first, so a write works right after clean() has removed them.
        Files.createDirectories(Path.of(file).getParent());
        Files.writeString(Path.of(file), text);
    }

    static String read(String file) {
        try {
            return Files.readString(Path.of(file));
        }
        catch (IOException e) {
            // The IOException is wrapped unchecked so callers need not declare it.
            throw new UncheckedIOException(e);
        }
    }

    static ChunkGenerator generatorOf(String world) {
        // The cast gives tests the ChunkGenerator's zonePatternProvider and biome fields.
        return (ChunkGenerator)Universe.get().getWorld(world).getChunkStore().getGenerator();
    }

    /**
     * Each zone of the generator by name, as "tile biomes + custom biomes | cave types".
     */
    static Map<String, String> zones(IWorldGen generator) {
        Map<String, String> zones = new LinkedHashMap<>();
        // Zones keep the provider's order in the LinkedHashMap, so a failing map comparison prints
        // them in that order.
        for (Zone zone : ((ChunkGenerator)generator).zonePatternProvider.zones) {
            BiomePatternGenerator pattern = zone.biomePatternGenerator();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < pattern.tileBiomes.size(); ++i) {
                // Each tile biome is followed by a space before the '+'. For example, a zone with
                // tile Zone3.Forest, custom Zone3.Glacier and caves Iron, Caves_Ice and Cobalt
                // reads "Zone3.Forest + Zone3.Glacier | Iron Caves_Ice Cobalt".
                text.append(pattern.tileBiomes.get(i).name).append(' ');
            }
            text.append('+');
            for (CustomBiome custom : pattern.customBiomes) {
                text.append(' ').append(custom.name);
            }
            text.append(" |");
            // A zone without a cave generator contributes no cave names, so its text ends in "|".
            // WorldGenTest.into depends on that ending.
            for (CaveType cave : zone.caveGenerator() == null ? new CaveType[0] : zone.caveGenerator().caveTypes) {
                text.append(' ').append(cave.getName());
            }
            zones.put(zone.name(), text.toString());
        }
        return zones;
    }

    /**
     * The world the player stands in.
     */
    World world() {
        // Scans each loaded world for an entity ref with the player's UUID. orElseThrow fails the
        // test if the player is in no world.
        return Universe.get().getWorlds().values().stream().filter(w -> w.getEntityRef(this.server.getPlayer().getUuid()) != null).findFirst().orElseThrow();
    }

    Vector3d position() {
        World world = this.world();
        Ref<EntityStore> ref = world.getEntityRef(this.server.getPlayer().getUuid());
        // Reads the transform from the entity store of the world the player is in now, so it
        // follows teleports between worlds.
        return world.getEntityStore().getStore().getComponent(ref, TransformComponent.getComponentType()).getPosition();
    }

    /**
     * Types the command as the player and gives the messages it brought.
     */
    List<String> type(String line) {
        List<String> received = this.server.getPlayer().getReceived();
        // The size before dispatch marks where this command's messages start in the player's
        // growing list.
        int before = received.size();
        this.server.dispatch(line);
        // The slice is copied, so messages that arrive later do not change the returned list.
        // Messages that come after dispatch returns are left out here, and also by the next call,
        // which counts from its own start.
        return new ArrayList<>(received.subList(before, received.size()));
    }

    public void close() {
        this.server.stop();
    }
}
