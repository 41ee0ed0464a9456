/*
 * Adjusts a hit's damage when the attacker is a summoned spirit beast. strike scans every entity
 * that holds a SpiritBeastComponent, which BeastManager puts on the owner. It finds the one whose
 * beast ref is the attacker, then scales the damage by the progression multiplier for that beast's
 * realm.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.CultivationManager;

/**
 * Scales the strike of a summoned spirit beast by its realm: the beast strikes with the damage
 * multiplier a cultivator has at the start of that realm.
 */
public class SpiritBeastCombatSystem extends CombatSystem {

    @Override
    protected void strike(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> attackerRef,
                          @Nonnull Damage damage) {
        // A throwaway cultivation component with only the beast's realm set lets the cultivator's
        // multiplier formula be reused for the beast.
        CultivationComponent cultivator = new CultivationComponent();
        store.forEachChunk(Query.and(SpiritBeastComponent.getComponentType()), (chunk, buffer) -> {
            for (int i = 0; i < chunk.size(); i++) {
                SpiritBeastComponent beast = chunk.getComponent(i, SpiritBeastComponent.getComponentType());
                // Only the owner whose summoned beast is the attacker matches. A null beast ref or
                // a non-beast attacker matches nothing, and the damage is left unchanged.
                if (!attackerRef.equals(beast.getBeastRef())) continue;
                cultivator.setRealm(beast.getRealm());
                // Multiplies whatever amount earlier rules left, so the result depends on system
                // order. The per-level percent comes from the cultivation config.
                damage.setAmount(damage.getAmount() * CultivationManager.getProgressionDamageMultiplier(store,
                        attackerRef, cultivator, Cultivation.getCultivationConfig().get().getDamagePercentPerLevel()));
            }
        });
    }
}
