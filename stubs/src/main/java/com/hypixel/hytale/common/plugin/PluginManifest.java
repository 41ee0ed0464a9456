// Engine stand-in: the plugin's manifest.json.
package com.hypixel.hytale.common.plugin;

import org.bson.BsonDocument;

public class PluginManifest {
    private final String group;
    private final String name;
    private final String version;
    private final String main;

    public PluginManifest(BsonDocument json) {
        this.group = json.getString("Group").getValue();
        this.name = json.getString("Name").getValue();
        this.version = json.getString("Version").getValue();
        this.main = json.getString("Main").getValue();
    }

    public String getGroup() { return group; }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    public PluginIdentifier getIdentifier() { return new PluginIdentifier(group, name); }
}
