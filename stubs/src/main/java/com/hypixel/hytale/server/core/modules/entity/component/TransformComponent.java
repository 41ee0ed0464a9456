// Engine stand-in: an entity's position (rotation is not kept).
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.joml.Vector3d;
import org.joml.Vector3f;

public class TransformComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, TransformComponent> TYPE = new ComponentType<>(null, null, null);

    private final Vector3d position;

    public TransformComponent(Vector3d position, Vector3f rotation) { this.position = position; }

    public static ComponentType<EntityStore, TransformComponent> getComponentType() { return TYPE; }

    /** The live position: setting it moves the entity. */
    public Vector3d getPosition() { return position; }
}
