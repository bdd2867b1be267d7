// Stands in for the Paper API: an object whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
