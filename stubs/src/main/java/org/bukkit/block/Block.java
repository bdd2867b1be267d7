// Stands in for the Paper API: a block of a world; a chest's name and inventory are kept on it.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type;
    String chestName;
    final Inventory chestInventory = new Inventory();

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type, boolean applyPhysics) {
        this.type = type;
        System.out.println("block " + type + " set at " + world.getName() + " " + x + " " + y + " " + z);
    }

    /** A snapshot of a chest's state; the other blocks keep none here. */
    public Object getState() {
        return type == Material.CHEST ? new Chest(this) : null;
    }
}
