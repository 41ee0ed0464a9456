/*
 * Lets an administrator overwrite a player's cultivation qi, either their own through the base
 * command or a named player's through the player subcommand. Both execute methods hand the call to
 * AdminTarget and send what its callback receives, plus the parsed float, into the shared static
 * apply. apply rejects negative values, stores the qi on the CultivationComponent, refreshes the
 * HUD and then sends the messages.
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
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.Text;

// ----------------------------------------------------------------------------
// /setqi <qi>   -> own cultivation qi
// /setqi player <qi> <player>
// ----------------------------------------------------------------------------
public class SetQiCmd extends AbstractCommand {

    /**
     * Registered on the base command only; the player subcommand declares its own qi argument
     * because withRequiredArg attaches an argument to the command instance it is called on.
     */
    private final RequiredArg<Float> qiArg = withRequiredArg(
            "qi", "server.commands.cultivation.admin.setqi.arg.qi.desc", ArgTypes.FLOAT);

    /**
     * The player subcommand is added here, and it also requires the same cultivation.admin
     * permission on its own.
     */
    public SetQiCmd() {
        super("setqi", "server.commands.cultivation.admin.setqi.desc");
        addSubCommand(new PlayerVariant());
        requirePermission("cultivation.admin");
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        // The callback forwards the context, store, entity ref, target player and self-targeting
        // flag it receives, and reads qi from that same context.
        return AdminTarget.onSelf(context, (ctx, store, ref, target, self) ->
                apply(ctx, store, ref, target, self, qiArg.get(ctx)));
    }

    private static final class PlayerVariant extends AbstractCommand {

        private final RequiredArg<Float> qiArg = withRequiredArg(
                "qi", "server.commands.cultivation.admin.setqi.arg.qi.desc", ArgTypes.FLOAT);
        private final RequiredArg<PlayerRef> playerArg = withRequiredArg(
                "player", "server.commands.argtype.player.desc", ArgTypes.PLAYER_REF);

        private PlayerVariant() {
            super("player", "server.commands.cultivation.admin.setqi.player.desc");
            requirePermission("cultivation.admin");
            setPermissionGroups();
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            // The player argument is read before calling AdminTarget, while qi is read inside the
            // callback, as in the base command.
            return AdminTarget.onPlayer(context, playerArg.get(context), (ctx, store, ref, target, self) ->
                    apply(ctx, store, ref, target, self, qiArg.get(ctx)));
        }
    }

    /**
     * targetingSelf only decides whether the sender gets a second, confirming message.
     */
    private static void apply(@Nonnull CommandContext context,
                              @Nonnull Store<EntityStore> store,
                              @Nonnull Ref<EntityStore> ref,
                              @Nonnull PlayerRef target,
                              boolean targetingSelf,
                              float qi) {
        // Zero is accepted and only negative values are refused, so a rejected value never touches
        // the component.
        if (qi < 0.0f) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.invalidQi"));
            return;
        }

        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        if (cultivation == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.noComponent")
                    .param("player", target.getUsername()));
            return;
        }

        // The HUD is refreshed after setQi so it shows the stored value and not the previous one.
        cultivation.setQi(qi);
        CultivationManager.refreshHud(store, ref, cultivation);

        // The cast to int truncates toward zero, so 12.9 is reported as 12 while the component
        // keeps 12.9.
        target.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.qiSetByAdmin")
                .param("qi", String.valueOf((int) qi)));
        // The sender's confirmation is sent only when the flag says another player was targeted,
        // so a self-targeted change yields one message, not two.
        if (!targetingSelf) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.qiSetConfirm")
                    .param("player", target.getUsername())
                    .param("qi", String.valueOf((int) qi)));
        }
    }
}
