/*
 * Holds per-player meditation and ritual state in memory. Meditation keeps an anchor point that
 * movement is measured against. Breakthrough and advancement each have an attempting flag and a
 * progress timer, and resetBreakthroughProgress clears both pairs together. Refinement stores an
 * element name, a tier and accumulated seconds: startRefinement resets the progress,
 * addRefinementProgress adds to it, and endRefinement clears only the flag.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

/** Meditation and ritual state (breakthrough, advancement, refinement); not persisted. */
public class CultivationStateComponent implements Component<EntityStore> {

    private static ComponentType<EntityStore, CultivationStateComponent> componentType;

    private boolean meditating;
    /**
     * The anchor is 0,0,0 until setAnchor is called, so distances measured before that are taken
     * from the origin.
     */
    private double anchorX, anchorY, anchorZ;
    private boolean breakthroughAttempting, advancementAttempting, refinementAttempting;
    private float breakthroughProgressSeconds, advancementProgressSeconds;
    /**
     * Empty before any refinement has started.
     */
    private String refinementElement = "";
    private int refinementTier;
    private float refinementProgressSeconds;

    public static ComponentType<EntityStore, CultivationStateComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, CultivationStateComponent> type) {
        componentType = type;
    }

    public boolean isMeditating() { return meditating; }
    public void setMeditating(boolean meditating) { this.meditating = meditating; }

    public void setAnchor(double x, double y, double z) {
        anchorX = x;
        anchorY = y;
        anchorZ = z;
    }

    /**
     * Euclidean distance from the anchor. For example, anchor (0, 64, 0) and position (3, 64, 4)
     * give 5.0.
     */
    public double distanceFromAnchor(Vector3d position) {
        return position.distance(anchorX, anchorY, anchorZ);
    }

    public boolean isBreakthroughAttempting() { return breakthroughAttempting; }
    public float getBreakthroughProgressSeconds() { return breakthroughProgressSeconds; }
    public boolean isAdvancementAttempting() { return advancementAttempting; }
    public float getAdvancementProgressSeconds() { return advancementProgressSeconds; }
    public boolean isRefinementAttempting() { return refinementAttempting; }

    /** Begins a refinement ritual infusing {@code elementName} at {@code tier}. */
    public void startRefinement(String elementName, int tier) {
        refinementAttempting = true;
        refinementElement = elementName;
        refinementTier = tier;
        refinementProgressSeconds = 0.0f;
    }

    public String getRefinementElement() { return refinementElement; }
    public int getRefinementTier() { return refinementTier; }

    /** Adds ritual time; the total so far. */
    public float addRefinementProgress(float seconds) {
        // The compound assignment yields the new total. For example, starting from 0, adding 1.5
        // and then 0.5 returns 1.5 and then 2.0.
        return refinementProgressSeconds += seconds;
    }

    /** Ends the refinement ritual, however it went. */
    public void endRefinement() {
        // The element, tier and progress stay as they were until the next startRefinement resets
        // the progress.
        refinementAttempting = false;
    }

    /** Abandons any breakthrough or advancement attempt and its progress. */
    public void resetBreakthroughProgress() {
        // The refinement flag and fields are left untouched. Only the breakthrough and advancement
        // pairs are cleared.
        breakthroughAttempting = false;
        breakthroughProgressSeconds = 0.0f;
        advancementAttempting = false;
        advancementProgressSeconds = 0.0f;
    }
}
