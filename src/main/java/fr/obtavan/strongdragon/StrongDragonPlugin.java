/*
 * Turns Ender Dragons into a three-phase boss. Each dragon reached by a spawn event, a periodic
 * scan or a hit is tagged with a phase string in its persistent data and given phase-1 health,
 * while per-dragon UUID sets and a task map hold the runtime state. The damage handler applies all
 * damage itself and turns lethal hits in phases 1 and 2 into timed transitions that refill health,
 * and phases 2 and 3 run a repeating random-attack task. A lethal hit in phase 3 marks the dragon
 * as final-dying so vanilla death proceeds, and the death handler then clears drops and, eight
 * seconds later, explodes over the portal and drops four reward chests filled from configured
 * chances. A command reloads config, reports phase and health, or forces the final death.
 */
package fr.obtavan.strongdragon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.entity.Shulker;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public final class StrongDragonPlugin extends JavaPlugin implements Listener {

    /**
     * The id string is what gets written to the dragon's persistent data, so changing an id would
     * make dragons already tagged with the old id read back as PHASE_1.
     */
    private enum DragonPhase {
        PHASE_1("PHASE_1"),
        PHASE_2("PHASE_2"),
        PHASE_3("PHASE_3"),
        FINAL_DYING("FINAL_DYING");

        private final String id;

        DragonPhase(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Matches ignoring case, and both null and an unknown string fall back to PHASE_1, so a
         * missing or corrupt tag never throws; for example "phase_3" gives PHASE_3 and "X" gives
         * PHASE_1.
         */
        static DragonPhase from(String raw) {
            if (raw == null) return PHASE_1;
            for (DragonPhase phase : values()) {
                if (phase.id.equalsIgnoreCase(raw)) return phase;
            }
            return PHASE_1;
        }
    }

    private final Random random = new Random();
    /**
     * Key under which the phase id is stored; the mere presence of a string here is what makes a
     * dragon managed. It is assigned in onEnable, before any handler or task uses it.
     */
    private NamespacedKey phaseKey;
    /**
     * Resolved once at enable and may be null, in which case max health is never changed and
     * getMaxHealth falls back to current health.
     */
    private Attribute maxHealthAttribute;

    /**
     * At most one repeating attack task per dragon: startAttackTask cancels the previous entry
     * before adding a new one, and cancelAttackTask removes and cancels.
     */
    private final Map<UUID, BukkitTask> attackTasks = new HashMap<>();
    /**
     * Dragons in the invulnerable phase-change animation; damage is cancelled while the id is
     * present, and finishPhaseTransition only proceeds if it is the one that removes it.
     */
    private final Set<UUID> transitioning = new HashSet<>();
    /**
     * Dragons that prepareVanillaFinalDeath already handled; the boolean from add() serves as its
     * run-once guard.
     */
    private final Set<UUID> finalDying = new HashSet<>();
    /**
     * While an id is here, onDragonDamage returns before touching the event, so vanilla damage and
     * death apply unchanged.
     */
    private final Set<UUID> vanillaDeathAllowed = new HashSet<>();
    /**
     * Ids whose reward chests were spawned; cleanupDragon does not clear this set, so it keeps one
     * entry per rewarded dragon for the plugin's lifetime.
     */
    private final Set<UUID> rewardDone = new HashSet<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        phaseKey = new NamespacedKey(this, "dragon_phase");
        maxHealthAttribute = resolveMaxHealthAttribute();
        Bukkit.getPluginManager().registerEvents(this, this);

        if (getConfig().getBoolean("settings.convert-existing-dragons-on-enable", true)) {
            // First scan is delayed by 20 ticks, one second after enable.
            Bukkit.getScheduler().runTaskLater(this, this::convertExistingDragons, 20L);
        }
        // Config seconds are turned into ticks at 20 per second with a floor of 20 ticks; the
        // default 10 gives 200 ticks, and 0 or a negative value gives 20. Repeated scans also
        // restart attack tasks for tagged phase-2 or phase-3 dragons that have none.
        long period = Math.max(20L, getConfig().getLong("settings.convert-existing-dragons-period-seconds", 10L) * 20L);
        Bukkit.getScheduler().runTaskTimer(this, this::convertExistingDragons, period, period);
    }

    @Override
    public void onDisable() {
        // Only tasks are dropped; phase tags stay on the dragons, so scans after a later enable
        // restart their attacks from the stored phase.
        for (BukkitTask task : attackTasks.values()) task.cancel();
        attackTasks.clear();
    }

    /**
     * MONITOR with ignoreCancelled only reacts to spawns that went through, and conversion is
     * deferred by 2 ticks rather than done inside the spawn event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDragonSpawn(EntitySpawnEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon)) return;
        Bukkit.getScheduler().runTaskLater(this, () -> convertToPhase1IfNeeded(dragon), 2L);
    }

    /**
     * For managed dragons the event is cancelled and health is set by hand in every case except
     * the vanilla-death and phase-3 lethal paths, which is what lets lethal hits in phases 1 and 2
     * become phase changes.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onDragonDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon)) return;
        // Unmanaged dragons are converted on their first hit; the second check lets dragons that
        // shouldManage rejects stay fully vanilla.
        if (!isManagedDragon(dragon)) convertToPhase1IfNeeded(dragon);
        if (!isManagedDragon(dragon)) return;

        UUID id = dragon.getUniqueId();
        DragonPhase phase = getPhase(dragon);
        // Checked before the phase logic so the lethal hit after prepareVanillaFinalDeath passes
        // through untouched.
        if (vanillaDeathAllowed.contains(id)) return;
        // No damage lands during a transition or once the dragon is dying.
        if (phase == DragonPhase.FINAL_DYING || transitioning.contains(id) || finalDying.contains(id)) {
            event.setCancelled(true);
            return;
        }

        // Final damage is after armour and effects; for example 40 health taking 50 gives -10,
        // which counts as lethal.
        double damage = event.getFinalDamage();
        double newHealth = dragon.getHealth() - damage;
        if (newHealth <= 0.0) {
            // The lethal hit is swallowed, and the transition refills health at the phase-2 value
            // instead of letting it reach zero.
            if (phase == DragonPhase.PHASE_1) {
                event.setCancelled(true);
                playHurtVisual(dragon);
                startPhaseTransition(dragon, DragonPhase.PHASE_2);
                return;
            }
            if (phase == DragonPhase.PHASE_2) {
                event.setCancelled(true);
                playHurtVisual(dragon);
                startPhaseTransition(dragon, DragonPhase.PHASE_3);
                return;
            }
            if (phase == DragonPhase.PHASE_3) {
                // Left uncancelled so vanilla kills the dragon; prepareVanillaFinalDeath first
                // sets FINAL_DYING and vanillaDeathAllowed so that onDragonDeath schedules the
                // rewards.
                prepareVanillaFinalDeath(dragon);
                return;
            }
        }

        // Non-lethal hit: with 600 health and 25 damage health becomes 575, and clamping keeps it
        // within 0.01 and max.
        event.setCancelled(true);
        playHurtVisual(dragon);
        setHealthClamped(dragon, newHealth);
    }

    /**
     * Drops and experience are emptied for every managed dragon whichever path killed it;
     * unmanaged dragons keep their vanilla drops.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDragonDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon)) return;
        if (!isManagedDragon(dragon)) return;

        UUID id = dragon.getUniqueId();
        DragonPhase phase = getPhase(dragon);

        event.getDrops().clear();
        event.setDroppedExp(0);

        // Only a dragon that went through the final-death path gets the explosion and chests;
        // other managed deaths just clear their state.
        if (phase == DragonPhase.FINAL_DYING || finalDying.contains(id) || vanillaDeathAllowed.contains(id)) {
            Location portal = findPortalCenter(dragon.getWorld());
            Bukkit.getScheduler().runTaskLater(this, () -> {
                if (portal != null && portal.getWorld() != null) {
                    // Explosion of power 6, four blocks above the portal centre, with fire and
                    // block breaking both off.
                    portal.getWorld().createExplosion(portal.clone().add(0, 4, 0), 6.0F, false, false);
                    portal.getWorld().spawnParticle(Particle.EXPLOSION, portal.clone().add(0, 4, 0), 16, 5.0, 4.0, 5.0, 0.05);
                    portal.getWorld().spawnParticle(Particle.END_ROD, portal.clone().add(0, 4, 0), 320, 8.0, 6.0, 8.0, 0.18);
                    portal.getWorld().playSound(portal, Sound.ENTITY_GENERIC_EXPLODE, 6.0F, 0.75F);
                    animateRewardChests(id, portal.getWorld(), portal);
                }
                cleanupDragon(id);
            }, 160L);
            return;
        }

        cleanupDragon(id);
    }

    /**
     * Goes through the dragons of every loaded world; convertToPhase1IfNeeded both tags new
     * dragons and repairs tagged ones.
     */
    private void convertExistingDragons() {
        for (World world : Bukkit.getWorlds()) {
            for (EnderDragon dragon : world.getEntitiesByClass(EnderDragon.class)) convertToPhase1IfNeeded(dragon);
        }
    }

    private boolean shouldManage(EnderDragon dragon) {
        // With only-in-end set to false dragons in any world are managed; the default true keeps
        // them to THE_END.
        if (!getConfig().getBoolean("settings.only-in-end", true)) return true;
        return dragon.getWorld().getEnvironment() == World.Environment.THE_END;
    }

    private boolean isManagedDragon(EnderDragon dragon) {
        return dragon.getPersistentDataContainer().has(phaseKey, PersistentDataType.STRING);
    }

    /**
     * Repeated calls are harmless: for a tagged dragon it only restarts a missing attack task in
     * phases 2 and 3 when no transition is running, so scans never reset health or phase.
     */
    private void convertToPhase1IfNeeded(EnderDragon dragon) {
        if (!dragon.isValid() || dragon.isDead()) return;
        if (!shouldManage(dragon)) return;
        if (isManagedDragon(dragon)) {
            UUID id = dragon.getUniqueId();
            DragonPhase phase = getPhase(dragon);
            if ((phase == DragonPhase.PHASE_2 || phase == DragonPhase.PHASE_3) && !attackTasks.containsKey(id) && !transitioning.contains(id)) {
                dragon.setInvulnerable(false);
                startAttackTask(dragon);
            }
            return;
        }
        // The tag is written before startAttackTask reads it back; in phase 1 that call only
        // cancels an old task and starts none.
        setPhase(dragon, DragonPhase.PHASE_1);
        setupDragon(dragon, DragonPhase.PHASE_1, getConfig().getDouble("phases.phase1-health", 600.0));
        startAttackTask(dragon);
    }

    /**
     * Max health is set before current health because setHealthClamped caps at the max; in the
     * other order, raising a 200-max dragon to 600 would leave it at 200.
     */
    private void setupDragon(EnderDragon dragon, DragonPhase phase, double health) {
        setMaxHealth(dragon, health);
        setHealthClamped(dragon, health);
        dragon.setCustomName(getPhaseName(phase));
        dragon.setCustomNameVisible(true);
        dragon.setRemoveWhenFarAway(false);
        dragon.setInvulnerable(false);
        dragon.setAI(true);
    }

    private String getPhaseName(DragonPhase phase) {
        return switch (phase) {
            case PHASE_1 -> "§5§lEnder Dragon Renforcé - Phase 1";
            case PHASE_2 -> "§c§lEnder Dragon Enragé - Phase 2";
            case PHASE_3 -> "§4§lEnder Dragon Ancestral - Phase 3";
            case FINAL_DYING -> "§8§lEnder Dragon Vaincu";
        };
    }

    private void setPhase(EnderDragon dragon, DragonPhase phase) {
        dragon.getPersistentDataContainer().set(phaseKey, PersistentDataType.STRING, phase.id());
    }

    private DragonPhase getPhase(EnderDragon dragon) {
        return DragonPhase.from(dragon.getPersistentDataContainer().get(phaseKey, PersistentDataType.STRING));
    }

    /**
     * Order matters: the id goes into transitioning before anything else, the next phase and its
     * full health are applied, and the dragon is made invulnerable for the animation, which
     * finishPhaseTransition later lifts. Calls while a transition or final death is under way are
     * ignored.
     */
    private void startPhaseTransition(EnderDragon dragon, DragonPhase nextPhase) {
        if (!dragon.isValid() || dragon.isDead()) return;
        UUID id = dragon.getUniqueId();
        if (transitioning.contains(id) || finalDying.contains(id)) return;

        transitioning.add(id);
        cancelAttackTask(id);
        // Only PHASE_2 and PHASE_3 are passed in, so any value other than PHASE_2 takes the
        // phase-3 health.
        double hp = nextPhase == DragonPhase.PHASE_2
                ? getConfig().getDouble("phases.phase2-health", 1000.0)
                : getConfig().getDouble("phases.phase3-health", 1000.0);
        setPhase(dragon, nextPhase);
        setupDragon(dragon, nextPhase, hp);
        // setupDragon clears invulnerability, so this has to come after it.
        dragon.setInvulnerable(true);
        dragon.setAI(true);

        World world = dragon.getWorld();
        world.playSound(dragon.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 5.0F, nextPhase == DragonPhase.PHASE_2 ? 0.65F : 0.45F);

        // Runs every 4 ticks from now, with tick counting elapsed ticks: the sound plays when tick
        // is 0, 8 and so on up to 64, and the run that starts at 68 raises tick to 72 and finishes
        // the transition, 18 runs in total.
        BukkitTask particles = new BukkitRunnable() {
            int tick = 0;
            @Override
            public void run() {
                // A dragon gone mid-animation must not stay in transitioning, since that set
                // cancels its damage.
                if (!dragon.isValid() || dragon.isDead()) {
                    transitioning.remove(id);
                    cancel();
                    return;
                }
                Location loc = dragon.getLocation();
                world.spawnParticle(Particle.PORTAL, loc, 90, 6.0, 3.0, 6.0, 0.25);
                world.spawnParticle(Particle.DRAGON_BREATH, loc, 50, 4.0, 2.0, 4.0, 0.05);
                if (tick % 8 == 0) {
                    world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 3.0F, 0.6F);
                }
                tick += 4;
                if (tick >= 70) {
                    finishPhaseTransition(dragon, id);
                    cancel();
                }
            }
        }.runTaskTimer(this, 0L, 4L);

        // Backup finish 90 ticks later in case the timer did not end the transition; if the timer
        // already did, the id is no longer in transitioning and finishPhaseTransition returns at
        // once.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (particles != null && !particles.isCancelled()) particles.cancel();
            finishPhaseTransition(dragon, id);
        }, 90L);
    }

    private void finishPhaseTransition(EnderDragon dragon, UUID id) {
        // Whichever of the timer and the backup calls first removes the id; the second call
        // returns here.
        if (!transitioning.remove(id)) return;
        if (!dragon.isValid() || dragon.isDead()) return;

        DragonPhase phase = getPhase(dragon);
        double hp = phase == DragonPhase.PHASE_2
                ? getConfig().getDouble("phases.phase2-health", 1000.0)
                : getConfig().getDouble("phases.phase3-health", 1000.0);
        // Reapplies health for the stored phase and, through setupDragon, lifts the
        // invulnerability set at the start of the transition.
        setupDragon(dragon, phase, hp);

        World world = dragon.getWorld();
        world.spawnParticle(Particle.EXPLOSION, dragon.getLocation(), 2, 0, 0, 0, 0);
        world.spawnParticle(Particle.END_ROD, dragon.getLocation(), 180, 7.0, 4.0, 7.0, 0.18);
        world.playSound(dragon.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 6.0F, 0.35F);
        // Players within 60 blocks are pushed 1.4 horizontally and 0.65 upward.
        knockbackNearbyPlayers(dragon.getLocation(), 60.0, 1.4, 0.65);
        startAttackTask(dragon);
    }

    /**
     * Any old task is cancelled first, so calling this again replaces the task rather than adding
     * one. The period comes from config, 95 ticks for phase 3 and 140 otherwise, floored at 40,
     * and the first attack waits 80 ticks.
     */
    private void startAttackTask(EnderDragon dragon) {
        UUID id = dragon.getUniqueId();
        cancelAttackTask(id);
        DragonPhase phase = getPhase(dragon);
        long period = phase == DragonPhase.PHASE_3
                ? getConfig().getLong("attacks.phase3-period-ticks", 95L)
                : getConfig().getLong("attacks.phase2-period-ticks", 140L);
        if (phase == DragonPhase.PHASE_1) return;

        BukkitTask task = Bukkit.getScheduler().runTaskTimer(this, () -> {
            // The task stops itself once the dragon is gone or no longer tagged.
            if (!dragon.isValid() || dragon.isDead() || !isManagedDragon(dragon)) {
                cancelAttackTask(id);
                return;
            }
            // Phase is read again on every run, so a phase-1 or FINAL_DYING dragon gets no attack
            // even if the task still exists.
            DragonPhase current = getPhase(dragon);
            if (current == DragonPhase.PHASE_2) runPhase2Attack(dragon);
            if (current == DragonPhase.PHASE_3) runPhase3Attack(dragon);
        }, 80L, Math.max(40L, period));

        attackTasks.put(id, task);
    }

    private void runPhase2Attack(EnderDragon dragon) {
        // Five attacks, each with a one-in-five chance per run.
        switch (random.nextInt(5)) {
                case 0 -> lightningStorm(dragon);
                case 1 -> shockwave(dragon);
                case 2 -> fireballVolley(dragon, 4);
                case 3 -> dragonBreathCloud(dragon);
                case 4 -> summonEndermen(dragon, 4);
        }
    }

    private void runPhase3Attack(EnderDragon dragon) {
        // Eight attacks at one in eight each, with larger fireball and enderman counts than phase
        // 2.
        switch (random.nextInt(8)) {
                case 0 -> lightningStorm(dragon);
                case 1 -> shockwave(dragon);
                case 2 -> fireballVolley(dragon, 6);
                case 3 -> dragonBreathCloud(dragon);
                case 4 -> summonEndermen(dragon, 5);
                case 5 -> meteorRain(dragon);
                case 6 -> voidCurse(dragon);
                case 7 -> summonShulkers(dragon, 2);
        }
    }

    /**
     * Compares squared distances, so radius 35 is checked as 1225. Only players in the location's
     * own world are considered, and an empty list comes back when that world is null.
     */
    private List<Player> nearbyPlayers(Location loc, double radius) {
        List<Player> players = new ArrayList<>();
        if (loc.getWorld() == null) return players;
        double r2 = radius * radius;
        for (Player p : loc.getWorld().getPlayers()) {
            if (p.getLocation().distanceSquared(loc) <= r2) players.add(p);
        }
        return players;
    }

    /**
     * Returns null when nobody is in range; every caller either skips or falls back to the
     * dragon's position.
     */
    private Player randomNearbyPlayer(Location loc, double radius) {
        List<Player> players = nearbyPlayers(loc, radius);
        if (players.isEmpty()) return null;
        return players.get(random.nextInt(players.size()));
    }

    /**
     * Seven strikes, 8 ticks apart from 0 to 48, each at a freshly chosen player offset by -6 to 6
     * blocks on x and z. strikeLightningEffect is visual only, so the harm comes from the explicit
     * 5 damage and Slowness II for 3 seconds to players within 4 blocks.
     */
    private void lightningStorm(EnderDragon dragon) {
        World world = dragon.getWorld();
        for (int i = 0; i < 7; i++) {
            Bukkit.getScheduler().runTaskLater(this, () -> {
                Player target = randomNearbyPlayer(dragon.getLocation(), 110.0);
                if (target == null) return;
                Location loc = target.getLocation().clone().add(random.nextInt(13) - 6, 0, random.nextInt(13) - 6);
                world.strikeLightningEffect(loc);
                for (Player p : nearbyPlayers(loc, 4.0)) {
                    p.damage(5.0, dragon);
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                }
            }, i * 8L);
        }
    }

    /**
     * Every player within 35 blocks is thrown away from the dragon at horizontal speed 1.7 with
     * vertical speed 0.8, then takes 8 damage credited to the dragon.
     */
    private void shockwave(EnderDragon dragon) {
        Location loc = dragon.getLocation();
        loc.getWorld().spawnParticle(Particle.EXPLOSION, loc, 4, 4.0, 1.0, 4.0, 0.01);
        loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 4.0F, 0.7F);
        for (Player p : nearbyPlayers(loc, 35.0)) {
            Vector v = p.getLocation().toVector().subtract(loc.toVector()).normalize().multiply(1.7).setY(0.8);
            p.setVelocity(v);
            p.damage(8.0, dragon);
        }
    }

    /**
     * Fires count fireballs 10 ticks apart from 2 blocks above the dragon toward a random player's
     * chest height, at speed 1.2, with explosion yield 3 and no fire.
     */
    private void fireballVolley(EnderDragon dragon, int count) {
        for (int i = 0; i < count; i++) {
            Bukkit.getScheduler().runTaskLater(this, () -> {
                Player target = randomNearbyPlayer(dragon.getLocation(), 130.0);
                if (target == null || !dragon.isValid()) return;
                Location eye = dragon.getLocation().add(0, 2, 0);
                Vector direction = target.getLocation().add(0, 1, 0).toVector().subtract(eye.toVector()).normalize();
                Fireball fireball = dragon.getWorld().spawn(eye, Fireball.class);
                fireball.setShooter(dragon);
                fireball.setVelocity(direction.multiply(1.2));
                fireball.setYield(3.0F);
                fireball.setIsIncendiary(false);
            }, i * 10L);
        }
    }

    /**
     * The cloud is placed at a random player's feet, or at the dragon when none is within 100
     * blocks; it has a 6-block radius, lasts 180 ticks, and applies Poison II and Slowness II for
     * 5 seconds.
     */
    private void dragonBreathCloud(EnderDragon dragon) {
        Player target = randomNearbyPlayer(dragon.getLocation(), 100.0);
        Location loc = target != null ? target.getLocation() : dragon.getLocation();
        AreaEffectCloud cloud = loc.getWorld().spawn(loc, AreaEffectCloud.class);
        cloud.setSource(dragon);
        cloud.setRadius(6.0F);
        cloud.setDuration(180);
        cloud.setParticle(Particle.DRAGON_BREATH);
        cloud.addCustomEffect(new PotionEffect(PotionEffectType.POISON, 100, 1), true);
        cloud.addCustomEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1), true);
    }

    private void summonEndermen(EnderDragon dragon, int count) {
        for (int i = 0; i < count; i++) {
            // Offsets are -10 to 10 on x and z and -5 to 2 on y relative to the dragon.
            Location loc = dragon.getLocation().clone().add(random.nextInt(21) - 10, -5 + random.nextInt(8), random.nextInt(21) - 10);
            Enderman enderman = (Enderman) dragon.getWorld().spawnEntity(loc, EntityType.ENDERMAN);
            enderman.setCustomName("§5Serviteur du Dragon");
            Player target = randomNearbyPlayer(dragon.getLocation(), 90.0);
            if (target != null) enderman.setTarget(target);
        }
    }

    /**
     * Eight fireballs, 7 ticks apart, spawned 28 blocks above a random player within 120 blocks,
     * offset -8 to 8 horizontally, falling straight down at 1.4 with yield 4.
     */
    private void meteorRain(EnderDragon dragon) {
        World world = dragon.getWorld();
        for (int i = 0; i < 8; i++) {
            Bukkit.getScheduler().runTaskLater(this, () -> {
                Player target = randomNearbyPlayer(dragon.getLocation(), 120.0);
                if (target == null) return;
                Location spawn = target.getLocation().clone().add(random.nextInt(17) - 8, 28, random.nextInt(17) - 8);
                Fireball meteor = world.spawn(spawn, Fireball.class);
                meteor.setShooter(dragon);
                meteor.setVelocity(new Vector(0, -1.4, 0));
                meteor.setYield(4.0F);
                meteor.setIsIncendiary(false);
            }, i * 7L);
        }
    }

    /**
     * Every player within 80 blocks takes 6 damage, Wither II for 5 seconds and Darkness for 4
     * seconds.
     */
    private void voidCurse(EnderDragon dragon) {
        for (Player p : nearbyPlayers(dragon.getLocation(), 80.0)) {
            p.damage(6.0, dragon);
            p.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 1));
            p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 80, 0));
            p.getWorld().spawnParticle(Particle.PORTAL, p.getLocation().add(0, 1, 0), 50, 1.0, 1.0, 1.0, 0.3);
        }
    }

    private void summonShulkers(EnderDragon dragon, int count) {
        for (int i = 0; i < count; i++) {
            // Shulkers spawn 7 blocks below the dragon, offset -10 to 10 on x and z, each aimed at
            // a random player within 90 blocks if one exists.
            Location loc = dragon.getLocation().clone().add(random.nextInt(21) - 10, -7.0, random.nextInt(21) - 10);
            Shulker shulker = (Shulker) dragon.getWorld().spawnEntity(loc, EntityType.SHULKER);
            shulker.setCustomName("§dServiteur ancestral");
            Player target = randomNearbyPlayer(dragon.getLocation(), 90.0);
            if (target != null) shulker.setTarget(target);
        }
    }

    /**
     * Reached from the kill command. Final death is prepared first, so the lethal damage on the
     * next tick passes through onDragonDamage untouched and onDragonDeath schedules the rewards.
     */
    private void startFinalDeathAnimation(EnderDragon dragon) {
        if (!dragon.isValid() || dragon.isDead()) return;

        prepareVanillaFinalDeath(dragon);

        // Tente d'abord des dégâts mortels, puis setHealth(0), et en dernier recours retire le dragon et pose les coffres.
        Bukkit.getScheduler().runTask(this, () -> {
            if (!dragon.isValid() || dragon.isDead()) return;
            try {
                // The amount is at least 2000 or health plus 100; for example a dragon on 1000
                // health takes 2000.
                dragon.damage(Math.max(2000.0, dragon.getHealth() + 100.0));
            } catch (Throwable ignored) {
                try {
                    dragon.setHealth(0.0);
                } catch (Throwable ignoredToo) {
                    // In this last branch the dragon is removed without a death event, so the
                    // chests and state cleanup are done here after 40 ticks instead of by
                    // onDragonDeath.
                    Location portal = findPortalCenter(dragon.getWorld());
                    UUID id = dragon.getUniqueId();
                    World world = dragon.getWorld();
                    dragon.remove();
                    Bukkit.getScheduler().runTaskLater(this, () -> {
                        if (portal != null && world != null) {
                            animateRewardChests(id, world, portal);
                        }
                        cleanupDragon(id);
                    }, 40L);
                }
            }
        });
    }

    /**
     * Runs once per dragon. It stops attacks, ends any transition, writes FINAL_DYING and opens
     * the vanilla-death path, and the two sets it fills are what onDragonDamage and onDragonDeath
     * check.
     */
    private void prepareVanillaFinalDeath(EnderDragon dragon) {
        UUID id = dragon.getUniqueId();
        if (!finalDying.add(id)) return;
        cancelAttackTask(id);
        transitioning.remove(id);
        setPhase(dragon, DragonPhase.FINAL_DYING);
        vanillaDeathAllowed.add(id);

        dragon.setCustomName(getPhaseName(DragonPhase.FINAL_DYING));
        dragon.setCustomNameVisible(true);
        dragon.setInvulnerable(false);
        dragon.setAI(true);
        dragon.setGravity(true);

        World world = dragon.getWorld();
        Location portal = findPortalCenter(world);
        if (portal != null) {
            world.playSound(portal, Sound.ENTITY_ENDER_DRAGON_DEATH, 8.0F, 0.85F);
            world.spawnParticle(Particle.DRAGON_BREATH, portal.clone().add(0, 5, 0), 220, 7.0, 4.0, 7.0, 0.12);
            world.spawnParticle(Particle.END_ROD, portal.clone().add(0, 5, 0), 180, 6.0, 4.0, 6.0, 0.08);
        }
    }

    /**
     * Four chests at the configured distance from the portal, default 7, along +x, -x, +z and -z.
     * Each falls as a visual block from 10 above its ground spot with item drops off, and after 60
     * ticks the falling block is removed and a real chest is placed.
     */
    private void animateRewardChests(UUID dragonId, World world, Location portal) {
        int distance = getConfig().getInt("settings.chest-distance-from-portal", 7);
        List<Location> locations = List.of(
                portal.clone().add(distance, 0, 0),
                portal.clone().add(-distance, 0, 0),
                portal.clone().add(0, 0, distance),
                portal.clone().add(0, 0, -distance)
        );

        for (Location base : locations) {
            Location ground = findSafeChestLocation(base);
            Location sky = ground.clone().add(0, 10, 0);
            FallingBlock visual = world.spawnFallingBlock(sky, Material.CHEST.createBlockData());
            visual.setDropItem(false);
            visual.setHurtEntities(false);
            visual.setVelocity(new Vector(0, -0.18, 0));

            Bukkit.getScheduler().runTaskLater(this, () -> {
                if (visual.isValid()) visual.remove();
                placeRewardChest(ground);
            }, 60L);
        }
        // Marked done when the chests are scheduled, not when they are placed 60 ticks later.
        rewardDone.add(dragonId);
    }

    private void spawnRewardChestsOnce(UUID dragonId, World world, Location portal) {
        // The boolean from add() makes this run at most once per dragon id, placing all four
        // chests immediately without animation.
        if (world == null || !rewardDone.add(dragonId)) return;
        int distance = getConfig().getInt("settings.chest-distance-from-portal", 7);
        placeRewardChest(findSafeChestLocation(portal.clone().add(distance, 0, 0)));
        placeRewardChest(findSafeChestLocation(portal.clone().add(-distance, 0, 0)));
        placeRewardChest(findSafeChestLocation(portal.clone().add(0, 0, distance)));
        placeRewardChest(findSafeChestLocation(portal.clone().add(0, 0, -distance)));
    }

    /**
     * Searches y 40 to 89 and x, z -12 to 12 for the first bedrock or end portal block and returns
     * the column centre one block above that y, whatever its x and z. With no match it returns y
     * 65, so any non-null world gives a location.
     */
    private Location findPortalCenter(World world) {
        if (world == null) return null;
        for (int y = 40; y < 90; y++) {
            for (int x = -12; x <= 12; x++) {
                for (int z = -12; z <= 12; z++) {
                    Material type = world.getBlockAt(x, y, z).getType();
                    if (type == Material.BEDROCK || type == Material.END_PORTAL) {
                        return new Location(world, 0.5, y + 1, 0.5);
                    }
                }
            }
        }
        return new Location(world, 0.5, 65, 0.5);
    }

    /**
     * Starting 20 blocks above the target, clamped between 1 and max height minus 2, walks down to
     * the first air block with a solid block beneath; a target at y 65 starts at 85. With no such
     * spot it uses the target's y but at least 65.
     */
    private Location findSafeChestLocation(Location around) {
        World world = around.getWorld();
        int x = around.getBlockX();
        int z = around.getBlockZ();
        int startY = Math.max(1, Math.min(world.getMaxHeight() - 2, around.getBlockY() + 20));

        for (int y = startY; y > world.getMinHeight() + 1; y--) {
            Block below = world.getBlockAt(x, y - 1, z);
            Block here = world.getBlockAt(x, y, z);
            if (below.getType().isSolid() && here.getType().isAir()) {
                return new Location(world, x, y, z);
            }
        }
        return new Location(world, x, Math.max(65, around.getBlockY()), z);
    }

    private void placeRewardChest(Location loc) {
        if (loc == null || loc.getWorld() == null) return;
        Block block = loc.getBlock();
        // Placed without physics updates; the instanceof check below skips naming and filling if
        // the state is not a chest.
        block.setType(Material.CHEST, false);
        if (!(block.getState() instanceof Chest chest)) return;
        chest.setCustomName("§5Coffre du Dragon");
        chest.update(true, false);

        // The state is fetched again after update so the inventory that gets filled belongs to the
        // placed, named chest.
        Chest updated = (Chest) block.getState();
        fillDragonRewardChest(updated);
    }

    /**
     * The inventory is cleared, then a count between min and max inclusive is drawn: min is
     * floored at 1 and max raised to min, so 4 and 8 give 4 plus nextInt(5), 4 to 8. Items go into
     * random empty slots until the list or the space runs out.
     */
    private void fillDragonRewardChest(Chest chest) {
        Inventory inv = chest.getBlockInventory();
        inv.clear();

        int min = Math.max(1, getConfig().getInt("rewards.min-items", 4));
        int max = Math.max(min, getConfig().getInt("rewards.max-items", 8));
        int wanted = min + random.nextInt((max - min) + 1);

        List<ItemStack> selected = rollLootByPercent(wanted);
        Collections.shuffle(selected, random);

        for (ItemStack item : selected) {
            if (item == null || item.getType().isAir()) continue;
            int slot = randomEmptySlot(inv);
            if (slot < 0) break;
            inv.setItem(slot, item);
        }

        if (isInventoryEmpty(inv)) {
            // If every roll produced nothing, sixteen diamonds go in slot 13, the centre of a
            // 27-slot single chest.
            inv.setItem(13, new ItemStack(Material.DIAMOND, 16));
        }
    }

    /**
     * Each key under rewards.chances rolls once with its percentage clamped to 0 to 100; a value
     * of 30 passes when nextInt(100) returns 0 to 29. Keys are shuffled first so cutting the list
     * down to wanted does not favour config order.
     */
    private List<ItemStack> rollLootByPercent(int wanted) {
        List<ItemStack> selected = new ArrayList<>();
        Map<String, Integer> chances = new HashMap<>();
        if (getConfig().isConfigurationSection("rewards.chances")) {
            for (String key : getConfig().getConfigurationSection("rewards.chances").getKeys(false)) {
                chances.put(key, getConfig().getInt("rewards.chances." + key));
            }
        }

        List<String> keys = new ArrayList<>(chances.keySet());
        Collections.shuffle(keys, random);

        for (String key : keys) {
            int chance = Math.max(0, Math.min(100, chances.getOrDefault(key, 0)));
            if (random.nextInt(100) < chance) selected.add(createLootItem(key));
        }

        int guard = 0;
        // Tops up with fallback loot, adding at most 50 items; a missing or empty chances section
        // leaves all items to this step.
        while (selected.size() < wanted && guard++ < 50) {
            selected.add(randomFallbackLoot());
        }
        // Extra successful rolls beyond wanted are dropped; the list is copied because subList is
        // only a view.
        if (selected.size() > wanted) selected = new ArrayList<>(selected.subList(0, wanted));
        return selected;
    }

    private ItemStack createLootItem(String key) {
        // Keys are compared in lower case, and any other key yields a random fallback item, so an
        // unknown config key still produces loot.
        return switch (key.toLowerCase(Locale.ROOT)) {
            case "xp-bottles" -> stack(Material.EXPERIENCE_BOTTLE, 16, 48);
            case "enchanted-book" -> randomEnchantedBook();
            case "diamonds" -> stack(Material.DIAMOND, 8, 32);
            case "diamond-sword" -> enchantedSword(false);
            case "diamond-armor" -> enchantedArmor(false);
            case "bow-crossbow" -> enchantedBowOrCrossbow();
            case "netherite-ingots" -> stack(Material.NETHERITE_INGOT, 1, 3);
            case "elytra" -> new ItemStack(Material.ELYTRA, 1);
            case "notch-apple" -> new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 1);
            case "emeralds" -> stack(Material.EMERALD, 8, 32);
            case "gold-blocks" -> stack(Material.GOLD_BLOCK, 1, 5);
            case "diamond-tool" -> enchantedTool(false);
            case "shulker-shells" -> stack(Material.SHULKER_SHELL, 2, 8);
            case "golden-apples" -> stack(Material.GOLDEN_APPLE, 1, 4);
            case "ender-pearls" -> stack(Material.ENDER_PEARL, 4, 16);
            case "end-rods" -> stack(Material.END_ROD, 4, 16);
            case "diamond-blocks" -> stack(Material.DIAMOND_BLOCK, 1, 4);
            case "netherite-sword" -> enchantedSword(true);
            case "netherite-tool" -> enchantedTool(true);
            case "netherite-armor" -> enchantedArmor(true);
            case "chorus-fruit" -> stack(Material.CHORUS_FRUIT, 8, 32);
            case "obsidian" -> stack(Material.OBSIDIAN, 16, 48);
            case "amethyst-shards" -> stack(Material.AMETHYST_SHARD, 8, 32);
            case "dragon-breath" -> stack(Material.DRAGON_BREATH, 2, 8);
            case "crying-obsidian" -> stack(Material.CRYING_OBSIDIAN, 6, 24);
            case "ancient-debris" -> stack(Material.ANCIENT_DEBRIS, 2, 7);
            case "end-crystals" -> stack(Material.END_CRYSTAL, 1, 3);
            default -> randomFallbackLoot();
        };
    }

    private ItemStack randomFallbackLoot() {
        // All seven candidates are built on each call, then one is picked with equal chance.
        List<ItemStack> fallback = List.of(
                stack(Material.DIAMOND, 6, 18),
                stack(Material.EXPERIENCE_BOTTLE, 12, 32),
                stack(Material.SHULKER_SHELL, 2, 6),
                randomEnchantedBook(),
                enchantedSword(false),
                enchantedArmor(false),
                stack(Material.ANCIENT_DEBRIS, 1, 4)
        );
        return fallback.get(random.nextInt(fallback.size()));
    }

    private ItemStack stack(Material material, int min, int max) {
        // Amount is uniform over min to max inclusive, so 8 and 32 give 8 plus nextInt(25); the
        // floor of 1 keeps nextInt valid when max is below min, yielding exactly min.
        return new ItemStack(material, min + random.nextInt(Math.max(1, (max - min) + 1)));
    }

    /**
     * One of twelve stored enchantments is picked with equal chance, and the true flag ignores the
     * usual level cap; if the key does not resolve the book has no enchantment.
     */
    private ItemStack randomEnchantedBook() {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK, 1);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
        List<EnchantPick> picks = List.of(
                new EnchantPick("mending", 1),
                new EnchantPick("unbreaking", 3),
                new EnchantPick("protection", 4),
                new EnchantPick("sharpness", 5),
                new EnchantPick("power", 5),
                new EnchantPick("efficiency", 5),
                new EnchantPick("fortune", 3),
                new EnchantPick("looting", 3),
                new EnchantPick("feather_falling", 4),
                new EnchantPick("silk_touch", 1),
                new EnchantPick("fire_aspect", 2),
                new EnchantPick("infinity", 1)
        );
        EnchantPick pick = picks.get(random.nextInt(picks.size()));
        Enchantment enchant = enchant(pick.key());
        if (enchant != null) meta.addStoredEnchant(enchant, pick.level(), true);
        book.setItemMeta(meta);
        return book;
    }

    private record EnchantPick(String key, int level) {}

    /**
     * Always Sharpness 4 or 5 and Unbreaking 3, plus Looting 3 at 50%, Fire Aspect 2 at 35% and
     * Mending at 30%.
     */
    private ItemStack enchantedSword(boolean netherite) {
        ItemStack item = new ItemStack(netherite ? Material.NETHERITE_SWORD : Material.DIAMOND_SWORD, 1);
        addEnchant(item, "sharpness", 4 + random.nextInt(2));
        addEnchant(item, "unbreaking", 3);
        if (random.nextBoolean()) addEnchant(item, "looting", 3);
        if (random.nextInt(100) < 35) addEnchant(item, "fire_aspect", 2);
        if (random.nextInt(100) < 30) addEnchant(item, "mending", 1);
        return item;
    }

    /**
     * Always Efficiency 5 and Unbreaking 3, exactly one of Fortune 3 or Silk Touch, and Mending at
     * 25%.
     */
    private ItemStack enchantedTool(boolean netherite) {
        Material[] materials = netherite
                ? new Material[]{Material.NETHERITE_PICKAXE, Material.NETHERITE_AXE, Material.NETHERITE_SHOVEL}
                : new Material[]{Material.DIAMOND_PICKAXE, Material.DIAMOND_AXE, Material.DIAMOND_SHOVEL};
        ItemStack item = new ItemStack(materials[random.nextInt(materials.length)], 1);
        addEnchant(item, "efficiency", 5);
        addEnchant(item, "unbreaking", 3);
        if (random.nextBoolean()) addEnchant(item, "fortune", 3);
        else addEnchant(item, "silk_touch", 1);
        if (random.nextInt(100) < 25) addEnchant(item, "mending", 1);
        return item;
    }

    /**
     * Protection 4 and Unbreaking 3 on any piece, Feather Falling 4 on boots, Respiration 3 on
     * helmets, Mending at 25%.
     */
    private ItemStack enchantedArmor(boolean netherite) {
        Material[] materials = netherite
                ? new Material[]{Material.NETHERITE_HELMET, Material.NETHERITE_CHESTPLATE, Material.NETHERITE_LEGGINGS, Material.NETHERITE_BOOTS}
                : new Material[]{Material.DIAMOND_HELMET, Material.DIAMOND_CHESTPLATE, Material.DIAMOND_LEGGINGS, Material.DIAMOND_BOOTS};
        Material material = materials[random.nextInt(materials.length)];
        ItemStack item = new ItemStack(material, 1);
        addEnchant(item, "protection", 4);
        addEnchant(item, "unbreaking", 3);
        if (material == Material.DIAMOND_BOOTS || material == Material.NETHERITE_BOOTS) addEnchant(item, "feather_falling", 4);
        if (material == Material.DIAMOND_HELMET || material == Material.NETHERITE_HELMET) addEnchant(item, "respiration", 3);
        if (random.nextInt(100) < 25) addEnchant(item, "mending", 1);
        return item;
    }

    /**
     * A bow gets Power 5 and may get Infinity and Punch; a crossbow may get Quick Charge and
     * Multishot, each at 50%. Both always get Unbreaking 3 and Mending at 20%.
     */
    private ItemStack enchantedBowOrCrossbow() {
        boolean bow = random.nextBoolean();
        ItemStack item = new ItemStack(bow ? Material.BOW : Material.CROSSBOW, 1);
        addEnchant(item, "unbreaking", 3);
        if (bow) {
            addEnchant(item, "power", 5);
            if (random.nextBoolean()) addEnchant(item, "infinity", 1);
            if (random.nextBoolean()) addEnchant(item, "punch", 2);
        } else {
            if (random.nextBoolean()) addEnchant(item, "quick_charge", 3);
            if (random.nextBoolean()) addEnchant(item, "multishot", 1);
        }
        if (random.nextInt(100) < 20) addEnchant(item, "mending", 1);
        return item;
    }

    /**
     * Looks the key up in the minecraft namespace of the enchantment registry, returning null on a
     * missing entry or an exception so callers just skip it.
     */
    private Enchantment enchant(String key) {
        try {
            return Registry.ENCHANTMENT.get(NamespacedKey.minecraft(key));
        } catch (Exception ignored) {
            return null;
        }
    }

    private void addEnchant(ItemStack item, String key, int level) {
        Enchantment enchantment = enchant(key);
        // Unsafe enchanting skips the item-type and level checks.
        if (enchantment != null) item.addUnsafeEnchantment(enchantment, level);
    }

    /**
     * Returns -1 when the inventory is full, which ends the fill loop.
     */
    private int randomEmptySlot(Inventory inv) {
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType().isAir()) empty.add(i);
        }
        if (empty.isEmpty()) return -1;
        return empty.get(random.nextInt(empty.size()));
    }

    private boolean isInventoryEmpty(Inventory inv) {
        for (ItemStack item : inv.getContents()) {
            if (item != null && !item.getType().isAir()) return false;
        }
        return true;
    }

    /**
     * Looks up the constant by name through reflection, trying MAX_HEALTH then GENERIC_MAX_HEALTH,
     * so neither name is required at compile time; registry keys are tried next, and if all fail a
     * warning is logged and null returned.
     */
    private Attribute resolveMaxHealthAttribute() {
        String[] fieldNames = {"MAX_HEALTH", "GENERIC_MAX_HEALTH"};
        for (String fieldName : fieldNames) {
            try {
                Object value = Attribute.class.getField(fieldName).get(null);
                if (value instanceof Attribute attribute) return attribute;
            } catch (ReflectiveOperationException ignored) {
            }
        }

        String[] keys = {"max_health", "generic.max_health"};
        for (String key : keys) {
            try {
                Attribute attribute = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(key));
                if (attribute != null) return attribute;
            } catch (Throwable ignored) {
            }
        }

        getLogger().warning("Impossible de trouver l'attribut de vie max du dragon. L'API Paper a probablement changé.");
        return null;
    }

    private void setMaxHealth(EnderDragon dragon, double health) {
        if (maxHealthAttribute == null) return;
        AttributeInstance attribute = dragon.getAttribute(maxHealthAttribute);
        if (attribute != null) attribute.setBaseValue(health);
    }

    /**
     * getValue includes attribute modifiers; without the attribute, current health floored at 1
     * stands in for the max.
     */
    private double getMaxHealth(EnderDragon dragon) {
        if (maxHealthAttribute == null) return Math.max(1.0, dragon.getHealth());
        AttributeInstance attribute = dragon.getAttribute(maxHealthAttribute);
        return attribute != null ? attribute.getValue() : Math.max(1.0, dragon.getHealth());
    }

    /**
     * Keeps the value between 0.01 and max, so this path never kills the dragon; with max 1000,
     * 1200 becomes 1000 and -5 becomes 0.01.
     */
    private void setHealthClamped(EnderDragon dragon, double health) {
        if (!dragon.isValid() || dragon.isDead()) return;
        double max = getMaxHealth(dragon);
        double clamped = Math.max(0.01, Math.min(health, max));
        dragon.setHealth(clamped);
    }

    private void playHurtVisual(EnderDragon dragon) {
        try {
            // The effect is found by name and any failure is swallowed, so the particles below
            // still spawn.
            dragon.playEffect(EntityEffect.valueOf("HURT"));
        } catch (Throwable ignored) {
        }
        dragon.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, dragon.getLocation().add(0, 3, 0), 10, 2.2, 1.2, 2.2, 0.08);
    }

    private void cancelAttackTask(UUID id) {
        BukkitTask old = attackTasks.remove(id);
        if (old != null) old.cancel();
    }

    /**
     * Clears every per-dragon entry except rewardDone, which keeps blocking repeat chests for that
     * id.
     */
    private void cleanupDragon(UUID id) {
        cancelAttackTask(id);
        transitioning.remove(id);
        finalDying.remove(id);
        vanillaDeathAllowed.remove(id);
    }

    private void knockbackNearbyPlayers(Location loc, double radius, double horizontal, double vertical) {
        for (Player p : nearbyPlayers(loc, radius)) {
            Vector v = p.getLocation().toVector().subtract(loc.toVector());
            // A player at the centre gets a +x direction, since a zero vector has no direction to
            // normalize.
            if (v.lengthSquared() < 0.01) v = new Vector(1, 0, 0);
            p.setVelocity(v.normalize().multiply(horizontal).setY(vertical));
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("strongdragon")) return false;

        if (args.length == 0) {
            sender.sendMessage("§5StrongDragon §7/strongdragon <reload|status|kill>");
            return true;
        }

        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                reloadConfig();
                sender.sendMessage("§aStrongDragon rechargé.");
                return true;
            }
            case "status" -> {
                // For a player this is the nearest dragon in their world; for the console, the
                // first dragon found.
                EnderDragon dragon = findNearestDragon(sender);
                if (dragon == null) {
                    sender.sendMessage("§cAucun dragon trouvé.");
                    return true;
                }
                sender.sendMessage("§5Dragon: §f" + getPhase(dragon).id() + " §7HP: §f" + Math.round(dragon.getHealth()) + "/" + Math.round(getMaxHealth(dragon)));
                return true;
            }
            case "kill" -> {
                EnderDragon dragon = findNearestDragon(sender);
                if (dragon == null) {
                    sender.sendMessage("§cAucun dragon trouvé.");
                    return true;
                }
                // Even when conversion is skipped, prepareVanillaFinalDeath writes the FINAL_DYING
                // tag, so the death handler treats the dragon as managed.
                if (!isManagedDragon(dragon)) convertToPhase1IfNeeded(dragon);
                startFinalDeathAnimation(dragon);
                sender.sendMessage("§aCinématique finale lancée.");
                return true;
            }
            default -> {
                sender.sendMessage("§cUsage: /strongdragon <reload|status|kill>");
                return true;
            }
        }
    }

    /**
     * For a player, picks the smallest squared distance among dragons in that player's world; for
     * any other sender, the first dragon of the first world that has one. Returns null when there
     * are none.
     */
    private EnderDragon findNearestDragon(CommandSender sender) {
        if (sender instanceof Player player) {
            EnderDragon best = null;
            double bestDist = Double.MAX_VALUE;
            for (EnderDragon dragon : player.getWorld().getEntitiesByClass(EnderDragon.class)) {
                double dist = dragon.getLocation().distanceSquared(player.getLocation());
                if (dist < bestDist) {
                    best = dragon;
                    bestDist = dist;
                }
            }
            return best;
        }
        for (World world : Bukkit.getWorlds()) {
            for (EnderDragon dragon : world.getEntitiesByClass(EnderDragon.class)) return dragon;
        }
        return null;
    }
}
