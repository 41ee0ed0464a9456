/*
 * Lets an administrator set the cultivation stage of themselves or, through the player subcommand,
 * of a named player. The execute methods go through AdminTarget into the static apply, which
 * resolves the stage name and writes it to the CultivationComponent. It then calls the same
 * applyRealmStats used for realm changes, so that step also runs after a stage change. Messages go
 * to the target and, if another player was targeted, to the sender.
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
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.Text;

// ----------------------------------------------------------------------------
// /setstage <stage>   -> own cultivation stage
// /setstage player <stage> <player>
// ----------------------------------------------------------------------------
public class SetStageCmd extends AbstractCommand {

    /**
     * Taken as a plain string and validated in apply with CultivationStage.fromName, so a bad name
     * reaches the command body and gets the invalid-stage message.
     */
    private final RequiredArg<String> stageArg = withRequiredArg(
            "stage", "server.commands.cultivation.admin.setstage.arg.stage.desc", ArgTypes.STRING);

    public SetStageCmd() {
        super("setstage", "server.commands.cultivation.admin.setstage.desc");
        addSubCommand(new PlayerVariant());
        requirePermission("cultivation.admin");
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        return AdminTarget.onSelf(context, (ctx, store, ref, target, self) ->
                apply(ctx, store, ref, target, self, stageArg.get(ctx)));
    }

    private static final class PlayerVariant extends AbstractCommand {

        /**
         * The subcommand has its own stage argument because withRequiredArg registers on the
         * instance it is called on.
         */
        private final RequiredArg<String> stageArg = withRequiredArg(
                "stage", "server.commands.cultivation.admin.setstage.arg.stage.desc", ArgTypes.STRING);
        private final RequiredArg<PlayerRef> playerArg = withRequiredArg(
                "player", "server.commands.argtype.player.desc", ArgTypes.PLAYER_REF);

        private PlayerVariant() {
            super("player", "server.commands.cultivation.admin.setstage.player.desc");
            requirePermission("cultivation.admin");
            setPermissionGroups();
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            // The player is parsed on this subcommand, and the stage string is read inside the
            // callback from the context it is given.
            return AdminTarget.onPlayer(context, playerArg.get(context), (ctx, store, ref, target, self) ->
                    apply(ctx, store, ref, target, self, stageArg.get(ctx)));
        }
    }

    private static void apply(@Nonnull CommandContext context,
                              @Nonnull Store<EntityStore> store,
                              @Nonnull Ref<EntityStore> ref,
                              @Nonnull PlayerRef target,
                              boolean targetingSelf,
                              String stageName) {
        // Only names that fromName maps to a stage go on; a null result ends the command with no
        // change.
        CultivationStage stage = CultivationStage.fromName(stageName);
        if (stage == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.invalidStage"));
            return;
        }

        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        // A player without the component gets no change, and the sender is told which player it
        // was.
        if (cultivation == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.noComponent")
                    .param("player", target.getUsername()));
            return;
        }

        // Only the stage is changed and the stored realm is left as it is, yet applyRealmStats
        // still runs afterward with the updated component.
        cultivation.setStage(stage);
        CultivationManager.applyRealmStats(store, ref, cultivation);

        // The stage goes out through its translation key, wrapped with Text.of, so the target sees
        // a translatable name.
        target.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.stageSetByAdmin")
                .param("stage", Text.of(stage.getTranslationKey())));
        // The sender's confirmation is skipped for self-targeted calls.
        if (!targetingSelf) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.stageSetConfirm")
                    .param("player", target.getUsername())
                    .param("stage", Text.of(stage.getTranslationKey())));
        }
    }
}
