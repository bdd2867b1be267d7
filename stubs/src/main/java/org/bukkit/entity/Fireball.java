// Stands in for the Paper API: a fireball; its flight belongs to the game and is not run here.
package org.bukkit.entity;

public class Fireball extends Entity {
    private Entity shooter;
    private float yield;
    private boolean incendiary;

    public void setShooter(Entity shooter) {
        this.shooter = shooter;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }
}
