/*
 * Stand-in for the host (the Hytale server), not the host itself: loads the plug-in named by the
 * manifest.json on the class path and runs its lifecycle.
 */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.event.EventRegistry;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PluginManager {
    private final JavaPlugin plugin;

    public PluginManager(CommandRegistry commandRegistry, EventRegistry eventRegistry) throws Exception {
        PluginManifest manifest;
        try (InputStream in = PluginManager.class.getClassLoader().getResourceAsStream("manifest.json")) {
            if (in == null) {
                throw new IllegalStateException("No plug-in: manifest.json is not on the class path");
            }
            manifest = PluginManifest.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        this.plugin = (JavaPlugin)Class.forName(manifest.getMain()).getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit(manifest, commandRegistry, eventRegistry));
    }

    public void setup() {
        this.plugin.setup();
    }

    public void start() {
        this.plugin.start();
    }

    public void shutdown() {
        this.plugin.shutdown();
    }
}
