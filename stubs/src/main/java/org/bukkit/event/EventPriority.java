// Stands in for the Paper API: the order in which handlers receive an event, first to last.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Bukkit also has LOWEST, LOW, NORMAL and HIGH, which run before these.
     */
    HIGHEST, MONITOR
}
