// Stands in for the Paper API: a stack of items, with its enchantments.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private EnchantmentStorageMeta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    /** An enchanted book's meta stores its enchantments; the other items have none here. */
    public EnchantmentStorageMeta getItemMeta() {
        // Returns the set meta itself, where Paper returns a copy.
        return type == Material.ENCHANTED_BOOK && meta == null ? new EnchantmentStorageMeta() : meta;
    }

    public void setItemMeta(EnchantmentStorageMeta meta) {
        this.meta = meta;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    @Override
    public String toString() {
        return type + " x" + amount + (enchantments.isEmpty() ? "" : " " + enchantments) + (meta == null ? "" : " " + meta);
    }
}
