package plugin.siren.Utils.Beast;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.nameplate.Nameplate;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Beast.BeastArt;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.Config.BeastSpecies;
import plugin.siren.Utils.Text;

/** The arts a beast knows, their cooldowns, and casting them from the summoned beast. */
public final class BeastArtManager {

    private BeastArtManager() {
    }

    public static boolean isEnabled() {
        return Cultivation.getBeastConfig().get().isArtsEnabled();
    }

    /** Whether owners may order arts by command. */
    public static boolean isCommandAllowed() {
        return Cultivation.getBeastConfig().get().isArtsCommandable();
    }

    /** The species' arts the beast has learned, in species order. */
    @Nonnull
    public static List<BeastArt> getKnownArts(@Nonnull SpiritBeastComponent beast, @Nonnull BeastSpecies species) {
        // Iterates the species list, not the beast's own. The order therefore follows the config,
        // and arts the species no longer lists are left out.
        List<BeastArt> known = new ArrayList<>();
        for (BeastArt art : species.getArts()) {
            if (beast.knows(art)) known.add(art);
        }
        return known;
    }

    /** A known art matching {@code name} by id, or null. */
    @Nullable
    public static BeastArt resolveKnown(@Nonnull SpiritBeastComponent beast, @Nonnull BeastSpecies species,
                                       @Nonnull String name) {
        BeastArt art = BeastArt.fromName(name);
        // Both tests are needed. The name must parse to an art, and that art must be one the beast
        // knows from its current species.
        return art != null && getKnownArts(beast, species).contains(art) ? art : null;
    }

    /** Seconds until the art is ready again; 0 when ready. */
    public static float getCooldownRemaining(@Nonnull SpiritBeastComponent beast, @Nonnull BeastArt art) {
        // getReadyAt is an epoch-millisecond deadline. For example, 2500 ms left gives 2.5
        // seconds, and a deadline already passed gives 0.
        long left = beast.getReadyAt(art) - System.currentTimeMillis();
        return left > 0 ? left / 1000f : 0f;
    }

    /**
     * Casts the art from the summoned beast at the nearest creature in range and starts its
     * cooldown. With no creature in range nothing is cast.
     *
     * @param commanded whether the owner ordered it (the owner is then told the outcome)
     * @return false when the strike was cancelled, the cooldown then not started
     */
    public static boolean perform(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> owner,
                                  @Nonnull SpiritBeastComponent beast, @Nonnull BeastArt art,
                                  @Nonnull PlayerRef playerRef, boolean commanded) {
        Ref<EntityStore> beastRef = beast.getBeastRef();
        TransformComponent from = beastRef == null ? null
                : store.getComponent(beastRef, TransformComponent.getComponentType());
        // With no summoned beast, or no transform for it, there is no origin. The method returns
        // false and no cooldown starts.
        if (from == null) return false;

        Ref<EntityStore> target = nearestCreature(store, beastRef, from.getPosition());
        // No target in range still returns true, because nothing was cancelled. The cooldown is
        // not started, so the art can be tried again at once.
        if (target == null) {
            if (commanded) {
                playerRef.sendMessage(Text.of("server.cultivation.beast.art.playerMsg.noTarget")
                        .param("beast", BeastManager.nameOf(beast)));
            }
            return true;
        }

        Damage damage = new Damage(new Damage.EntitySource(beastRef), art.getDamage());
        DamageSystems.executeDamage(target, store, damage);
        // A cancelled strike leaves the art ready to use.
        if (damage.isCancelled()) return false;

        // The cooldown starts only after a strike that went through. For example, a 3.5-second
        // cooldown sets ready-at to now + 3500 ms.
        beast.setReadyAt(art, System.currentTimeMillis() + (long) (art.getCooldownSeconds() * 1000));
        if (commanded) {
            // A target without a nameplate is shown as "?".
            Nameplate plate = store.getComponent(target, Nameplate.getComponentType());
            playerRef.sendMessage(Text.of("server.cultivation.beast.art.playerMsg.used")
                    .param("beast", BeastManager.nameOf(beast))
                    .param("art", art.toNameMessage())
                    .param("target", plate != null ? plate.getText() : "?"));
        }
        return true;
    }

    /** The closest living non-player entity, other than the beast, within the configured range of {@code from}. */
    @Nullable
    private static Ref<EntityStore> nearestCreature(Store<EntityStore> store, Ref<EntityStore> beastRef, Vector3d from) {
        // Collects every entity with a transform and stats, except players and this beast. Any
        // other such entity counts as a creature.
        List<Ref<EntityStore>> creatures = new ArrayList<>();
        store.forEachChunk(Query.and(TransformComponent.getComponentType(), EntityStatMap.getComponentType()),
                (chunk, buffer) -> {
                    for (int i = 0; i < chunk.size(); i++) {
                        if (chunk.getComponent(i, Player.getComponentType()) == null
                                && !beastRef.equals(chunk.getReferenceTo(i))) creatures.add(chunk.getReferenceTo(i));
                    }
                });
        // Range is in blocks and the limit is inclusive. Each candidate's distance is read twice,
        // once for the filter and once for the comparison.
        float range = Cultivation.getBeastConfig().get().getArtRange();
        ToDoubleFunction<Ref<EntityStore>> distance = ref ->
                store.getComponent(ref, TransformComponent.getComponentType()).getPosition().distance(from);
        // Returns null when nothing lies within range.
        return creatures.stream().filter(ref -> distance.applyAsDouble(ref) <= range)
                .min(Comparator.comparingDouble(distance)).orElse(null);
    }
}
