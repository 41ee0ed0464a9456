/*
 * Stows the player's summoned beast. It checks that a beast exists and is currently summoned, then
 * asks listeners through the pre-dismiss event whether to go ahead. If allowed, it dismisses the
 * beast, tells the player and fires the post-dismiss event. Both events carry DISMISSED as the
 * reason, which sets this path apart from the release confirmation, where the same events carry
 * RELEASED.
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

/** {@code /cultivation beast dismiss} — stows the summoned beast, keeping it for later. */
public class BeastDismissCmd extends AbstractPlayerCommand {

    /**
     * Registered as "dismiss" with the alias "recall".
     */
    public BeastDismissCmd() {
        super("dismiss", "server.commands.cultivation.beast.dismiss.desc");
        addAliases("recall");

        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext context,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        SpiritBeastComponent beast = BeastManager.getOrCreate(store, ref);

        if (!beast.hasBeast()) {
            playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.none"));
            return;
        }

        if (!beast.isSummoned()) {
            playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.notSummoned"));
            return;
        }

        // A vetoed dismiss returns silently: the player gets no message, and the post-dismiss
        // event is not fired.
        if (!BeastEvents.firePreBeastDismiss(new BeastEvents.PreBeastDismissEvent(
                ref, playerRef, BeastEvents.DismissReason.DISMISSED))) {
            return;
        }

        // The name is read before dismiss runs, so the notice does not depend on what dismiss
        // leaves in the component.
        Message name = BeastManager.nameOf(beast);
        BeastManager.dismiss(store, beast);

        playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.dismissed")
                .param("beast", name));

        // The post event fires only on the success path, after the player has been notified.
        BeastEvents.fireBeastDismiss(new BeastEvents.BeastDismissEvent(
                ref, playerRef, BeastEvents.DismissReason.DISMISSED));
    }
}
