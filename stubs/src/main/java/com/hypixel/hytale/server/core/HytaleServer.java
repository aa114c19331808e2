/*
 * Stand-in for the host (the Hytale server), not the host itself: it renders nothing and sends
 * nothing over a network. main starts it in the working folder: it loads the plug-in named by
 * the manifest.json on the class path, calls setup(), loads the worlds, calls start(), puts one
 * operator player into the default world and runs each line typed on standard input as that
 * player's command, printing every message the player receives. At end of input it calls the
 * plug-in's shutdown() and exits.
 */
package com.hypixel.hytale.server.core;

import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;
import com.hypixel.hytale.server.core.event.EventRegistry;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class HytaleServer {
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Server-Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile HytaleServer instance;
    private final Universe universe = new Universe();
    private final AssetModule assetModule = new AssetModule();
    private final PermissionsModule permissionsModule = new PermissionsModule();
    private final CommandRegistry commandRegistry = new CommandRegistry();
    private final EventRegistry eventRegistry = new EventRegistry();
    private final PlayerRef player = new PlayerRef(UUID.randomUUID());
    private PluginManager plugins;

    public static HytaleServer get() {
        return instance;
    }

    /**
     * Starts a new server in the working folder, in place of the one before.
     */
    public static HytaleServer boot() throws Exception {
        HytaleServer server = new HytaleServer();
        instance = server;
        server.plugins = new PluginManager(server.commandRegistry, server.eventRegistry);
        server.plugins.setup();
        server.universe.loadAll();
        server.plugins.start();
        // The player holds the operator permission, as a server owner would grant it.
        server.permissionsModule.grant(server.player.getUuid(), "*");
        World world = server.universe.getDefaultWorld();
        world.addPlayer(server.player, world.getWorldConfig().getSpawnProvider().getSpawnPoint(world, server.player.getUuid()).getPosition());
        return server;
    }

    /**
     * Runs one typed command, such as "/bw create foo desert", as the player, then waits until
     * every world has done what the command queued on it (a teleport, a world load).
     */
    public void dispatch(String line) {
        List<String> words = Arrays.asList(line.trim().replaceFirst("^/", "").split("\\s+"));
        CommandBase command = this.commandRegistry.getCommand(words.get(0).toLowerCase(Locale.ROOT));
        if (command == null) {
            this.player.sendMessage(Message.raw("Unknown command: " + words.get(0)));
            return;
        }
        try {
            command.run(new CommandContext(this.player), "/" + command.getName(), words.subList(1, words.size()));
        }
        catch (RuntimeException e) {
            this.player.sendMessage(Message.raw("Command failed: " + e));
        }
        for (World world : this.universe.getWorlds().values()) {
            CompletableFuture.runAsync(() -> {
            }, world::execute).join();
        }
    }

    public void stop() {
        this.plugins.shutdown();
        this.universe.shutdown();
    }

    public Universe getUniverse() {
        return this.universe;
    }

    public AssetModule getAssetModule() {
        return this.assetModule;
    }

    public PermissionsModule getPermissionsModule() {
        return this.permissionsModule;
    }

    public EventRegistry getEventRegistry() {
        return this.eventRegistry;
    }

    public PlayerRef getPlayer() {
        return this.player;
    }

    public static void main(String[] args) throws Exception {
        HytaleServer server = boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank()) {
                server.dispatch(line);
            }
        }
        server.stop();
    }
}
