// Stands in for the Paper API: an enchantment, known by its vanilla key.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    private final NamespacedKey key;

    public Enchantment(NamespacedKey key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key.key();
    }
}
