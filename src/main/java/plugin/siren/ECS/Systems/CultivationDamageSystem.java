package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.CultivationManager;

/** Multiplies a cultivator's strike by the damage multiplier of their realm and stage. */
public class CultivationDamageSystem extends CombatSystem {

    @Override
    protected void strike(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> attackerRef,
                          @Nonnull Damage damage) {
        CultivationComponent cultivation = store.getComponent(attackerRef, CultivationComponent.getComponentType());
        if (cultivation == null) return;

        damage.setAmount(damage.getAmount() * CultivationManager.getProgressionDamageMultiplier(store, attackerRef,
                cultivation, Cultivation.getCultivationConfig().get().getDamagePercentPerLevel()));
    }
}
