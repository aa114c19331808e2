/*
 * Stand-in for the host (the Hytale server), not the host itself: the commands by name.
 */
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandRegistry {
    private final Map<String, CommandBase> commands = new ConcurrentHashMap<>();

    public void registerCommand(CommandBase command) {
        this.commands.put(command.getName(), command);
    }

    public CommandBase getCommand(String name) {
        return this.commands.get(name);
    }
}
