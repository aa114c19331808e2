/*
 * Stand-in for the host (the Hytale server), not the host itself: how a typed argument is read.
 */
package com.hypixel.hytale.server.core.command.system.arguments.types;

public interface ArgumentType<T> {
    T parse(String input);
}
