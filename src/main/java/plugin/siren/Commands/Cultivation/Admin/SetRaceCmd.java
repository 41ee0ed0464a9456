/*
 * Lets an administrator change a player's race, on themselves through the base command or on a
 * named player through the player subcommand. Both paths go through AdminTarget into the static
 * apply. apply resolves the race name and requires both the cultivation and race components. It
 * checks the realm gate unless the configuration lets admins skip it, then hands the change to
 * RaceManager.adminSetRace before messaging the target and, for other players, the sender.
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

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.Utils.Config.RaceSystemConfig;
import plugin.siren.Utils.RaceManager;
import plugin.siren.Utils.Text;

// ----------------------------------------------------------------------------
// /setrace <race>   -> own race component
// /setrace player <race> <player>
// ----------------------------------------------------------------------------
public class SetRaceCmd extends AbstractCommand {

    /**
     * Parsed as a free string and resolved only inside apply, so an unknown name fails there with
     * the invalid-race message and not during argument parsing.
     */
    private final RequiredArg<String> raceArg = withRequiredArg(
            "race", "server.commands.cultivation.admin.setrace.arg.race.desc", ArgTypes.STRING);

    public SetRaceCmd() {
        super("setrace", "server.commands.cultivation.admin.setrace.desc");
        addSubCommand(new PlayerVariant());
        requirePermission("cultivation.admin");
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        return AdminTarget.onSelf(context, (ctx, store, ref, target, self) ->
                apply(ctx, store, ref, target, self, raceArg.get(ctx)));
    }

    private static final class PlayerVariant extends AbstractCommand {

        /**
         * The subcommand keeps its own race argument because each argument is registered on the
         * command instance that declares it.
         */
        private final RequiredArg<String> raceArg = withRequiredArg(
                "race", "server.commands.cultivation.admin.setrace.arg.race.desc", ArgTypes.STRING);
        private final RequiredArg<PlayerRef> playerArg = withRequiredArg(
                "player", "server.commands.argtype.player.desc", ArgTypes.PLAYER_REF);

        private PlayerVariant() {
            super("player", "server.commands.cultivation.admin.setrace.player.desc");
            requirePermission("cultivation.admin");
            setPermissionGroups();
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            return AdminTarget.onPlayer(context, playerArg.get(context), (ctx, store, ref, target, self) ->
                    apply(ctx, store, ref, target, self, raceArg.get(ctx)));
        }
    }

    private static void apply(@Nonnull CommandContext context,
                              @Nonnull Store<EntityStore> store,
                              @Nonnull Ref<EntityStore> ref,
                              @Nonnull PlayerRef target,
                              boolean targetingSelf,
                              String raceName) {
        // A null result from PlayerRace.fromName is treated as an unknown name, and the command
        // stops before any component is read.
        PlayerRace race = PlayerRace.fromName(raceName);
        if (race == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.invalidRace"));
            return;
        }

        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        RaceComponent raceComponent = store.getComponent(ref, RaceComponent.getComponentType());
        // Both components are required because the cultivation data feeds the eligibility check
        // and both are passed to adminSetRace. A missing one gives the same no-component message.
        if (cultivation == null || raceComponent == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.noComponent")
                    .param("player", target.getUsername()));
            return;
        }

        // Race gate - admin can bypass the realm requirement when the config allows it.
        RaceSystemConfig config = Cultivation.getRaceSystemConfig().get();
        // The config is fetched on every run, so a change to the bypass flag applies to the next
        // command. With the flag set the eligibility check is skipped entirely; with it clear, an
        // ineligible player blocks the change and the sender is told so.
        if (!config.isRaceAdminBypassesRealmGate()
                && !RaceManager.isEligibleForRaceSelection(cultivation, race)) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.raceGateBlocked")
                    .param("player", target.getUsername()));
            return;
        }

        // Reached only after every check passes, so an invalid or gated request leaves both
        // components untouched by this command.
        RaceManager.adminSetRace(store, ref, raceComponent, cultivation, race);

        // race.toMessage supplies the parameter as a message, while the player name elsewhere is
        // passed as plain text.
        target.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.raceSetByAdmin")
                .param("race", race.toMessage()));
        // The sender's confirmation is skipped when the flag marks a self-targeted call.
        if (!targetingSelf) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.raceSetConfirm")
                    .param("player", target.getUsername())
                    .param("race", race.toMessage()));
        }
    }
}
