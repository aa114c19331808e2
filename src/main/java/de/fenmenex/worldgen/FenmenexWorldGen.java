/*
 * Runs as a server plugin that rewrites, through reflection, the zone and biome objects held by a
 * world's procedural generator, so that newly generated chunks of managed worlds use a chosen
 * biome. A config file maps each world name to a biome key, which is a built-in group name, a
 * native sub-biome name, a custom definition or none, and a small hand-rolled JSON scanner reads
 * and writes it. Patching starts from the /bw commands, from the world-add and chunk-preload
 * listeners, and from a startup task that polls until the configured worlds are loaded. All of
 * these paths go through ensureBiomeApplied and the synchronized patchGenerator. Before any
 * generator field is overwritten, its value is snapshotted in weak-keyed maps, and every patch
 * restores those snapshots first, so switching biomes never stacks one patch on another.
 */
package de.fenmenex.worldgen;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.common.map.IWeightedMap;
import com.hypixel.hytale.common.map.WeightedMap;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.procedurallib.logic.point.IPointGenerator;
import com.hypixel.hytale.protocol.BlockMaterial;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.events.AddWorldEvent;
import com.hypixel.hytale.server.core.universe.world.events.ChunkPreLoadProcessEvent;
import com.hypixel.hytale.server.core.universe.world.spawn.FitToHeightMapSpawnProvider;
import com.hypixel.hytale.server.core.universe.world.spawn.GlobalSpawnProvider;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.universe.world.worldgen.IWorldGen;
import com.hypixel.hytale.server.worldgen.biome.BiomePatternGenerator;
import com.hypixel.hytale.server.worldgen.biome.CustomBiome;
import com.hypixel.hytale.server.worldgen.biome.TileBiome;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

public class FenmenexWorldGen extends JavaPlugin {
    /**
     * Written into the pack manifest and shown in the /bw help header.
     */
    static final String VERSION = "15.0.0";
    /**
     * Directory that holds config.json; like the other paths here, it is relative to the server's
     * working directory.
     */
    private static final String PLUGIN_DIR = "plugins/FenmenexWorldGen";
    private static final String CONFIG_FILE = PLUGIN_DIR + "/config.json";
    /**
     * Asset pack folder that ensurePackFolder registers; the Zones.json and Mask.json paths below
     * lie inside it.
     */
    private static final String PACK_DIR = "mods/FenmenexWorldGen";
    private static final String ZONES_JSON_PATH = PACK_DIR + "/Server/World/Default/Zones.json";
    private static final String MASK_JSON_PATH = PACK_DIR + "/Server/World/Default/Mask.json";
    /**
     * Mask definition written to MASK_JSON_PATH on every setup, replacing whatever file was there
     * before.
     */
    private static final String ORIGINAL_MASK_JSON = "{\n" +
        "  \"Randomizer\": {\n" +
        "    \"Generators\": [\n" +
        "      {\n" +
        "        \"Seed\": \"RANDOMIZER\",\n" +
        "        \"NoiseType\": \"SIMPLEX\",\n" +
        "        \"Scale\": 0.01,\n" +
        "        \"Amplitude\": 16.0\n" +
        "      }\n" +
        "    ]\n" +
        "  },\n" +
        "  \"Noise\": {\n" +
        "    \"Thresholds\": {\n" +
        "      \"Land\": 0.5,\n" +
        "      \"Island\": 0.75,\n" +
        "      \"BeachSize\": 0.02,\n" +
        "      \"ShallowOceanSize\": 0.08\n" +
        "    },\n" +
        "    \"Continent\": { \"File\": \"Mask.Continent\" },\n" +
        "    \"Temperature\": { \"File\": \"Mask.Temperature\" },\n" +
        "    \"Intensity\": { \"File\": \"Mask.Intensity\" }\n" +
        "  },\n" +
        "  \"Climate\": {\n" +
        "    \"FadeMode\": \"CHILDREN\",\n" +
        "    \"FadeRadius\": 50.0,\n" +
        "    \"FadeDistance\": 100.0,\n" +
        "    \"Climates\": [\n" +
        "      { \"File\": \"Mask.Climate.Temperate\" },\n" +
        "      { \"File\": \"Mask.Climate.Cold\" },\n" +
        "      { \"File\": \"Mask.Climate.Hot\" }\n" +
        "    ]\n" +
        "  },\n" +
        "  \"UniqueZones\": [\n" +
        "    {\n" +
        "      \"Name\": \"Zone1_Spawn\",\n" +
        "      \"Color\": \"#ff0000\",\n" +
        "      \"Radius\": 35,\n" +
        "      \"OriginX\": 0,\n" +
        "      \"OriginY\": 0,\n" +
        "      \"Distance\": 3000,\n" +
        "      \"Rule\": {\n" +
        "        \"Continent\":   { \"Target\": 0.0, \"Radius\": 0.3, \"Weight\": 1.0 },\n" +
        "        \"Temperature\": { \"Target\": 0.5, \"Radius\": 0.2, \"Weight\": 1.0 },\n" +
        "        \"Intensity\":   { \"Target\": 0.1, \"Radius\": 0.3, \"Weight\": 1.0 },\n" +
        "        \"Fade\":        { \"Target\": 1.0, \"Radius\": 0.5, \"Weight\": 0.5 }\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Name\": \"Zone1_Temple\",\n" +
        "      \"Parent\": \"Zone1_Spawn\",\n" +
        "      \"Color\": \"#ffff00\",\n" +
        "      \"Radius\": 20,\n" +
        "      \"OriginX\": 0,\n" +
        "      \"OriginY\": 0,\n" +
        "      \"Distance\": 400,\n" +
        "      \"MinDistance\": 250,\n" +
        "      \"Rule\": {\n" +
        "        \"Continent\":   { \"Target\": 0.0, \"Radius\": 0.5, \"Weight\": 0.5 },\n" +
        "        \"Temperature\": { \"Target\": 0.5, \"Radius\": 0.3, \"Weight\": 1.0 },\n" +
        "        \"Intensity\":   { \"Target\": 0.0, \"Radius\": 0.5, \"Weight\": 0.5 },\n" +
        "        \"Fade\":        { \"Target\": 1.0, \"Radius\": 1.0, \"Weight\": 0.0 }\n" +
        "      }\n" +
        "    }\n" +
        "  ]\n" +
        "}";
    /**
     * Keys that patchGenerator routes to applyBuiltinBiome. "default" is listed so it passes
     * validation and shows in /bw biomes, but ensureBiomeApplied returns before patching when a
     * world's biome is default.
     */
    private static final Set<String> BUILTIN_BIOMES = new LinkedHashSet<String>(Arrays.asList("plains", "desert", "taiga", "volcanic", "default"));
    /**
     * Cave-type names treated as ore veins, matched case-sensitively against each cave type's
     * getName(); swapOresToGroup and replaceOreTypes move only these and leave every other cave
     * type where it is.
     */
    private static final Set<String> ORE_TYPE_NAMES = new LinkedHashSet<String>(Arrays.asList("Copper", "Iron", "Gold", "Silver", "Cobalt", "Thorium", "Adamantite", "Treasure"));
    /**
     * Zone layout written to ZONES_JSON_PATH in setup and again in shutdown, so the file on disk
     * holds this text after the plugin starts and after it stops.
     */
    private static final String ORIGINAL_ZONES_JSON = "{\n" +
        "  \"GridGenerator\": {\n" +
        "    \"Scale\": 0.0008,\n" +
        "    \"Jitter\": 0.9,\n" +
        "    \"Randomizer\": {\n" +
        "      \"Generators\": [\n" +
        "        {\n" +
        "          \"NoiseType\": \"OLD_SIMPLEX\",\n" +
        "          \"Octaves\": 3,\n" +
        "          \"Persistence\": 0.5,\n" +
        "          \"Scale\": 0.008,\n" +
        "          \"Amplitude\": 100\n" +
        "        }\n" +
        "      ]\n" +
        "    }\n" +
        "  },\n" +
        "  \"MaskMapping\": {\n" +
        "    \"#ff0000\": [\"Zone1_Spawn\"],\n" +
        "    \"#ffff00\": [\"Zone1_Temple\"],\n" +
        "    \"#6a59c1\": [\"Zone1_Shore\"],\n" +
        "    \"#3013c2\": [\"Zone1_Shallow_Ocean\"],\n" +
        "    \"#78ff27\": [\"Zone1_Tier1\"],\n" +
        "    \"#5bbf1d\": [\"Zone1_Tier2\"],\n" +
        "    \"#3d8013\": [\"Zone1_Tier3\"],\n" +
        "    \"#60a0c2\": [\"Zone2_Shore\"],\n" +
        "    \"#1386c2\": [\"Zone2_Shallow_Ocean\"],\n" +
        "    \"#ffb835\": [\"Zone2_Tier1\"],\n" +
        "    \"#cf8805\": [\"Zone2_Tier2\"],\n" +
        "    \"#8e5d01\": [\"Zone2_Tier3\"],\n" +
        "    \"#8BAFAB\": [\"Zone3_Shore_Tier1\"],\n" +
        "    \"#9CC7C2\": [\"Zone3_Shore_Tier2\"],\n" +
        "    \"#B5E5DF\": [\"Zone3_Shore_Tier3\"],\n" +
        "    \"#63CCC3\": [\"Zone3_Shallow_Ocean_Tier1\"],\n" +
        "    \"#00C2B2\": [\"Zone3_Shallow_Ocean_Tier2\"],\n" +
        "    \"#56A59F\": [\"Zone3_Shallow_Ocean_Tier3\"],\n" +
        "    \"#8ecdff\": [\"Zone3_Tier1\"],\n" +
        "    \"#38a8ff\": [\"Zone3_Tier2\"],\n" +
        "    \"#0779d1\": [\"Zone3_Tier3\"],\n" +
        "    \"#F4FF9D\": [\"Zone4_Shore_Tier4\"],\n" +
        "    \"#D2E053\": [\"Zone4_Shore_Tier5\"],\n" +
        "    \"#AEB745\": [\"Zone4_Shore_Tier5\"],\n" +
        "    \"#8D994F\": [\"Zone4_Shallow_Ocean_Tier4\"],\n" +
        "    \"#7E8946\": [\"Zone4_Shallow_Ocean_Tier5\"],\n" +
        "    \"#6A723B\": [\"Zone4_Shallow_Ocean_Tier5\"],\n" +
        "    \"#f36363\": [\"Zone4_Tier4\"],\n" +
        "    \"#ff2424\": [\"Zone4_Tier5\"],\n" +
        "    \"#be1111\": [\"Zone4_Tier5\"],\n" +
        "    \"#008479\": [\"Oceans\"],\n" +
        "    \"#ffffff\": [\"Oceans\", \"Zone1_Tier1\", \"Zone1_Tier2\", \"Zone1_Tier3\", \"Zone2_Tier1\", \"Zone2_Tier2\", \"Zone2_Tier3\", \"Zone3_Tier1\", \"Zone3_Tier2\", \"Zone3_Tier3\", \"Zone4_Tier4\", \"Zone4_Tier5\"],\n" +
        "    \"#757575\": [\"Zone1_Shallow_Ocean\", \"Zone2_Shallow_Ocean\", \"Zone3_Shallow_Ocean_Tier1\", \"Zone3_Shallow_Ocean_Tier2\", \"Zone3_Shallow_Ocean_Tier3\"],\n" +
        "    \"#c0c0c0\": [\"Zone1_Shore\", \"Zone2_Shore\", \"Zone3_Shore_Tier1\", \"Zone3_Shore_Tier2\", \"Zone3_Shore_Tier3\"]\n" +
        "  }\n" +
        "}\n";
    /**
     * Custom biome definitions keyed by their config key. Insertion order is kept, so saveConfig
     * writes them back in the order they were read; parseConfig clears and refills the map.
     */
    private Map<String, BiomeDef> customBiomes = new LinkedHashMap<String, BiomeDef>();
    /**
     * Maps a world name to its biome key, or to "none" for worlds created without one. The startup
     * task, both event listeners, the command handlers and the load callbacks all read or write
     * it, hence the synchronized wrapper; parseConfig also locks on it while refilling.
     */
    private Map<String, String> worldBiomes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Maps a player UUID to the name of the world they left through /bw tp or /bw back; /bw back
     * reads it.
     */
    private final ConcurrentHashMap<UUID, String> previousWorlds = new ConcurrentHashMap<>();
    /**
     * Names of managed worlds whose biome counts as handled; /bw list shows these as active, and
     * the startup task skips them.
     */
    private final Set<String> appliedWorlds = ConcurrentHashMap.newKeySet();
    /**
     * Startup poller, created in start only when worlds are configured; it is set back to null
     * when it shuts itself down or when shutdown runs.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Identity hash codes of generator instances already patched for their current biome;
     * applyBiome removes a generator's hash so that the next ensureBiomeApplied patches it again.
     */
    private final Set<Integer> patchedGenerators = ConcurrentHashMap.newKeySet();

    public FenmenexWorldGen(@Nonnull JavaPluginInit init) {
        super(init);
    }

    /**
     * The order of steps matters. The pack folder and manifest exist, and the pack is registered,
     * before the zone and mask files are written into it. The config is loaded before the
     * listeners are registered, so worldBiomes is filled before any event reaches them.
     */
    protected void setup() {
        try {
			Files.createDirectories(Path.of(PLUGIN_DIR));
			Files.createDirectories(Path.of(PACK_DIR));
            this.ensurePackFolder();
			this.loadConfig();
            Path zonesPath = Path.of(ZONES_JSON_PATH);
			Files.createDirectories(zonesPath.getParent());
			// Overwrites Zones.json on every setup, discarding any edit made to the file on disk.
			Files.writeString(zonesPath, ORIGINAL_ZONES_JSON);
            Files.writeString(Path.of(MASK_JSON_PATH), ORIGINAL_MASK_JSON);
			this.getCommandRegistry().registerCommand(new BwCommand(this));
            // Fires when a world is added. A managed world gets its patch, or a hook on its
            // generator if the generator is not ready yet. Exceptions are caught and printed here,
            // so one failing world does not affect the others.
            this.getEventRegistry().registerGlobal(AddWorldEvent.class, addWorldEvent -> {
                try {
                    World addWorld = addWorldEvent.getWorld();
                    if (addWorld != null && this.worldBiomes.containsKey(addWorld.getName())) {
                        this.ensureBiomeApplied(addWorld);
                    }
                }
                catch (Exception eventEx) {
                    eventEx.printStackTrace();
                }
            });
            // Called for each chunk being pre-load processed. Once a generator's hash is in
            // patchedGenerators, ensureBiomeApplied returns at that check, so calling it per chunk
            // costs little.
            this.getEventRegistry().registerGlobal(ChunkPreLoadProcessEvent.class, chunkPreLoadProcessEvent -> {
                try {
                    // Only freshly generated chunks are used as a trigger, because the patch
                    // affects generation; a chunk read from storage leaves the method here.
                    if (!chunkPreLoadProcessEvent.isNewlyGenerated() || chunkPreLoadProcessEvent.getChunk() == null) {
                        return;
                    }
                    World chunkWorld = chunkPreLoadProcessEvent.getWorld();
                    if (chunkWorld != null && this.worldBiomes.containsKey(chunkWorld.getName())) {
                        this.ensureBiomeApplied(chunkWorld);
                    }
                }
                catch (Exception eventEx) {
                    eventEx.printStackTrace();
                }
            });
		}
		catch (Exception ex) {
			ex.printStackTrace();
    	}
	}

    /**
     * Writes manifest.json on every call, then registers the folder as an asset pack under its
     * group:name id unless a pack with that id is already registered, so a second call does not
     * register it twice.
     */
    private void ensurePackFolder() {
        try {
            Path packPath = Paths.get(PACK_DIR);
            Files.createDirectories(packPath);
            Files.writeString(packPath.resolve("manifest.json"), "{\"Group\":\"de.fenmenex\",\"Name\":\"FenmenexWorldGen\",\"Version\":\"" + VERSION + "\",\"ServerVersion\":\"*\"}");
            if (AssetModule.get().getAssetPack("de.fenmenex:FenmenexWorldGen") == null) {
                AssetModule.get().registerPack("de.fenmenex:FenmenexWorldGen", packPath, this.getManifest(), AssetPack.PackSource.MODS);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected void start() {
        // With no configured worlds there is nothing to wait for, so no scheduler thread is
        // created.
        if (this.worldBiomes.isEmpty()) return;

        // A daemon thread, so the poller alone never keeps the JVM alive.
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "WorldGen-Startup");
            thread.setDaemon(true);
            return thread;
        });

        // Retries until every configured world has been loaded and handled, then stops itself
        this.scheduler.scheduleAtFixedRate(() -> {
            // First run after 5 seconds, then every 3 seconds. The catch is left empty on purpose:
            // an exception escaping a scheduleAtFixedRate task would cancel all later runs.
            try {
                boolean allDone = true;
                // Iterates a copy of the entries, taken in a single call on the synchronized entry
                // set, because commands may add or remove worlds while the loop runs.
                for (Map.Entry<String, String> entry : new ArrayList<Map.Entry<String, String>>(this.worldBiomes.entrySet())) {
                    String worldName = entry.getKey();
                    String biome = entry.getValue();
                    if (this.appliedWorlds.contains(worldName)) continue;
                    // A world created without a biome needs no patch and is marked handled at
                    // once.
                    if (biome.equals("none")) {
                        this.appliedWorlds.add(worldName);
                        continue;
                    }
                    World world = Universe.get().getWorld(worldName);
                    // A loaded world counts as done for this pass whether or not
                    // ensureBiomeApplied succeeded; only a world that is not loaded yet clears
                    // allDone and keeps the task alive.
                    if (world != null) {
                        if (this.ensureBiomeApplied(world)) {
                            this.appliedWorlds.add(worldName);
                        }
                        continue;
                    }
                    allDone = false;
                }
                // Example: world a is loaded and patched, and world b is not loaded yet, so
                // allDone is false. The pass that finds b loaded ends with allDone true, and the
                // executor shuts itself down.
                if (allDone && this.scheduler != null) {
                    this.scheduler.shutdown();
                    this.scheduler = null;
                }
            }
            catch (Exception e) {
            }
        }, 5L, 3L, TimeUnit.SECONDS);
    }

    /**
     * Stops the poller at once, drops the per-run tracking sets (worldBiomes is kept) and writes
     * the original Zones.json back; if that write fails, the failure is ignored and shutdown
     * completes.
     */
    protected void shutdown() {
        if (this.scheduler != null) {
            this.scheduler.shutdownNow();
            this.scheduler = null;
        }
        this.previousWorlds.clear();
        this.appliedWorlds.clear();
        this.patchedGenerators.clear();
        try {
            Files.writeString(Path.of(ZONES_JSON_PATH), ORIGINAL_ZONES_JSON);
        }
        catch (IOException e) {
        }
    }

    /**
     * Sets the biome for a loaded world and forces a new patch. The world's applied mark and its
     * generator's hash are removed first, so ensureBiomeApplied cannot return early on the old
     * state. If looking up the generator fails here, that failure is ignored and
     * ensureBiomeApplied finds the generator itself.
     */
    boolean applyBiome(World world, String biome) {
        this.worldBiomes.put(world.getName(), biome);
        this.appliedWorlds.remove(world.getName());
        try {
            IWorldGen gen = world.getChunkStore().getGenerator();
            if (gen != null) {
                this.patchedGenerators.remove(System.identityHashCode(gen));
            }
        }
        catch (Exception exception) {
        }
        // Also returns true when the generator is not loaded yet and only a hook was armed, so the
        // world is marked applied before the patch has actually run.
        boolean ok = this.ensureBiomeApplied(world);
        if (ok) {
            this.appliedWorlds.add(world.getName());
        }
        return ok;
    }

    /**
     * Returns true when there is nothing to do, when a hook was armed, when this generator is
     * already patched, or when patching succeeds. It returns false only when patchGenerator fails,
     * and callers use true to mark the world applied.
     */
    boolean ensureBiomeApplied(World world) {
        String biome = this.worldBiomes.get(world.getName());
        if (biome == null || biome.equals("none") || biome.equals("default")) {
            return true;
        }
        ChunkStore store = world.getChunkStore();
        IWorldGen gen = this.generatorOf(store);
        if (gen == null) {
            // Generator not loaded yet: patch it once it becomes available
            this.armGeneratorHook(world, store);
            return true;
        }
        // Generators are tracked by identity hash rather than by equals, so a world that receives
        // a new generator instance is patched again.
        int key = System.identityHashCode(gen);
        if (this.patchedGenerators.contains(key)) {
            return true;
        }
        if (this.patchGenerator(gen, biome, world.getName())) {
            this.patchedGenerators.add(key);
            return true;
        }
        return false;
    }

    /**
     * ChunkStores that already have a generatorLoaded callback. Weak keys let a discarded store
     * drop out of the set, and add() returning false is what prevents a second callback.
     */
    private final Set<Object> armedStores = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));

    /**
     * Hooks the store's private generatorLoaded future, so the patch runs as soon as the generator
     * finishes loading instead of waiting for the next event or poll.
     */
    private void armGeneratorHook(World world, ChunkStore store) {
        if (!this.armedStores.add(store)) {
            return;
        }
        try {
            // Reads the field by name through reflection. If the field is missing or is not a
            // future, the catch removes the store from armedStores so a later call can try again.
            CompletableFuture<Void> future = (CompletableFuture<Void>)this.readField(store, "generatorLoaded");
            String worldName = world.getName();
            // thenRun runs the callback on the thread that completes the future, or right away on
            // this thread if the future has already completed.
            future.thenRun(() -> {
                try {
                    // The biome is read again when the callback fires, so a biome change made
                    // while the generator was loading is the one that gets applied.
                    String biome = this.worldBiomes.get(worldName);
                    if (biome == null || biome.equals("none") || biome.equals("default")) {
                        return;
                    }
                    IWorldGen gen = this.generatorOf(store);
                    if (gen == null) {
                        return;
                    }
                    int key = System.identityHashCode(gen);
                    if (this.patchedGenerators.contains(key)) {
                        return;
                    }
                    // Same check-patch-record sequence as ensureBiomeApplied. Throwables are
                    // caught and printed because the future returned by thenRun is discarded, so
                    // nothing else would ever see them.
                    if (this.patchGenerator(gen, biome, worldName)) {
                        this.patchedGenerators.add(key);
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            });
        }
        catch (Exception e) {
            this.armedStores.remove(store);
            e.printStackTrace();
        }
    }

    /**
     * Reads the private generator field directly and falls back to getGenerator() only if that
     * reflective read throws.
     */
    private IWorldGen generatorOf(ChunkStore store) {
        try {
            return (IWorldGen)this.readField(store, "generator");
        }
        catch (Exception e) {
            return store.getGenerator();
        }
    }

    /**
     * Synchronized on the plugin, because the poller thread, event threads, generatorLoaded
     * callbacks and commands can all reach it, and each patch changes shared generator objects and
     * the snapshot maps.
     */
    private synchronized boolean patchGenerator(IWorldGen gen, String biome, String worldName) {
        try {
            boolean builtin = BUILTIN_BIOMES.contains(biome);
            // Follows generator, then zonePatternProvider, then zones, by field name; a missing
            // field throws and lands in the catch, which returns false.
            Field providerField = this.findField(gen.getClass(), "zonePatternProvider");
            providerField.setAccessible(true);
            Object provider = providerField.get(gen);
            Field zonesField = this.findField(provider.getClass(), "zones");
            zonesField.setAccessible(true);
            Object[] zones = (Object[])zonesField.get(provider);
            // An empty zone array leaves nothing to patch and counts as failure.
            if (zones == null || zones.length == 0) {
                return false;
            }
            // Writes every snapshotted field back first, so the new biome is applied to the
            // generator's original state and not on top of the previous patch.
            this.restoreOriginals(zones);
            // Routing order: built-in names first, then config keys, then anything else as a
            // native sub-biome name. A custom key equal to a built-in name therefore never reaches
            // applyCustomBiome.
            int replaced = builtin ? this.applyBuiltinBiome(zones, biome) : (this.customBiomes.containsKey(biome) ? this.applyCustomBiome(zones, biome) : this.applyNativeBiome(zones, biome));
            // Each apply method returns -1 for failure and a count otherwise, so a count of 0
            // still counts as success.
            return replaced >= 0;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Overwrites five containers of every biome object in every zone with one shared set built
     * from the definition; the other four snapshotted containers keep their original values.
     */
    private int applyCustomBiome(Object[] zones, String biome) throws Exception {
        BiomeDef def = this.customBiomes.get(biome);
        if (def == null) {
            return -1;
        }
        // Block names are resolved to asset-map indices once, before anything is built.
        int surfaceBlockId = BlockType.getAssetMap().getIndex(def.surface);
        int subBlockId = BlockType.getAssetMap().getIndex(def.sub);
        int baseBlockId = BlockType.getAssetMap().getIndex(def.base);
        // parseBiomeDef has already replaced any tint that does not parse as hex, so this parse
        // does not throw for the definitions it produced.
        int tintRgb = Integer.parseInt(def.tint, 16);
        // The five builders run before the loop, and their results are shared by reference across
        // all biome objects.
        Object layerContainer = this.buildCustomLayerContainer(surfaceBlockId, subBlockId, baseBlockId, def);
        Object hInterp = this.buildCustomHeightInterpreter(def);
        Object hmNoise = this.buildCustomHeightmapNoise(def);
        Object tintContainer = this.buildCustomTintContainer(tintRgb);
        Object waterContainer = this.buildCustomWaterContainer(def);
        int count = 0;
        for (Object zone : zones) {
            for (Object biomeObj : this.biomesOf(zone)) {
                // Snapshots all nine BIOME_FIELDS before the first overwrite; later calls return
                // the existing snapshot, so the recorded values stay the pre-patch ones.
                this.rememberOriginal(biomeObj);
                this.setFieldReflective(biomeObj, "layerContainer", layerContainer);
                this.setFieldReflective(biomeObj, "heightmapInterpreter", hInterp);
                this.setFieldReflective(biomeObj, "heightmapNoise", hmNoise);
                this.setFieldReflective(biomeObj, "tintContainer", tintContainer);
                this.setFieldReflective(biomeObj, "waterContainer", waterContainer);
                // count is the number of biome objects rewritten, added up zone by zone; biomesOf
                // returns the original biomes array whenever a pattern snapshot exists.
                ++count;
            }
        }
        // Ores are optional; without them, each zone keeps the cave types that restoreOriginals
        // has just put back.
        if (def.ores != null) {
            String oreGroup = this.normalizeOreGroup(def.ores);
            if (oreGroup == null) {
                System.out.println("[FenmenexWorldGen] ores: unknown value '" + def.ores + "' in biome '" + biome + "' (expected zone1..zone4 or plains/desert/taiga/volcanic), keeping native ores");
            } else {
                // The open Oceans zone keeps its ores here because includeOceans is false; the
                // returned count is not used.
                this.swapOresToGroup(zones, oreGroup, false);
            }
        }
        return count;
    }

    /**
     * Makes every zone outside the chosen group carry the patterns and cave types of the group's
     * zones, matched by kind: main land, shore or shallow ocean. Example: desert gives the prefix
     * Zone2, so zones named Zone2_ followed by anything are sources, and every other named zone
     * except Oceans becomes a target.
     */
    private int applyBuiltinBiome(Object[] zones, String biome) throws Exception {
        String prefix = this.builtinGroup(biome);
        ArrayList<Object> mainZones = new ArrayList<>();
        ArrayList<Object> shoreZones = new ArrayList<>();
        ArrayList<Object> oceanZones = new ArrayList<>();
        for (Object z : zones) {
            String name = this.zoneNameOf(z);
            // Sources skip the group's Spawn and Temple zones and any zone without a pattern
            // generator. The Shallow_Ocean test runs before the Shore test, so each name lands in
            // exactly one list.
            if (name == null || !name.startsWith(prefix + "_") || name.contains("Spawn") || name.contains("Temple") || this.patternOf(z) == null) continue;
            if (name.contains("Shallow_Ocean")) {
                oceanZones.add(z);
                continue;
            }
            if (name.contains("Shore")) {
                shoreZones.add(z);
                continue;
            }
            mainZones.add(z);
        }
        // Without a main source there is nothing to copy from, and the apply fails with -1.
        if (mainZones.isEmpty()) {
            return -1;
        }
        // The fallbacks chain: missing shore sources reuse the main sources, and missing ocean
        // sources reuse whatever the shore list now holds, which may itself be the main list.
        if (shoreZones.isEmpty()) {
            shoreZones = mainZones;
        }
        if (oceanZones.isEmpty()) {
            oceanZones = shoreZones;
        }
        // Three independent cursors; each advances only when its kind is used, so sources rotate
        // within their own kind.
        int mIdx = 0;
        int sIdx = 0;
        int oIdx = 0;
        int installed = 0;
        // Every foreign zone (except the open ocean) gets round-robin content from the matching zone kind of the chosen group
        for (Object z : zones) {
            String name = this.zoneNameOf(z);
            if (name == null || name.equals("Oceans") || name.startsWith(prefix + "_")) continue;
            // Example: with three main sources, the first four foreign main zones in array order
            // get sources 0, 1, 2 and 0. Foreign Spawn and Temple zones are not excluded; they
            // fall under main.
            Object source = name.contains("Shallow_Ocean") ? oceanZones.get(oIdx++ % oceanZones.size()) : (name.contains("Shore") ? shoreZones.get(sIdx++ % shoreZones.size()) : mainZones.get(mIdx++ % mainZones.size()));
            // Only successful installs are counted; a target or source without a pattern generator
            // is skipped.
            if (!this.installZoneContent(z, source)) continue;
            ++installed;
        }
        return installed;
    }

    /**
     * Copies the four original pattern fields of the source into the target's pattern by
     * reference, and gives the target its own copy of the source's original cave-type array.
     * Returns false only when either zone has no pattern generator.
     */
    private boolean installZoneContent(Object target, Object source) throws Exception {
        BiomePatternGenerator tp = this.patternOf(target);
        BiomePatternGenerator sp = this.patternOf(source);
        if (tp == null || sp == null) {
            return false;
        }
        // Snapshot the target before overwriting so it can be restored later
        this.originalPatternOf(tp);
        // Reading the source's snapshot, created now if missing, means the copied content is the
        // source's original even if its live fields were changed.
        Object[] from = this.originalPatternOf(sp);
        this.setFieldReflective(tp, "tileBiomes", from[0]);
        this.setFieldReflective(tp, "customBiomes", from[1]);
        this.setFieldReflective(tp, "biomes", from[2]);
        this.setFieldReflective(tp, "extents", from[3]);
        // caveGenerator() is looked up by name on the zone's runtime class on every call.
        Object srcCgen = source.getClass().getMethod("caveGenerator").invoke(source);
        Object tgtCgen = target.getClass().getMethod("caveGenerator").invoke(target);
        // The cave step is skipped when either generator is null or when both zones share the same
        // generator instance.
        if (srcCgen != null && tgtCgen != null && srcCgen != tgtCgen) {
            Object src = this.originalCaveTypesOf(srcCgen);
            // Snapshots the target's cave types before they are replaced, so restoreOriginals can
            // put them back.
            this.originalCaveTypesOf(tgtCgen);
            if (src != null) {
                // The copy keeps the source array's runtime component type and is shallow: the two
                // zones share the cave-type objects but not the array.
                Object copy = Array.newInstance(src.getClass().getComponentType(), Array.getLength(src));
                System.arraycopy(src, 0, copy, 0, Array.getLength(src));
                this.setFieldReflective(tgtCgen, "caveTypes", copy);
            }
        }
        return true;
    }

    /**
     * Replaces the ore cave types of every zone outside the group with the ores of the group's
     * first main, shore and shallow-ocean zones that have any. Returns the number of zones
     * changed, or -1 when the group has no main zone with ores or an exception occurs.
     */
    private int swapOresToGroup(Object[] zones, String group, boolean includeOceans) {
        try {
            List<Object> mainOres = null;
            List<Object> shoreOres = null;
            List<Object> oceanOres = null;
            for (Object z : zones) {
                List<Object> ores;
                String name = this.zoneNameOf(z);
                // The ore lookup comes last in the condition, so it runs only for in-group zones
                // that are not Spawn or Temple; zones without ores are passed over.
                if (name == null || !name.startsWith(group + "_") || name.contains("Spawn") || name.contains("Temple") || (ores = this.oreTypesOf(z)).isEmpty()) continue;
                if (name.contains("Shallow_Ocean")) {
                    // The first zone of each kind wins; later zones of that kind are ignored.
                    if (oceanOres != null) continue;
                    oceanOres = ores;
                    continue;
                }
                if (name.contains("Shore")) {
                    if (shoreOres != null) continue;
                    shoreOres = ores;
                    continue;
                }
                if (mainOres != null) continue;
                mainOres = ores;
            }
            if (mainOres == null) {
                return -1;
            }
            if (shoreOres == null) {
                shoreOres = mainOres;
            }
            if (oceanOres == null) {
                oceanOres = shoreOres;
            }
            int changed = 0;
            for (Object z : zones) {
                String name = this.zoneNameOf(z);
                // && binds tighter than ||, so a zone is skipped when it has no name, when it is
                // Oceans and oceans are excluded, or when it belongs to the group itself.
                if (name == null || name.equals("Oceans") && !includeOceans || name.startsWith(group + "_")) continue;
                // Oceans (when included) and shallow-ocean zones take the ocean ores, shore zones
                // take the shore ores, and all others take the main ores.
                List<Object> newOres = (name.equals("Oceans") || name.contains("Shallow_Ocean")) ? oceanOres : (name.contains("Shore") ? shoreOres : mainOres);
                if (!this.replaceOreTypes(z, newOres)) continue;
                ++changed;
            }
            return changed;
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Collects, in array order, the cave types whose name is in ORE_TYPE_NAMES; returns an empty
     * list when the zone has no cave generator or no cave types.
     */
    private List<Object> oreTypesOf(Object zone) throws Exception {
        ArrayList<Object> ores = new ArrayList<Object>();
        Object cgen = zone.getClass().getMethod("caveGenerator").invoke(zone);
        if (cgen == null) {
            return ores;
        }
        Object[] types = (Object[])cgen.getClass().getMethod("getCaveTypes").invoke(cgen);
        if (types == null) {
            return ores;
        }
        for (Object ct : types) {
            String name = (String)ct.getClass().getMethod("getName").invoke(ct);
            if (name == null || !ORE_TYPE_NAMES.contains(name)) continue;
            ores.add(ct);
        }
        return ores;
    }

    /**
     * Rebuilds the zone's cave-type array as its non-ore entries followed by newOres, after
     * snapshotting the original. Example: [Cave, Copper, Iron] with newOres [Gold] becomes [Cave,
     * Gold].
     */
    private boolean replaceOreTypes(Object zone, List<Object> newOres) throws Exception {
        Object cgen = zone.getClass().getMethod("caveGenerator").invoke(zone);
        if (cgen == null) {
            return false;
        }
        this.originalCaveTypesOf(cgen);
        // Reads the current array, which right after restoreOriginals is the original one.
        Object[] types = (Object[])cgen.getClass().getMethod("getCaveTypes").invoke(cgen);
        if (types == null) {
            return false;
        }
        ArrayList<Object> kept = new ArrayList<>();
        for (Object ct : types) {
            String name = (String)ct.getClass().getMethod("getName").invoke(ct);
            if (name != null && ORE_TYPE_NAMES.contains(name)) continue;
            kept.add(ct);
        }
        kept.addAll(newOres);
        // The new array keeps the old array's component type; if the field is declared with a
        // narrower array type, Field.set would reject a plain Object[].
        Object arr = Array.newInstance(types.getClass().getComponentType(), kept.size());
        int i = 0;
        while (i < kept.size()) {
            Array.set(arr, i, kept.get(i));
            ++i;
        }
        this.setFieldReflective(cgen, "caveTypes", arr);
        return true;
    }

    /**
     * Maps an ores value to a zone-group prefix, ignoring case and surrounding spaces. " zone3 "
     * gives Zone3, "Desert" gives Zone2 through builtinGroup, and anything else gives null.
     */
    private String normalizeOreGroup(String value) {
        switch (value.trim().toLowerCase()) {
            case "zone1": {
                return "Zone1";
            }
            case "zone2": {
                return "Zone2";
            }
            case "zone3": {
                return "Zone3";
            }
            case "zone4": {
                return "Zone4";
            }
            case "plains": 
            case "desert": 
            case "taiga": 
            case "volcanic": {
                return this.builtinGroup(value.trim().toLowerCase());
            }
        }
        return null;
    }

    /**
     * The nine biome fields snapshotted per biome object. Slot i of a snapshot holds the value of
     * field i, and restoreOriginals writes them back in this same order.
     */
    private static final String[] BIOME_FIELDS = new String[]{"layerContainer", "heightmapInterpreter", "heightmapNoise", "tintContainer", "waterContainer", "coverContainer", "environmentContainer", "fadeContainer", "prefabContainer"};
    /**
     * Maps each biome object to its first snapshot; weak keys drop a snapshot once nothing else
     * references the biome object.
     */
    private final Map<Object, Object[]> originalContainers = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Maps each native sub-biome key to a zone name. nativeBiomeCatalog sets it once, from the
     * first world that yields entries; volatile so other threads see the published map.
     */
    private volatile Map<String, String> nativeBiomeCache = null;

    /**
     * Returns the biome's snapshot, creating it only the first time, so the recorded values are
     * whatever the fields held before any patch touched them.
     */
    private Object[] rememberOriginal(Object biome) throws Exception {
        Object[] existing = this.originalContainers.get(biome);
        if (existing != null) {
            return existing;
        }
        Object[] snapshot = new Object[BIOME_FIELDS.length];
        int i = 0;
        while (i < BIOME_FIELDS.length) {
            snapshot[i] = this.readField(biome, BIOME_FIELDS[i]);
            ++i;
        }
        this.originalContainers.put(biome, snapshot);
        return snapshot;
    }

    /**
     * Keeps the text after the last dot and lower-cases it with the root locale, so the result
     * does not depend on the server's locale. Example: "A.B.Forest_Ghost" gives "forest_ghost"; a
     * name without a dot is only lower-cased.
     */
    private static String nativeKey(String biomeName) {
        String key = biomeName;
        int dot = key.lastIndexOf('.');
        if (dot >= 0) {
            key = key.substring(dot + 1);
        }
        return key.toLowerCase(Locale.ROOT);
    }

    /**
     * Builds a lookup from native sub-biome key to {zone name, TileBiome, zone}, using the tile
     * biomes of every zone except Spawn and Temple. Because biomesOf prefers snapshots, the
     * original biomes are found even while a patch is active.
     */
    private Map<String, Object[]> nativeBiomesOf(Object[] zones) throws Exception {
        LinkedHashMap<String, List<Object[]>> collected = new LinkedHashMap<String, List<Object[]>>();
        for (Object zone : zones) {
            String zoneName = this.zoneNameOf(zone);
            if (zoneName == null || zoneName.contains("Spawn") || zoneName.contains("Temple")) continue;
            for (Object biome : this.biomesOf(zone)) {
                if (!(biome instanceof TileBiome)) continue;
                String biomeName = (String)this.readField(biome, "name");
                if (biomeName == null || biomeName.isEmpty()) continue;
                String key = FenmenexWorldGen.nativeKey(biomeName);
                // Every occurrence is kept per key, in zone order, so the next loop can tell how
                // many zone groups share a name.
                collected.computeIfAbsent(key, k -> new ArrayList<>()).add(new Object[]{zoneName, biome, zone});
            }
        }
        TreeMap<String, Object[]> result = new TreeMap<String, Object[]>();
        // Names occurring in several zone groups get a "_z<group>" suffix per group
        for (Map.Entry<String, List<Object[]>> e : collected.entrySet()) {
            Set<String> groups = new LinkedHashSet<>();
            for (Object[] entry : e.getValue()) {
                groups.add(FenmenexWorldGen.zoneGroupOf((String)entry[0]));
            }
            // A name seen in only one group keeps its plain key and its first occurrence.
            if (groups.size() <= 1) {
                result.put(e.getKey(), e.getValue().get(0));
                continue;
            }
            for (Object[] entry : e.getValue()) {
                String group = FenmenexWorldGen.zoneGroupOf((String)entry[0]);
                // Example: a key forest found in Zone1_Tier1 and in Zone3_Tier2 yields forest_z1
                // and forest_z3, and no plain forest. A group not starting with Zone uses its
                // lower-cased name, so Oceans gives forest_zoceans. putIfAbsent keeps the first
                // zone of each group.
                String suffix = group.startsWith("Zone") ? group.substring(4) : group.toLowerCase(Locale.ROOT);
                result.putIfAbsent(e.getKey() + "_z" + suffix, entry);
            }
        }
        return result;
    }

    /**
     * Returns the prefix before the first underscore, so Zone2_Tier1 gives Zone2. A name with no
     * underscore, or one that starts with an underscore, is returned whole.
     */
    private static String zoneGroupOf(String zoneName) {
        int underscore = zoneName.indexOf('_');
        return underscore > 0 ? zoneName.substring(0, underscore) : zoneName;
    }

    /**
     * Makes the chosen native tile biome the only tile biome in every zone's pattern, together
     * with the custom biomes from any zone that accept it as a parent. Every other zone also gets
     * the cave types of the zone the biome came from.
     */
    private int applyNativeBiome(Object[] zones, String biome) throws Exception {
        Map<String, Object[]> natives = this.nativeBiomesOf(zones);
        // The lookup uses the exact key, suffixed forms included; an unknown key logs the
        // available keys and returns -1.
        Object[] entry = natives.get(biome);
        if (entry == null) {
            System.out.println("[FenmenexWorldGen] Unknown biome '" + biome + "'. Native sub-biomes: " + String.join(", ", natives.keySet()));
            return -1;
        }
        TileBiome chosen = (TileBiome)entry[1];
        int id = chosen.getId();
        ArrayList<CustomBiome> customValid = new ArrayList<CustomBiome>();
        ArrayList<Object> zoneOrder = new ArrayList<Object>();
        // The chosen biome's zone goes first, so its custom biomes lead the list, and a custom
        // biome shared with later zones is kept only once.
        zoneOrder.add(entry[2]);
        for (Object z : zones) {
            if (z == entry[2]) continue;
            zoneOrder.add(z);
        }
        for (Object zone : zoneOrder) {
            // Custom biomes come from slot 1 of each zone's original snapshot, so an earlier
            // native patch does not narrow the candidates.
            Object[] orig = this.originalPatternOf(this.patternOf(zone));
            if (orig == null || orig[1] == null) continue;
            for (CustomBiome cb : (CustomBiome[])orig[1]) {
                // Keeps only custom biomes whose generator accepts the chosen biome's id as a
                // parent.
                if (cb == null || customValid.contains(cb) || !cb.getCustomBiomeGenerator().isValidParentBiome(id)) continue;
                customValid.add(cb);
            }
        }
        // A weighted map with a single entry of weight 1.0, so the pattern can only ever pick the
        // chosen tile biome.
        WeightedMap.Builder<TileBiome> builder = WeightedMap.builder(TileBiome.EMPTY_ARRAY);
        builder.put(chosen, 1.0);
        IWeightedMap<TileBiome> soloMap = builder.build();
        CustomBiome[] customBiomeArray = customValid.toArray(new CustomBiome[0]);
        int patched = 0;
        BiomePatternGenerator scaffold = null;
        for (Object zone : zones) {
            BiomePatternGenerator current = this.patternOf(zone);
            if (current != null) {
                this.originalPatternOf(current);
                // One scaffold pattern is built from the first zone's point generator. The biomes
                // and extents it holds after construction are read back and shared by every
                // patched zone.
                if (scaffold == null) {
                    scaffold = new BiomePatternGenerator((IPointGenerator)this.readField(current, "pointGenerator"), soloMap, customBiomeArray);
                }
                // Each pattern was snapshotted just above, so restoreOriginals can undo all four
                // writes.
                this.setFieldReflective(current, "tileBiomes", soloMap);
                this.setFieldReflective(current, "customBiomes", customBiomeArray);
                this.setFieldReflective(current, "biomes", this.readField(scaffold, "biomes"));
                this.setFieldReflective(current, "extents", this.readField(scaffold, "extents"));
                ++patched;
            }
        }
        // Every other zone's cave types are replaced with a copy of the source zone's original
        // array.
        this.copyCaveTypesToAllZones(zones, entry[2]);
        return patched;
    }

    /**
     * Maps each cave generator to its original caveTypes array, recorded the first time it is
     * seen; weak keys, as in the other snapshot maps.
     */
    private final Map<Object, Object> originalCaveTypes = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Returns the recorded original, or records the current array now. A null array is not
     * recorded, so a later call looks again.
     */
    private Object originalCaveTypesOf(Object cgen) throws Exception {
        Object existing = this.originalCaveTypes.get(cgen);
        if (existing != null) {
            return existing;
        }
        Object ct = cgen.getClass().getMethod("getCaveTypes").invoke(cgen);
        if (ct != null) {
            this.originalCaveTypes.put(cgen, ct);
        }
        return ct;
    }

    /**
     * Maps each pattern generator to its original {tileBiomes, customBiomes, biomes, extents};
     * restoreOriginals, biomesOf, firstBiomeOf and applyNativeBiome index the array by these
     * positions.
     */
    private final Map<Object, Object[]> originalPatterns = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Guide object written at the top of every config file, by both loadConfig and saveConfig, so
     * rewrites keep it. It names worlds and customBiomes only in single quotes, so the parser's
     * search for the double-quoted keys lands on the real sections.
     */
    private static final String CONFIG_GUIDE = "  \"_guide\": {\n    \"_info\": \"=== FenmenexWorldGen - Custom Biome Configuration Guide ===\",\n    \"_howTo\": \"1) Define a biome below under 'customBiomes'. 2) In-game: /bw create <worldname> <biomename> (biome = none|plains|desert|taiga|volcanic|default|<native sub-biome, e.g. forest_ghost, desert_red - see /bw biomes>|<custom-key>). 3) Teleport: /bw tp <worldname>. 4) Change biome later: /bw biome <biomename> while inside the world.\",\n    \"_parameters\": {\n      \"surface\": \"REQUIRED - Top layer block name. Examples: Soil_Grass, Soil_Grass_Dry, Soil_Sand_White, Soil_Snow, Soil_Ash, Soil_Dirt, Soil_Clay, Rock_Quartzite, Rock_Volcanic, Rock_Magma_Cooled\",\n      \"sub\": \"REQUIRED - Layer below surface. Examples: Soil_Dirt, Soil_Dirt_Cold, Soil_Dirt_Dry, Rock_Sandstone, Rock_Stone, Rock_Slate, Soil_Clay, Soil_Gravel, Rock_Ice, Soil_Pebbles_Frozen\",\n      \"base\": \"REQUIRED - Deep underground fill block. Examples: Rock_Stone, Rock_Basalt, Rock_Slate, Rock_Marble, Rock_Sandstone, Rock_Quartzite, Rock_Shale, Rock_Volcanic, Rock_Bedrock, Rock_Calcite\",\n      \"surfaceDepth\": \"Thickness of the surface layer in blocks. Range: 1-50 (default: 1)\",\n      \"subDepthMin\": \"Minimum thickness of the sub layer in blocks. Range: 1-100 (default: 2)\",\n      \"subDepthMax\": \"Maximum thickness of the sub layer in blocks. Range: 1-100, must be >= subDepthMin (default: 4)\",\n      \"heightMin\": \"Lowest point of terrain in blocks. Range: 1-319 (default: 70). Lower = deeper valleys.\",\n      \"heightMax\": \"Highest point of terrain in blocks. Range: 1-319 (default: 130). Higher = taller mountains.\",\n      \"noiseType\": \"Base noise algorithm. Values: SIMPLEX, OLD_SIMPLEX (default: SIMPLEX)\",\n      \"noiseScale\": \"Zoom level of terrain. Range: 0.0001-1.0 (default: 0.01). Smaller = wide smooth hills, larger = tight chaotic terrain.\",\n      \"noiseOctaves\": \"How many detail layers are stacked. Range: 1-8 (default: 2). More = more detailed/rough terrain.\",\n      \"noisePersistence\": \"How strong each detail layer is. Range: 0.01-1.0 (default: 0.3). Higher = rougher terrain.\",\n      \"lacunarity\": \"How quickly detail layers get finer. Range: 1.0-4.0 (default: 2.0). Higher = sharper small details.\",\n      \"fractalMode\": \"Shape of the terrain. Values: FBM (natural rolling hills), BILLOW (soft puffy rounded shapes), RIDGED (sharp mountain ridges) (default: FBM)\",\n      \"waterLevel\": \"Sea level height in blocks. Range: 0-319 (default: 114). Set to 0 to disable water completely.\",\n      \"waterFluid\": \"Type of fluid for seas/lakes. Values: Water_Source, Lava_Source (default: Water_Source)\",\n      \"tint\": \"Vegetation/grass color as hex code (without #). Examples: 5b9e28 (green), d4a017 (golden), ffffff (white), 00e5ff (cyan), ff4400 (red), 8b4513 (brown), e8e8ff (ice blue), 2d5a27 (dark green), c8b456 (sand), 9b59b6 (purple) (default: 5b9e28)\",\n      \"ores\": \"OPTIONAL - Underground ore veins for the whole world. Values: zone1 (copper/iron/gold/silver/treasure), zone2 (adds thorium), zone3 (adds cobalt), zone4 (only iron/silver/adamantite). Also accepts plains/desert/taiga/volcanic. Omit to keep each area's native ores (default)\"\n    }\n  },\n";

    /**
     * Calls the zone's public biomePatternGenerator() and casts the result; callers treat null as
     * meaning the zone has no pattern.
     */
    private BiomePatternGenerator patternOf(Object zone) throws Exception {
        return (BiomePatternGenerator)zone.getClass().getMethod("biomePatternGenerator").invoke(zone);
    }

    /**
     * Returns the pattern's snapshot, taking one now if none exists; a null pattern gives null.
     */
    private Object[] originalPatternOf(BiomePatternGenerator pattern) throws Exception {
        if (pattern == null) {
            return null;
        }
        Object[] existing = this.originalPatterns.get(pattern);
        if (existing != null) {
            return existing;
        }
        Object[] snapshot = new Object[]{this.readField(pattern, "tileBiomes"), this.readField(pattern, "customBiomes"), this.readField(pattern, "biomes"), this.readField(pattern, "extents")};
        this.originalPatterns.put(pattern, snapshot);
        return snapshot;
    }

    /**
     * For each zone, writes back every snapshot that exists: the pattern's four fields, the nine
     * containers of each original biome object, and the cave generator's array. Fields never
     * snapshotted are left as they are.
     */
    private void restoreOriginals(Object[] zones) throws Exception {
        for (Object zone : zones) {
            BiomePatternGenerator pattern = this.patternOf(zone);
            Object[] snapshot = pattern != null ? this.originalPatterns.get(pattern) : null;
            if (snapshot != null) {
                this.setFieldReflective(pattern, "tileBiomes", snapshot[0]);
                this.setFieldReflective(pattern, "customBiomes", snapshot[1]);
                this.setFieldReflective(pattern, "biomes", snapshot[2]);
                this.setFieldReflective(pattern, "extents", snapshot[3]);
            }
            // biomesOf reads the snapshot's biomes array, so the original biome objects are the
            // ones restored.
            for (Object biome : this.biomesOf(zone)) {
                Object[] orig = this.originalContainers.get(biome);
                if (orig == null) continue;
                int j = 0;
                while (j < BIOME_FIELDS.length) {
                    this.setFieldReflective(biome, BIOME_FIELDS[j], orig[j]);
                    ++j;
                }
            }
            Object cgen = zone.getClass().getMethod("caveGenerator").invoke(zone);
            Object origCt = cgen != null ? this.originalCaveTypes.get(cgen) : null;
            if (origCt != null) {
                this.setFieldReflective(cgen, "caveTypes", origCt);
            }
        }
    }

    /**
     * Gives every zone whose cave generator differs from the primary one a shallow copy of the
     * primary's original cave types, snapshotting each target first.
     */
    private void copyCaveTypesToAllZones(Object[] zones, Object primaryZone) throws Exception {
        Object primaryCgen = primaryZone.getClass().getMethod("caveGenerator").invoke(primaryZone);
        if (primaryCgen == null) {
            return;
        }
        Object types = this.originalCaveTypesOf(primaryCgen);
        if (types == null) {
            return;
        }
        for (Object z : zones) {
            Object cgen = z.getClass().getMethod("caveGenerator").invoke(z);
            if (cgen == null || cgen == primaryCgen) continue;
            this.originalCaveTypesOf(cgen);
            Object copy = Array.newInstance(types.getClass().getComponentType(), Array.getLength(types));
            System.arraycopy(types, 0, copy, 0, Array.getLength(types));
            this.setFieldReflective(cgen, "caveTypes", copy);
        }
    }

    /**
     * Lists native sub-biome keys with the zone name of their first occurrence, taken from the
     * first world whose generator yields any. Only a non-empty result is cached; an empty map is
     * returned without caching, so a later call tries again.
     */
    Map<String, String> nativeBiomeCatalog() {
        Map<String, String> cached = this.nativeBiomeCache;
        if (cached != null) {
            return cached;
        }
        // The default world is tried first. It may show up again among all worlds, but the loop
        // returns on the first success.
        ArrayList<World> candidates = new ArrayList<World>();
        World defaultWorld = Universe.get().getDefaultWorld();
        if (defaultWorld != null) {
            candidates.add(defaultWorld);
        }
        candidates.addAll(Universe.get().getWorlds().values());
        for (World candidate : candidates) {
            try {
                // Uses getGenerator() rather than generatorOf; a world whose lookup throws is
                // skipped by the empty catch.
                IWorldGen gen = candidate.getChunkStore().getGenerator();
                if (gen == null) continue;
                Field f = this.findField(gen.getClass(), "zonePatternProvider");
                f.setAccessible(true);
                Object provider = f.get(gen);
                Field zf = this.findField(provider.getClass(), "zones");
                zf.setAccessible(true);
                Object[] zones = (Object[])zf.get(provider);
                if (zones == null || zones.length == 0) continue;
                TreeMap<String, String> result = new TreeMap<String, String>();
                for (Map.Entry<String, Object[]> e : this.nativeBiomesOf(zones).entrySet()) {
                    result.put(e.getKey(), (String)e.getValue()[0]);
                }
                if (result.isEmpty()) continue;
                this.nativeBiomeCache = Collections.unmodifiableMap(result);
                return this.nativeBiomeCache;
            }
            catch (Exception exception) {}
        }
        return Collections.emptyMap();
    }

    /**
     * Returns the original biomes array from the pattern snapshot when there is one, otherwise the
     * live biomes field; returns an empty array when the zone has no pattern or the field is null.
     */
    private Object[] biomesOf(Object zone) throws Exception {
        Object pattern = zone.getClass().getMethod("biomePatternGenerator").invoke(zone);
        if (pattern == null) {
            return new Object[0];
        }
        Object[] snapshot = this.originalPatterns.get(pattern);
        if (snapshot != null && snapshot[2] != null) {
            return (Object[])snapshot[2];
        }
        Field f = this.findField(pattern.getClass(), "biomes");
        f.setAccessible(true);
        Object[] biomes = (Object[])f.get(pattern);
        return biomes != null ? biomes : new Object[0];
    }

    /**
     * desert maps to Zone2, taiga to Zone3 and volcanic to Zone4; plains, default and any other
     * string fall through to Zone1.
     */
    private String builtinGroup(String biome) {
        switch (biome) {
            case "desert": {
                return "Zone2";
            }
            case "taiga": {
                return "Zone3";
            }
            case "volcanic": {
                return "Zone4";
            }
        }
        return "Zone1";
    }

    /**
     * Returns null on any failure to call name(); every caller skips zones with a null name.
     */
    private String zoneNameOf(Object zone) {
        try {
            return (String)zone.getClass().getMethod("name").invoke(zone);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Same snapshot-first lookup as biomesOf, but returns only the first biome, or null when there
     * is none or anything throws.
     */
    private Object firstBiomeOf(Object zone) {
        try {
            Object pattern = zone.getClass().getMethod("biomePatternGenerator").invoke(zone);
            if (pattern == null) {
                return null;
            }
            Object[] snapshot = this.originalPatterns.get(pattern);
            if (snapshot != null && snapshot[2] != null) {
                Object[] biomes = (Object[])snapshot[2];
                return biomes.length > 0 ? biomes[0] : null;
            }
            Field f = this.findField(pattern.getClass(), "biomes");
            f.setAccessible(true);
            Object[] arr = (Object[])f.get(pattern);
            return arr != null && arr.length > 0 ? arr[0] : null;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a field, private or not, declared anywhere up the class chain.
     */
    private Object readField(Object target, String name) throws Exception {
        Field f = this.findField(target.getClass(), name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Searches declared fields from cls upward through its superclasses, so fields declared in a
     * parent class are found; the exception names the starting class.
     */
    private Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        Class<?> c = cls;
        while (c != null) {
            try {
                return c.getDeclaredField(name);
            }
            catch (NoSuchFieldException noSuchFieldException) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field '" + name + "' not found in " + cls.getName());
    }

    /**
     * Same superclass walk as findField, then makes the field accessible and sets it; throws when
     * no class in the chain declares the name.
     */
    private void setFieldReflective(Object target, String fieldName, Object value) throws Exception {
        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                Field f = cls.getDeclaredField(fieldName);
                f.setAccessible(true);
                f.set(target, value);
                return;
            }
            catch (NoSuchFieldException noSuchFieldException) {
                cls = cls.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field '" + fieldName + "' not found in " + target.getClass().getName());
    }

    /**
     * Builds a layer container through reflection. It has the base block id, no static layers, and
     * two dynamic layers, surface first and sub second. Each dynamic layer holds one block entry
     * whose thickness comes from the definition and whose noise is a constant 0.
     */
    private Object buildCustomLayerContainer(int surfaceBlockId, int subBlockId, int baseBlockId, BiomeDef def) throws Exception {
        Class<?> blockFluidEntryCls = Class.forName("com.hypixel.hytale.server.worldgen.util.BlockFluidEntry");
        Class<?> noiseBlockArrayCls = Class.forName("com.hypixel.hytale.server.worldgen.util.NoiseBlockArray");
        Class<?> noiseBlockArrayEntryCls = Class.forName("com.hypixel.hytale.server.worldgen.util.NoiseBlockArray$Entry");
        Class<?> doubleRangeCls = Class.forName("com.hypixel.hytale.procedurallib.supplier.IDoubleRange");
        Class<?> noisePropCls = Class.forName("com.hypixel.hytale.procedurallib.property.NoiseProperty");
        Class<?> layerContainerCls = Class.forName("com.hypixel.hytale.server.worldgen.container.LayerContainer");
        Class<?> staticLayerCls = Class.forName("com.hypixel.hytale.server.worldgen.container.LayerContainer$StaticLayer");
        Class<?> dynamicLayerCls = Class.forName("com.hypixel.hytale.server.worldgen.container.LayerContainer$DynamicLayer");
        Class<?> dynamicLayerEntryCls = Class.forName("com.hypixel.hytale.server.worldgen.container.LayerContainer$DynamicLayerEntry");
        Class<?> iCoordCondCls = Class.forName("com.hypixel.hytale.procedurallib.condition.ICoordinateCondition");
        Class<?> defaultCoordCondCls = Class.forName("com.hypixel.hytale.procedurallib.condition.DefaultCoordinateCondition");
        Class<?> iDblCoordSupCls = Class.forName("com.hypixel.hytale.procedurallib.supplier.IDoubleCoordinateSupplier");
        Class<?> doubleRangeConstantCls = Class.forName("com.hypixel.hytale.procedurallib.supplier.DoubleRange$Constant");
        Class<?> doubleRangeNormalCls = Class.forName("com.hypixel.hytale.procedurallib.supplier.DoubleRange$Normal");
        Class<?> singleNoisePropCls = Class.forName("com.hypixel.hytale.procedurallib.property.SingleNoiseProperty");
        Class<?> constantNoiseCls = Class.forName("com.hypixel.hytale.procedurallib.logic.ConstantNoise");
        Class<?> noiseFunctionCls = Class.forName("com.hypixel.hytale.procedurallib.NoiseFunction");
        Class<?> doubleRangeNoiseSuppCls = Class.forName("com.hypixel.hytale.procedurallib.supplier.DoubleRangeNoiseSupplier");
        // A single always-true condition and a single constant-zero noise property are reused for
        // every entry and layer.
        Object trueCoordCond = defaultCoordCondCls.getDeclaredField("DEFAULT_TRUE").get(null);
        Object zeroNoiseFunc = constantNoiseCls.getDeclaredConstructor(Double.TYPE).newInstance(0.0);
        Object noiseProp = singleNoisePropCls.getDeclaredConstructor(noiseFunctionCls).newInstance(zeroNoiseFunc);
        Constructor<?> doubleRangeConstantCtor = doubleRangeConstantCls.getDeclaredConstructor(Double.TYPE);
        // These two constructors are made accessible before use, unlike the others in this method.
        doubleRangeConstantCtor.setAccessible(true);
        Constructor<?> doubleRangeNormalCtor = doubleRangeNormalCls.getDeclaredConstructor(Double.TYPE, Double.TYPE);
        doubleRangeNormalCtor.setAccessible(true);
        // parseBiomeDef clamps surfaceDepth to at least 1, so this is always a constant equal to
        // surfaceDepth; for example, 3 gives 3.0.
        Object surfaceThickness = def.surfaceDepth <= 1 ? doubleRangeConstantCtor.newInstance(1.0) : doubleRangeConstantCtor.newInstance((double)def.surfaceDepth);
        // Equal bounds give a constant; otherwise the thickness is a Normal range over the bounds,
        // so subDepthMin 2 and subDepthMax 4 give Normal(2.0, 4.0).
        Object subThickness = def.subDepthMin == def.subDepthMax ? doubleRangeConstantCtor.newInstance((double)def.subDepthMin) : doubleRangeNormalCtor.newInstance((double)def.subDepthMin, (double)def.subDepthMax);
        // Block entry with the resolved block id and 0 for both other arguments.
        Object surfaceBlockFluid = blockFluidEntryCls.getDeclaredConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE).newInstance(surfaceBlockId, 0, 0);
        Object subBlockFluid = blockFluidEntryCls.getDeclaredConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE).newInstance(subBlockId, 0, 0);
        Object surfaceBlockEntry = noiseBlockArrayEntryCls.getDeclaredConstructor(String.class, blockFluidEntryCls, doubleRangeCls, noisePropCls).newInstance(def.surface, surfaceBlockFluid, surfaceThickness, noiseProp);
        Object subBlockEntry = noiseBlockArrayEntryCls.getDeclaredConstructor(String.class, blockFluidEntryCls, doubleRangeCls, noisePropCls).newInstance(def.sub, subBlockFluid, subThickness, noiseProp);
        Object surfaceBlockArr = Array.newInstance(noiseBlockArrayEntryCls, 1);
        Array.set(surfaceBlockArr, 0, surfaceBlockEntry);
        Object subBlockArr = Array.newInstance(noiseBlockArrayEntryCls, 1);
        Array.set(subBlockArr, 0, subBlockEntry);
        // arrayType() supplies the array class needed to find the constructor that takes an
        // Entry[].
        Constructor<?> blockArrayCtor = noiseBlockArrayCls.getDeclaredConstructor(noiseBlockArrayEntryCls.arrayType());
        Object surfaceBlockArray = blockArrayCtor.newInstance(surfaceBlockArr);
        Object subBlockArray = blockArrayCtor.newInstance(subBlockArr);
        Constructor<?> dynEntryCtor = dynamicLayerEntryCls.getDeclaredConstructor(noiseBlockArrayCls, iCoordCondCls);
        Object surfaceDynEntry = dynEntryCtor.newInstance(surfaceBlockArray, trueCoordCond);
        Object subDynEntry = dynEntryCtor.newInstance(subBlockArray, trueCoordCond);
        Object surfaceDynEntryArr = Array.newInstance(dynamicLayerEntryCls, 1);
        Array.set(surfaceDynEntryArr, 0, surfaceDynEntry);
        Object subDynEntryArr = Array.newInstance(dynamicLayerEntryCls, 1);
        Array.set(subDynEntryArr, 0, subDynEntry);
        Constructor<?> dblRangeNoiseSupCtor = doubleRangeNoiseSuppCls.getDeclaredConstructor(doubleRangeCls, noisePropCls);
        // Layer offsets are constant suppliers: 0.0 for the surface layer and -1.0 for the sub
        // layer.
        Object surfaceDblRangeNoiseSup = dblRangeNoiseSupCtor.newInstance(doubleRangeConstantCtor.newInstance(0.0), noiseProp);
        Object subDblRangeNoiseSup = dblRangeNoiseSupCtor.newInstance(doubleRangeConstantCtor.newInstance(-1.0), noiseProp);
        Constructor<?> dynLayerCtor = dynamicLayerCls.getDeclaredConstructor(dynamicLayerEntryCls.arrayType(), iCoordCondCls, Integer.TYPE, iDblCoordSupCls);
        Object surfaceLayer = dynLayerCtor.newInstance(surfaceDynEntryArr, trueCoordCond, 0, surfaceDblRangeNoiseSup);
        Object subLayer = dynLayerCtor.newInstance(subDynEntryArr, trueCoordCond, 0, subDblRangeNoiseSup);
        // Array position fixes the layer order: index 0 is surface, index 1 is sub.
        Object dynLayerArr = Array.newInstance(dynamicLayerCls, 2);
        Array.set(dynLayerArr, 0, surfaceLayer);
        Array.set(dynLayerArr, 1, subLayer);
        Object staticLayerArr = Array.newInstance(staticLayerCls, 0);
        Constructor<?> layerContainerCtor = layerContainerCls.getDeclaredConstructor(Integer.TYPE, Integer.TYPE, staticLayerCls.arrayType(), dynamicLayerCls.arrayType());
        // The first int argument is the base block id; the second is passed as 0.
        return layerContainerCtor.newInstance(baseBlockId, 0, staticLayerArr, dynLayerArr);
    }

    /**
     * Builds a height interpreter with four thresholds, at heightMin, a quarter and a half of the
     * way up the range, and heightMax, mapped to 1.0, 0.9, 0.5 and 0.0. Example: 70 and 130 give a
     * range of 60 and thresholds 70, 85, 100 and 130.
     */
    private Object buildCustomHeightInterpreter(BiomeDef def) throws Exception {
        Class<?> heightInterpreterCls = Class.forName("com.hypixel.hytale.procedurallib.condition.BasicHeightThresholdInterpreter");
        Constructor<?> heightInterpreterCtor = heightInterpreterCls.getDeclaredConstructor(int[].class, float[].class, Integer.TYPE);
        int minSurf = def.heightMin;
        int maxSurf = def.heightMax;
        // Integer division rounds down: 90 and 105 give 90 + 15/4 = 93 and 90 + 15/2 = 97.
        int hQuarter = minSurf + (maxSurf - minSurf) / 4;
        int hMid = minSurf + (maxSurf - minSurf) / 2;
        int[] thresholds = new int[]{minSurf, hQuarter, hMid, maxSurf};
        float[] values = new float[]{1.0f, 0.9f, 0.5f, 0.0f};
        // 320 is passed as the interpreter's third, int argument.
        return heightInterpreterCtor.newInstance(thresholds, values, 320);
    }

    /**
     * Builds fractal noise from the definition and wraps it in a scale property using noiseScale.
     */
    private Object buildCustomHeightmapNoise(BiomeDef def) throws Exception {
        Object noiseFunction;
        Class<?> simplexNoiseCls = Class.forName("com.hypixel.hytale.procedurallib.logic.SimplexNoise");
        Class<?> oldSimplexNoiseCls = Class.forName("com.hypixel.hytale.procedurallib.logic.OldSimplexNoise");
        Class<?> noiseFuncCls = Class.forName("com.hypixel.hytale.procedurallib.NoiseFunction");
        // Only the exact string OLD_SIMPLEX selects the old noise; every other value, lower case
        // included, selects SIMPLEX.
        if ("OLD_SIMPLEX".equals(def.noiseType)) {
            noiseFunction = oldSimplexNoiseCls.getDeclaredField("INSTANCE").get(null);
        } else {
            noiseFunction = simplexNoiseCls.getDeclaredField("INSTANCE").get(null);
        }
        Class<?> fractalNoisePropCls = Class.forName("com.hypixel.hytale.procedurallib.property.FractalNoiseProperty");
        Class<?> fractalModeCls = Class.forName("com.hypixel.hytale.procedurallib.property.FractalNoiseProperty$FractalMode");
        Class<?> fractalFuncCls = Class.forName("com.hypixel.hytale.procedurallib.property.FractalNoiseProperty$FractalFunction");
        Object fractalModeVal = null;
        // fractalMode is matched case-sensitively against the enum constant names; when nothing
        // matches, the code falls back to FBM.
        for (Object val : fractalModeCls.getEnumConstants()) {
            if (def.fractalMode.equals(((Enum)val).name())) {
                fractalModeVal = val;
                break;
            }
        }
        if (fractalModeVal == null) {
            for (Object val : fractalModeCls.getEnumConstants()) {
                if ("FBM".equals(((Enum)val).name())) {
                    fractalModeVal = val;
                    break;
                }
            }
        }
        Object fractalFunction = fractalModeCls.getMethod("getFunction").invoke(fractalModeVal);
        Constructor<?> fractalNoiseCtor = fractalNoisePropCls.getDeclaredConstructor(Integer.TYPE, noiseFuncCls, fractalFuncCls, Integer.TYPE, Double.TYPE, Double.TYPE);
        fractalNoiseCtor.setAccessible(true);
        // Argument order is 0, the noise function, the fractal function, octaves, then lacunarity
        // before persistence.
        Object fractalNoiseProp = fractalNoiseCtor.newInstance(0, noiseFunction, fractalFunction, def.noiseOctaves, def.lacunarity, def.noisePersistence);
        Class<?> scaleNoisePropCls = Class.forName("com.hypixel.hytale.procedurallib.property.ScaleNoiseProperty");
        Class<?> noisePropCls = Class.forName("com.hypixel.hytale.procedurallib.property.NoiseProperty");
        Constructor<?> scaleNoisePropCtor = scaleNoisePropCls.getDeclaredConstructor(noisePropCls, Double.TYPE);
        return scaleNoisePropCtor.newInstance(fractalNoiseProp, def.noiseScale);
    }

    /**
     * Builds a tint container whose default entry always yields the single rgb value.
     */
    private Object buildCustomTintContainer(int rgb) throws Exception {
        Class<?> tintContainerCls = Class.forName("com.hypixel.hytale.server.worldgen.container.TintContainer");
        Class<?> defaultTintContainerEntryCls = Class.forName("com.hypixel.hytale.server.worldgen.container.TintContainer$DefaultTintContainerEntry");
        Class<?> iWeightedMapCls = Class.forName("com.hypixel.hytale.common.map.IWeightedMap");
        Class<?> noisePropCls = Class.forName("com.hypixel.hytale.procedurallib.property.NoiseProperty");
        Class<?> noiseFuncCls = Class.forName("com.hypixel.hytale.procedurallib.NoiseFunction");
        Class<?> weightedMapCls = Class.forName("com.hypixel.hytale.common.map.WeightedMap");
        Method builderMth = weightedMapCls.getMethod("builder", Object[].class);
        Integer[] emptyInts = new Integer[0];
        // emptyInts is wrapped in an Object[] so that invoke passes it as builder's one argument;
        // passed bare, invoke would read it as an empty argument list.
        Object builder = builderMth.invoke(null, new Object[]{emptyInts});
        // rgb is boxed to an Integer for the Object parameter; as the only entry, with weight 1.0,
        // it is the only value the map can return.
        builder.getClass().getMethod("put", Object.class, Double.TYPE).invoke(builder, rgb, 1.0);
        Object tintMap = builder.getClass().getMethod("build").invoke(builder);
        Class<?> singleNoisePropCls = Class.forName("com.hypixel.hytale.procedurallib.property.SingleNoiseProperty");
        Class<?> constantNoiseCls = Class.forName("com.hypixel.hytale.procedurallib.logic.ConstantNoise");
        Object constantNoise = constantNoiseCls.getDeclaredConstructor(Double.TYPE).newInstance(0.0);
        Object noiseProp = singleNoisePropCls.getDeclaredConstructor(noiseFuncCls).newInstance(constantNoise);
        Object tintEntry = defaultTintContainerEntryCls.getDeclaredConstructor(iWeightedMapCls, noisePropCls).newInstance(tintMap, noiseProp);
        // No further entries: an empty list is passed next to the default entry.
        return tintContainerCls.getDeclaredConstructor(defaultTintContainerEntryCls, List.class).newInstance(tintEntry, Collections.emptyList());
    }

    /**
     * Builds a water container with one entry that fills from y 0 up to waterLevel with the chosen
     * fluid, or a container with no entries when waterLevel is 0.
     */
    private Object buildCustomWaterContainer(BiomeDef def) throws Exception {
        Class<?> waterContainerCls = Class.forName("com.hypixel.hytale.server.worldgen.container.WaterContainer");
        Class<?> waterContainerEntryCls = Class.forName("com.hypixel.hytale.server.worldgen.container.WaterContainer$Entry");
        Class<?> iDblCoordSupCls = Class.forName("com.hypixel.hytale.procedurallib.supplier.IDoubleCoordinateSupplier");
        Class<?> iCoordCondCls = Class.forName("com.hypixel.hytale.procedurallib.condition.ICoordinateCondition");
        Class<?> defaultCoordCondCls = Class.forName("com.hypixel.hytale.procedurallib.condition.DefaultCoordinateCondition");
        // parseBiomeDef clamps waterLevel to 0..319, so this branch covers the 0 case and yields
        // an empty entry array.
        if (def.waterLevel <= 0) {
            Object emptyEntryArr = Array.newInstance(waterContainerEntryCls, 0);
            return waterContainerCls.getDeclaredConstructor(waterContainerEntryCls.arrayType()).newInstance(emptyEntryArr);
        }
        Object trueCoordCond = defaultCoordCondCls.getDeclaredField("DEFAULT_TRUE").get(null);
        // Fluid id 1 stays in use if any step of the reflective lookup throws; a lookup that
        // returns 0 or less is retried with Water_Source.
        int fluidId = 1;
        try {
            Class<?> fluidCls = Class.forName("com.hypixel.hytale.server.core.asset.type.fluid.Fluid");
            Object fluidAssetMap = fluidCls.getMethod("getAssetMap").invoke(null);
            Method getIndexM = fluidAssetMap.getClass().getMethod("getIndex", Object.class);
            fluidId = (Integer)getIndexM.invoke(fluidAssetMap, def.waterFluid);
            if (fluidId <= 0) {
                fluidId = (Integer)getIndexM.invoke(fluidAssetMap, "Water_Source");
            }
        }
        catch (Exception e) {
        }
        Class<?> doubleRangeCls = Class.forName("com.hypixel.hytale.procedurallib.supplier.IDoubleRange");
        Class<?> noisePropCls = Class.forName("com.hypixel.hytale.procedurallib.property.NoiseProperty");
        Class<?> doubleRangeConstantCls = Class.forName("com.hypixel.hytale.procedurallib.supplier.DoubleRange$Constant");
        Class<?> singleNoisePropCls = Class.forName("com.hypixel.hytale.procedurallib.property.SingleNoiseProperty");
        Class<?> constantNoiseCls = Class.forName("com.hypixel.hytale.procedurallib.logic.ConstantNoise");
        Class<?> noiseFuncCls = Class.forName("com.hypixel.hytale.procedurallib.NoiseFunction");
        Class<?> doubleRangeNoiseSuppCls = Class.forName("com.hypixel.hytale.procedurallib.supplier.DoubleRangeNoiseSupplier");
        Object zeroNoiseFunc = constantNoiseCls.getDeclaredConstructor(Double.TYPE).newInstance(0.0);
        Object noiseProp = singleNoisePropCls.getDeclaredConstructor(noiseFuncCls).newInstance(zeroNoiseFunc);
        Constructor<?> doubleRangeConstantCtor = doubleRangeConstantCls.getDeclaredConstructor(Double.TYPE);
        doubleRangeConstantCtor.setAccessible(true);
        Constructor<?> dblRangeNoiseSupCtor = doubleRangeNoiseSuppCls.getDeclaredConstructor(doubleRangeCls, noisePropCls);
        // Constant suppliers: yMin is 0.0 and yMax is the water level, so 114 gives 114.0.
        Object yMin = dblRangeNoiseSupCtor.newInstance(doubleRangeConstantCtor.newInstance(0.0), noiseProp);
        Object yMax = dblRangeNoiseSupCtor.newInstance(doubleRangeConstantCtor.newInstance((double)def.waterLevel), noiseProp);
        Constructor<?> waterEntryCtor = waterContainerEntryCls.getDeclaredConstructor(Integer.TYPE, Integer.TYPE, iDblCoordSupCls, iDblCoordSupCls, iCoordCondCls);
        // Entry arguments are 0, the fluid id, the two bounds and an always-true condition.
        Object entry = waterEntryCtor.newInstance(0, fluidId, yMin, yMax, trueCoordCond);
        Object entryArr = Array.newInstance(waterContainerEntryCls, 1);
        Array.set(entryArr, 0, entry);
        return waterContainerCls.getDeclaredConstructor(waterContainerEntryCls.arrayType()).newInstance(entryArr);
    }

    /**
     * Writes a config.json into a new world folder and records the world in the plugin config. It
     * then asks the universe to load the world and reports the outcome through ctx from the load
     * callback.
     */
    private void createAndLoadWorld(String worldName, CommandContext ctx, String biome) {
		try {
			Path worldDir = Path.of("universe/worlds/" + worldName);
			// An existing folder is never reused or overwritten; the command stops with a message
			// instead.
			if (Files.exists(worldDir)) {
				ctx.sendMessage(Message.raw("World directory already exists: " + worldName));

				return;
    		}

			Files.createDirectories(worldDir);
            // Math.random() returns a value in [0, 1), so the product stays below Long.MAX_VALUE
            // and the cast gives a non-negative seed.
            long seed = (long)(Math.random() * Long.MAX_VALUE);
            UUID worldUuid = UUID.randomUUID();
            byte[] uuidBytes = new byte[16];
            long hi = worldUuid.getMostSignificantBits();
            long lo = worldUuid.getLeastSignificantBits();
            // Splits the UUID into 16 big-endian bytes. The shift is 56 - i*8 because subtraction
            // binds tighter than >>>, so i = 0 takes the top byte and i = 7 the lowest.
            for (int i = 0; i < 8; ++i) {
                uuidBytes[i] = (byte)(hi >>> 56 - i * 8);
                uuidBytes[i + 8] = (byte)(lo >>> 56 - i * 8);
            }
            // The Base64 text goes into an extended-JSON binary value with subtype 04, the UUID
            // subtype.
            String uuidB64 = Base64.getEncoder().encodeToString(uuidBytes);
            String config = "{\n  \"Version\": 4,\n  \"UUID\": {\"$binary\": \"" + uuidB64 + "\", \"$type\": \"04\"},\n  \"Seed\": " + seed + ",\n  \"WorldGen\": {\n    \"Type\": \"Hytale\",\n    \"Name\": \"Default\",\n    \"Version\": \"0.0.0\"\n  },\n" + "  \"WorldMap\": {\"Type\": \"WorldGen\"},\n  \"ChunkStorage\": {\"Type\": \"Hytale\"},\n  \"ChunkConfig\": {},\n" + "  \"IsTicking\": true,\n  \"IsBlockTicking\": true,\n  \"IsPvpEnabled\": false,\n  \"IsFallDamageEnabled\": true,\n" + "  \"IsSpawningNPC\": true,\n  \"IsSpawnMarkersEnabled\": true,\n  \"IsSavingPlayers\": true,\n  \"IsSavingChunks\": true,\n" + "  \"SaveNewChunks\": true,\n  \"IsUnloadingChunks\": true,\n  \"DeleteOnUniverseStart\": false,\n  \"DeleteOnRemove\": false,\n" + "  \"ResourceStorage\": {\"Type\": \"Hytale\"},\n  \"Plugin\": {}\n}";
            Files.writeString(worldDir.resolve("config.json"), config);
            boolean hasBiome = !biome.equals("none");
            // The world is recorded and saved before loading starts, so the listeners already see
            // it as managed while it loads.
            this.worldBiomes.put(worldName, biome);
            this.saveConfig();
            ctx.sendMessage(Message.raw("Loading world '" + worldName + "'..."));
            // The callback runs when loading completes. For a biome other than none, it applies
            // the biome and marks the world applied only on success.
            Universe.get().loadWorld(worldName).thenAccept(loadedWorld -> {
                if (hasBiome) {
                    // A default biome makes ensureBiomeApplied return true without patching, so it
                    // is reported as success.
                    if (this.ensureBiomeApplied(loadedWorld)) {
                        this.appliedWorlds.add(worldName);
                        ctx.sendMessage(Message.raw("World '" + worldName + "' created with biome '" + biome + "'!"));
                    } else {
                        ctx.sendMessage(Message.raw("World '" + worldName + "' created, but biome '" + biome + "' could not be applied. Try /bw biome " + biome + " manually."));
                    }
                } else {
                    ctx.sendMessage(Message.raw("World '" + worldName + "' created and loaded!"));
                    ctx.sendMessage(Message.raw("Use /bw tp " + worldName + " then /bw biome <biome> to set biome."));
                }
            }).exceptionally(e -> {
                ctx.sendMessage(Message.raw("Error loading world: " + e.getMessage()));
                return null;
            });
		}
		catch (Exception ex) {
			ctx.sendMessage(Message.raw("Error creating world: " + ex.getMessage()));
		}
	}

    /**
     * On first run, creates a starter config with the guide, an empty worlds map and ten sample
     * custom biomes, world_1 to world_10. In every case it then reads and parses the file.
     */
    void loadConfig() throws IOException {
        Path path = Path.of(CONFIG_FILE);
        if (!Files.exists(path)) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\n");
            sb.append(CONFIG_GUIDE);
            sb.append("  \"worlds\": {},\n");
            sb.append("  \"customBiomes\": {\n");
            sb.append("    \"world_1\": {\n");
            sb.append("      \"surface\": \"Soil_Grass\", \"sub\": \"Soil_Dirt\", \"base\": \"Rock_Stone\",\n");
            sb.append("      \"surfaceDepth\": 1, \"subDepthMin\": 2, \"subDepthMax\": 4,\n");
            sb.append("      \"heightMin\": 70, \"heightMax\": 130, \"noiseType\": \"SIMPLEX\",\n");
            sb.append("      \"noiseScale\": 0.01, \"noiseOctaves\": 2, \"noisePersistence\": 0.3,\n");
            sb.append("      \"lacunarity\": 2.0, \"fractalMode\": \"FBM\",\n");
            sb.append("      \"waterLevel\": 114, \"waterFluid\": \"Water_Source\", \"tint\": \"5b9e28\"\n");
            sb.append("    },\n");
            sb.append("    \"world_2\": {\n");
            sb.append("      \"surface\": \"Soil_Sand_White\", \"sub\": \"Rock_Sandstone\", \"base\": \"Rock_Stone\",\n");
            sb.append("      \"surfaceDepth\": 3, \"subDepthMin\": 4, \"subDepthMax\": 8,\n");
            sb.append("      \"heightMin\": 90, \"heightMax\": 105, \"noiseType\": \"SIMPLEX\",\n");
            sb.append("      \"noiseScale\": 0.003, \"noiseOctaves\": 2, \"noisePersistence\": 0.2,\n");
            sb.append("      \"lacunarity\": 2.0, \"fractalMode\": \"FBM\",\n");
            sb.append("      \"waterLevel\": 0, \"waterFluid\": \"Water_Source\", \"tint\": \"d4a017\"\n");
            sb.append("    },\n");
            sb.append("    \"world_3\": {\n");
            sb.append("      \"surface\": \"Soil_Snow\", \"sub\": \"Rock_Ice\", \"base\": \"Rock_Stone\",\n");
            sb.append("      \"surfaceDepth\": 2, \"subDepthMin\": 3, \"subDepthMax\": 6,\n");
            sb.append("      \"heightMin\": 60, \"heightMax\": 150, \"noiseType\": \"SIMPLEX\",\n");
            sb.append("      \"noiseScale\": 0.008, \"noiseOctaves\": 3, \"noisePersistence\": 0.4,\n");
            sb.append("      \"lacunarity\": 2.0, \"fractalMode\": \"FBM\",\n");
            sb.append("      \"waterLevel\": 90, \"waterFluid\": \"Water_Source\", \"tint\": \"e8e8ff\"\n");
            sb.append("    },\n");
            sb.append("    \"world_4\": {\n");
            sb.append("      \"surface\": \"Rock_Basalt\", \"sub\": \"Rock_Volcanic\", \"base\": \"Rock_Slate\",\n");
            sb.append("      \"surfaceDepth\": 2, \"subDepthMin\": 3, \"subDepthMax\": 5,\n");
            sb.append("      \"heightMin\": 50, \"heightMax\": 120, \"noiseType\": \"SIMPLEX\",\n");
            sb.append("      \"noiseScale\": 0.015, \"noiseOctaves\": 3, \"noisePersistence\": 0.5,\n");
            sb.append("      \"lacunarity\": 2.5, \"fractalMode\": \"FBM\",\n");
            sb.append("      \"waterLevel\": 80, \"waterFluid\": \"Lava_Source\", \"tint\": \"ff4400\"\n");
            sb.append("    },\n");
            sb.append("    \"world_5\": {\n");
            sb.append("      \"surface\": \"Rock_Quartzite\", \"sub\": \"Rock_Marble\", \"base\": \"Rock_Calcite\",\n");
            sb.append("      \"surfaceDepth\": 1, \"subDepthMin\": 2, \"subDepthMax\": 4,\n");
            sb.append("      \"heightMin\": 40, \"heightMax\": 200, \"noiseType\": \"SIMPLEX\",\n");
            sb.append("      \"noiseScale\": 0.005, \"noiseOctaves\": 4, \"noisePersistence\": 0.5,\n");
            sb.append("      \"lacunarity\": 2.0, \"fractalMode\": \"RIDGED\",\n");
            sb.append("      \"waterLevel\": 80, \"waterFluid\": \"Water_Source\", \"tint\": \"00e5ff\"\n");
            sb.append("    },\n");
            sb.append("    \"world_6\": {\n");
            sb.append("      \"surface\": \"Rock_Stone\", \"sub\": \"Rock_Shale\", \"base\": \"Rock_Bedrock\",\n");
            sb.append("      \"surfaceDepth\": 1, \"subDepthMin\": 2, \"subDepthMax\": 3,\n");
            sb.append("      \"heightMin\": 30, \"heightMax\": 280, \"noiseType\": \"SIMPLEX\",\n");
            sb.append("      \"noiseScale\": 0.02, \"noiseOctaves\": 6, \"noisePersistence\": 0.45,\n");
            sb.append("      \"lacunarity\": 2.5, \"fractalMode\": \"RIDGED\",\n");
            sb.append("      \"waterLevel\": 60, \"waterFluid\": \"Water_Source\", \"tint\": \"8b8b8b\"\n");
            sb.append("    },\n");
            sb.append("    \"world_7\": {\n");
            sb.append("      \"surface\": \"Soil_Grass_Full\", \"sub\": \"Soil_Dirt\", \"base\": \"Rock_Stone\",\n");
            sb.append("      \"surfaceDepth\": 1, \"subDepthMin\": 3, \"subDepthMax\": 5,\n");
            sb.append("      \"heightMin\": 95, \"heightMax\": 105, \"noiseType\": \"SIMPLEX\",\n");
            sb.append("      \"noiseScale\": 0.001, \"noiseOctaves\": 1, \"noisePersistence\": 0.1,\n");
            sb.append("      \"lacunarity\": 2.0, \"fractalMode\": \"FBM\",\n");
            sb.append("      \"waterLevel\": 90, \"waterFluid\": \"Water_Source\", \"tint\": \"2d5a27\"\n");
            sb.append("    },\n");
            sb.append("    \"world_8\": {\n");
            sb.append("      \"surface\": \"Soil_Mud\", \"sub\": \"Soil_Clay\", \"base\": \"Rock_Stone\",\n");
            sb.append("      \"surfaceDepth\": 1, \"subDepthMin\": 2, \"subDepthMax\": 5,\n");
            sb.append("      \"heightMin\": 80, \"heightMax\": 110, \"noiseType\": \"OLD_SIMPLEX\",\n");
            sb.append("      \"noiseScale\": 0.007, \"noiseOctaves\": 3, \"noisePersistence\": 0.35,\n");
            sb.append("      \"lacunarity\": 2.0, \"fractalMode\": \"BILLOW\",\n");
            sb.append("      \"waterLevel\": 100, \"waterFluid\": \"Water_Source\", \"tint\": \"6b8e23\"\n");
            sb.append("    },\n");
            sb.append("    \"world_9\": {\n");
            sb.append("      \"surface\": \"Soil_Ash\", \"sub\": \"Rock_Volcanic\", \"base\": \"Rock_Basalt\",\n");
            sb.append("      \"surfaceDepth\": 2, \"subDepthMin\": 3, \"subDepthMax\": 6,\n");
            sb.append("      \"heightMin\": 60, \"heightMax\": 180, \"noiseType\": \"SIMPLEX\",\n");
            sb.append("      \"noiseScale\": 0.012, \"noiseOctaves\": 4, \"noisePersistence\": 0.55,\n");
            sb.append("      \"lacunarity\": 2.2, \"fractalMode\": \"FBM\",\n");
            sb.append("      \"waterLevel\": 70, \"waterFluid\": \"Lava_Source\", \"tint\": \"8b4513\"\n");
            sb.append("    },\n");
            sb.append("    \"world_10\": {\n");
            sb.append("      \"surface\": \"Soil_Sand_White\", \"sub\": \"Rock_Sandstone_White\", \"base\": \"Rock_Stone\",\n");
            sb.append("      \"surfaceDepth\": 2, \"subDepthMin\": 3, \"subDepthMax\": 5,\n");
            sb.append("      \"heightMin\": 50, \"heightMax\": 90, \"noiseType\": \"SIMPLEX\",\n");
            sb.append("      \"noiseScale\": 0.006, \"noiseOctaves\": 2, \"noisePersistence\": 0.3,\n");
            sb.append("      \"lacunarity\": 2.0, \"fractalMode\": \"FBM\",\n");
            sb.append("      \"waterLevel\": 114, \"waterFluid\": \"Water_Source\", \"tint\": \"c8b456\"\n");
            sb.append("    }\n");
            sb.append("  }\n");
            sb.append("}");
            Files.writeString(path, sb.toString());
        }
        // An existing file is only parsed here, never rewritten.
        String json = Files.readString(path);
        this.parseConfig(json);
    }

    /**
     * Replaces both maps from the file text. Custom biome entries that lack surface, sub or base
     * are dropped without a message, and a repeated key keeps the later definition.
     */
    private void parseConfig(String json) {
        // Under the map's lock, so the startup task and the listeners never see it half filled.
        synchronized (this.worldBiomes) {
            this.worldBiomes.clear();
            this.customBiomes.clear();
            String worldsSection = this.extractJsonObject(json, "worlds");
            if (worldsSection != null) {
                this.parseStringMap(worldsSection, this.worldBiomes);
            }
        }
        String customSection = this.extractJsonObject(json, "customBiomes");
        if (customSection == null) {
            return;
        }
        // Scans key after key: the next quoted text is the key, the next '{' opens its object, and
        // scanning resumes after the matching '}', so quotes inside an object are never taken for
        // keys.
        int i = 0;
        while (i < customSection.length()) {
            int keyStart = customSection.indexOf('"', i);
            if (keyStart < 0) {
                return;
            }
            int keyEnd = customSection.indexOf('"', keyStart + 1);
            if (keyEnd < 0) {
                return;
            }
            String biomeName = customSection.substring(keyStart + 1, keyEnd);
            int objStart = customSection.indexOf('{', keyEnd);
            if (objStart < 0) {
                return;
            }
            // An unbalanced object ends parsing; the definitions read so far are kept.
            int objEnd = this.findMatchingBrace(customSection, objStart);
            if (objEnd < 0) {
                return;
            }
            String obj = customSection.substring(objStart, objEnd + 1);
            BiomeDef def = this.parseBiomeDef(obj);
            if (def != null) {
                this.customBiomes.put(biomeName, def);
            }
            i = objEnd + 1;
        }
    }

    /**
     * Rewrites the whole config from the in-memory maps: the guide first, then every custom biome
     * with all its fields, with ores written only when set.
     */
    void saveConfig() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append(CONFIG_GUIDE);
        sb.append("  \"worlds\": {");
        boolean first = true;
        for (Map.Entry<String, String> e : this.worldBiomes.entrySet()) {
            if (!first) {
                sb.append(",");
            }
            sb.append("\n    \"").append(e.getKey()).append("\": \"").append(e.getValue()).append("\"");
            first = false;
        }
        sb.append("\n  },\n");
        sb.append("  \"customBiomes\": {");
        first = true;
        for (Map.Entry<String, BiomeDef> e : this.customBiomes.entrySet()) {
            BiomeDef d = e.getValue();
            if (!first) {
                sb.append(",");
            }
            sb.append("\n    \"").append(e.getKey()).append("\": {");
            sb.append("\n      \"surface\": \"").append(d.surface).append("\",");
            sb.append("\n      \"sub\": \"").append(d.sub).append("\",");
            sb.append("\n      \"base\": \"").append(d.base).append("\",");
            sb.append("\n      \"surfaceDepth\": ").append(d.surfaceDepth).append(",");
            sb.append("\n      \"subDepthMin\": ").append(d.subDepthMin).append(",");
            sb.append("\n      \"subDepthMax\": ").append(d.subDepthMax).append(",");
            sb.append("\n      \"waterLevel\": ").append(d.waterLevel).append(",");
            sb.append("\n      \"waterFluid\": \"").append(d.waterFluid).append("\",");
            sb.append("\n      \"heightMin\": ").append(d.heightMin).append(",");
            sb.append("\n      \"heightMax\": ").append(d.heightMax).append(",");
            sb.append("\n      \"noiseType\": \"").append(d.noiseType).append("\",");
            // Doubles go through Double.toString, the form that extractDoubleValue reads back.
            sb.append("\n      \"noiseScale\": ").append(d.noiseScale).append(",");
            sb.append("\n      \"noiseOctaves\": ").append(d.noiseOctaves).append(",");
            sb.append("\n      \"noisePersistence\": ").append(d.noisePersistence).append(",");
            sb.append("\n      \"lacunarity\": ").append(d.lacunarity).append(",");
            sb.append("\n      \"fractalMode\": \"").append(d.fractalMode).append("\",");
            sb.append("\n      \"tint\": \"").append(d.tint).append("\"");
            if (d.ores != null) {
                sb.append(",\n      \"ores\": \"").append(d.ores).append("\"");
            }
            sb.append("\n    }");
            first = false;
        }
        sb.append("\n  }\n}");
        Path target = Path.of(CONFIG_FILE);
        // Writes to a sibling config.json.tmp and then moves it over the target, so a reader never
        // sees a half-written config; the plain move is the fallback when the file system cannot
        // move atomically.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
		Files.writeString(temp, sb.toString());
        try {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (AtomicMoveNotSupportedException e) {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Returns the text between the braces of the object that follows the first occurrence of the
     * double-quoted key anywhere in json, or null when the key, the brace or its match is missing.
     * Example: "worlds": {"a": "none"} gives "a": "none"; an empty object gives an empty string.
     */
    private String extractJsonObject(String json, String key) {
        String search = "\"" + key + "\"";
        int keyIdx = json.indexOf(search);
        if (keyIdx < 0) {
            return null;
        }
        int objStart = json.indexOf('{', keyIdx + search.length());
        if (objStart < 0) {
            return null;
        }
        int objEnd = this.findMatchingBrace(json, objStart);
        if (objEnd < 0) {
            return null;
        }
        return json.substring(objStart + 1, objEnd);
    }

    /**
     * start must point at a '{'. depth counts braces outside string literals, and the index where
     * depth returns to 0 is the match. A quote preceded by a backslash does not toggle the string
     * state, and -1 means no match was found.
     */
    private int findMatchingBrace(String json, int start) {
        int depth = 0;
        boolean inString = false;
        int i = start;
        while (i < json.length()) {
            char c = json.charAt(i);
            // The i == 0 test keeps the look-behind from reading before the first character.
            if (c == '\"' && (i == 0 || json.charAt(i - 1) != '\\')) {
                inString = !inString;
            } else if (!inString) {
                if (c == '{') {
                    ++depth;
                } else if (c == '}' && --depth == 0) {
                    return i;
                }
            }
            ++i;
        }
        return -1;
    }

    /**
     * Reads "key": "value" pairs by taking quoted strings two at a time, so it expects every value
     * to be a string; it stops at the first incomplete pair.
     */
    private void parseStringMap(String section, Map<String, String> target) {
        int i = 0;
        while (i < section.length()) {
            int keyStart = section.indexOf('"', i);
            if (keyStart < 0) {
                break;
            }
            int keyEnd = section.indexOf('"', keyStart + 1);
            if (keyEnd < 0) {
                break;
            }
            String key = section.substring(keyStart + 1, keyEnd);
            int valueStart = section.indexOf('"', keyEnd + 1);
            if (valueStart < 0) {
                break;
            }
            int valueEnd = section.indexOf('"', valueStart + 1);
            if (valueEnd < 0) {
                break;
            }
            String value = section.substring(valueStart + 1, valueEnd);
            target.put(key, value);
            i = valueEnd + 1;
        }
    }

    /**
     * Returns null unless surface, sub and base are all present. Every other field falls back to a
     * default and is clamped as below.
     */
    private BiomeDef parseBiomeDef(String obj) {
        String surface = this.extractStringValue(obj, "surface");
        String sub = this.extractStringValue(obj, "sub");
        String base = this.extractStringValue(obj, "base");
        if (surface == null || sub == null || base == null) {
            return null;
        }
        int waterLevel = this.extractIntValue(obj, "waterLevel", 114);
        // Clamped into 0..319; 0 means no water in buildCustomWaterContainer.
        waterLevel = Math.max(0, Math.min(319, waterLevel));
        int heightMin = this.extractIntValue(obj, "heightMin", 70);
        int heightMax = this.extractIntValue(obj, "heightMax", 130);
        heightMin = Math.max(1, Math.min(319, heightMin));
        heightMax = Math.max(1, Math.min(319, heightMax));
        // A maximum that is not above the minimum is pushed to the minimum plus 10; heightMin 120
        // with heightMax 100 gives 120 and 130.
        if (heightMax <= heightMin) {
            heightMax = heightMin + 10;
        }
        int noiseOctaves = this.extractIntValue(obj, "noiseOctaves", 2);
        double noiseScale = this.extractDoubleValue(obj, "noiseScale", 0.01);
        double noisePersistence = this.extractDoubleValue(obj, "noisePersistence", 0.3);
        double lacunarity = this.extractDoubleValue(obj, "lacunarity", 2.0);
        int surfaceDepth = this.extractIntValue(obj, "surfaceDepth", 1);
        int subDepthMin = this.extractIntValue(obj, "subDepthMin", 2);
        int subDepthMax = this.extractIntValue(obj, "subDepthMax", 4);
        surfaceDepth = Math.max(1, Math.min(50, surfaceDepth));
        subDepthMin = Math.max(1, Math.min(100, subDepthMin));
        subDepthMax = Math.max(1, Math.min(100, subDepthMax));
        // subDepthMax is raised to subDepthMin when it is smaller; subDepthMin 6 with subDepthMax
        // 3 gives 6 and 6.
        if (subDepthMax < subDepthMin) {
            subDepthMax = subDepthMin;
        }
        String tint = this.extractStringValue(obj, "tint");
        if (tint == null) {
            tint = "5b9e28";
        }
        noiseScale = Math.max(1.0E-4, Math.min(1.0, noiseScale));
        noiseOctaves = Math.max(1, Math.min(8, noiseOctaves));
        noisePersistence = Math.max(0.01, Math.min(1.0, noisePersistence));
        lacunarity = Math.max(1.0, Math.min(4.0, lacunarity));
        // A tint that is not valid hexadecimal is replaced by the default, so the hex parse in
        // applyCustomBiome does not fail.
        try {
            Integer.parseInt(tint, 16);
        }
        catch (NumberFormatException e) {
            tint = "5b9e28";
        }
        String fluid = this.extractStringValue(obj, "waterFluid");
        String fractalMode = this.extractStringValue(obj, "fractalMode");
        String noiseType = this.extractStringValue(obj, "noiseType");
        if (noiseType == null) {
            noiseType = "SIMPLEX";
        }
        // A missing waterFluid, fractalMode or noiseType takes Water_Source, FBM or SIMPLEX; ores
        // stays null when absent.
        return new BiomeDef(surface, sub, base, waterLevel, heightMin, heightMax, noiseType, noiseScale, noiseOctaves, noisePersistence, tint, surfaceDepth, subDepthMin, subDepthMax, lacunarity, fluid != null ? fluid : "Water_Source", fractalMode != null ? fractalMode : "FBM", this.extractStringValue(obj, "ores"));
    }

    /**
     * Takes the next double-quoted text after the key, so it expects a string value. The quotes
     * around the key stop "sub" from matching "subDepthMin", and the scan starts one character
     * past the key, skipping the colon.
     */
    private String extractStringValue(String json, String key) {
        String search = "\"" + key + "\"";
        int keyIdx = json.indexOf(search);
        if (keyIdx < 0) {
            return null;
        }
        int afterKey = keyIdx + search.length();
        int valStart = json.indexOf('"', afterKey + 1);
        if (valStart < 0) {
            return null;
        }
        int valEnd = json.indexOf('"', valStart + 1);
        if (valEnd < 0) {
            return null;
        }
        return json.substring(valStart + 1, valEnd);
    }

    /**
     * Collects '-' and digits after the colon, skipping anything before the first of them and
     * stopping at the first other character. Example: "surfaceDepth": 3, gives 3; a value written
     * as 2.5 gives 2.
     */
    private int extractIntValue(String json, String key, int defaultValue) {
        String search = "\"" + key + "\"";
        int keyIdx = json.indexOf(search);
        if (keyIdx < 0) {
            return defaultValue;
        }
        int colonIdx = json.indexOf(':', keyIdx + search.length());
        if (colonIdx < 0) {
            return defaultValue;
        }
        StringBuilder num = new StringBuilder();
        int i = colonIdx + 1;
        while (i < json.length()) {
            char c = json.charAt(i);
            if (c == '-' || c >= '0' && c <= '9') {
                num.append(c);
            } else if (num.length() > 0) break;
            ++i;
        }
        if (num.length() == 0) {
            return defaultValue;
        }
        return Integer.parseInt(num.toString());
    }

    /**
     * Same scan with '.' allowed, and an exponent once the number has begun, so "1.0E-4" (as
     * saveConfig writes values below 0.001) reads as 0.0001.
     */
    private double extractDoubleValue(String json, String key, double defaultValue) {
        String search = "\"" + key + "\"";
        int keyIdx = json.indexOf(search);
        if (keyIdx < 0) {
            return defaultValue;
        }
        int colonIdx = json.indexOf(':', keyIdx + search.length());
        if (colonIdx < 0) {
            return defaultValue;
        }
        StringBuilder num = new StringBuilder();
        int i = colonIdx + 1;
        while (i < json.length()) {
            char c = json.charAt(i);
            // 'E' or 'e' is accepted only after at least one character has been collected, so a
            // letter before the number is still skipped; "0.3," gives 0.3.
            if (c == '-' || c == '.' || c >= '0' && c <= '9' || num.length() > 0 && (c == 'E' || c == 'e')) {
                num.append(c);
            } else if (num.length() > 0) break;
            ++i;
        }
        if (num.length() == 0) {
            return defaultValue;
        }
        return Double.parseDouble(num.toString());
    }

    /**
     * A managed world is one listed in the config's worlds map, whether or not it is loaded.
     */
    boolean isManagedWorld(String worldName) {
        return this.worldBiomes.containsKey(worldName);
    }

    /**
     * Built-in names and custom keys are checked first; only then is the native catalog consulted,
     * which may scan world generators until its first successful call.
     */
    boolean isValidBiome(String biome) {
        return BUILTIN_BIOMES.contains(biome) || this.customBiomes.containsKey(biome) || this.nativeBiomeCatalog().containsKey(biome);
    }

    /**
     * Root /bw command: it owns the subcommands and, run on its own, prints the usage lines.
     */
    public static class BwCommand
    extends CommandBase {
        private final FenmenexWorldGen plugin;

        /**
         * Each subcommand keeps a reference to the plugin in order to reach its maps and methods.
         */
        public BwCommand(FenmenexWorldGen plugin) {
            super("bw", "Biome Worlds management");
            this.plugin = plugin;
            this.addSubCommand(new BwListCommand(plugin));
            this.addSubCommand(new BwCreateCommand(plugin));
            this.addSubCommand(new BwTpCommand(plugin));
            this.addSubCommand(new BwBackCommand(plugin));
            this.addSubCommand(new BwDeleteCommand(plugin));
            this.addSubCommand(new BwBiomeCommand(plugin));
            this.addSubCommand(new BwBiomesCommand(plugin));
            this.addSubCommand(new BwReloadCommand(plugin));
        }

        protected void executeSync(@Nonnull CommandContext ctx) {
            ctx.sendMessage(Message.raw("=== FenmenexWorldGen v" + VERSION + " ==="));
            ctx.sendMessage(Message.raw("/bw create <name> <biome> - Create a new world (biome = none for empty)"));
            ctx.sendMessage(Message.raw("/bw tp <name> - Teleport to world"));
            ctx.sendMessage(Message.raw("/bw back - Return to previous world"));
            ctx.sendMessage(Message.raw("/bw biome <biome> - Set biome for current world"));
            ctx.sendMessage(Message.raw("/bw biomes - List available biomes (incl. native sub-biomes)"));
            ctx.sendMessage(Message.raw("/bw list - List all biome worlds"));
            ctx.sendMessage(Message.raw("/bw delete <name> - Remove a world"));
            ctx.sendMessage(Message.raw("/bw reload - Reload config"));
        }
    }

    public static class BwListCommand
    extends AbstractPlayerCommand {
        private final FenmenexWorldGen plugin;

        public BwListCommand(FenmenexWorldGen plugin) {
            super("list", "List all biome worlds");
            this.plugin = plugin;
        }

        protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            // Requires the "*" permission on the player's UUID before doing anything.
            if (!PermissionsModule.get().hasPermission(playerRef.getUuid(), "*")) {
                ctx.sendMessage(Message.raw("Only operators can use this command."));
                return;
            }
            if (this.plugin.worldBiomes.isEmpty()) {
                ctx.sendMessage(Message.raw("No biome worlds configured. Use /bw create <name> <biome>"));
                return;
            }
            ctx.sendMessage(Message.raw("=== Biome Worlds ==="));
            for (Map.Entry<String, String> e : this.plugin.worldBiomes.entrySet()) {
                String name = e.getKey();
                String biome = e.getValue();
                // Each line shows the biome, marked active when the world is in appliedWorlds and
                // pending otherwise, and whether the world is currently loaded.
                String status = Universe.get().getWorld(name) != null ? "loaded" : "not loaded";
                boolean applied = this.plugin.appliedWorlds.contains(name);
                ctx.sendMessage(Message.raw("  " + name + " - " + (biome.equals("none") ? "no biome set" : biome + (applied ? " (active)" : " (pending)")) + " [" + status + "]"));
            }
        }
    }

    /**
     * Validates the name and the biome, then hands off to createAndLoadWorld.
     */
    public static class BwCreateCommand
    extends AbstractPlayerCommand {
        private final FenmenexWorldGen plugin;
        private final RequiredArg<String> worldArg;
        private final RequiredArg<String> biomeArg;

        public BwCreateCommand(FenmenexWorldGen plugin) {
            super("create", "Create a new biome world");
            this.plugin = plugin;
            this.worldArg = this.withRequiredArg("name", "World name", ArgTypes.STRING);
            this.biomeArg = this.withRequiredArg("biome", "Biome at create time (none|plains|desert|taiga|volcanic|default|<custom-biome-key>)", ArgTypes.STRING);
        }

        protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            if (!PermissionsModule.get().hasPermission(playerRef.getUuid(), "*")) {
                ctx.sendMessage(Message.raw("Only operators can use this command."));
                return;
            }
            // Both arguments are lower-cased before any check, so the stored world name and biome
            // key are lower-case.
            String worldName = this.worldArg.get(ctx).toLowerCase();
            String biome = this.biomeArg.get(ctx).toLowerCase();
            // The checks run in order: the reserved name default, the config, the live universe,
            // then the biome.
            if (worldName.equals("default")) {
                ctx.sendMessage(Message.raw("Cannot create a world named 'default'!"));
                return;
            }
            if (this.plugin.worldBiomes.containsKey(worldName)) {
                ctx.sendMessage(Message.raw("World '" + worldName + "' already exists."));
                return;
            }
            if (Universe.get().getWorld(worldName) != null) {
                ctx.sendMessage(Message.raw("A world named '" + worldName + "' already exists in the universe."));
                return;
            }
            // none is always accepted and skips validation.
            if (!biome.equals("none") && !this.plugin.isValidBiome(biome)) {
                ctx.sendMessage(Message.raw("Unknown biome '" + biome + "'. Use 'none', a built-in (plains/desert/taiga/volcanic/default), a native sub-biome (see /bw biomes) or a custom biome key from config.json."));
                return;
            }
            this.plugin.createAndLoadWorld(worldName, ctx, biome);
        }
    }

    public static class BwTpCommand
    extends AbstractPlayerCommand {
        private final FenmenexWorldGen plugin;
        private final RequiredArg<String> worldArg;

        public BwTpCommand(FenmenexWorldGen plugin) {
            super("tp", "Teleport to a biome world");
            this.plugin = plugin;
            this.worldArg = this.withRequiredArg("world", "World name", ArgTypes.STRING);
        }

        protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            if (!PermissionsModule.get().hasPermission(playerRef.getUuid(), "*")) {
                ctx.sendMessage(Message.raw("Only operators can use this command."));
                return;
            }
            // The name is used as typed, without lower-casing, and must name a loaded world.
            String wn = this.worldArg.get(ctx);
            World target = Universe.get().getWorld(wn);
            if (target == null) {
                ctx.sendMessage(Message.raw("World '" + wn + "' is not loaded."));
                return;
            }
            // Stored before teleporting so that /bw back can return here; a later tp overwrites
            // it.
            this.plugin.previousWorlds.put(playerRef.getUuid(), world.getName());
            try {
                Transform spawn = WorldLookups.spawnPointOn(target, ref, store);
                Teleport tp = Teleport.createForPlayer(target, spawn);
                // The teleport is requested by adding a Teleport component to the player's entity;
                // the spawn checks are scheduled right after, with the same arrival transform.
                store.addComponent(ref, Teleport.getComponentType(), tp);
                this.plugin.verifyWorldSpawnAfterTeleport(target, playerRef.getUuid(), spawn);
                ctx.sendMessage(Message.raw("Teleporting to '" + wn + "'..."));
            }
            catch (Exception e) {
                ctx.sendMessage(Message.raw("Error teleporting: " + e.getMessage()));
            }
        }
    }

    /**
     * Delays of the three spawn checks after a teleport: 2, 6 and 15 seconds.
     */
    private static final long[] SPAWN_VERIFY_DELAYS_MS = new long[]{2000L, 6000L, 15000L};

    // Re-checks a few times after teleport whether the player ended up inside terrain and, if so, lifts them and the world spawn to the surface
    void verifyWorldSpawnAfterTeleport(@Nonnull World world, @Nonnull UUID player, @Nonnull Transform arrival) {
        try {
            // Only worlds whose spawn provider is FitToHeightMapSpawnProvider are checked. Once a
            // check moves the spawn, the provider becomes a GlobalSpawnProvider, so later
            // teleports there skip the checks.
            if (!(world.getWorldConfig().getSpawnProvider() instanceof FitToHeightMapSpawnProvider)) {
                return;
            }
        }
        catch (Exception e) {
            return;
        }
        // A one-element array lets the lambdas share a mutable flag; the first check that moves
        // the player makes the later ones return.
        boolean[] corrected = new boolean[]{false};
        for (long delay : SPAWN_VERIFY_DELAYS_MS) {
            // After each delay, the check is handed to world.execute.
            HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> world.execute(() -> {
                try {
                    if (corrected[0]) {
                        return;
                    }
                    Ref<EntityStore> ref = world.getEntityRef(player);
                    // A player who has left the world has no valid ref, and the check does
                    // nothing.
                    if (ref == null || !ref.isValid()) {
                        return;
                    }
                    Store<EntityStore> store = world.getEntityStore().getStore();
                    TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
                    if (transform == null) {
                        return;
                    }
                    Vector3d pos = transform.getPosition();
                    int x = (int)Math.floor(pos.x());
                    int py = (int)Math.floor(pos.y());
                    int z = (int)Math.floor(pos.z());
                    // Without a loaded chunk under the player the check ends here; a later delay
                    // may find the chunk loaded.
                    if (WorldLookups.getChunkIfLoaded(world, ChunkUtil.indexChunkFromBlock(x, z)) == null) {
                        return;
                    }
                    // topY is the highest solid block found when scanning down from 319 to 1, or
                    // -1 if there is none.
                    int topY = -1;
                    int scanY = 319;
                    while (scanY > 0) {
                        if (FenmenexWorldGen.isSolidAt(world, x, scanY, z)) {
                            topY = scanY;
                            break;
                        }
                        --scanY;
                    }
                    try {
                        WorldChunk chunk = WorldLookups.getChunkIfLoaded(world, ChunkUtil.indexChunkFromBlock(x, z));
                        if (chunk != null) {
                            // x & 0x1F and z & 0x1F keep the low five bits as in-chunk
                            // coordinates, so x = -3 gives 29; the larger of the scanned top and
                            // this height is used.
                            int surface = WorldLookups.getHeight(world, chunk, x & 0x1F, z & 0x1F);
                            if (surface > topY) {
                                topY = surface;
                            }
                        }
                    }
                    catch (Exception chunkEx) {
                    }
                    // Moved when the feet or head block is solid, or when the feet are not above
                    // topY in the column of the arrival; a player who has since walked under a
                    // tree, a roof or into a cave stays there.
                    boolean underGround = FenmenexWorldGen.isSolidAt(world, x, py, z) || FenmenexWorldGen.isSolidAt(world, x, py + 1, z);
                    // Compares block columns, so moving around inside the arrival block still
                    // counts as the arrival column.
                    boolean arrivalColumn = x == (int)Math.floor(arrival.getPosition().x()) && z == (int)Math.floor(arrival.getPosition().z());
                    if (!underGround && (py > topY || !arrivalColumn)) {
                        return;
                    }
                    corrected[0] = true;
                    // The target is the centre of the column, one block above topY; x 10, z -4 and
                    // topY 90 give 10.5, 91, -3.5.
                    Transform target = new Transform((float)x + 0.5f, (float)(topY + 1), (float)z + 0.5f, 0.0f, 0.0f, 0.0f);
                    store.addComponent(ref, Teleport.getComponentType(), Teleport.createForPlayer(world, target));
                    try {
                        // The corrected point also becomes the world's spawn through a
                        // GlobalSpawnProvider, and the world config is flagged as changed; a
                        // failure here leaves the teleport in place.
                        world.getWorldConfig().setSpawnProvider(new GlobalSpawnProvider(target));
                        world.getWorldConfig().markChanged();
                    }
                    catch (Exception ignored) {
                    }
                    PlayerRef pr = store.getComponent(ref, PlayerRef.getComponentType());
                    if (pr != null) {
                        pr.sendMessage(Message.raw("Spawn moved to the surface."));
                    }
                }
                catch (Exception exception) {
                }
            }), delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * True only when a block type is found and its material is Solid; a missing block type or any
     * exception counts as not solid.
     */
    private static boolean isSolidAt(@Nonnull World world, int x, int y, int z) {
        try {
            BlockType bt = WorldLookups.getBlockType(world, x, y, z);
            return bt != null && bt.getMaterial() == BlockMaterial.Solid;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the player to the world stored by the last /bw tp or /bw back.
     */
    public static class BwBackCommand
    extends AbstractPlayerCommand {
        private final FenmenexWorldGen plugin;

        public BwBackCommand(FenmenexWorldGen plugin) {
            super("back", "Return to previous world");
            this.plugin = plugin;
        }

        protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            if (!PermissionsModule.get().hasPermission(playerRef.getUuid(), "*")) {
                ctx.sendMessage(Message.raw("Only operators can use this command."));
                return;
            }
            String prevWorld = this.plugin.previousWorlds.get(playerRef.getUuid());
            if (prevWorld == null) {
                ctx.sendMessage(Message.raw("No previous world to return to."));
                return;
            }
            World target = Universe.get().getWorld(prevWorld);
            // An entry whose world is no longer loaded is removed, so the next call reports that
            // there is no previous world.
            if (target == null) {
                ctx.sendMessage(Message.raw("Previous world '" + prevWorld + "' is no longer loaded."));
                this.plugin.previousWorlds.remove(playerRef.getUuid());
                return;
            }
            // The current world becomes the new previous world, so two /bw back calls in a row
            // move the player between the same two worlds.
            this.plugin.previousWorlds.put(playerRef.getUuid(), world.getName());
            try {
                Transform spawn = WorldLookups.spawnPointOn(target, ref, store);
                Teleport tp = Teleport.createForPlayer(target, spawn);
                store.addComponent(ref, Teleport.getComponentType(), tp);
                this.plugin.verifyWorldSpawnAfterTeleport(target, playerRef.getUuid(), spawn);
                ctx.sendMessage(Message.raw("Returning to '" + prevWorld + "'..."));
            }
            catch (Exception e) {
                ctx.sendMessage(Message.raw("Error teleporting: " + e.getMessage()));
            }
        }
    }

    /**
     * Changes the biome of the world the player is standing in.
     */
    public static class BwBiomeCommand
    extends AbstractPlayerCommand {
        private final FenmenexWorldGen plugin;
        private final RequiredArg<String> biomeArg;

        public BwBiomeCommand(FenmenexWorldGen plugin) {
            super("biome", "Set biome for current world");
            this.plugin = plugin;
            this.biomeArg = this.withRequiredArg("biome", "Biome name", ArgTypes.STRING);
        }

        protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            if (!PermissionsModule.get().hasPermission(playerRef.getUuid(), "*")) {
                ctx.sendMessage(Message.raw("Only operators can use this command."));
                return;
            }
            String worldName = world.getName();
            // A world named default is refused, even if it appears in the config.
            if (worldName.equals("default")) {
                ctx.sendMessage(Message.raw("Cannot set biome on the default world!"));
                return;
            }
            if (!this.plugin.isManagedWorld(worldName)) {
                ctx.sendMessage(Message.raw("This world is not managed by WorldGen."));
                ctx.sendMessage(Message.raw("Use /bw create to make a new biome world."));
                return;
            }
            String biomeName = this.biomeArg.get(ctx).toLowerCase();
            if (!this.plugin.isValidBiome(biomeName)) {
                ctx.sendMessage(Message.raw("Unknown biome: " + biomeName));
                ctx.sendMessage(Message.raw("Use /bw biomes to see available biomes."));
                return;
            }
            ctx.sendMessage(Message.raw("Switching biome to '" + biomeName + "'..."));
            // On success, applyBiome has already recorded the biome and the applied mark; the
            // repeat is followed by saving the config, and a failed save is reported while the
            // in-memory patch stays.
            if (this.plugin.applyBiome(world, biomeName)) {
                this.plugin.worldBiomes.put(worldName, biomeName);
                this.plugin.appliedWorlds.add(worldName);
                try {
                    this.plugin.saveConfig();
                }
                catch (IOException e) {
                    ctx.sendMessage(Message.raw("Error saving config: " + e.getMessage()));
                }
                ctx.sendMessage(Message.raw("Biome set to '" + biomeName + "'! New chunks will use this biome."));
                ctx.sendMessage(Message.raw("Existing chunks keep their current terrain."));
            } else {
                ctx.sendMessage(Message.raw("Error switching biome. Check server log for details."));
            }
        }
    }

    /**
     * Lists every key that isValidBiome would accept.
     */
    public static class BwBiomesCommand
    extends AbstractPlayerCommand {
        private final FenmenexWorldGen plugin;

        public BwBiomesCommand(FenmenexWorldGen plugin) {
            super("biomes", "List available biomes");
            this.plugin = plugin;
        }

        /**
         * Prints the built-in names, the custom keys, and then the native keys grouped by the zone
         * group of the zone each was found in, so a key found in Zone1_Tier1 is listed under
         * Zone1.
         */
        protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            ctx.sendMessage(Message.raw("=== Available Biomes ==="));
            ctx.sendMessage(Message.raw("Built-in: " + String.join(", ", BUILTIN_BIOMES)));
            if (!this.plugin.customBiomes.isEmpty()) {
                ctx.sendMessage(Message.raw("Custom: " + String.join(", ", this.plugin.customBiomes.keySet())));
            }
            // The TreeMap keeps the groups sorted, and the catalog's keys come out sorted as well,
            // so each line lists names alphabetically.
            TreeMap<String, List<String>> byGroup = new TreeMap<String, List<String>>();
            for (Map.Entry<String, String> e : this.plugin.nativeBiomeCatalog().entrySet()) {
                byGroup.computeIfAbsent(FenmenexWorldGen.zoneGroupOf(e.getValue()), g -> new ArrayList<>()).add(e.getKey());
            }
            for (Map.Entry<String, List<String>> e : byGroup.entrySet()) {
                ctx.sendMessage(Message.raw("Sub-biomes " + e.getKey() + ": " + String.join(", ", e.getValue())));
            }
        }
    }

    /**
     * Removes a world from the plugin's config.
     */
    public static class BwDeleteCommand
    extends AbstractPlayerCommand {
        private final FenmenexWorldGen plugin;
        private final RequiredArg<String> worldArg;

        public BwDeleteCommand(FenmenexWorldGen plugin) {
            super("delete", "Remove a biome world");
            this.plugin = plugin;
            this.worldArg = this.withRequiredArg("world", "World name", ArgTypes.STRING);
        }

        protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            if (!PermissionsModule.get().hasPermission(playerRef.getUuid(), "*")) {
                ctx.sendMessage(Message.raw("Only operators can use this command."));
                return;
            }
            String wn = this.worldArg.get(ctx);
            if (wn.equals("default")) {
                ctx.sendMessage(Message.raw("Cannot delete the default world!"));
                return;
            }
            // Only worlds in the config can be removed.
            if (!this.plugin.worldBiomes.containsKey(wn)) {
                ctx.sendMessage(Message.raw("World '" + wn + "' is not managed by WorldGen."));
                return;
            }
            // Removes the world from the config and from the applied set only; the loaded world,
            // its generator patch and its files on disk are left as they are.
            this.plugin.worldBiomes.remove(wn);
            this.plugin.appliedWorlds.remove(wn);
            try {
                this.plugin.saveConfig();
                ctx.sendMessage(Message.raw("World '" + wn + "' removed from config."));
                ctx.sendMessage(Message.raw("Restart server to fully unload. To delete data: rm -rf universe/worlds/" + wn + "/"));
            }
            catch (IOException e) {
                ctx.sendMessage(Message.raw("Error saving config: " + e.getMessage()));
            }
        }
    }

    /**
     * Reads config.json again and reports the counts.
     */
    public static class BwReloadCommand
    extends AbstractPlayerCommand {
        private final FenmenexWorldGen plugin;

        public BwReloadCommand(FenmenexWorldGen plugin) {
            super("reload", "Reload config");
            this.plugin = plugin;
        }

        protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            if (!PermissionsModule.get().hasPermission(playerRef.getUuid(), "*")) {
                ctx.sendMessage(Message.raw("Only operators can use this command."));
                return;
            }
            try {
                // Re-reads and re-parses the file, replacing both maps; patches already applied to
                // loaded generators are not redone.
                this.plugin.loadConfig();
                ctx.sendMessage(Message.raw("Config reloaded. " + this.plugin.worldBiomes.size() + " world(s), " + this.plugin.customBiomes.size() + " custom biome(s)."));
            }
            catch (IOException e) {
                ctx.sendMessage(Message.raw("Error reloading config: " + e.getMessage()));
            }
        }
    }

    /**
     * Immutable custom biome definition as built by parseBiomeDef, with its fields already
     * defaulted and clamped; only ores may be null.
     */
    static class BiomeDef {
        final String surface;
        final String sub;
        final String base;
        final int waterLevel;
        final int heightMin;
        final int heightMax;
        final String noiseType;
        final double noiseScale;
        final int noiseOctaves;
        final double noisePersistence;
        final String tint;
        final int surfaceDepth;
        final int subDepthMin;
        final int subDepthMax;
        final double lacunarity;
        final String waterFluid;
        final String fractalMode;
        /**
         * Raw ores value from the config; normalizeOreGroup interprets it only when the biome is
         * applied.
         */
        final String ores;

        BiomeDef(String surface, String sub, String base, int waterLevel, int heightMin, int heightMax, String noiseType, double noiseScale, int noiseOctaves, double noisePersistence, String tint, int surfaceDepth, int subDepthMin, int subDepthMax, double lacunarity, String waterFluid, String fractalMode, String ores) {
            this.surface = surface;
            this.sub = sub;
            this.base = base;
            this.waterLevel = waterLevel;
            this.heightMin = heightMin;
            this.heightMax = heightMax;
            this.noiseType = noiseType;
            this.noiseScale = noiseScale;
            this.noiseOctaves = noiseOctaves;
            this.noisePersistence = noisePersistence;
            this.tint = tint;
            this.surfaceDepth = surfaceDepth;
            this.subDepthMin = subDepthMin;
            this.subDepthMax = subDepthMax;
            this.lacunarity = lacunarity;
            this.waterFluid = waterFluid;
            this.fractalMode = fractalMode;
            this.ores = ores;
        }
    }
}
