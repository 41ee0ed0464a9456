// Engine stand-in: numbered slots of item stacks.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;

public class ItemContainer {
    private final ItemStack[] slots;

    public ItemContainer(int capacity) { this.slots = new ItemStack[capacity]; }

    /** The stack in the slot, or null when it is empty. */
    public ItemStack getItemStack(short slot) { return slots[slot]; }

    public void setItemStackForSlot(short slot, ItemStack stack) { slots[slot] = stack; }

    /** Puts the replacement in the slot if it still holds the expected stack; whether it did. */
    public boolean replaceItemStackInSlot(short slot, ItemStack expected, ItemStack replacement) {
        if (slots[slot] != expected) return false;
        slots[slot] = replacement;
        return true;
    }
}
