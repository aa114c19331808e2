/*
 * Stand-in for the host (the Hytale server), not the host itself: a world's generator and loaded
 * chunks.
 */
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.events.ChunkPreLoadProcessEvent;
import com.hypixel.hytale.server.core.universe.world.worldgen.IWorldGen;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public class ChunkStore {
    private final World world;
    private volatile IWorldGen generator;
    private final CompletableFuture<Void> generatorLoaded = new CompletableFuture<>();
    private final Map<Long, WorldChunk> chunks = new ConcurrentHashMap<>();

    public ChunkStore(World world) {
        this.world = world;
    }

    /**
     * Null until the generator is loaded.
     */
    public IWorldGen getGenerator() {
        return this.generator;
    }

    public void setGenerator(IWorldGen generator) {
        this.generator = generator;
        this.generatorLoaded.complete(null);
    }

    public WorldChunk getChunkIfLoaded(long index) {
        return this.chunks.get(index);
    }

    /**
     * The first load generates the chunk through the world's generator, once that is loaded, and
     * fires ChunkPreLoadProcessEvent as newly generated.
     */
    public synchronized WorldChunk loadChunk(long index) {
        WorldChunk chunk = this.chunks.get(index);
        if (chunk != null) {
            return chunk;
        }
        this.generatorLoaded.join();
        chunk = this.generator.generate(index);
        HytaleServer.get().getEventRegistry().dispatch(new ChunkPreLoadProcessEvent(this.world, chunk, true));
        this.chunks.put(index, chunk);
        return chunk;
    }
}
