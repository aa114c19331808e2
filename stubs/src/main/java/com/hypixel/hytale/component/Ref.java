/*
 * Stand-in for the host (the Hytale server), not the host itself: a reference to an entity in a
 * store, valid until the entity is removed.
 */
package com.hypixel.hytale.component;

public class Ref<ECS> {
    private volatile boolean valid = true;

    public boolean isValid() {
        return this.valid;
    }

    void invalidate() {
        this.valid = false;
    }
}
