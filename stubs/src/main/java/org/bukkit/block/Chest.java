// Stands in for the Paper API: a chest's state, its name stored on its block by update.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest {
    private final Block block;
    private String customName;

    Chest(Block block) {
        this.block = block;
        this.customName = block.chestName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean update(boolean force, boolean applyPhysics) {
        block.chestName = customName;
        return true;
    }

    public Inventory getBlockInventory() {
        return block.chestInventory;
    }
}
