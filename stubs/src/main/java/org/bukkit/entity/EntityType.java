// Stands in for the Paper API: the entity types the plug-in spawns by type.
package org.bukkit.entity;

public enum EntityType {
    ENDERMAN(Enderman.class), SHULKER(Shulker.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }
}
