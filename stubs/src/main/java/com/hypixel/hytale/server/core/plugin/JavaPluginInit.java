/*
 * Stand-in for the host (the Hytale server), not the host itself: what a plug-in is created with.
 */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.event.EventRegistry;

public class JavaPluginInit {
    private final PluginManifest manifest;
    private final CommandRegistry commandRegistry;
    private final EventRegistry eventRegistry;

    public JavaPluginInit(PluginManifest manifest, CommandRegistry commandRegistry, EventRegistry eventRegistry) {
        this.manifest = manifest;
        this.commandRegistry = commandRegistry;
        this.eventRegistry = eventRegistry;
    }

    public PluginManifest getManifest() {
        return this.manifest;
    }

    public CommandRegistry getCommandRegistry() {
        return this.commandRegistry;
    }

    public EventRegistry getEventRegistry() {
        return this.eventRegistry;
    }
}
