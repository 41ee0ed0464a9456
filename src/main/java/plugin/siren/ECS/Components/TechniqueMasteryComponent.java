/*
 * Records a player's progress in each technique, keyed by technique id, and saves it as one string
 * field built by encode and read back by decode. Cooldown deadlines and the primed technique sit
 * in the same component but are not in the codec, so they start empty on load. A technique is
 * primed with setPrimed, and consumePrimed hands it out once, clearing it.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import plugin.siren.ECS.Technique.Technique;

/**
 * A player's technique mastery (XP and manuals read, per technique id; persisted as
 * {@code id:xp:manuals} entries joined by {@code ;}), plus the unsaved cooldown deadlines and
 * the technique primed for the next strike.
 */
public class TechniqueMasteryComponent implements Component<EntityStore> {

    /**
     * The whole progress map travels as one string; e.g. two techniques give something like
     * "a:12.5:1;b:3.0:0".
     */
    public static final BuilderCodec<TechniqueMasteryComponent> CODEC =
            BuilderCodec.builder(TechniqueMasteryComponent.class, TechniqueMasteryComponent::new)
                    .append(new KeyedCodec<>("Progress", Codec.STRING),
                            (c, v) -> c.decode(v), TechniqueMasteryComponent::encode).add()
                    .build();

    private static ComponentType<EntityStore, TechniqueMasteryComponent> componentType;

    /**
     * A HashMap, so the order of entries in the saved string is not fixed.
     */
    private final Map<String, Progress> progress = new HashMap<>();
    /** Wall-clock millis at which each technique is ready again. */
    private final Map<Technique, Long> readyAt = new HashMap<>();
    @Nullable
    private Technique primed;

    public TechniqueMasteryComponent() {
    }

    public static ComponentType<EntityStore, TechniqueMasteryComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, TechniqueMasteryComponent> type) {
        componentType = type;
    }

    @Nullable
    public Progress get(String techniqueId) {
        return progress.get(techniqueId);
    }

    public Progress getOrCreate(String techniqueId) {
        // Creates and stores an empty Progress (0 XP, 0 manuals) on first access, so later calls
        // return the same object.
        return progress.computeIfAbsent(techniqueId, id -> new Progress());
    }

    public long getReadyAt(Technique technique) {
        // 0 when the technique has never been put on cooldown, which reads as ready.
        return readyAt.getOrDefault(technique, 0L);
    }

    public void setReadyAt(Technique technique, long millis) {
        readyAt.put(technique, millis);
    }

    public void setPrimed(Technique technique) {
        primed = technique;
    }

    /** The technique the next strike carries, cleared as it is taken; null when none is primed. */
    @Nullable
    public Technique consumePrimed() {
        // Reads the field and then clears it, so a primed technique applies to one strike only; a
        // second call returns null.
        Technique technique = primed;
        primed = null;
        return technique;
    }

    private String encode() {
        return progress.entrySet().stream()
                .map(e -> e.getKey() + ":" + e.getValue().xp + ":" + e.getValue().manuals)
                .collect(Collectors.joining(";"));
    }

    private void decode(String encoded) {
        // Clears first so loading replaces all progress rather than merging into it.
        progress.clear();
        for (String entry : encoded.split(";")) {
            String[] parts = entry.split(":");
            // Entries without exactly three colon-separated parts are skipped, including the
            // single empty entry that splitting an empty string yields.
            if (parts.length != 3) continue;
            // Goes through getOrCreate, so when an id repeats, the last entry's values win.
            Progress p = getOrCreate(parts[0]);
            p.xp = Float.parseFloat(parts[1]);
            p.manuals = Integer.parseInt(parts[2]);
        }
    }

    /** Mastery progress in one technique. */
    public static class Progress {
        private float xp;
        private int manuals;

        public float getXp() { return xp; }
        public void addXp(float amount) { xp += amount; }
        public int getManuals() { return manuals; }
    }
}
