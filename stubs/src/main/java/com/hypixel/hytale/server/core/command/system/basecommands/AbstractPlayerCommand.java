/*
 * Stand-in for the host (the Hytale server), not the host itself: a command run for the sending
 * player on the thread of the world the player is in.
 */
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

public abstract class AbstractPlayerCommand extends CommandBase {
    protected AbstractPlayerCommand(String name, String description) {
        super(name, description);
    }

    protected abstract void execute(CommandContext ctx, Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef playerRef, World world);

    /**
     * Waits until execute has run on the player's world's thread.
     */
    @Override
    protected final void executeSync(CommandContext ctx) {
        PlayerRef player = ctx.getSender();
        for (World world : Universe.get().getWorlds().values()) {
            Ref<EntityStore> ref = world.getEntityRef(player.getUuid());
            if (ref != null) {
                CompletableFuture.runAsync(() -> this.execute(ctx, world.getEntityStore().getStore(), ref, player, world), world::execute).join();
                return;
            }
        }
    }
}
