package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

/** Cultivation events for add-ons: a ritual has begun. */
public final class CultivationEvents {

    /**
     * Copy-on-write, so listeners can register while a ritual start is firing without breaking the
     * loop.
     */
    private static final List<Consumer<RitualStartEvent>> RITUAL_START = new CopyOnWriteArrayList<>();

    /** The kinds of ritual a cultivator can begin. */
    public enum RitualType {
        REFINEMENT
    }

    private CultivationEvents() {
    }

    public static void onRitualStart(@Nonnull Consumer<RitualStartEvent> listener) {
        RITUAL_START.add(listener);
    }

    public static void fireRitualStart(@Nonnull RitualStartEvent event) {
        // Runs on the caller's thread in registration order; an exception stops the remaining
        // listeners.
        for (Consumer<RitualStartEvent> listener : RITUAL_START) listener.accept(event);
    }

    /** Fired once the ritual's cost is paid and its progress has started. */
    public record RitualStartEvent(Ref<EntityStore> ref, PlayerRef playerRef, RitualType type) {
    }
}
