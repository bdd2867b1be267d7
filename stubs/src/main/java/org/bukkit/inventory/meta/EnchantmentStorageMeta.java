// Stands in for the Paper API: an enchanted book's stored enchantments.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta {
    private final Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The flag is ignored and any level kept, as Bukkit does only when it is true.
        return stored.put(enchantment, level) == null;
    }

    @Override
    public String toString() {
        return "stored " + stored;
    }
}
