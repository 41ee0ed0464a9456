// Engine stand-in: the name shown above an entity.
package com.hypixel.hytale.server.core.entity.nameplate;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Nameplate implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Nameplate> TYPE = new ComponentType<>(null, null, null);

    private final String text;

    public Nameplate(String text) { this.text = text; }
    public static ComponentType<EntityStore, Nameplate> getComponentType() { return TYPE; }
    public String getText() { return text; }
}
