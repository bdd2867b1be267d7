// Stands in for the Paper API: the potion effects the plug-in gives.
package org.bukkit.potion;

public enum PotionEffectType {
    DARKNESS, POISON, SLOWNESS, WITHER
}
