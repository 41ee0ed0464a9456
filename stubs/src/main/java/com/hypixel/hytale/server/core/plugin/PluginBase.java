// Engine stand-in: a loaded plugin: manifest, data folder, lifecycle.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.common.plugin.PluginManifest;
import java.nio.file.Path;

public abstract class PluginBase {
    private final PluginManifest manifest;
    private final Path dataDirectory;

    protected PluginBase(JavaPluginInit init) {
        this.manifest = init.manifest();
        this.dataDirectory = init.dataDirectory();
    }

    public PluginManifest getManifest() { return manifest; }
    public Path getDataDirectory() { return dataDirectory; }

    protected void setup() { }

    protected void start() { }

    protected void shutdown() { }
}
