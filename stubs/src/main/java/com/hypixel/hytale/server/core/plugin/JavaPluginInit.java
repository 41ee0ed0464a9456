// Engine stand-in: what a plugin's constructor is given.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.common.plugin.PluginManifest;
import java.nio.file.Path;

public record JavaPluginInit(PluginManifest manifest, Path dataDirectory) {
}
