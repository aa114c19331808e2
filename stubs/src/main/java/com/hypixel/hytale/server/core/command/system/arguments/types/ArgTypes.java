/*
 * Stand-in for the host (the Hytale server), not the host itself: the argument types.
 */
package com.hypixel.hytale.server.core.command.system.arguments.types;

public final class ArgTypes {
    public static final ArgumentType<String> STRING = input -> input;

    private ArgTypes() {
    }
}
