// Engine stand-in: why an entity is removed from a store.
package com.hypixel.hytale.component;

public enum RemoveReason {
    REMOVE
}
