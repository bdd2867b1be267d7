// Stands in for the Paper API: a lingering cloud of potion effects; its spreading belongs to the game and is not run here.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Particle;
import org.bukkit.potion.PotionEffect;

public class AreaEffectCloud extends Entity {
    private final List<PotionEffect> effects = new ArrayList<>();
    private Entity source;
    private float radius;
    private int duration;
    private Particle particle;

    public void setSource(Entity source) {
        this.source = source;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setParticle(Particle particle) {
        this.particle = particle;
    }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        return effects.add(effect);
    }
}
