/*
 * Stand-in for the host (the Hytale server), not the host itself: a component of an entity.
 */
package com.hypixel.hytale.component;

public interface Component<ECS> {
    /**
     * Called by the store once this component is added to the entity at ref.
     */
    default void added(Store<ECS> store, Ref<ECS> ref) {
    }
}
