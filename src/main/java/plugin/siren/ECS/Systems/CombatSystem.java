/*
 * Base class for damage rules that depend on who dealt the strike. handle runs for each damaged
 * entity in the filter-damage group. It drops cancelled damage and damage with no valid attacking
 * entity, then passes the attacker and the mutable Damage to the subclass's strike. Subclasses
 * change the damage amount in place. Ordering every rule before LifeBoundCombatSystem means relic
 * XP is computed from the amount after the other rules have scaled it.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.Order;
import com.hypixel.hytale.component.dependency.SystemDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One combat rule in the {@link DamageModule#getFilterDamageGroup() filter-damage group}, applied to a
 * strike an entity deals. Cancelled damage and damage with no attacking entity pass untouched.
 *
 * <p>Every rule runs before {@link LifeBoundCombatSystem}, so the bound relic learns from the final
 * damage.</p>
 */
public abstract class CombatSystem extends DamageEventSystem {

    /**
     * Matches entities with a transform; handle's index refers to the entity receiving the damage.
     */
    private static final Query<EntityStore> QUERY = Query.and(TransformComponent.getComponentType());

    /**
     * Shared by every subclass. LifeBoundCombatSystem overrides getDependencies, since inheriting
     * this set would order it before itself.
     */
    private static final Set<Dependency<EntityStore>> DEPENDENCIES = Set.of(
            new SystemDependency<>(Order.BEFORE, LifeBoundCombatSystem.class));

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
        // A strike already cancelled by an earlier filter is left alone.
        if (damage.isCancelled()) return;
        // Only damage whose source is an entity carries an attacker; every other source ends here.
        if (!(damage.getSource() instanceof Damage.EntitySource entitySource)) return;

        Ref<EntityStore> attackerRef = entitySource.getRef();
        // A null or invalid attacker ref skips the rule.
        if (attackerRef == null || !attackerRef.isValid()) return;

        strike(store, attackerRef, damage);
    }

    /** Applies the rule to a strike dealt by {@code attackerRef}. */
    protected abstract void strike(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> attackerRef,
                                   @Nonnull Damage damage);
}
