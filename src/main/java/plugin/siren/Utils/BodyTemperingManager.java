package plugin.siren.Utils;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.BodyTemperingComponent;
import plugin.siren.Utils.Config.BodyTemperingConfig;

/** Body tempering figures: level progress, the armor score and what they are worth. */
public final class BodyTemperingManager {

    private BodyTemperingManager() {
    }

    public static boolean isEnabled() {
        return config().isBodyTemperingEnabled();
    }

    public static int getMaxLevel() {
        return config().getMaxLevel();
    }

    /** Progress toward the next level, 0 to 1. */
    public static float getLevelProgress(BodyTemperingComponent tempering) {
        float perLevel = config().getXpPerLevel();
        // A non-positive XP per level gives 0 instead of dividing by zero. For example, 50 XP out
        // of 100 gives 0.5, and any XP over one level caps at 1.
        return perLevel <= 0.0f ? 0.0f : Math.min(1.0f, tempering.getXp() / perLevel);
    }

    /** Armor protection worn, 0 (bare) to 1: each filled armor slot is an equal share. */
    public static float getProtectionScore(Store<EntityStore> store, Ref<EntityStore> ref) {
        Player player = store.getComponent(ref, Player.getComponentType());
        // Entities that are not players score 0.
        if (player == null) return 0.0f;
        ItemContainer armor = player.getInventory().getArmor();
        int worn = 0;
        // Counts filled slots only, whatever the armor is. For example, 2 of 4 slots filled gives
        // 0.5.
        for (short slot = 0; slot < armor.getCapacity(); slot++) {
            ItemStack piece = armor.getItemStack(slot);
            if (piece != null && !piece.isEmpty()) worn++;
        }
        // An armor container with no slots scores 0 instead of dividing by zero.
        return armor.getCapacity() == 0 ? 0.0f : (float) worn / armor.getCapacity();
    }

    /** The tempering XP rate an armor score gives; 1 when bare. */
    public static float getXpMultiplier(float armorScore) {
        // Linear in the score. With a bonus of 1.0, full armor gives a rate of 2.0.
        return 1.0f + armorScore * config().getArmorXpBonus();
    }

    /** Damage reduction of the tempering level, in percent. */
    public static float getDamageReductionPercent(BodyTemperingComponent tempering, float armorScore) {
        // For example, level 4 at 1.5 percent per level gives 6 percent.
        return tempering.getLevel() * config().getDamageReductionPercentPerLevel();
    }

    private static BodyTemperingConfig config() {
        return Cultivation.getBodyTemperingConfig().get();
    }
}
