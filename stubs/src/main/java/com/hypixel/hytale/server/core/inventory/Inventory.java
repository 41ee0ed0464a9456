// Engine stand-in: a player's inventory: the hotbar and the armor worn.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

public class Inventory {
    private final ItemContainer hotbar = new ItemContainer(9);
    private final ItemContainer armor = new ItemContainer(4);

    public ItemContainer getHotbar() { return hotbar; }

    public ItemContainer getArmor() { return armor; }

    /** The slot in hand: always the first. */
    public byte getActiveHotbarSlot() { return 0; }
}
