/*
 * Stand-in for the host (the Hytale server), not the host itself: where a world puts a player
 * who arrives.
 */
package com.hypixel.hytale.server.core.universe.world.spawn;

import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.universe.world.World;

import java.util.UUID;

public interface ISpawnProvider {
    Transform getSpawnPoint(World world, UUID uuid);
}
