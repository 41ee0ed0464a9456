/*
 * Cancels damage dealt by a player to a non-player victim when land protection refuses that player
 * the entity-damage right at the victim's block column. Before the check, each Damage passes a
 * chain of early exits: already cancelled, protection off, player victim, a source that is not an
 * entity, a stale or non-player attacker, and a missing transform or world. Only a denial from
 * LandProtectionManager.check cancels the damage and notifies the attacker; every other path lets
 * it through unchanged.
 */
package plugin.siren.ECS.Systems.Land;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.Order;
import com.hypixel.hytale.component.dependency.SystemDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

import plugin.siren.ECS.Systems.CultivationDamageSystem;
import plugin.siren.ECS.Systems.DaoCombatSystem;
import plugin.siren.ECS.Systems.LifeBoundCombatSystem;
import plugin.siren.ECS.Systems.SpiritBeastCombatSystem;
import plugin.siren.ECS.Systems.TechniqueCombatSystem;
import plugin.siren.Utils.Land.LandAction;
import plugin.siren.Utils.Land.LandProtectionManager;

/**
 * Cancels damage a player deals to non-player entities standing on land where that player lacks the
 * {@link LandAction#DAMAGE_ENTITIES} right. Player victims are skipped here.
 *
 * <p>The {@link #getDependencies()} set orders this system ahead of the combat systems
 * ({@link CultivationDamageSystem}, {@link DaoCombatSystem}, {@link SpiritBeastCombatSystem},
 * {@link LifeBoundCombatSystem}, {@link TechniqueCombatSystem}) in the
 * {@link DamageModule#getFilterDamageGroup() filter-damage group}.</p>
 *
 * <p>Only entity-attacker damage is checked; other damage sources pass through untouched.</p>
 */
public class LandEntityDamageGuardSystem extends DamageEventSystem {

    /**
     * Victims need a TransformComponent because their position decides which land is checked;
     * player victims are filtered inside handle rather than by this query.
     */
    private static final Query<EntityStore> QUERY = Query.and(TransformComponent.getComponentType());

    /**
     * This immutable set is returned as-is by getDependencies, and each entry places this system
     * ahead of one combat system.
     */
    private static final Set<Dependency<EntityStore>> DEPENDENCIES = Set.of(
            new SystemDependency<>(Order.BEFORE, CultivationDamageSystem.class),
            new SystemDependency<>(Order.BEFORE, DaoCombatSystem.class),
            new SystemDependency<>(Order.BEFORE, SpiritBeastCombatSystem.class),
            new SystemDependency<>(Order.BEFORE, LifeBoundCombatSystem.class),
            new SystemDependency<>(Order.BEFORE, TechniqueCombatSystem.class)
    );

    @Nullable
    @Override
    public SystemGroup<EntityStore> getGroup() {
        return DamageModule.get().getFilterDamageGroup();
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    @Nonnull
    @Override
    public Set<Dependency<EntityStore>> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    public void handle(int index,
                       @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store,
                       @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull Damage damage) {
        // An earlier cancellation is left alone, so no second denial message is sent.
        if (damage.isCancelled()) return;
        // With protection off, all damage passes without the source or position being read.
        if (!LandProtectionManager.isEnabled()) return;

        // Victim is a player — not handled by this system.
        if (archetypeChunk.getComponent(index, Player.getComponentType()) != null) return;

        // The pattern match both filters and binds, so any source other than Damage.EntitySource
        // returns here.
        if (!(damage.getSource() instanceof Damage.EntitySource entitySource)) return;

        Ref<EntityStore> attackerRef = entitySource.getRef();
        // A null or invalidated attacker ref leaves no one whose rights could be checked, so the
        // damage stands.
        if (attackerRef == null || !attackerRef.isValid()) return;

        // The attacker component is read through the command buffer, and attackers without a valid
        // PlayerRef deal damage unchecked.
        PlayerRef attacker = commandBuffer.getComponent(attackerRef, PlayerRef.getComponentType());
        if (attacker == null || !attacker.isValid()) return;

        // A missing transform or world is still tolerated here, and either case lets the damage
        // through.
        TransformComponent transform = archetypeChunk.getComponent(index,
                TransformComponent.getComponentType());
        World world = store.getExternalData().getWorld();
        if (transform == null || world == null) return;

        // Flooring maps negative positions to the right block: x = -0.5 floors to -1, whereas an
        // (int) cast alone would give 0. Only x and z are needed because land is checked by
        // column.
        Vector3d position = transform.getPosition();
        int x = (int) Math.floor(position.x());
        int z = (int) Math.floor(position.z());

        // The victim's position is checked, not the attacker's, so a player standing outside
        // protected land still cannot hit an entity inside it.
        LandProtectionManager.Denial denial = LandProtectionManager.check(world.getName(), x, z,
                attacker, LandAction.DAMAGE_ENTITIES);
        if (denial == null) return;

        // Only this path cancels, and notifyDenied receives the same action that was checked.
        damage.setCancelled(true);
        LandProtectionManager.notifyDenied(attacker, denial, LandAction.DAMAGE_ENTITIES);
    }
}
