/*
 * Stand-in for the host (the Hytale server), not the host itself: a spawn at block 0, 0 on the
 * height map of the chunk there once it is loaded, and at a fixed low height before.
 */
package com.hypixel.hytale.server.core.universe.world.spawn;

import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;

import java.util.UUID;

public class FitToHeightMapSpawnProvider implements ISpawnProvider {
    public static final int UNLOADED_HEIGHT = 64;

    public Transform getSpawnPoint(World world, UUID uuid) {
        WorldChunk chunk = world.getChunkStore().getChunkIfLoaded(ChunkUtil.indexChunkFromBlock(0, 0));
        int y = chunk != null ? chunk.getHeight(0, 0) + 1 : UNLOADED_HEIGHT;
        return new Transform(0.5, y, 0.5, 0.0f, 0.0f, 0.0f);
    }
}
