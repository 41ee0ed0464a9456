/*
 * Holds a player's body tempering level and XP, saved under the keys Level and Xp. A new component
 * starts at level 0 with 0 XP. isMaxLevel compares the level against the cap read from
 * BodyTemperingManager at call time.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import plugin.siren.Utils.BodyTemperingManager;

/** A player's body tempering: the level reached and the XP gathered toward the next. */
public class BodyTemperingComponent implements Component<EntityStore> {

    /**
     * The builder starts from the no-arg constructor and then sets each field by key. Both values
     * come back exactly as they were saved.
     */
    public static final BuilderCodec<BodyTemperingComponent> CODEC =
            BuilderCodec.builder(BodyTemperingComponent.class, BodyTemperingComponent::new)
                    .append(new KeyedCodec<>("Level", Codec.INTEGER), (c, v) -> c.level = v, c -> c.level).add()
                    .append(new KeyedCodec<>("Xp", Codec.FLOAT), (c, v) -> c.xp = v, c -> c.xp).add()
                    .build();

    /**
     * Shared by all instances. It stays null until the plugin calls setComponentType during setup.
     */
    private static ComponentType<EntityStore, BodyTemperingComponent> componentType;

    private int level;
    private float xp;

    public static ComponentType<EntityStore, BodyTemperingComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, BodyTemperingComponent> type) {
        componentType = type;
    }

    public int getLevel() { return level; }
    public float getXp() { return xp; }

    /**
     * Uses >= rather than ==, so a saved level above a lowered cap still counts as max. For
     * example, level 7 with a cap of 5 is true.
     */
    public boolean isMaxLevel() { return level >= BodyTemperingManager.getMaxLevel(); }
}
