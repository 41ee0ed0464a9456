package plugin.siren.Utils.Beast;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.Config.BeastSpecies;

/** Looks up a player's spirit beast, its species and name, and stows it. */
public final class BeastManager {

    private BeastManager() {
    }

    /** The player's beast component, added empty when missing. */
    @Nonnull
    public static SpiritBeastComponent getOrCreate(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
        // Never null. A missing component is added first, so callers can change the result
        // directly.
        return store.ensureAndGetComponent(ref, SpiritBeastComponent.getComponentType());
    }

    /** The beast's species from the beasts config; null without a beast or when the species was removed. */
    @Nullable
    public static BeastSpecies getSpecies(@Nonnull SpiritBeastComponent beast) {
        // The species id is matched case-insensitively. A stored id that is no longer in the
        // config gives null.
        return beast.hasBeast() ? Cultivation.getBeastConfig().get().getSpecies(beast.getSpecies()) : null;
    }

    /** The beast's own name, else its species' name. */
    @Nonnull
    public static Message nameOf(@Nonnull SpiritBeastComponent beast) {
        // A blank custom name falls back to the species name. If the species is gone, it falls
        // back to the raw stored species id.
        if (!beast.getName().isBlank()) return Message.raw(beast.getName());
        BeastSpecies species = getSpecies(beast);
        return Message.raw(species != null ? species.getName() : beast.getSpecies());
    }

    /** Removes the summoned entity, if any, keeping the beast. */
    public static void dismiss(@Nonnull Store<EntityStore> store, @Nonnull SpiritBeastComponent beast) {
        // Only the summoned entity is removed. The ref is cleared either way, and the rest of the
        // beast's data stays in the component.
        if (beast.isSummoned()) store.removeEntity(beast.getBeastRef(), RemoveReason.REMOVE);
        beast.setBeastRef(null);
    }
}
