/*
 * Stand-in for the host (the Hytale server), not the host itself: the player an entity is. The
 * stand-in has no client, so a message to the player is printed.
 */
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerRef implements Component<EntityStore> {
    private static final ComponentType<EntityStore, PlayerRef> COMPONENT_TYPE = new ComponentType<>();
    private final UUID uuid;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public PlayerRef(UUID uuid) {
        this.uuid = uuid;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return COMPONENT_TYPE;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public void sendMessage(Message message) {
        this.received.add(message.getText());
        System.out.println(message.getText());
    }

    /**
     * Every message the player received, oldest first.
     */
    public List<String> getReceived() {
        return this.received;
    }
}
