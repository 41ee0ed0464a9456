/*
 * Binds the item in the player's hand to that player as a lifebound relic, and offers a `confirm`
 * subcommand that skips the rebind prompt. The parent command and `confirm` both call one static
 * `bind` routine and differ only in the `confirmed` flag. That routine locates the held item and
 * reads any lifebound metadata already on it. It then either stops with a confirmation prompt or
 * writes a newly bound stack back into the slot the item came from.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.LifeBound.LifeBoundMetadata;
import plugin.siren.Utils.Text;

/**
 * {@code /cultivation bind} — binds the held item to the player as a lifebound relic.
 */
public class BindCmd extends AbstractPlayerCommand {

    /**
     * Registers `confirm` as a child of `bind`; the child carries the same permission settings, so
     * both paths need the `cultivation` permission.
     */
    public BindCmd() {
        super("bind", "server.commands.cultivation.bind.desc");
        addSubCommand(new ConfirmCmd());
        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        // The plain command always runs unconfirmed, so rebinding your own relic above level 1
        // only sends the prompt and changes nothing.
        bind(store, ref, playerRef, false);
    }

    /** {@code /cultivation bind confirm} — rebinds without asking for confirmation. */
    private static final class ConfirmCmd extends AbstractPlayerCommand {
        private ConfirmCmd() {
            super("confirm", "server.commands.cultivation.bind.confirm.desc");
            requirePermission("cultivation");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            // Confirmation skips only the rebind prompt; an empty hand still stops the command
            // before anything is bound.
            bind(store, ref, playerRef, true);
        }
    }

    private static void bind(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef playerRef, boolean confirmed) {
        // A null location means nothing usable is held, so the player gets the empty-hand message
        // and no slot is touched.
        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, ref);
        if (held == null) {
            playerRef.sendMessage(Text.of("server.commands.cultivation.bind.playerMsg.emptyHand"));
            return;
        }
        ItemStack stack = held.stack();
        LifeBoundMetadata existing = LifeBoundManager.readMetadata(stack);
        // An unconfirmed rebind of the player's own relic above level 1 asks first;
        // anything else binds straight through.
        if (!confirmed
                && existing != null
                && playerRef.getUuid().equals(existing.getOwner())
                && existing.getLevel() > 1) {
            // Example: the player's own relic at level 3 with a plain `bind` gets this prompt,
            // showing level 3, and returns. An unbound item, a level-1 relic or one whose owner
            // UUID differs binds at once.
            playerRef.sendMessage(Text.of("server.commands.cultivation.bind.playerMsg.rebindConfirm")
                    .param("level", existing.getLevel()));
            return;
        }
        ItemStack bound = LifeBoundManager.bind(stack, playerRef);
        // The bound stack goes back into the slot the item was found in; the stack that was read
        // is passed as that slot's expected current content.
        held.container().replaceItemStackInSlot(held.slot(), stack, bound);
        playerRef.sendMessage(Text.of("server.commands.cultivation.bind.playerMsg.bound"));
    }
}
