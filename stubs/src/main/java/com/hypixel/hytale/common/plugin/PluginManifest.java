// Engine stand-in: the plugin's manifest.json.
package com.hypixel.hytale.common.plugin;

import org.bson.BsonDocument;

public record PluginManifest(String getGroup, String getName, String getVersion, String getMain) {
    public PluginManifest(BsonDocument json) {
        this(json.getString("Group").getValue(), json.getString("Name").getValue(),
                json.getString("Version").getValue(), json.getString("Main").getValue());
    }
}
