/*
 * Stand-in for the host (the Hytale server), not the host itself: a fluid, read from the second
 * line of assets.txt, where index 0 is Empty.
 */
package com.hypixel.hytale.server.core.asset.type.fluid;

import com.hypixel.hytale.assetstore.AssetMap;

public class Fluid {
    private static AssetMap<Fluid> assetMap;

    public static synchronized AssetMap<Fluid> getAssetMap() {
        if (assetMap == null) {
            assetMap = AssetMap.load(1, name -> new Fluid());
        }
        return assetMap;
    }
}
