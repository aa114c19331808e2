/*
 * Stand-in for the host (the Hytale server), not the host itself: the base of a plug-in.
 */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.event.EventRegistry;

public abstract class JavaPlugin {
    private final JavaPluginInit init;

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    protected void setup() {
    }

    protected void start() {
    }

    protected void shutdown() {
    }

    public CommandRegistry getCommandRegistry() {
        return this.init.getCommandRegistry();
    }

    public EventRegistry getEventRegistry() {
        return this.init.getEventRegistry();
    }

    public PluginManifest getManifest() {
        return this.init.getManifest();
    }
}
