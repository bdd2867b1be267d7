// Stands in for the Paper API: an enderman.
package org.bukkit.entity;

public class Enderman extends LivingEntity {

    public Enderman() {
        super(40, 5);
    }
}
