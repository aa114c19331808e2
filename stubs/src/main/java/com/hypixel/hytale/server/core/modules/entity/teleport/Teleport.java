/*
 * Stand-in for the host (the Hytale server), not the host itself: a move of a player to a world
 * and position, done once added to the player.
 */
package com.hypixel.hytale.server.core.modules.entity.teleport;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Teleport implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Teleport> COMPONENT_TYPE = new ComponentType<>();
    private final World world;
    private final Transform transform;

    private Teleport(World world, Transform transform) {
        this.world = world;
        this.transform = transform;
    }

    public static Teleport createForPlayer(World world, Transform transform) {
        return new Teleport(world, transform);
    }

    public static ComponentType<EntityStore, Teleport> getComponentType() {
        return COMPONENT_TYPE;
    }

    /**
     * The move runs after the task now running on the player's world: the player leaves that
     * world (the ref turns invalid) and enters the target world with a new ref.
     */
    @Override
    public void added(Store<EntityStore> store, Ref<EntityStore> ref) {
        store.getExternalData().getWorld().execute(() -> {
            PlayerRef player = store.getComponent(ref, PlayerRef.getComponentType());
            if (player == null) {
                return;
            }
            store.removeEntity(ref);
            this.world.addPlayer(player, this.transform.getPosition());
        });
    }
}
