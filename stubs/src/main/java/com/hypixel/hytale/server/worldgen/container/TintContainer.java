/*
 * Stand-in for the host (the Hytale server), not the host itself: the tint colours of a biome.
 */
package com.hypixel.hytale.server.worldgen.container;

import com.hypixel.hytale.common.map.IWeightedMap;
import com.hypixel.hytale.procedurallib.property.NoiseProperty;

import java.util.List;

public class TintContainer {
    public final DefaultTintContainerEntry defaultEntry;
    public final List<?> entries;

    public TintContainer(DefaultTintContainerEntry defaultEntry, List<?> entries) {
        this.defaultEntry = defaultEntry;
        this.entries = entries;
    }

    public static class DefaultTintContainerEntry {
        public final IWeightedMap<Integer> colors;
        public final NoiseProperty noise;

        public DefaultTintContainerEntry(IWeightedMap<Integer> colors, NoiseProperty noise) {
            this.colors = colors;
            this.noise = noise;
        }
    }
}
