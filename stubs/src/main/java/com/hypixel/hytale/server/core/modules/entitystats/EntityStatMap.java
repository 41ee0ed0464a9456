// Engine stand-in: an entity's stats: base values plus keyed modifiers.
package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.*;

public class EntityStatMap implements Component<EntityStore> {
    private static final ComponentType<EntityStore, EntityStatMap> TYPE = new ComponentType<>(null, null, EntityStatMap::new);
    private static final Map<String, Float> BASE = Map.of("Health", 100f);

    private final Map<String, Map<String, Float>> modifiers = new HashMap<>();

    public static ComponentType<EntityStore, EntityStatMap> getComponentType() { return TYPE; }

    public void putModifier(String statId, String modifierKey, float amount) {
        modifiers.computeIfAbsent(statId, id -> new HashMap<>()).put(modifierKey, amount);
    }

    public void removeModifier(String statId, String modifierKey) {
        modifiers.getOrDefault(statId, new HashMap<>()).remove(modifierKey);
    }

    public float getMax(String statId) {
        float max = BASE.getOrDefault(statId, 0f);
        for (float amount : modifiers.getOrDefault(statId, Map.of()).values()) { max += amount; }
        return max;
    }
}
