/*
 * Stand-in for the host (the Hytale server), not the host itself: one fixed spawn for everyone.
 */
package com.hypixel.hytale.server.core.universe.world.spawn;

import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.universe.world.World;

import java.util.UUID;

public class GlobalSpawnProvider implements ISpawnProvider {
    private final Transform spawn;

    public GlobalSpawnProvider(Transform spawn) {
        this.spawn = spawn;
    }

    public Transform getSpawnPoint(World world, UUID uuid) {
        return this.spawn;
    }
}
