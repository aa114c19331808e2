/*
 * Stand-in for the host (the Hytale server), not the host itself: a world, with its own thread,
 * chunks, entities and config.
 */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joml.Vector3d;

public class World {
    private final String name;
    private final ChunkStore chunkStore = new ChunkStore(this);
    private final EntityStore entityStore = new EntityStore(this);
    private final WorldConfig worldConfig = new WorldConfig();
    private final ExecutorService thread;

    public World(String name) {
        this.name = name;
        this.thread = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "World-" + name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public String getName() {
        return this.name;
    }

    public ChunkStore getChunkStore() {
        return this.chunkStore;
    }

    public EntityStore getEntityStore() {
        return this.entityStore;
    }

    public WorldConfig getWorldConfig() {
        return this.worldConfig;
    }

    /**
     * Runs the task on this world's thread, after the tasks queued before it.
     */
    public void execute(Runnable task) {
        this.thread.execute(task);
    }

    /**
     * The player's ref in this world, or null.
     */
    public Ref<EntityStore> getEntityRef(UUID uuid) {
        return this.entityStore.getStore().findRef(PlayerRef.getComponentType(), player -> player.getUuid().equals(uuid));
    }

    /**
     * Puts the player into this world at the position and loads the chunk there.
     */
    public void addPlayer(PlayerRef player, Vector3d position) {
        Store<EntityStore> store = this.entityStore.getStore();
        Ref<EntityStore> ref = store.addEntity();
        store.addComponent(ref, PlayerRef.getComponentType(), player);
        store.addComponent(ref, TransformComponent.getComponentType(), new TransformComponent(position));
        this.chunkStore.loadChunk(ChunkUtil.indexChunkFromBlock((int)Math.floor(position.x), (int)Math.floor(position.z)));
    }

    public void shutdown() {
        this.thread.shutdownNow();
    }
}
