/*
 * Stand-in for the host (the Hytale server), not the host itself: the key under which a store
 * keeps one kind of component.
 */
package com.hypixel.hytale.component;

public final class ComponentType<ECS, T extends Component<ECS>> {
}
