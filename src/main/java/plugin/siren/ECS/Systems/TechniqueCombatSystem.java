package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.Order;
import com.hypixel.hytale.component.dependency.SystemDependency;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.TechniqueMasteryComponent;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.Utils.TechniqueManager;

/**
 * The strike after a technique is performed carries it: the technique's Qi cost is added to the
 * damage and the technique is spent. It runs before the multiplying rules, which then scale it too.
 */
public class TechniqueCombatSystem extends CombatSystem {

    /**
     * The Qi cost is added before these systems run, so their multipliers scale it too. For
     * example, 10 damage plus a cost of 5, then ×1.2, gives 18 rather than 17.
     */
    private static final Set<Dependency<EntityStore>> DEPENDENCIES = Set.of(
            new SystemDependency<>(Order.BEFORE, CultivationDamageSystem.class),
            new SystemDependency<>(Order.BEFORE, DaoCombatSystem.class),
            new SystemDependency<>(Order.BEFORE, LifeBoundCombatSystem.class));

    @Nonnull
    @Override
    public Set<Dependency<EntityStore>> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    protected void strike(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> attackerRef,
                          @Nonnull Damage damage) {
        TechniqueMasteryComponent mastery = store.getComponent(attackerRef, TechniqueMasteryComponent.getComponentType());
        // Consuming the primed technique means only the first strike after performing it gets the
        // bonus. With no mastery component, or nothing primed, the damage is left as it is.
        Technique technique = mastery == null ? null : mastery.consumePrimed();
        if (technique == null) return;

        // The bonus is flat and equals the technique's configured Qi cost.
        damage.setAmount(damage.getAmount() + TechniqueManager.getRule(technique).getQiCost());
    }
}
