/*
 * Stand-in for the host (the Hytale server), not the host itself: the registered asset packs.
 */
package com.hypixel.hytale.server.core.asset;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.plugin.PluginManifest;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AssetModule {
    private final Map<String, AssetPack> packs = new ConcurrentHashMap<>();

    public static AssetModule get() {
        return HytaleServer.get().getAssetModule();
    }

    /**
     * Null until a pack with this id is registered.
     */
    public AssetPack getAssetPack(String id) {
        return this.packs.get(id);
    }

    public void registerPack(String id, Path root, PluginManifest manifest, AssetPack.PackSource source) {
        this.packs.put(id, new AssetPack(id, root, manifest, source));
    }
}
