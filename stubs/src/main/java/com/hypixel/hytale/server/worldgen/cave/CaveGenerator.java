/*
 * Stand-in for the host (the Hytale server), not the host itself: the cave types of a zone.
 */
package com.hypixel.hytale.server.worldgen.cave;

public class CaveGenerator {
    public CaveType[] caveTypes;

    public CaveGenerator(CaveType[] caveTypes) {
        this.caveTypes = caveTypes;
    }

    public CaveType[] getCaveTypes() {
        return this.caveTypes;
    }
}
