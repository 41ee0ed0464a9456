/*
 * Offers three forms of the command. The bare form grants one race choice to the sender. The
 * unnamed usage variant grants a typed amount to the sender. The "player" subcommand takes an
 * amount and a player. Each form passes through AdminTarget and then apply on the target's world
 * thread. apply reads RaceComponent, hands the amount to RaceManager.grantRaceChoice, tells the
 * target, and confirms to the sender only for the player form.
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

import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.Utils.RaceManager;
import plugin.siren.Utils.Text;

/**
 * Grants race choices to a player's {@link RaceComponent}.
 */
public class GrantRaceChoiceCmd extends AbstractCommand {

    /**
     * Used only by the bare form, which takes no arguments.
     */
    private static final int DEFAULT_AMOUNT = 1;

    /**
     * Registered as a usage variant with no name, so the same command word also accepts an amount;
     * the sender is always the target.
     */
    private static final class AmountVariant extends AbstractCommand {
        private final RequiredArg<Integer> amountArg = this.withRequiredArg(
                "amount",
                "server.commands.cultivation.admin.grantracechoice.arg.amount.desc",
                ArgTypes.INTEGER
        );

        private AmountVariant() {
            super("server.commands.cultivation.admin.grantracechoice.desc");
            requirePermission("cultivation.admin");
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            // The amount is read from ctx inside the action, after AdminTarget has confirmed the
            // sender is a player with a valid entity.
            return AdminTarget.onSelf(context, (ctx, store, ref, target, self) ->
                    apply(ctx, store, ref, target, self, this.amountArg.get(ctx)));
        }
    }

    /**
     * Arguments are declared amount first, then player. The player is read before dispatch so
     * AdminTarget can check it is online.
     */
    private static final class PlayerVariant extends AbstractCommand {
        private final RequiredArg<Integer> amountArg = this.withRequiredArg(
                "amount",
                "server.commands.cultivation.admin.grantracechoice.arg.amount.desc",
                ArgTypes.INTEGER
        );
        private final RequiredArg<PlayerRef> playerArg = this.withRequiredArg(
                "player",
                "server.commands.argtype.player.desc",
                ArgTypes.PLAYER_REF
        );

        private PlayerVariant() {
            super("player", "server.commands.cultivation.admin.grantracechoice.player.desc");
            requirePermission("cultivation.admin");
            setPermissionGroups();
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            return AdminTarget.onPlayer(context, this.playerArg.get(context), (ctx, store, ref, target, self) ->
                    apply(ctx, store, ref, target, self, this.amountArg.get(ctx)));
        }
    }

    public GrantRaceChoiceCmd() {
        super("grantracechoice", "server.commands.cultivation.admin.grantracechoice.desc");

        this.addUsageVariant(new AmountVariant());
        this.addSubCommand(new PlayerVariant());

        requirePermission("cultivation.admin");
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext commandContext) {
        return AdminTarget.onSelf(commandContext, (ctx, store, ref, target, self) ->
                apply(ctx, store, ref, target, self, DEFAULT_AMOUNT));
    }

    /**
     * Shared by all three forms; it runs on the target's world thread with the target's store.
     */
    private static void apply(@Nonnull CommandContext context, @Nonnull Store<EntityStore> store,
                              @Nonnull Ref<EntityStore> targetRef, @Nonnull PlayerRef target,
                              boolean targetingSelf, int amount) {
        RaceComponent raceComponent = store.getComponent(targetRef, RaceComponent.getComponentType());
        // With no RaceComponent, nothing is granted and the sender is told which player lacked it.
        if (raceComponent == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.noComponent")
                    .param("player", target.getUsername()));
            return;
        }

        // There is no range check here, so zero or a negative integer argument reaches RaceManager
        // exactly as typed.
        RaceManager.grantRaceChoice(raceComponent, amount);
        // The target is always notified, including when the admin targets themselves.
        target.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.raceChoiceGranted")
                .param("amount", String.valueOf(amount)));

        // Only the player form reaches this; a self-target therefore receives one message, not
        // two.
        if (!targetingSelf) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.raceChoiceGrantConfirm")
                    .param("player", target.getUsername())
                    .param("amount", String.valueOf(amount)));
        }
    }
}
