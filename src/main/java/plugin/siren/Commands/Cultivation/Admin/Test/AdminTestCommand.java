/*
 * Shared base for the admin test subcommands: execute resolves the player argument to a live
 * entity reference, then runs on that entity's world. There, ProfileManager.expireTest first ends
 * any lapsed test, and the subclass's run then does the work with the same store, reference and
 * target. Subclasses supply their player argument through playerArg; the set-operations guard run
 * with requireTestActive and report ProfileManager results through sendError. An offline target
 * gets a message and an already completed future, so run is not called for it.
 */
package plugin.siren.Commands.Cultivation.Admin.Test;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.API.CultivationAPI;
import plugin.siren.Utils.ProfileManager;
import plugin.siren.Utils.Text;

/**
 * Base for the {@code /cultivation admin test <sub> <player>} commands. Every child
 * perm-gates via {@code requirePermission("cultivation.admin")}. Every operation runs on
 * the target's own world thread, after any expired test has been ended.
 */
public abstract class AdminTestCommand extends AbstractCommand {

    /** The target player argument registered by the subclass. */
    protected abstract RequiredArg<PlayerRef> playerArg();

    /**
     * Because the permission requirement is set in this constructor, each subclass inherits it
     * just by calling super with its name and description key.
     */
    protected AdminTestCommand(@Nonnull String name, @Nonnull String descriptionKey) {
        super(name, descriptionKey);
        requirePermission("cultivation.admin");
        setPermissionGroups();
    }

    /** Runs on the target's own world thread. Sender messages via {@code context.sendMessage}. */
    protected abstract void run(@Nonnull CommandContext context,
                                @Nonnull Store<EntityStore> store,
                                @Nonnull Ref<EntityStore> ref,
                                @Nonnull PlayerRef target);

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        // A null argument value and a player without an entity reference both end in the
        // not-online reply below, and so does an existing but invalid reference.
        PlayerRef target = playerArg().get(context);
        Ref<EntityStore> targetRef = target == null ? null : target.getReference();
        if (targetRef == null || !targetRef.isValid()) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.targetNotOnline"));
            return CompletableFuture.completedFuture(null);
        }
        // The world comes from the target's own store, so the work below runs where that entity
        // lives, whichever world the sender is in.
        Store<EntityStore> store = targetRef.getStore();
        World world = store.getExternalData().getWorld();
        // The World is passed as the Executor, so both calls run on that world's thread and the
        // returned future completes once run returns.
        return CompletableFuture.runAsync(() -> {
            // Expiry is checked with the current time before run, so run sees the profiles after
            // any lapsed test has ended; the boolean result is not used here.
            ProfileManager.expireTest(store, targetRef, target, System.currentTimeMillis());
            run(context, store, targetRef, target);
        }, world);
    }

    /** Guard shared by every set-operation: the target must be on a test copy. */
    protected static boolean requireTestActive(@Nonnull CommandContext context,
                                               @Nonnull Store<EntityStore> store,
                                               @Nonnull Ref<EntityStore> ref,
                                               @Nonnull PlayerRef target) {
        // Returns true only when the profiles report an active test; otherwise the sender is told
        // which player is not on a test, and the caller should just return.
        var profiles = ProfileManager.getOrCreate(store, ref);
        if (profiles.isTestActive()) return true;
        context.sendMessage(Text.of("server.commands.cultivation.admin.test.playerMsg.notOnTest")
                .param("player", target.getUsername()));
        return false;
    }

    /** Maps a {@link ProfileManager.Result} to its player-facing message. */
    protected static void sendError(@Nonnull CommandContext context,
                                    @Nonnull ProfileManager.Result result) {
        // SUCCESS maps to null so nothing is sent for it; the switch has no default, so adding a
        // Result constant without a case here stops compilation.
        String key = switch (result) {
            case SUCCESS -> null;
            case FULL -> "server.commands.cultivation.profile.playerMsg.full";
            case NO_SUCH_PROFILE -> "server.commands.cultivation.profile.playerMsg.noSuchProfile";
            case ALREADY_ACTIVE -> "server.commands.cultivation.profile.playerMsg.alreadyActive";
            case CANNOT_DELETE -> "server.commands.cultivation.profile.playerMsg.cannotDeleteActive";
            case PROVIDER_ACTIVE -> "server.commands.cultivation.profile.playerMsg.providerActive";
            case NOT_READY -> "server.commands.cultivation.profile.playerMsg.notReady";
            case NOT_TEST_PROFILE -> "server.commands.cultivation.profile.playerMsg.notTestProfile";
            case DURATION_REQUIRED -> "server.commands.cultivation.profile.playerMsg.durationRequired";
            case BLOCKED -> "server.commands.cultivation.profile.playerMsg.blocked";
        };
        if (key != null) {
            // Every key gets the same max parameter from CultivationAPI.getMaxProfiles, so no
            // per-case branch is needed.
            context.sendMessage(Text.of(key).param("max", String.valueOf(CultivationAPI.getMaxProfiles())));
        }
    }
}
