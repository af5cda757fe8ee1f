// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private int held;
    private ItemStack offHand;

    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public void setHeldItemSlot(int slot) { held = slot; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }
    public ItemStack getItemInMainHand() { return orAir(slots[held]); }
    public ItemStack getItemInOffHand() { return orAir(offHand); }

    private static ItemStack orAir(ItemStack item) { return item == null ? new ItemStack(Material.AIR) : item; }

    // Into the first empty slot.
    public void addItem(ItemStack... items) {
        // Unlike Bukkit, stacks never merge, and an item that finds no free slot is lost without
        // being reported.
        for (ItemStack item : items) {
            for (int i = 0; i < slots.length; i++) if (slots[i] == null) { slots[i] = item; break; }
        }
    }
}
