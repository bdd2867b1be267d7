// Stands in for the Paper API: a world of blocks and entities; what is seen in it is printed, a line each.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntitySpawnEvent;

public class World {
    public enum Environment { NORMAL, THE_END }

    private final String name;
    private final Environment environment;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();

    /** Solid ground up to y=59, air above; the End has its exit portal's bedrock at (0,60,0). */
    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        if (environment == Environment.THE_END) blocks.put(List.of(0, 60, 0), new Block(this, 0, 60, 0, Material.BEDROCK));
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public <T> List<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(e -> e.isValid() && type.isInstance(e)).map(type::cast).toList();
    }

    public List<Player> getPlayers() {
        return getEntitiesByClass(Player.class);
    }

    public Block getBlockAt(int x, int y, int z) {
        Material ground = environment == Environment.THE_END ? Material.END_STONE : Material.STONE;
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(this, x, y, z, y < 60 ? ground : Material.AIR));
    }

    /**
     * Fixed for every world in this stub, while in Paper the height bounds follow the world's
     * dimension.
     */
    public int getMaxHeight() {
        return 320;
    }

    public int getMinHeight() {
        return -64;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        T entity;
        try {
            entity = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
        entity.teleport(location);
        entities.add(entity);
        System.out.println("spawned " + entity);
        // The event's cancellation is never read, so a cancelled spawn still leaves the entity in
        // the world, unlike Paper.
        Bukkit.getPluginManager().callEvent(new EntitySpawnEvent(entity));
        return entity;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type.getEntityClass());
    }

    public FallingBlock spawnFallingBlock(Location location, Material block) {
        FallingBlock falling = spawn(location, FallingBlock.class);
        System.out.println("falling block is " + block);
        return falling;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        System.out.println("particle " + particle + " x" + count + " at " + location);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("sound " + sound + " at " + location);
    }

    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        // Only prints and returns true: no block breaks, nothing is damaged or set alight,
        // whatever the flags say.
        System.out.println("explosion of power " + power + " at " + location);
        return true;
    }

    public void strikeLightningEffect(Location location) {
        System.out.println("lightning at " + location);
    }
}
