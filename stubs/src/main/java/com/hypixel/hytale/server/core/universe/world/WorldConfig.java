/*
 * Stand-in for the host (the Hytale server), not the host itself: a world's settings, kept in
 * memory only.
 */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.universe.world.spawn.FitToHeightMapSpawnProvider;
import com.hypixel.hytale.server.core.universe.world.spawn.ISpawnProvider;

public class WorldConfig {
    private volatile ISpawnProvider spawnProvider = new FitToHeightMapSpawnProvider();

    public ISpawnProvider getSpawnProvider() {
        return this.spawnProvider;
    }

    public void setSpawnProvider(ISpawnProvider spawnProvider) {
        this.spawnProvider = spawnProvider;
    }

    /**
     * The host saves a changed config; the stand-in keeps configs in memory, so there is nothing
     * to save.
     */
    public void markChanged() {
    }
}
