// Stands in for the Paper API: a chest's 27 slots.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
    /**
     * Always 27 slots here; Paper sizes inventories by their holder.
     */
    private final ItemStack[] items = new ItemStack[27];

    public void clear() {
        Arrays.fill(items, null);
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }
}
