/*
 * Stores the spirit beast bound to a player. Species, realm, name and known arts are saved as
 * strings, with the arts joined by commas. The cooldown map and the reference to the summoned
 * entity are left out of the codec, so they start empty when the component is loaded. An empty
 * species means no beast, and release returns every field to that empty state.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import plugin.siren.ECS.Beast.BeastArt;
import plugin.siren.ECS.Realms.CultivationRealm;

/**
 * A player's bound spirit beast: its species id, realm, optional name and the art ids it
 * knows, saved with the player as plain strings. The summoned entity and the art cooldowns
 * live only while the player is online.
 */
public class SpiritBeastComponent implements Component<EntityStore> {

    /**
     * Arts are written as ids joined by commas and read back through setArts, which keeps only ids
     * that BeastArt.fromName recognizes, so an unrecognized id in the saved string is dropped on
     * load.
     */
    public static final BuilderCodec<SpiritBeastComponent> CODEC =
            BuilderCodec.builder(SpiritBeastComponent.class, SpiritBeastComponent::new)
                    .append(new KeyedCodec<>("Species", Codec.STRING),
                            (b, v) -> b.species = v, b -> b.species).add()
                    .append(new KeyedCodec<>("Realm", Codec.STRING),
                            (b, v) -> b.realm = v, b -> b.realm).add()
                    .append(new KeyedCodec<>("Name", Codec.STRING),
                            (b, v) -> b.name = v, b -> b.name).add()
                    .append(new KeyedCodec<>("Arts", Codec.STRING),
                            (b, v) -> b.setArts(v), b -> String.join(",", b.arts)).add()
                    .build();

    private static ComponentType<EntityStore, SpiritBeastComponent> componentType;

    /**
     * Empty means no beast is bound; see hasBeast.
     */
    private String species = "";
    /** Realm name, read leniently through {@link CultivationRealm#fromName}. */
    private String realm = CultivationRealm.BODY_REFINEMENT.name();
    private String name = "";
    /**
     * Insertion-ordered, so the saved string lists arts in the order they were added.
     */
    private final Set<String> arts = new LinkedHashSet<>();
    /** Art id to the wall-clock millis at which it is ready again. */
    private final Map<String, Long> readyAt = new HashMap<>();
    /**
     * Live entity of the summoned beast; it is not saved and can become invalid, which isSummoned
     * checks.
     */
    @Nullable
    private Ref<EntityStore> beastRef;

    public SpiritBeastComponent() {
    }

    public static ComponentType<EntityStore, SpiritBeastComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, SpiritBeastComponent> type) {
        componentType = type;
    }

    public boolean hasBeast() {
        // Null and whitespace-only species both count as no beast.
        return species != null && !species.isBlank();
    }

    public String getSpecies() {
        return species;
    }

    public CultivationRealm getRealm() {
        // A null or unknown stored realm falls back to BODY_REFINEMENT instead of returning null.
        CultivationRealm r = CultivationRealm.fromName(realm);
        return r == null ? CultivationRealm.BODY_REFINEMENT : r;
    }

    /** The owner's name for the beast; blank when unnamed. */
    public String getName() {
        return name == null ? "" : name;
    }

    public boolean knows(BeastArt art) {
        return arts.contains(art.getId());
    }

    public long getReadyAt(BeastArt art) {
        // 0 for an art never put on cooldown, so it reads as ready at any current time.
        return readyAt.getOrDefault(art.getId(), 0L);
    }

    public void setReadyAt(BeastArt art, long millis) {
        readyAt.put(art.getId(), millis);
    }

    public boolean isSummoned() {
        // A ref that is set but no longer valid counts as not summoned.
        return beastRef != null && beastRef.isValid();
    }

    @Nullable
    public Ref<EntityStore> getBeastRef() {
        return beastRef;
    }

    public void setBeastRef(@Nullable Ref<EntityStore> ref) {
        this.beastRef = ref;
    }

    /** Frees the beast: the component is left empty. */
    public void release() {
        // Leaves the component equal to a fresh one. It only drops the entity ref; this method
        // does not remove the summoned entity itself.
        species = "";
        realm = CultivationRealm.BODY_REFINEMENT.name();
        name = "";
        arts.clear();
        readyAt.clear();
        beastRef = null;
    }

    private void setArts(String value) {
        // Clears first so a load replaces the art set instead of adding to it; a null value leaves
        // it empty.
        arts.clear();
        if (value == null) return;
        for (String id : value.split(",")) {
            BeastArt art = BeastArt.fromName(id);
            // Stores the id that BeastArt reports rather than the raw text, so the saved form
            // follows the art's own id.
            if (art != null) arts.add(art.getId());
        }
    }
}
