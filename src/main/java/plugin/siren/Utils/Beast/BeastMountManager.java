package plugin.siren.Utils.Beast;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;

import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector3f;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.Config.BeastSpecies;

/** Decides whether a beast may be ridden and spawns its mount. */
public final class BeastMountManager {

    /** Blocks to the owner's side where the mount appears. */
    private static final double SPAWN_OFFSET = 2.0;

    private BeastMountManager() {
    }

    /**
     * @return the lang key saying why the beast cannot be mounted, or null when it can;
     *         the keys given with a species take {@code beast} and {@code realm}
     */
    @Nullable
    public static String getBlockReason(@Nonnull SpiritBeastComponent beast, @Nullable BeastSpecies species) {
        // The order decides which reason the player sees first: no beast, missing species, mounts
        // disabled, species not mountable, then realm too low.
        if (!beast.hasBeast()) return "server.cultivation.beast.playerMsg.none";
        if (species == null) return "server.cultivation.beast.playerMsg.speciesGone";
        if (!Cultivation.getBeastConfig().get().isMountsEnabled()) return "server.cultivation.beast.mount.playerMsg.disabled";
        if (!species.isMountable()) return "server.cultivation.beast.mount.playerMsg.notMountable";
        // Compares the realm enum's ordinal with MountRealm, so the enum's order is the scale. For
        // example, MountRealm 3 admits ordinals 3 and above.
        if (beast.getRealm().ordinal() < species.getMountRealm()) return "server.cultivation.beast.mount.playerMsg.realmTooLow";
        return null;
    }

    /** Spawns the species' mount entity beside the owner and passes its ref, or null when nothing spawned. */
    public static void summonMount(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> owner,
                                   @Nonnull BeastSpecies species, @Nonnull Consumer<Ref<EntityStore>> onSpawned) {
        TransformComponent transform = store.getComponent(owner, TransformComponent.getComponentType());
        // A missing owner transform or a blank mount entity still calls the callback, with null.
        // The callback is therefore called on every path.
        if (transform == null || species.getMountEntity().isBlank()) {
            onSpawned.accept(null);
            return;
        }
        // Spawns two blocks along +X from the owner, at the same height and with zero rotation.
        // The ref that spawnNPC returns is passed on unchanged.
        onSpawned.accept(NPCPlugin.get().spawnNPC(store, species.getMountEntity(),
                new Vector3d(transform.getPosition()).add(SPAWN_OFFSET, 0, 0), new Vector3f()));
    }
}
