/*
 * Lets an administrator set the cultivation realm of themselves or, through the player subcommand,
 * of a named player. Both execute methods route through AdminTarget into the static apply. apply
 * resolves the realm name, stores it on the target's CultivationComponent and has
 * CultivationManager apply realm stats from the updated component. It then reports the new realm
 * to the target and, when another player was targeted, to the sender.
 */
package plugin.siren.Commands.Cultivation.Admin;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.Text;

// ----------------------------------------------------------------------------
// /setrealm <realm>   -> own cultivation realm
// /setrealm player <realm> <player>
// ----------------------------------------------------------------------------
public class SetRealmCmd extends AbstractCommand {

    /**
     * The realm arrives as a raw string, and apply validates it with CultivationRealm.fromName.
     */
    private final RequiredArg<String> realmArg = withRequiredArg(
            "realm", "server.commands.cultivation.admin.setrealm.arg.realm.desc", ArgTypes.STRING);

    public SetRealmCmd() {
        super("setrealm", "server.commands.cultivation.admin.setrealm.desc");
        addSubCommand(new PlayerVariant());
        requirePermission("cultivation.admin");
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        return AdminTarget.onSelf(context, (ctx, store, ref, target, self) ->
                apply(ctx, store, ref, target, self, realmArg.get(ctx)));
    }

    private static final class PlayerVariant extends AbstractCommand {

        /**
         * The subcommand declares its own realm argument because withRequiredArg registers
         * arguments per command instance.
         */
        private final RequiredArg<String> realmArg = withRequiredArg(
                "realm", "server.commands.cultivation.admin.setrealm.arg.realm.desc", ArgTypes.STRING);
        private final RequiredArg<PlayerRef> playerArg = withRequiredArg(
                "player", "server.commands.argtype.player.desc", ArgTypes.PLAYER_REF);

        private PlayerVariant() {
            super("player", "server.commands.cultivation.admin.setrealm.player.desc");
            requirePermission("cultivation.admin");
            setPermissionGroups();
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            // The player comes from this subcommand's parsed argument, and the realm string is
            // read from the context the callback receives.
            return AdminTarget.onPlayer(context, playerArg.get(context), (ctx, store, ref, target, self) ->
                    apply(ctx, store, ref, target, self, realmArg.get(ctx)));
        }
    }

    private static void apply(@Nonnull CommandContext context,
                              @Nonnull Store<EntityStore> store,
                              @Nonnull Ref<EntityStore> ref,
                              @Nonnull PlayerRef target,
                              boolean targetingSelf,
                              String realmName) {
        // A null result from fromName means the name matched no realm, so the command stops before
        // reading any component.
        CultivationRealm realm = CultivationRealm.fromName(realmName);
        if (realm == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.invalidRealm"));
            return;
        }

        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        // Without a CultivationComponent there is nothing to update, so the sender is told which
        // player lacks it and nothing changes.
        if (cultivation == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.noComponent")
                    .param("player", target.getUsername()));
            return;
        }

        // applyRealmStats runs after setRealm, so it receives a component that already holds the
        // new realm.
        cultivation.setRealm(realm);
        CultivationManager.applyRealmStats(store, ref, cultivation);

        // The realm is wrapped with Text.of on its translation key, so it is sent as a
        // translatable message and not as the typed name.
        target.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.realmSetByAdmin")
                .param("realm", Text.of(realm.getTranslationKey())));
        // The sender's confirmation is skipped for self-targeted calls.
        if (!targetingSelf) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.realmSetConfirm")
                    .param("player", target.getUsername())
                    .param("realm", Text.of(realm.getTranslationKey())));
        }
    }
}
