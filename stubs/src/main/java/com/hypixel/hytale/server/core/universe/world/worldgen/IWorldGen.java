/*
 * Stand-in for the host (the Hytale server), not the host itself: a world's generator.
 */
package com.hypixel.hytale.server.core.universe.world.worldgen;

import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;

public interface IWorldGen {
    WorldChunk generate(long chunkIndex);
}
