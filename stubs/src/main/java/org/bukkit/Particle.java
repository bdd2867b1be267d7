// Stands in for the Paper API: the particles the plug-in shows.
package org.bukkit;

public enum Particle {
    DAMAGE_INDICATOR, DRAGON_BREATH, END_ROD, EXPLOSION, PORTAL
}
