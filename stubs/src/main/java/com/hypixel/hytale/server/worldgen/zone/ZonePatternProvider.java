/*
 * Stand-in for the host (the Hytale server), not the host itself: the zones of a world.
 */
package com.hypixel.hytale.server.worldgen.zone;

public class ZonePatternProvider {
    public Zone[] zones;

    public ZonePatternProvider(Zone[] zones) {
        this.zones = zones;
    }
}
