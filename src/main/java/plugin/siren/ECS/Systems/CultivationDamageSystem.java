/*
 * Scales damage at both ends of a strike. The attacker's damage bonus is applied through the
 * inherited strike hook, then the victim's body-tempering reduction is applied in the overridden
 * handle. The reduction also applies to damage with no attacking entity, as long as the damage is
 * not cancelled and tempering is enabled.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.BodyTemperingComponent;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.SkillTree.SkillTreeStat;
import plugin.siren.Utils.BodyTemperingManager;
import plugin.siren.Utils.BonusSummary;

/**
 * Multiplies a cultivator's strike by the damage total of the menu (realm and stage, race and skill
 * tree), and lessens the damage a body-tempered victim takes by its tempering reduction.
 */
public class CultivationDamageSystem extends CombatSystem {

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store,
                       @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Damage damage) {
        // Runs the attacker-side rule first, so the reduction applies to the already-boosted
        // amount; e.g. 100 damage with a 25% bonus and a 20% reduction ends at 100 x 1.25 x 0.8 =
        // 100.
        super.handle(index, archetypeChunk, store, commandBuffer, damage);
        // The entity at index is the one taking the damage.
        Ref<EntityStore> victimRef = archetypeChunk.getReferenceTo(index);
        BodyTemperingComponent tempering = store.getComponent(victimRef, BodyTemperingComponent.getComponentType());
        if (damage.isCancelled() || tempering == null || !BodyTemperingManager.isEnabled()) return;

        float reduction = BodyTemperingManager.getDamageReductionPercent(tempering,
                BodyTemperingManager.getProtectionScore(store, victimRef));
        // The reduction is a percent; a value of 30 keeps 70% of the damage.
        damage.setAmount(damage.getAmount() * (1.0f - reduction / 100.0f));
    }

    @Override
    protected void strike(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> attackerRef,
                          @Nonnull Damage damage) {
        // Only attackers with a CultivationComponent get the bonus.
        if (store.getComponent(attackerRef, CultivationComponent.getComponentType()) == null) return;

        for (BonusSummary.Bonus total : BonusSummary.total(BonusSummary.collect(store, attackerRef))) {
            // Only percent totals keyed by the damage stat's translation key count. Each matching
            // total multiplies the amount; e.g. a total of 40 gives x1.4.
            if (total.percent() && total.statKey().equals(SkillTreeStat.DAMAGE_PERCENT.getTranslationKey())) {
                damage.setAmount(damage.getAmount() * (1.0f + total.amount() / 100.0f));
            }
        }
    }
}
