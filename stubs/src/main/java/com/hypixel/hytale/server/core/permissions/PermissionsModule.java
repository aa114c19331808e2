/*
 * Stand-in for the host (the Hytale server), not the host itself: the permissions granted to
 * each player.
 */
package com.hypixel.hytale.server.core.permissions;

import com.hypixel.hytale.server.core.HytaleServer;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionsModule {
    private final Map<UUID, Set<String>> granted = new ConcurrentHashMap<>();

    public static PermissionsModule get() {
        return HytaleServer.get().getPermissionsModule();
    }

    /**
     * True only for a permission granted to that player.
     */
    public boolean hasPermission(UUID uuid, String permission) {
        Set<String> permissions = this.granted.get(uuid);
        return permissions != null && permissions.contains(permission);
    }

    public void grant(UUID uuid, String permission) {
        this.granted.computeIfAbsent(uuid, u -> ConcurrentHashMap.newKeySet()).add(permission);
    }

    public void revoke(UUID uuid, String permission) {
        this.granted.getOrDefault(uuid, Set.of()).remove(permission);
    }
}
