// Stands in for the Paper API: a living entity, its health held under its max health and lowered through damage events.
package org.bukkit.entity;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth;
    private final int droppedExp;
    private double health;
    private boolean ai = true;
    private boolean removeWhenFarAway = true;
    private LivingEntity target;

    protected LivingEntity(double maxHealth, int droppedExp) {
        this.maxHealth = new AttributeInstance(maxHealth);
        this.droppedExp = droppedExp;
        this.health = maxHealth;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + ", not " + health);
        }
        this.health = health;
        if (health == 0) die();
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    public void damage(double amount) {
        damage(amount, null);
    }

    public void damage(double amount, Entity source) {
        if (isInvulnerable() || isDead()) return;
        // The source is ignored, so a plain damage event is always fired, where Paper fires an
        // entity-on-entity damage event when a source is given.
        EntityDamageEvent event = new EntityDamageEvent(this, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        health = Math.max(0, health - event.getFinalDamage());
        System.out.println("damaged " + this + ", health " + health);
        if (health == 0) die();
    }

    private void die() {
        EntityDeathEvent event = new EntityDeathEvent(this, new ArrayList<>(), droppedExp);
        Bukkit.getPluginManager().callEvent(event);
        System.out.println("dead " + this + ", drops " + event.getDrops() + ", exp " + event.getDroppedExp());
    }

    @Override
    public boolean isDead() {
        return health <= 0 || super.isDead();
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public void setRemoveWhenFarAway(boolean removeWhenFarAway) {
        this.removeWhenFarAway = removeWhenFarAway;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        // The effect is only printed and is never applied to this entity.
        System.out.println("potion " + effect + " given to " + this);
        return true;
    }
}
