/*
 * Routes admin command work to a player entity. onSelf uses the sender as the target and rejects
 * console senders. onPlayer takes a player argument that has already been parsed. Both go through
 * on, which checks the entity reference and schedules the Action on the World that owns that
 * entity. The returned future completes after the action runs, or at once when the target is
 * rejected, so callers can return it straight from execute. targetingSelf is true only on the
 * onSelf path.
 */
package plugin.siren.Commands.Cultivation.Admin;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Utils.Text;

/** Resolves and dispatches admin command targets; see {@link #on}. */
public final class AdminTarget {

    /** Work to run against a resolved target; {@code targetingSelf} feeds sender-vs-target message selection. */
    @FunctionalInterface
    public interface Action {
        /**
         * Runs on the target's world executor. store and ref belong to the target, while context
         * is still the sender's, so messages sent to context reach the admin.
         */
        void run(@Nonnull CommandContext context, @Nonnull Store<EntityStore> store,
                 @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef target, boolean targetingSelf);
    }

    private AdminTarget() {
    }

    @Nonnull
    public static CompletableFuture<Void> onSelf(@Nonnull CommandContext context, @Nonnull Action action) {
        // A console sender has no entity to act on. It is refused with a message and an
        // already-completed future rather than an exception.
        if (!context.isPlayer()) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.consoleNeedsPlayer"));
            return CompletableFuture.completedFuture(null);
        }
        PlayerRef self = context.senderAs(PlayerRef.class);
        return on(context, self, true, action);
    }

    @Nonnull
    public static CompletableFuture<Void> onPlayer(@Nonnull CommandContext context, @Nullable PlayerRef target,
                                                   @Nonnull Action action) {
        // targetingSelf is false even when the named player is the sender, so callers also send
        // their confirmation message in that case.
        return on(context, target, false, action);
    }

    /**
     * Runs the action on the target's world thread, or reports that the target is not online.
     */
    @Nonnull
    private static CompletableFuture<Void> on(@Nonnull CommandContext context, @Nullable PlayerRef target,
                                              boolean targetingSelf, @Nonnull Action action) {
        // A null target and a player with no entity reference both end in the not-online branch.
        Ref<EntityStore> targetRef = target == null ? null : target.getReference();
        if (targetRef == null || !targetRef.isValid()) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.targetNotOnline"));
            return CompletableFuture.completedFuture(null);
        }

        // store and world come from the target's ref, not the sender's. The action therefore runs
        // on the world that owns the target's components, wherever the admin is.
        Store<EntityStore> store = targetRef.getStore();
        World world = store.getExternalData().getWorld();

        // World serves as the Executor here. If the action throws, runAsync completes the returned
        // future exceptionally.
        return CompletableFuture.runAsync(() -> action.run(context, store, targetRef, target, targetingSelf), world);
    }
}
