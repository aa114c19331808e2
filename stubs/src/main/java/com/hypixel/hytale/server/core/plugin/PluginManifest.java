/*
 * Stand-in for the host (the Hytale server), not the host itself: a plug-in's manifest.json.
 */
package com.hypixel.hytale.server.core.plugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PluginManifest {
    private final String group;
    private final String name;
    private final String version;
    private final String main;

    private PluginManifest(String group, String name, String version, String main) {
        this.group = group;
        this.name = name;
        this.version = version;
        this.main = main;
    }

    /**
     * Reads the string values of Group, Name, Version and Main; a missing one is null.
     */
    public static PluginManifest parse(String json) {
        return new PluginManifest(value(json, "Group"), value(json, "Name"), value(json, "Version"), value(json, "Main"));
    }

    private static String value(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    public String getMain() {
        return this.main;
    }
}
