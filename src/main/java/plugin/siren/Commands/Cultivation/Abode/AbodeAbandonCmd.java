/*
 * Runs the abandon flow for a player's personal dwelling in two steps. The base command looks up
 * the dwelling only to decide whether to prompt. If a dwelling is found it sends the confirmation
 * prompt and stops. If none is found it falls through to the shared abandon routine. The nested
 * confirm subcommand calls that same routine directly. Both paths reach DwellingManager.abandon
 * with the player's UUID, and nothing is carried between the prompt and the confirm.
 */
package plugin.siren.Commands.Cultivation.Abode;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Utils.Dwelling.Dwelling;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.Text;

/**
 * /cultivation abode abandon — abandons the player's personal dwelling.
 * If a dwelling exists, its banked spring-Qi is shown and {@code /confirm}
 * must be used; the displayed amount is captured at execute, while
 * {@code /confirm} re-resolves the dwelling at confirm time and abandons
 * whatever is then live.
 */
public class AbodeAbandonCmd extends AbstractPlayerCommand {

    /**
     * The "confirm" subcommand skips the lookup and the banked-Qi prompt and abandons straight
     * away.
     */
    private static final class ConfirmCmd extends AbstractPlayerCommand {

        private ConfirmCmd() {
            super("confirm", "server.commands.cultivation.abode.abandon.confirm.desc");
            requirePermission("cultivation");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            abandon(playerRef);
        }
    }

    public AbodeAbandonCmd() {
        super("abandon", "server.commands.cultivation.abode.abandon.desc");
        addSubCommand(new ConfirmCmd());
        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        // The dwelling object is used only for the prompt text and is not kept. The confirm step
        // resolves its own state through DwellingManager.abandon.
        Dwelling dwelling = DwellingManager.getPersonal(playerRef.getUuid());
        if (dwelling != null) {
            // Returning here leaves the dwelling untouched; nothing changes until the player runs
            // confirm.
            playerRef.sendMessage(Text.of("server.cultivation.dwelling.playerMsg.abandonConfirm")
                    .param("banked", (int) dwelling.getSpringQi()));
            return;
        }
        // With no personal dwelling, the request still goes to DwellingManager, so its result
        // decides what the player is told.
        abandon(playerRef);
    }

    /**
     * Shared by the base command and confirm. Only ABANDONED sends the success message; every
     * other result is passed unchanged to AbodeMessages.sendError.
     */
    private static void abandon(@Nonnull PlayerRef playerRef) {
        DwellingManager.Result result = DwellingManager.abandon(playerRef.getUuid());
        if (result != DwellingManager.Result.ABANDONED) {
            AbodeMessages.sendError(playerRef, result);
            return;
        }
        playerRef.sendMessage(Text.of("server.cultivation.dwelling.playerMsg.abandoned"));
    }
}
