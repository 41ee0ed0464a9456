// Engine stand-in: a player's open page; what a client refuses fails loudly.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.ui.builder.*;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.*;

public class PageManager {
    private final PlayerRef playerRef;
    private CustomUIPage page;
    private Ref<EntityStore> ref;
    private Store<EntityStore> store;
    private Set<String> ids = new HashSet<>();
    private final Map<String, EventData> bindings = new HashMap<>();

    public PageManager(PlayerRef playerRef) { this.playerRef = playerRef; }

    /** Prints {@code [name] page: documents | #Selector = value | ...}. */
    public void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, CustomUIPage page) {
        UICommandBuilder commands = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        page.build(ref, commands, events, store);
        if (show(new HashSet<>(), commands, events, "")) {
            this.page = page;
            this.ref = ref;
            this.store = store;
            bindings.clear();
            bindings.putAll(events.getBindings());
        }
    }

    void update(CustomUIPage from, UICommandBuilder commands, UIEventBuilder events) {
        if (from == page && show(new HashSet<>(ids), commands, events, "update") && events != null) {
            bindings.putAll(events.getBindings());
        }
    }

    private boolean show(Set<String> known, UICommandBuilder commands, UIEventBuilder events, String prefix) {
        try {
            String text = commands.apply(known);
            if (events != null) {
                events.getBindings().keySet().forEach(selector -> UICommandBuilder.check(selector, known));
            }
            ids = known;
            HytaleServer.get().show(playerRef.getUsername(), "page", prefix + text);
            return true;
        } catch (IllegalStateException refused) {
            HytaleServer.get().fail(playerRef.getUsername() + "'s page refused: " + refused.getMessage());
            return false;
        }
    }

    /** Raises the event bound to exactly this selector on the open page. */
    public void click(String selector) {
        EventData data = bindings.get(selector);
        if (!(page instanceof InteractiveCustomUIPage<?> interactive) || data == null) {
            throw new IllegalStateException("Nothing is bound to " + selector + " on " + playerRef.getUsername() + "'s page");
        }
        handle(interactive, data);
    }

    private <T> void handle(InteractiveCustomUIPage<T> interactive, EventData data) {
        interactive.handleDataEvent(ref, store, interactive.eventDataCodec.decode(data.toDocument()));
    }
}
