/*
 * Multiplies the attacker's strike by the damage bonus of the refinement tier on the held item. An
 * attacker whose held item cannot be located is left unchanged.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.Refinement.RefinementManager;

/** Raises a strike by the refinement damage bonus of the relic in the attacker's hand. */
public class DaoCombatSystem extends CombatSystem {

    @Override
    protected void strike(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> attackerRef,
                          @Nonnull Damage damage) {
        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, attackerRef);
        if (held == null) return;

        float bonus = RefinementManager.getDamageBonusPercent(RefinementManager.getTier(held.stack()));
        // The bonus is a percent: a tier giving 15 turns 200 damage into 230.
        damage.setAmount(damage.getAmount() * (1.0f + bonus / 100.0f));
    }
}
