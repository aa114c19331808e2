/*
 * Stand-in for the host (the Hytale server), not the host itself: a kind of cave or ore vein.
 */
package com.hypixel.hytale.server.worldgen.cave;

public class CaveType {
    private final String name;

    public CaveType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
