/*
 * Resets a player's cultivation either for the sender (bare command) or for a named player (the
 * "player" subcommand). Both forms dispatch through AdminTarget, so apply runs on the target's
 * world thread. apply sets realm, stage and Qi on CultivationComponent, then has
 * CultivationManager apply the matching realm stats. It also clears breakthrough progress when a
 * CultivationStateComponent exists, and finally notifies the target and, for the named form, the
 * sender.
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
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.Text;

/**
 * Resets a player's cultivation to Body Refinement, early stage, with zero Qi,
 * and clears any breakthrough progress.
 */
public class ResetCmd extends AbstractCommand {

    /**
     * Subcommand form that takes the player to reset as its only argument.
     */
    private static final class PlayerVariant extends AbstractCommand {
        private final RequiredArg<PlayerRef> playerArg = this.withRequiredArg(
                "player",
                "server.commands.argtype.player.desc",
                ArgTypes.PLAYER_REF
        );

        private PlayerVariant() {
            super("player", "server.commands.cultivation.admin.reset.player.desc");
            requirePermission("cultivation.admin");
            setPermissionGroups();
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            // With no extra argument to pass, apply's signature matches Action and is used as a
            // method reference.
            return AdminTarget.onPlayer(context, this.playerArg.get(context), ResetCmd::apply);
        }
    }

    public ResetCmd() {
        super("reset", "server.commands.cultivation.admin.reset.desc");
        this.addSubCommand(new PlayerVariant());
        requirePermission("cultivation.admin");
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext commandContext) {
        return AdminTarget.onSelf(commandContext, ResetCmd::apply);
    }

    private static void apply(@Nonnull CommandContext context, @Nonnull Store<EntityStore> store,
                              @Nonnull Ref<EntityStore> targetRef, @Nonnull PlayerRef target,
                              boolean targetingSelf) {
        CultivationComponent cultivationComponent = store.getComponent(
                targetRef, CultivationComponent.getComponentType()
        );
        // Without CultivationComponent the reset stops before any field is changed.
        if (cultivationComponent == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.noComponent")
                    .param("player", target.getUsername()));
            return;
        }

        cultivationComponent.setRealm(CultivationRealm.BODY_REFINEMENT);
        cultivationComponent.setStage(CultivationStage.EARLY);
        cultivationComponent.setQi(0.0f);
        // Called after all three setters, so the stats applied are based on the reset realm and
        // stage rather than the old ones.
        CultivationManager.applyRealmStats(store, targetRef, cultivationComponent);

        // The state component is optional. If it is missing, the cultivation reset above still
        // stands and only the progress clear is skipped.
        CultivationStateComponent state = store.getComponent(targetRef, CultivationStateComponent.getComponentType());
        if (state != null) {
            state.resetBreakthroughProgress();
        }

        // The target is always told, whether reset by another admin or by themselves.
        target.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.resetByAdmin"));

        // The confirmation goes back to the sender only for the player form, since a self-reset
        // already got the target message.
        if (!targetingSelf) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.resetConfirm")
                    .param("player", target.getUsername()));
        }
    }
}
