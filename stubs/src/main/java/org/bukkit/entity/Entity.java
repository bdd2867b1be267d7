// Stands in for the Paper API: an entity in a world, with its UUID, name and persistent data.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private String customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean gravity = true;
    private boolean removed;

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always succeeds here; Paper refuses a removed entity or one carrying passengers and returns
     * false.
     */
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
        // The print lets tests match the vector; in Paper setting a velocity prints nothing.
        System.out.println("velocity " + velocity + " given to " + this);
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void playEffect(EntityEffect effect) {
        System.out.println("effect " + effect + " on " + this);
    }

    public boolean isDead() {
        return removed;
    }

    public boolean isValid() {
        return !isDead();
    }

    public void remove() {
        removed = true;
        System.out.println("removed " + this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (customName == null ? "" : " \"" + customName + "\"") + " at " + location;
    }
}
