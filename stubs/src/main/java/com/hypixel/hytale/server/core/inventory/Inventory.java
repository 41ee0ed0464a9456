// Engine stand-in: a player's inventory; only the hotbar is held.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

public class Inventory {
    private final ItemContainer hotbar = new ItemContainer(9);

    public ItemContainer getHotbar() { return hotbar; }

    /** The slot in hand: always the first. */
    public byte getActiveHotbarSlot() { return 0; }
}
