/*
 * Holds static listener lists for spirit-beast dismiss and mount events, and runs them when the
 * plugin fires each event. Each action has a pre-event, whose predicates can veto it, and a
 * post-event, whose consumers are only told. Listeners are added but never removed, and all four
 * lists are shared statically across callers.
 */
package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.Config.BeastSpecies;

/**
 * Spirit-beast events for add-ons. Pre-events fire before the action and any listener
 * returning false vetoes it, leaving the beast as it was; the others fire once the action
 * is done.
 */
public final class BeastEvents {

    public enum DismissReason { DISMISSED, RELEASED }

    public record PreBeastDismissEvent(Ref<EntityStore> ref, PlayerRef playerRef, DismissReason reason) {}

    public record BeastDismissEvent(Ref<EntityStore> ref, PlayerRef playerRef, DismissReason reason) {}

    public record PreBeastMountEvent(Ref<EntityStore> ref, PlayerRef playerRef,
                                     SpiritBeastComponent beast, BeastSpecies species) {}

    public record BeastMountEvent(Ref<EntityStore> ref, PlayerRef playerRef,
                                  SpiritBeastComponent beast, BeastSpecies species) {}

    /**
     * Copy-on-write lists let listeners register from any thread while a fire is iterating; a
     * listener added during a fire is not seen by that fire's iteration.
     */
    private static final List<Predicate<PreBeastDismissEvent>> PRE_DISMISS = new CopyOnWriteArrayList<>();
    private static final List<Consumer<BeastDismissEvent>> DISMISS = new CopyOnWriteArrayList<>();
    private static final List<Predicate<PreBeastMountEvent>> PRE_MOUNT = new CopyOnWriteArrayList<>();
    private static final List<Consumer<BeastMountEvent>> MOUNT = new CopyOnWriteArrayList<>();

    private BeastEvents() {
    }

    public static void onPreBeastDismiss(Predicate<PreBeastDismissEvent> listener) { PRE_DISMISS.add(listener); }
    public static void onBeastDismiss(Consumer<BeastDismissEvent> listener) { DISMISS.add(listener); }
    public static void onPreBeastMount(Predicate<PreBeastMountEvent> listener) { PRE_MOUNT.add(listener); }
    public static void onBeastMount(Consumer<BeastMountEvent> listener) { MOUNT.add(listener); }

    /** @return false when a listener vetoed the dismissal or release */
    public static boolean firePreBeastDismiss(PreBeastDismissEvent event) {
        // allMatch stops at the first listener that returns false, so later listeners are not
        // consulted; with no listeners it returns true and the dismissal proceeds.
        return PRE_DISMISS.stream().allMatch(l -> l.test(event));
    }

    public static void fireBeastDismiss(BeastDismissEvent event) {
        // Runs every listener in registration order; an exception from one propagates to the
        // caller and skips the rest.
        DISMISS.forEach(l -> l.accept(event));
    }

    /** @return false when a listener vetoed the mount */
    public static boolean firePreBeastMount(PreBeastMountEvent event) {
        // This uses the same short-circuit as the dismiss check: listeners registered after a
        // vetoing one never see this event.
        return PRE_MOUNT.stream().allMatch(l -> l.test(event));
    }

    public static void fireBeastMount(BeastMountEvent event) {
        MOUNT.forEach(l -> l.accept(event));
    }
}
