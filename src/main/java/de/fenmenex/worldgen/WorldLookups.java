package de.fenmenex.worldgen;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

/**
 * The host lookups the plugin needs: a world's spawn for a player, loaded chunks, their height map
 * and their blocks.
 */
final class WorldLookups {
    private WorldLookups() {
    }

    /**
     * The target world's spawn for the player at ref; store is the one the player stands in now.
     */
    static Transform spawnPointOn(@Nonnull World world, @Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        PlayerRef player = store.getComponent(ref, PlayerRef.getComponentType());
        return world.getWorldConfig().getSpawnProvider().getSpawnPoint(world, player.getUuid());
    }

    /**
     * Null while the chunk is not loaded; it is never loaded from here.
     */
    static WorldChunk getChunkIfLoaded(@Nonnull World world, long chunkIndex) {
        return world.getChunkStore().getChunkIfLoaded(chunkIndex);
    }

    /**
     * The y of the top block in the chunk's height map; localX and localZ run 0..31.
     */
    static int getHeight(@Nonnull World world, @Nonnull WorldChunk chunk, int localX, int localZ) {
        return chunk.getHeight(localX, localZ);
    }

    /**
     * Null while the block's chunk is not loaded.
     */
    static BlockType getBlockType(@Nonnull World world, int x, int y, int z) {
        WorldChunk chunk = WorldLookups.getChunkIfLoaded(world, ChunkUtil.indexChunkFromBlock(x, z));
        if (chunk == null) {
            return null;
        }
        return BlockType.getAssetMap().getAsset(chunk.getBlock(x & 0x1F, y, z & 0x1F));
    }
}
