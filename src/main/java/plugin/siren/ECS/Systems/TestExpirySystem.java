/*
 * Expires timed test profiles. The engine calls tick once a second for each entity with a
 * CultivationProfilesComponent, and tick defers to check, which the join path can also call
 * directly. check reads the PlayerRef from the entity's own store and asks ProfileManager to
 * expire the test against the current wall-clock time.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import plugin.siren.ECS.Components.CultivationProfilesComponent;
import plugin.siren.Utils.ProfileManager;

/** Ends test copies whose time is up, every second while the player is online; {@link #check} also runs on join. */
public class TestExpirySystem extends DelayedEntitySystem<EntityStore> {

    public TestExpirySystem() {
        super(1.0f);
    }

    @Override
    public Query<EntityStore> getQuery() {
        // Only entities holding profiles are visited. The query does not require a PlayerRef, so
        // check tests for one.
        return Query.and(CultivationProfilesComponent.getComponentType());
    }

    @Override
    public void tick(float dt, int index, ArchetypeChunk<EntityStore> archetypeChunk, Store<EntityStore> store,
                     CommandBuffer<EntityStore> commandBuffer) {
        check(archetypeChunk.getReferenceTo(index));
    }

    /**
     * Static so that callers need only a ref; the store is taken from the ref itself.
     */
    public static void check(Ref<EntityStore> ref) {
        PlayerRef player = ref.getStore().getComponent(ref, PlayerRef.getComponentType());
        // Profile holders without a PlayerRef are ignored. The current time in milliseconds is
        // passed as the moment by which expiry is judged.
        if (player != null) ProfileManager.expireTest(ref.getStore(), ref, player, System.currentTimeMillis());
    }
}
