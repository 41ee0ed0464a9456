// Engine stand-in: a Java plugin, with its configs and registries.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.Config;
import java.util.*;

public abstract class JavaPlugin extends PluginBase {
    final List<Config<?>> configs = new ArrayList<>();

    public JavaPlugin(JavaPluginInit init) { super(init); }

    /** The config in {@code <name>.json} of the data folder, loaded before setup. */
    protected <T> Config<T> withConfig(String name, BuilderCodec<T> codec) {
        Config<T> config = new Config<>(getDataDirectory().resolve(name + ".json"), codec);
        configs.add(config);
        return config;
    }

    public CommandManager getCommandRegistry() { return HytaleServer.get().getCommandManager(); }
    public ComponentRegistry<EntityStore> getEntityStoreRegistry() { return EntityStore.REGISTRY; }
    public EventRegistry getEventRegistry() { return HytaleServer.get().getEventRegistry(); }
}
