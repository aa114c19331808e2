/*
 * Stand-in for the host (the Hytale server), not the host itself: a block type, read from the
 * first line of assets.txt. Index 0 (Empty) and the fluids are not solid.
 */
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.protocol.BlockMaterial;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;

public class BlockType {
    private static AssetMap<BlockType> assetMap;
    private final BlockMaterial material;

    private BlockType(BlockMaterial material) {
        this.material = material;
    }

    public static synchronized AssetMap<BlockType> getAssetMap() {
        if (assetMap == null) {
            assetMap = AssetMap.load(0, name -> new BlockType(name.equals("Empty") || Fluid.getAssetMap().getIndex(name) >= 0 ? BlockMaterial.Empty : BlockMaterial.Solid));
        }
        return assetMap;
    }

    public BlockMaterial getMaterial() {
        return this.material;
    }
}
