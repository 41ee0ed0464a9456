package plugin.siren.Utils.LifeBound;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Utils.Config.LifeBoundConfig;

/**
 * Life-Bound relics: an item bound to its owner, carrying a level and XP in its
 * metadata. Stacks are immutable, so every change returns a new stack for the
 * caller to swap into the slot it came from.
 */
public final class LifeBoundManager {

    /** Where the held item sits, so a changed copy can replace it. */
    public record HeldItemLocation(ItemContainer container, short slot, ItemStack stack) {
    }

    private LifeBoundManager() {
    }

    /** The item in the active hotbar slot, or null for an empty hand. */
    @Nullable
    public static HeldItemLocation locateHeldItem(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
        Player player = store.getComponent(ref, Player.getComponentType());
        if (player == null) return null;
        Inventory inventory = player.getInventory();
        short slot = inventory.getActiveHotbarSlot();
        ItemStack stack = inventory.getHotbar().getItemStack(slot);
        // A null stack and an empty stack both count as an empty hand. The hotbar container and
        // slot are kept so the caller can write the changed copy back to the same place.
        return stack == null || stack.isEmpty() ? null : new HeldItemLocation(inventory.getHotbar(), slot, stack);
    }

    /** The item's Life-Bound data, or null if it is not bound. */
    @Nullable
    public static LifeBoundMetadata readMetadata(@Nonnull ItemStack stack) {
        return stack.getFromMetadataOrNull(LifeBoundMetadata.KEY);
    }

    /** A copy bound to {@code owner} at level 1 with no XP; a rebind starts over. */
    @Nonnull
    public static ItemStack bind(@Nonnull ItemStack stack, @Nonnull PlayerRef owner) {
        // Any earlier binding is replaced, including one to another owner, and level and XP start
        // over.
        return stack.withMetadata(LifeBoundMetadata.KEY, new LifeBoundMetadata(owner.getUuid(), 1, 0f));
    }

    /**
     * A copy with the level clamped to 1..Max-Level and the XP (kept when null) clamped
     * below what that level needs; null if the item is not Life-Bound.
     */
    @Nullable
    public static ItemStack adminSetLevel(@Nonnull ItemStack stack, int level, @Nullable Float xp,
                                          @Nonnull LifeBoundConfig config) {
        LifeBoundMetadata meta = readMetadata(stack);
        if (meta == null) return null;
        // The floor of 1 is applied last, so level 0, a negative level, or a max level under 1 all
        // give 1. A level above the max gives the max.
        int applied = Math.max(1, Math.min(level, config.getMaxLevel()));
        // XP to leave a level is level × XP-per-level. For example, level 3 at 100 per level needs
        // 300.
        float needed = applied * config.getXpPerLevel();
        // Math.nextDown(300) is the largest float below 300, so XP stays strictly under the
        // threshold. Negative XP becomes 0, and so does any XP when the threshold is 0 or less.
        float appliedXp = Math.max(0f, Math.min(xp != null ? xp : meta.getXp(), Math.nextDown(needed)));
        return stack.withMetadata(LifeBoundMetadata.KEY, new LifeBoundMetadata(meta.getOwner(), applied, appliedXp));
    }
}
