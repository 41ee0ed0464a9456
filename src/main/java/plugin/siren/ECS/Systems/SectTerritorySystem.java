package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Sect.SectTitles;

/**
 * Fires the chunk-title announcement when a player crosses between territory
 * held by one sect and territory held by another (or no sect at all).
 */
public class SectTerritorySystem extends DelayedEntitySystem<EntityStore> {

    /** Territory check interval, in seconds. */
    public static final float CHECK_INTERVAL_SECONDS = 0.5f;

    /** Sentinel for "the wilderness", distinct from any real sect name. */
    private static final String NO_SECT = "";

    /** A player's sect the last time we looked, so we only announce an actual change. */
    private static final Map<UUID, String> LAST_SECT = new ConcurrentHashMap<>();

    private final ComponentType<EntityStore, CultivationComponent> cultivationComponentType;

    public SectTerritorySystem(float intervalSec,
                               ComponentType<EntityStore, CultivationComponent> cultivationComponentType) {
        super(intervalSec);
        this.cultivationComponentType = cultivationComponentType;
    }

    /** Drops a player's remembered sect. */
    public static void forget(@Nonnull UUID player) {
        // Without this, a returning player's first tick compares against where they were last seen
        // and may announce a change.
        LAST_SECT.remove(player);
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        // Only entities carrying a cultivation component.
        return Query.and(cultivationComponentType);
    }

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                     @Nonnull Store<EntityStore> store,
                     @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        if (!SectManager.isEnabled()) return;
        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        if (ref == null || !ref.isValid()) return;

        // The query matches any entity with a cultivation component. Non-players stop here.
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) return;
        TransformComponent transform = commandBuffer.getComponent(ref, TransformComponent.getComponentType());
        World world = store.getExternalData().getWorld();
        if (transform == null || world == null) return;

        Vector3d pos = transform.getPosition();
        // Floor before the int cast keeps negative positions in the right chunk. For example, x =
        // -0.5 floors to -1, while a plain cast gives 0.
        Sect held = SectManager.getSectHolding(world.getName(),
                ChunkUtil.chunkCoordinate((int) Math.floor(pos.x)),
                ChunkUtil.chunkCoordinate((int) Math.floor(pos.z)));

        // Wilderness is stored as NO_SECT because ConcurrentHashMap rejects null values.
        String current = (held != null) ? held.getName() : NO_SECT;
        // put returns the old value, so recording the new ground and reading the previous one is a
        // single step.
        String previous = LAST_SECT.put(playerRef.getUuid(), current);

        // Announce only a real change. The first tick after joining just
        // records the starting ground instead of titling the player as
        // they log into a sect they've been standing in all along.
        if (previous == null || previous.equals(current)) return;
        // Moving straight from one sect's ground to another's shows only the entered title.
        announce(playerRef, previous, held);
    }

    private static void announce(@Nonnull PlayerRef playerRef, @Nonnull String previous,
                                 @Nullable Sect nowIn) {
        if (nowIn != null) {
            SectTitles.showTerritoryEntered(playerRef, nowIn, isMember(playerRef, nowIn));
            return;
        }
        // Stepped out — name the ground they just left, if it's still a sect's.
        Sect left = SectManager.getByName(previous);
        SectTitles.showTerritoryLeft(playerRef, left);
    }

    private static boolean isMember(@Nonnull PlayerRef playerRef, @Nonnull Sect sect) {
        // Member IDs are held as strings, so the UUID is compared in its string form.
        return sect.getMemberUuids().contains(playerRef.getUuid().toString());
    }
}
