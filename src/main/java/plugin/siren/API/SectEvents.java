package plugin.siren.API;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import plugin.siren.Utils.Sect.Sect;

/**
 * Listener registry for sect milestones. Add-ons and the plugin subscribe with the
 * {@code onXxx} methods; listeners run on the thread that caused the milestone.
 */
public final class SectEvents {

    /** Why a player left a sect. */
    public enum LeaveReason {
        LEFT, KICKED
    }

    /** A sect was founded by {@code leader}. */
    public record SectCreateEvent(@Nonnull UUID leader, @Nonnull Sect sect) {
    }

    /** {@code player} joined {@code sect}. */
    public record SectJoinEvent(@Nonnull UUID player, @Nonnull Sect sect) {
    }

    /** {@code player} left {@code sect}, of their own accord or kicked. */
    public record SectLeaveEvent(@Nonnull UUID player, @Nonnull Sect sect, @Nonnull LeaveReason reason) {
    }

    /** {@code sect} is being disbanded; its member set still lists the former members. */
    public record SectDisbandEvent(@Nonnull Sect sect) {
    }

    /**
     * Copy-on-write lists, so firing can iterate while listeners are added or reset clears them.
     */
    private static final List<Consumer<SectCreateEvent>> CREATE = new CopyOnWriteArrayList<>();
    private static final List<Consumer<SectJoinEvent>> JOIN = new CopyOnWriteArrayList<>();
    private static final List<Consumer<SectLeaveEvent>> LEAVE = new CopyOnWriteArrayList<>();
    private static final List<Consumer<SectDisbandEvent>> DISBAND = new CopyOnWriteArrayList<>();

    private SectEvents() {
    }

    public static void onSectCreate(@Nonnull Consumer<SectCreateEvent> listener) { CREATE.add(listener); }

    public static void onSectJoin(@Nonnull Consumer<SectJoinEvent> listener) { JOIN.add(listener); }

    public static void onSectLeave(@Nonnull Consumer<SectLeaveEvent> listener) { LEAVE.add(listener); }

    public static void onSectDisband(@Nonnull Consumer<SectDisbandEvent> listener) { DISBAND.add(listener); }

    /** Drops every listener; the plugin calls it as it loads, before subscribing its own. */
    public static void reset() {
        // Also drops add-on listeners, so anything subscribed before the plugin loads is lost.
        // Without this, a second load would run each plugin listener twice.
        CREATE.clear();
        JOIN.clear();
        LEAVE.clear();
        DISBAND.clear();
    }

    /** Tells every disband listener; call it before the sect's members are cleared. */
    public static void fireSectDisband(@Nonnull SectDisbandEvent event) {
        // Runs synchronously on the calling thread; an exception skips the listeners after it.
        for (Consumer<SectDisbandEvent> listener : DISBAND) {
            listener.accept(event);
        }
    }
}
