// Engine stand-in: loads the plugin of manifest.json and runs its lifecycle.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.common.plugin.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import com.hypixel.hytale.server.core.util.Config;
import org.bson.BsonDocument;

public class PluginManager {
    private final Map<PluginIdentifier, JavaPlugin> plugins = new LinkedHashMap<>();

    public PluginBase getPlugin(PluginIdentifier identifier) { return plugins.get(identifier); }

    /** Constructs the manifest's Main class, loads its configs, then runs its setup and start. */
    public JavaPlugin load(ClassLoader loader, Path dataDirectory) {
        try (InputStream in = loader.getResourceAsStream("manifest.json")) {
            if (in == null) throw new IllegalStateException("No manifest.json on the class path");
            PluginManifest manifest = new PluginManifest(BsonDocument.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            Path data = dataDirectory.resolve("mods").resolve(manifest.getGroup() + "_" + manifest.getName());
            Files.createDirectories(data);
            JavaPlugin plugin = (JavaPlugin) Class.forName(manifest.getMain(), true, loader)
                    .getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit(manifest, data));
            plugins.put(new PluginIdentifier(manifest.getGroup(), manifest.getName()), plugin);
            plugin.configs.forEach(Config::load);
            plugin.setup();
            plugin.start();
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plugin", e);
        }
    }

    public void shutdown() { plugins.values().forEach(PluginBase::shutdown); }
}
