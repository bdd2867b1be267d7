// Stands in for the Paper API: a falling block; its fall belongs to the game and is not run here.
package org.bukkit.entity;

public class FallingBlock extends Entity {
    private boolean dropItem = true;
    private boolean hurtEntities;

    public void setDropItem(boolean dropItem) {
        this.dropItem = dropItem;
    }

    public void setHurtEntities(boolean hurtEntities) {
        this.hurtEntities = hurtEntities;
    }
}
