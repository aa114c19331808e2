/*
 * Stand-in for the host (the Hytale server), not the host itself: the loaded worlds. A world is
 * loaded from its folder universe/worlds/<name>/, which must hold a config.json; the default
 * world "default" needs none.
 */
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.events.AddWorldEvent;
import com.hypixel.hytale.server.worldgen.ChunkGenerator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class Universe {
    private static final Path WORLDS = Path.of("universe", "worlds");
    private final Map<String, World> worlds = new ConcurrentHashMap<>();

    public static Universe get() {
        return HytaleServer.get().getUniverse();
    }

    /**
     * Null when not loaded.
     */
    public World getWorld(String name) {
        return this.worlds.get(name);
    }

    public World getDefaultWorld() {
        return this.worlds.get("default");
    }

    public Map<String, World> getWorlds() {
        return Collections.unmodifiableMap(this.worlds);
    }

    /**
     * Fails when the world's config.json is missing. Otherwise the world is added, AddWorldEvent
     * fires, and the future completes once the world's generator is loaded on its own thread.
     */
    public CompletableFuture<World> loadWorld(String name) {
        Path config = WORLDS.resolve(name).resolve("config.json");
        if (!Files.isRegularFile(config)) {
            return CompletableFuture.failedFuture(new IllegalStateException("No world config at " + config));
        }
        return this.addWorld(name);
    }

    /**
     * Loads the default world and every world folder holding a config.json, and waits for them.
     */
    public void loadAll() throws IOException {
        List<CompletableFuture<World>> loads = new ArrayList<>();
        loads.add(this.addWorld("default"));
        if (Files.isDirectory(WORLDS)) {
            try (Stream<Path> folders = Files.list(WORLDS)) {
                for (Path folder : folders.toList()) {
                    String name = folder.getFileName().toString();
                    if (!name.equals("default") && Files.isRegularFile(folder.resolve("config.json"))) {
                        loads.add(this.addWorld(name));
                    }
                }
            }
        }
        CompletableFuture.allOf(loads.toArray(new CompletableFuture[0])).join();
    }

    private CompletableFuture<World> addWorld(String name) {
        World world = new World(name);
        this.worlds.put(name, world);
        HytaleServer.get().getEventRegistry().dispatch(new AddWorldEvent(world));
        return CompletableFuture.supplyAsync(() -> {
            world.getChunkStore().setGenerator(ChunkGenerator.load());
            return world;
        }, world::execute);
    }

    public void shutdown() {
        this.worlds.values().forEach(World::shutdown);
    }
}
