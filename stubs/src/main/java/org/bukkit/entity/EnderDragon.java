// Stands in for the Paper API: the Ender Dragon, 200 health and 12000 exp in vanilla.
package org.bukkit.entity;

public class EnderDragon extends LivingEntity {

    public EnderDragon() {
        super(200, 12000);
    }
}
