// Engine stand-in: the host; loads the plugin, runs console lines, prints what reaches players.
package com.hypixel.hytale.server.core;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.*;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.protocol.packets.worldmap.MapMarker;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.nameplate.Nameplate;
import com.hypixel.hytale.server.core.event.events.ecs.*;
import com.hypixel.hytale.server.core.inventory.*;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.*;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.universe.world.worldmap.markers.MarkersCollector;
import com.hypixel.hytale.server.npc.NPCPlugin;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.joml.RoundingMode;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector3i;

public class HytaleServer {
    private static HytaleServer instance;

    private final Universe universe;
    private final World world;
    private final PluginManager pluginManager = new PluginManager();
    private final CommandManager commandManager = new CommandManager();
    private final EventRegistry eventRegistry = new EventRegistry();
    private final Map<String, String> lang = new HashMap<>();
    private final Map<ISystem<EntityStore>, Double> waited = new IdentityHashMap<>();
    private final List<String> failures = new ArrayList<>();
    private List<String> printed = new ArrayList<>();
    private PlayerRef actor;
    private boolean stopped;

    private HytaleServer(Path dataDirectory) {
        universe = new Universe(dataDirectory);
        world = universe.getDefaultWorld();
    }

    public static HytaleServer get() { return instance; }

    /** Boots in the data folder with the plugin of manifest.json set up and started. */
    public static HytaleServer boot(Path dataDirectory) {
        EntityStore.REGISTRY.clear();
        HytaleServer server = instance = new HytaleServer(dataDirectory);
        server.read("Server/Languages/en-US/server.lang", line -> {
            int equals = line.indexOf('=');
            if (!line.startsWith("#") && equals > 0) {
                server.lang.put("server." + line.substring(0, equals).strip(), line.substring(equals + 1).stripLeading());
            }
        });
        server.pluginManager.load(HytaleServer.class.getClassLoader(), dataDirectory);
        server.world.runTasks();
        return server;
    }

    /** {@code main [dataDir [file]]}: console lines from the file, else stdin. */
    public static void main(String[] args) throws IOException {
        HytaleServer server = boot(Path.of(args.length > 0 ? args[0] : "run"));
        try (BufferedReader in = args.length > 1 ? Files.newBufferedReader(Path.of(args[1]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; !server.stopped && (line = in.readLine()) != null; ) {
                try {
                    server.run(line);
                } catch (IllegalStateException printedAlready) { /* next line */ }
            }
        }
        server.stop();
    }

    /** Runs a console line and its tasks; returns the printed lines, or throws if anything failed. */
    public List<String> run(String line) {
        printed = new ArrayList<>();
        failures.clear();
        try {
            execute(line.strip());
        } catch (RuntimeException failure) {
            fail(failure);
        }
        world.runTasks();
        if (!failures.isEmpty()) throw new IllegalStateException(String.join("; ", failures));
        return printed;
    }

    /** Players leave (and are saved), then the plugin shuts down. */
    public void stop() {
        if (stopped) return;
        universe.getPlayers().forEach(universe::disconnect);
        pluginManager.shutdown();
        world.runTasks();
        stopped = true;
        print("stop: server stopped");
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public CommandManager getCommandManager() { return commandManager; }
    public EventRegistry getEventRegistry() { return eventRegistry; }
    public String translate(String key) { return lang.getOrDefault(key, key); }

    /** Each line of a class path resource; false when there is none. */
    public boolean read(String path, Consumer<String> lines) {
        InputStream in = HytaleServer.class.getClassLoader().getResourceAsStream(path);
        if (in == null) return false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.lines().map(String::stripLeading).forEach(lines);
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void show(String name, String kind, String text) { print("[" + name + "] " + kind + ": " + text); }
    public void print(String line) { System.out.println(line); printed.add(line); }

    public void fail(Throwable failure) {
        Throwable cause = failure instanceof CompletionException && failure.getCause() != null ? failure.getCause() : failure;
        cause.printStackTrace();
        fail(cause.toString());
    }

    public void fail(String problem) { print("error: " + problem); failures.add(problem); }

    /** A player's name, a creature's nameplate, or "entity". */
    public static String nameOf(Ref<EntityStore> ref) {
        PlayerRef player = ref.getStore().getComponent(ref, PlayerRef.getComponentType());
        Nameplate nameplate = ref.getStore().getComponent(ref, Nameplate.getComponentType());
        return player != null ? player.getUsername() : nameplate != null ? nameplate.getText() : "entity";
    }

    /** Numbers as printed: "10 64.5 -3". */
    public static String xyz(double... values) {
        return Arrays.stream(values).mapToObj(value -> String.valueOf((float) (Math.round(value * 100) / 100.0)).replaceAll("\\.0$", ""))
                .collect(Collectors.joining(" "));
    }

    private void execute(String line) {
        String[] words = line.split("\\s+");
        if (line.startsWith("/") || line.startsWith("console /")) {
            commandManager.run(line.startsWith("/") ? actor() : null, line.substring(line.indexOf('/') + 1));
        } else if (!line.isEmpty() && !line.startsWith("#")) switch (words[0]) {
            case "join" -> universe.connect(words[1]);
            case "leave" -> universe.disconnect(online(words[1]));
            case "as" -> actor = online(words[1]);
            case "perm" -> universe.grant(words[1], words[2]);
            case "tp" -> component(TransformComponent.getComponentType()).getPosition().set(at(words, 1));
            case "hold" -> {
                Inventory inventory = component(Player.getComponentType()).getInventory();
                inventory.getHotbar().setItemStackForSlot(inventory.getActiveHotbarSlot(),
                        new ItemStack(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1));
            }
            case "break", "place", "use" -> block(words);
            case "spawn" -> spawn(words[1], at(words, 2));
            case "hit" -> hit(words[1]);
            case "explode" -> explode(at(words, 1));
            case "tick" -> tick(Double.parseDouble(words[1]));
            case "click" -> component(Player.getComponentType()).getPageManager().click(line.substring(5).strip());
            case "map" -> map();
            case "stop" -> stop();
            default -> throw new IllegalArgumentException("Unknown console line: " + line);
        }
    }

    private PlayerRef actor() {
        if (actor == null || !actor.isValid()) throw new IllegalStateException("No acting player: 'as <name>' names one");
        return actor;
    }

    private PlayerRef online(String name) {
        return Objects.requireNonNull(universe.getPlayer(Universe.uuidOf(name)), name + " is not online");
    }

    private <T> T component(ComponentType<EntityStore, T> type) {
        return actor().getReference().getStore().getComponent(actor.getReference(), type);
    }

    private static Vector3d at(String[] words, int first) {
        return new Vector3d(Double.parseDouble(words[first]), Double.parseDouble(words[first + 1]),
                Double.parseDouble(words[first + 2]));
    }

    /** {@code break|place|use x y z [type]}: the type placed (default Rock_Stone) or standing there. */
    private void block(String[] words) {
        Ref<EntityStore> ref = actor().getReference();
        Vector3i at = new Vector3i(at(words, 1), RoundingMode.FLOOR);
        boolean place = words[0].equals("place");
        if (words.length > 4 && !place) world.setBlock(at, words[4]);
        String type = !place ? world.getBlock(at) : words.length > 4 ? words[4] : "Rock_Stone";
        if (type.equals("Empty")) throw new IllegalStateException("No block at " + xyz(at.x, at.y, at.z));
        CancellableEcsEvent event = switch (words[0]) {
            case "break" -> new BreakBlockEvent(at);
            case "place" -> new PlaceBlockEvent(at);
            default -> new UseBlockEvent.Pre(InteractionType.Use, BlockType.get(type), at);
        };
        ref.getStore().invoke(ref, event);
        if (!event.isCancelled() && !words[0].equals("use")) world.setBlock(at, place ? type : "Empty");
        show(actor.getUsername(), "block", words[0] + " " + type + " at " + xyz(at.x, at.y, at.z)
                + (event.isCancelled() ? " cancelled" : ""));
    }

    /** {@code explode x y z}: block damage no one is behind, raised on the world's store; unless cancelled, it breaks. */
    private void explode(Vector3d position) {
        Vector3i at = new Vector3i(position, RoundingMode.FLOOR);
        String type = world.getBlock(at);
        if (type.equals("Empty")) throw new IllegalStateException("No block at " + xyz(at.x, at.y, at.z));
        ExplodeBlockEvent event = new ExplodeBlockEvent(at);
        world.getEntityStore().getStore().invoke(event);
        if (!event.isCancelled()) world.setBlock(at, "Empty");
        print("explode: " + type + " at " + xyz(at.x, at.y, at.z) + (event.isCancelled() ? " cancelled" : ""));
    }

    private void spawn(String name, Vector3d position) {
        NPCPlugin.get().spawnNPC(world.getEntityStore().getStore(), name, position, new Vector3f());
        print("spawn: " + name + " at " + xyz(position.x, position.y, position.z));
    }

    /** The acting player strikes the player or creature of that name for 10. */
    private void hit(String name) {
        Ref<EntityStore> attacker = actor().getReference();
        List<Ref<EntityStore>> found = new ArrayList<>();
        attacker.getStore().forEachChunk(Query.and(TransformComponent.getComponentType()), (chunk, buffer) -> {
            for (int i = 0; i < chunk.size(); i++) {
                if (nameOf(chunk.getReferenceTo(i)).equalsIgnoreCase(name)) found.add(chunk.getReferenceTo(i));
            }
        });
        if (found.isEmpty()) throw new IllegalStateException("No player or creature named " + name);
        DamageSystems.executeDamage(found.get(0), attacker.getStore(), new Damage(new Damage.EntitySource(attacker), 10));
    }

    /** Runs the delayed systems, each whenever its interval (at least 1/30 s) has passed; the wall clock is not moved. */
    private void tick(double seconds) {
        List<ISystem<EntityStore>> systems = EntityStore.REGISTRY.getSystems();
        for (double remaining = seconds; ; ) {
            DelayedSystem<EntityStore> next = null;
            double step = remaining;
            for (ISystem<EntityStore> system : systems) {
                if (system instanceof DelayedSystem<EntityStore> delayed
                        && interval(delayed) - waited.getOrDefault(system, 0.0) <= step) {
                    next = delayed;
                    step = Math.max(interval(delayed) - waited.getOrDefault(system, 0.0), 0);
                }
            }
            for (ISystem<EntityStore> system : systems) waited.merge(system, step, Double::sum);
            remaining -= step;
            if (next == null) return;
            waited.put(next, 0.0);
            next.delayedTick((float) interval(next), systems.indexOf(next), world.getEntityStore().getStore());
            world.runTasks();
        }
    }

    private static double interval(DelayedSystem<EntityStore> system) { return Math.max(system.getIntervalSec(), 1 / 30.0); }

    /** Prints each marker the world's providers give the acting player. */
    private void map() {
        MarkersCollector collector = new MarkersCollector(component(TransformComponent.getComponentType()).getPosition());
        world.getWorldMapManager().getMarkerProviders().values()
                .forEach(provider -> provider.update(world, component(Player.getComponentType()), collector));
        for (MapMarker marker : collector.getMarkers()) {
            show(actor.getUsername(), "marker", (marker.name() == null ? marker.id() : marker.name()) + " ("
                    + marker.image() + ") at " + xyz(marker.position().x, marker.position().z)
                    + (marker.tint() == null ? "" : " tint " + marker.tint().getColor()));
        }
    }
}
