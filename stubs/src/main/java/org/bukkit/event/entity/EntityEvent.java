// Stands in for the Paper API: an event about an entity, which a handler may cancel.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityEvent {
    private final Entity entity;
    /**
     * Every event here can be cancelled. In Bukkit, only Cancellable events can be.
     */
    private boolean cancelled;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
