// Stands in for the Paper API: a potion effect, its duration in ticks.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier) {
}
