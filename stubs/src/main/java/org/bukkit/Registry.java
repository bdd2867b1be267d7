// Stands in for the Paper API: the game's registries, by vanilla key.
package org.bukkit;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;

public final class Registry<T> {
    /**
     * Only these sixteen enchantments and max_health exist here; other vanilla keys give null,
     * unlike the real registries.
     */
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Stream.of(
            "efficiency", "feather_falling", "fire_aspect", "fortune", "infinity", "looting", "mending", "multishot",
            "power", "protection", "punch", "quick_charge", "respiration", "sharpness", "silk_touch", "unbreaking")
            .map(NamespacedKey::minecraft).collect(Collectors.toMap(Function.identity(), Enchantment::new)));
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(Map.of(NamespacedKey.minecraft("max_health"), Attribute.MAX_HEALTH));

    private final Map<NamespacedKey, T> values;

    private Registry(Map<NamespacedKey, T> values) {
        this.values = values;
    }

    public T get(NamespacedKey key) {
        return values.get(key);
    }
}
