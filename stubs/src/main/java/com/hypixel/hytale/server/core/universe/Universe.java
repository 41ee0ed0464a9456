// Engine stand-in: the world and the online players.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.player.*;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.Config;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import org.joml.Vector3d;
import org.joml.Vector3f;

public class Universe {
    private static Universe instance;

    private final Path playersDirectory;
    private final World world = new World("default");
    private final Map<UUID, PlayerRef> players = new LinkedHashMap<>();
    private final Map<UUID, Set<String>> permissions = new HashMap<>();

    public Universe(Path dataDirectory) {
        this.playersDirectory = dataDirectory.resolve("players");
        instance = this;
    }

    public static Universe get() { return instance; }

    /** The UUID of a player name, so data files can be written by hand. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public PlayerRef getPlayer(UUID uuid) { return players.get(uuid); }
    public List<PlayerRef> getPlayers() { return List.copyOf(players.values()); }
    /**
     * This stub holds a single world named default, so any other name gives null, whereas the
     * engine can hold several worlds.
     */
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public World getDefaultWorld() { return world; }
    public void grant(String name, String node) { permissions.computeIfAbsent(uuidOf(name), uuid -> new HashSet<>()).add(node); }
    boolean hasPermission(UUID uuid, String node) { return permissions.getOrDefault(uuid, Set.of()).contains(node); }

    /** Spawns the player at 0 65 0 with their saved components, then fires PlayerReadyEvent. */
    public PlayerRef connect(String name) {
        UUID uuid = uuidOf(name);
        if (players.containsKey(uuid)) throw new IllegalStateException(name + " is already online");
        PlayerRef playerRef = new PlayerRef(uuid, name);
        Player player = new Player(playerRef);
        Holder<EntityStore> holder = EntityStore.REGISTRY.newHolder();
        Path file = playersDirectory.resolve(uuid + ".json");
        if (Files.exists(file)) EntityStore.REGISTRY.load(Config.read(file), holder);
        holder.addComponent(PlayerRef.getComponentType(), playerRef);
        holder.addComponent(Player.getComponentType(), player);
        holder.addComponent(TransformComponent.getComponentType(),
                new TransformComponent(new Vector3d(0, 65, 0), new Vector3f()));
        holder.addComponent(EntityStatMap.getComponentType(), new EntityStatMap());
        playerRef.reference = getDefaultWorld().getEntityStore().getStore().addEntity(holder, AddReason.SPAWN);
        players.put(uuid, playerRef);
        HytaleServer.get().print("join: " + name);
        HytaleServer.get().getEventRegistry().dispatch(new PlayerReadyEvent(playerRef.reference, player));
        return playerRef;
    }

    /** Fires PlayerDisconnectEvent, saves the persisted components, removes the entity. */
    public void disconnect(PlayerRef playerRef) {
        HytaleServer.get().getEventRegistry().dispatch(new PlayerDisconnectEvent(playerRef));
        Ref<EntityStore> ref = playerRef.reference;
        Store<EntityStore> store = ref.getStore();
        Config.write(playersDirectory.resolve(playerRef.getUuid() + ".json"), EntityStore.REGISTRY.save(store, ref));
        store.removeEntity(ref, RemoveReason.REMOVE);
        players.remove(playerRef.getUuid());
        HytaleServer.get().print("leave: " + playerRef.getUsername());
    }
}
