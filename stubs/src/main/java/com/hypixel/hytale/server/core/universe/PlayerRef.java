// Engine stand-in: a player's handle, also a component of their entity.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.*;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.UUID;

public class PlayerRef implements Component<EntityStore> {
    private static final ComponentType<EntityStore, PlayerRef> TYPE = new ComponentType<>(null, null, null);

    private final UUID uuid;
    private final String username;
    Ref<EntityStore> reference;

    PlayerRef(UUID uuid, String username) {
        this.uuid = uuid;
        this.username = username;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() { return TYPE; }
    public UUID getUuid() { return uuid; }
    public String getUsername() { return username; }
    public Ref<EntityStore> getReference() { return reference; }
    public boolean isValid() { return reference != null && reference.isValid(); }
    public boolean hasPermission(String node) { return Universe.get().hasPermission(uuid, node); }

    /** Printed as {@code [name] message: text} while the player is online. */
    public void sendMessage(Message message) {
        // This stub only prints the message to the host console, and only while the player's
        // entity ref is valid, whereas the engine sends it to the player's game client.
        if (isValid()) HytaleServer.get().show(username, "message", message.toString());
    }
}
