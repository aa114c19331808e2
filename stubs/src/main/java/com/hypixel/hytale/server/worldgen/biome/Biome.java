/*
 * Stand-in for the host (the Hytale server), not the host itself: a biome and the containers
 * that describe its terrain. The stand-in's own biomes start with none.
 */
package com.hypixel.hytale.server.worldgen.biome;

import com.hypixel.hytale.procedurallib.condition.BasicHeightThresholdInterpreter;
import com.hypixel.hytale.procedurallib.property.NoiseProperty;
import com.hypixel.hytale.server.worldgen.container.LayerContainer;
import com.hypixel.hytale.server.worldgen.container.TintContainer;
import com.hypixel.hytale.server.worldgen.container.WaterContainer;

public abstract class Biome {
    public int id;
    public String name;
    public LayerContainer layerContainer;
    public BasicHeightThresholdInterpreter heightmapInterpreter;
    public NoiseProperty heightmapNoise;
    public TintContainer tintContainer;
    public WaterContainer waterContainer;
    public Object coverContainer;
    public Object environmentContainer;
    public Object fadeContainer;
    public Object prefabContainer;

    protected Biome(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }
}
