/*
 * Feeds strike damage into the level and XP stored in the metadata of the attacker's held
 * Life-Bound relic. Only a player striking with their own relic below Max-Level gains anything.
 * The updated metadata is written back by replacing the stack in its slot.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.LifeBoundConfig;
import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.LifeBound.LifeBoundMetadata;

/**
 * The Life-Bound relic its owner strikes with gains the strike's damage as XP. Level N needs
 * N x Xp-Per-Level XP to reach N+1; a relic at Max-Level gains nothing.
 */
public class LifeBoundCombatSystem extends CombatSystem {

    @Nonnull
    @Override
    public Set<Dependency<EntityStore>> getDependencies() {
        // An empty set, so this system is not ordered before itself as the inherited dependency
        // would require.
        return Set.of();
    }

    @Override
    protected void strike(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> attackerRef,
                          @Nonnull Damage damage) {
        PlayerRef playerRef = store.getComponent(attackerRef, PlayerRef.getComponentType());
        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, attackerRef);
        if (playerRef == null || held == null) return;

        LifeBoundMetadata meta = LifeBoundManager.readMetadata(held.stack());
        LifeBoundConfig config = Cultivation.getLifeBoundConfig().get();
        // Stops for items without Life-Bound metadata, relics owned by someone else, and relics
        // already at the cap.
        if (meta == null || !meta.getOwner().equals(playerRef.getUuid()) || meta.getLevel() >= config.getMaxLevel()) return;

        int level = meta.getLevel();
        float xp = meta.getXp() + damage.getAmount();
        // Carries surplus XP over several levels. E.g. at level 2 with 100 XP per level, 150 XP
        // plus 100 damage gives 250. Paying 200 reaches level 3 with 50 left, and since 50 < 300
        // the loop stops.
        while (level < config.getMaxLevel() && xp >= level * config.getXpPerLevel()) {
            xp -= level * config.getXpPerLevel();
            level++;
        }
        // At the cap, leftover XP is discarded.
        if (level >= config.getMaxLevel()) xp = 0.0f;

        // Passes the old stack as the expected one; the new stack copies it with the updated
        // metadata.
        held.container().replaceItemStackInSlot(held.slot(), held.stack(), held.stack().withMetadata(
                LifeBoundMetadata.KEY, new LifeBoundMetadata(meta.getOwner(), level, xp)));
    }
}
