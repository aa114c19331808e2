/*
 * Stand-in for the host (the Hytale server), not the host itself: fired when a chunk is loaded.
 */
package com.hypixel.hytale.server.core.universe.world.events;

import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;

public class ChunkPreLoadProcessEvent {
    private final World world;
    private final WorldChunk chunk;
    private final boolean newlyGenerated;

    public ChunkPreLoadProcessEvent(World world, WorldChunk chunk, boolean newlyGenerated) {
        this.world = world;
        this.chunk = chunk;
        this.newlyGenerated = newlyGenerated;
    }

    public World getWorld() {
        return this.world;
    }

    public WorldChunk getChunk() {
        return this.chunk;
    }

    public boolean isNewlyGenerated() {
        return this.newlyGenerated;
    }
}
