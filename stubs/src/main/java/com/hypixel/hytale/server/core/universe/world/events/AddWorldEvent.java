/*
 * Stand-in for the host (the Hytale server), not the host itself: fired when a world is added,
 * before its generator is loaded.
 */
package com.hypixel.hytale.server.core.universe.world.events;

import com.hypixel.hytale.server.core.universe.world.World;

public class AddWorldEvent {
    private final World world;

    public AddWorldEvent(World world) {
        this.world = world;
    }

    public World getWorld() {
        return this.world;
    }
}
