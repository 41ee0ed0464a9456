// Engine stand-in: numbered slots of item stacks.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;

public class ItemContainer {
    private final ItemStack[] slots;

    public ItemContainer(int capacity) { this.slots = new ItemStack[capacity]; }
    public short getCapacity() { return (short) slots.length; }
    public ItemStack getItemStack(short slot) { return slots[slot]; }
    public void setItemStackForSlot(short slot, ItemStack stack) { slots[slot] = stack; }

    /** Replaces the expected stack; whether the slot held it. */
    public boolean replaceItemStackInSlot(short slot, ItemStack expected, ItemStack replacement) {
        if (slots[slot] != expected) return false;
        slots[slot] = replacement;
        return true;
    }
}
