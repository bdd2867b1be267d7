// Stands in for the Paper API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_BEACON_POWER_SELECT, ENTITY_ENDER_DRAGON_DEATH, ENTITY_ENDER_DRAGON_GROWL, ENTITY_GENERIC_EXPLODE
}
