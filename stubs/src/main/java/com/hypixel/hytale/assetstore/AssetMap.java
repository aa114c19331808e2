/*
 * Stand-in for the host (the Hytale server), not the host itself: assets by name and index, read
 * from the stand-in's own data file assets.txt.
 */
package com.hypixel.hytale.assetstore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class AssetMap<T> {
    private final List<String> keys;
    private final List<T> assets = new ArrayList<>();

    private AssetMap(List<String> keys, Function<String, T> factory) {
        this.keys = keys;
        for (String key : keys) {
            this.assets.add(factory.apply(key));
        }
    }

    /**
     * Reads the given line of assets.txt, counting from 0 and leaving out comments: names
     * separated by spaces, each one's index its place in the line.
     */
    public static <T> AssetMap<T> load(int line, Function<String, T> factory) {
        return new AssetMap<>(Arrays.asList(readData("/assets.txt").get(line).trim().split("\\s+")), factory);
    }

    /**
     * The lines of one of the stand-in's data files, without blank lines and # comments.
     */
    public static List<String> readData(String resource) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(AssetMap.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
            return in.lines().filter(line -> !line.isBlank() && !line.startsWith("#")).toList();
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Negative for a name that is not there.
     */
    public int getIndex(Object key) {
        return this.keys.indexOf(key);
    }

    public T getAsset(int index) {
        return index >= 0 && index < this.assets.size() ? this.assets.get(index) : null;
    }
}
