/*
 * Stand-in for the host (the Hytale server), not the host itself: one run of a command, with its
 * sender and its parsed arguments.
 */
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.HashMap;
import java.util.Map;

public class CommandContext {
    private final PlayerRef sender;
    private final Map<Object, Object> arguments = new HashMap<>();

    public CommandContext(PlayerRef sender) {
        this.sender = sender;
    }

    public PlayerRef getSender() {
        return this.sender;
    }

    public void sendMessage(Message message) {
        this.sender.sendMessage(message);
    }

    public Object getArgument(Object argument) {
        return this.arguments.get(argument);
    }

    public void setArgument(Object argument, Object value) {
        this.arguments.put(argument, value);
    }
}
