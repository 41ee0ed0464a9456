/*
 * Releases the player's beast in two steps. A bare release only warns, showing the beast's name
 * and realm, and the confirm subcommand does the actual work. Confirm checks again that a beast
 * exists, fires the pre-dismiss event with RELEASED as the reason, dismisses the beast and calls
 * release on the component. It then notifies the player and fires the post-dismiss event. No state
 * is held between the two commands, so confirm works even if release was never run first.
 */
package plugin.siren.Commands.Cultivation.Beast;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.API.BeastEvents;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.Text;

/** {@code /cultivation beast release} — frees the beast after confirmation. */
public class BeastReleaseCmd extends AbstractPlayerCommand {

    /**
     * Attaches the confirm subcommand, so "release confirm" reaches ConfirmCmd while a bare
     * "release" only shows the warning.
     */
    public BeastReleaseCmd() {
        super("release", "server.commands.cultivation.beast.release.desc");
        addSubCommand(new ConfirmCmd());

        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext context,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        // Neither step checks isSummoned, so a stowed beast can also be released.
        SpiritBeastComponent beast = BeastManager.getOrCreate(store, ref);

        if (!beast.hasBeast()) {
            playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.none"));
            return;
        }

        // The realm shown comes from the beast's own realm, not from any species setting.
        playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.releaseConfirm")
                .param("beast", BeastManager.nameOf(beast))
                .param("realm", Text.of(beast.getRealm().getTranslationKey())));
    }

    /** {@code /cultivation beast release confirm} — performs the release. */
    private static final class ConfirmCmd extends AbstractPlayerCommand {

        private ConfirmCmd() {
            super("confirm", "server.commands.cultivation.beast.release.confirm.desc");

            requirePermission("cultivation");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext context,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            // The existence check is repeated here because confirm can be run on its own, without
            // the warning step.
            SpiritBeastComponent beast = BeastManager.getOrCreate(store, ref);

            if (!beast.hasBeast()) {
                playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.none"));
                return;
            }

            // The name is read before dismiss and release run, so the notice does not depend on
            // the component's state afterward.
            Message name = BeastManager.nameOf(beast);

            // A veto keeps the beast, so the notice below must not claim it was released
            if (!BeastEvents.firePreBeastDismiss(new BeastEvents.PreBeastDismissEvent(
                    ref, playerRef, BeastEvents.DismissReason.RELEASED))) {
                return;
            }

            // The beast is dismissed through the same call the dismiss command uses, and release
            // then acts on the component. This runs even when the beast was not summoned.
            BeastManager.dismiss(store, beast);
            beast.release();

            playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.released")
                    .param("beast", name));

            // The post event reports RELEASED and fires only when the pre-event allowed the
            // release.
            BeastEvents.fireBeastDismiss(new BeastEvents.BeastDismissEvent(
                    ref, playerRef, BeastEvents.DismissReason.RELEASED));
        }
    }
}
