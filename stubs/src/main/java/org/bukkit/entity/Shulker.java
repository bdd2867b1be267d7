// Stands in for the Paper API: a shulker.
package org.bukkit.entity;

public class Shulker extends LivingEntity {

    public Shulker() {
        super(30, 5);
    }
}
