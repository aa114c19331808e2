/*
 * Stand-in for the host (the Hytale server), not the host itself: a registered asset pack.
 */
package com.hypixel.hytale.assetstore;

import com.hypixel.hytale.server.core.plugin.PluginManifest;

import java.nio.file.Path;

public class AssetPack {
    public enum PackSource {
        MODS
    }

    private final String id;
    private final Path root;
    private final PluginManifest manifest;
    private final PackSource source;

    public AssetPack(String id, Path root, PluginManifest manifest, PackSource source) {
        this.id = id;
        this.root = root;
        this.manifest = manifest;
        this.source = source;
    }

    public Path getRoot() {
        return this.root;
    }
}
