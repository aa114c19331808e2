/*
 * Stand-in for the host (the Hytale server), not the host itself: an argument a command must be
 * given.
 */
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

public class RequiredArg<T> {
    private final String name;
    private final ArgumentType<T> type;

    public RequiredArg(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public ArgumentType<T> getType() {
        return this.type;
    }

    /**
     * The parsed value in this run of the command.
     */
    @SuppressWarnings("unchecked")
    public T get(CommandContext ctx) {
        return (T)ctx.getArgument(this);
    }
}
