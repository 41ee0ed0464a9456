package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Dao.DaoElement;

/**
 * Item events for add-ons. A listener of {@link PreRefinementStartEvent} may change the
 * ritual's Qi cost or cancel it before anything is spent; {@link RefinementStartEvent}
 * follows once the ritual has begun.
 */
public final class ItemEvents {

    private static final List<Consumer<PreRefinementStartEvent>> PRE_REFINEMENT_START = new CopyOnWriteArrayList<>();
    private static final List<Consumer<RefinementStartEvent>> REFINEMENT_START = new CopyOnWriteArrayList<>();

    private ItemEvents() {
    }

    public static void onPreRefinementStart(@Nonnull Consumer<PreRefinementStartEvent> listener) {
        PRE_REFINEMENT_START.add(listener);
    }

    public static void onRefinementStart(@Nonnull Consumer<RefinementStartEvent> listener) {
        REFINEMENT_START.add(listener);
    }

    /** Runs the listeners; false when one of them cancelled the start. */
    public static boolean firePreRefinementStart(@Nonnull PreRefinementStartEvent event) {
        // Every listener runs, even after one cancels, so a later listener can undo the cancel or
        // overwrite the cost; the last write wins.
        for (Consumer<PreRefinementStartEvent> listener : PRE_REFINEMENT_START) listener.accept(event);
        // The cost is not returned here; callers read event.qiCost() after this returns true.
        return !event.isCancelled();
    }

    public static void fireRefinementStart(@Nonnull RefinementStartEvent event) {
        for (Consumer<RefinementStartEvent> listener : REFINEMENT_START) listener.accept(event);
    }

    /** A refinement about to begin; the Qi cost is read back after the listeners ran. */
    public static final class PreRefinementStartEvent {
        private final Ref<EntityStore> ref;
        private final PlayerRef playerRef;
        private final DaoElement element;
        private final int tier;
        /**
         * Mutable, unlike the record events, because listeners adjust it before the Qi is spent.
         */
        private float qiCost;
        private boolean cancelled;

        public PreRefinementStartEvent(Ref<EntityStore> ref, PlayerRef playerRef, DaoElement element, int tier,
                                       float qiCost) {
            this.ref = ref;
            this.playerRef = playerRef;
            this.element = element;
            this.tier = tier;
            this.qiCost = qiCost;
        }

        public Ref<EntityStore> ref() { return ref; }
        public PlayerRef playerRef() { return playerRef; }
        public DaoElement element() { return element; }
        public int tier() { return tier; }
        public float qiCost() { return qiCost; }
        public void setQiCost(float qiCost) { this.qiCost = qiCost; }
        public boolean isCancelled() { return cancelled; }
        public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    }

    /** A refinement that has begun: the Qi is spent and the ritual runs. */
    public record RefinementStartEvent(Ref<EntityStore> ref, PlayerRef playerRef, DaoElement element, int tier,
                                       float qiCost) {
    }
}
