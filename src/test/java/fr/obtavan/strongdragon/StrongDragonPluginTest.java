/*
 * Checks the StrongDragon plug-in end to end through the stub Server. Each test builds a fresh
 * server in a JUnit temporary folder, which loads the plug-in named in plugin.yml and enables it.
 * The test then feeds console lines through run and asserts on the printed output or on the
 * dragons, chests and config file left behind. Standard output is swapped for a buffer before the
 * server starts and restored after each test. The stubs report much of what happens, such as
 * velocities, removals and command replies, only by printing.
 */
package fr.obtavan.strongdragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Chest;
import org.bukkit.entity.EnderDragon;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in as the stand-in server's console does, and checks what the world shows. */
class StrongDragonPluginTest {
    /**
     * matches() must cover the whole output, so (?s) lets the leading and trailing .* run across
     * line breaks; the check then passes when any one of these markers is printed anywhere in the
     * captured lines.
     */
    private static final String ATTACKS = "(?s).*(lightning|spawned (Fireball|AreaEffectCloud|Enderman|Shulker)|particle EXPLOSION|potion).*";

    @TempDir
    Path folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream systemOut = System.out;
    private Server server;
    private Path config;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        // Redirected before the server is built, so anything printed while the plug-in loads and
        // enables also lands in the buffer.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = new Server(folder.toFile());
        // The server gives the plug-in the data folder plugins/<name> under the working folder, so
        // this path holds only while plugin.yml names it StrongDragon.
        config = folder.resolve("plugins/StrongDragon/config.yml");
    }

    @AfterEach
    void restoreOut() {
        System.setOut(systemOut);
    }

    private String run(String... lines) {
        out.reset();
        for (String line : lines) server.console(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    private EnderDragon dragon(int world) {
        // Index 0 is the overworld and 1 the End, in the server's list order; get(0) throws when
        // that world holds no dragon.
        return Bukkit.getWorlds().get(world).getEntitiesByClass(EnderDragon.class).get(0);
    }

    private void editConfig(String from, String to) throws Exception {
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    @Test
    void enableWritesTheDefaultConfigAndScansForDragons() throws Exception {
        try (var resource = getClass().getResourceAsStream("/config.yml")) {
            // The constructor already enabled the plug-in, which must have copied the bundled
            // config.yml byte for byte.
            assertEquals(new String(resource.readAllBytes(), StandardCharsets.UTF_8), Files.readString(config));
        }
        run("summon world", "tick 3");
        EnderDragon dragon = dragon(0);
        assertNull(dragon.getCustomName(), "outside the End a dragon stays vanilla");
        assertEquals(200, dragon.getHealth());

        editConfig("only-in-end: true", "only-in-end: false");
        // The edit counts only after reload, and 200 ticks give the plug-in's periodic scan time
        // to take over the dragon spawned earlier.
        run("strongdragon reload", "tick 200");
        assertEquals("§5§lEnder Dragon Renforcé - Phase 1", dragon.getCustomName());
    }

    @Test
    void aSpawnedDragonBecomesPhaseOne() {
        run("summon", "tick 2");
        EnderDragon dragon = dragon(1);
        assertEquals("§5§lEnder Dragon Renforcé - Phase 1", dragon.getCustomName());
        assertEquals(600, dragon.getHealth());
        assertEquals(600, dragon.getAttribute(Attribute.MAX_HEALTH).getValue());
    }

    @Test
    void lethalBlowsMoveTheDragonThroughItsPhasesThenKillIt() {
        run("summon", "tick 2", "damage 100");
        EnderDragon dragon = dragon(1);
        assertEquals(500, dragon.getHealth());

        // 700 on 500 health would kill, so the plug-in switches to phase two instead and keeps the
        // dragon invulnerable during the transition.
        run("damage 700");
        assertEquals("§c§lEnder Dragon Enragé - Phase 2", dragon.getCustomName());
        assertTrue(dragon.isInvulnerable());
        run("damage 300");
        // 1000 is the health phase two started with, so none of the 300 went through.
        assertEquals(1000, dragon.getHealth(), "damage during a transition is cancelled");
        // Seventy ticks end the transition; the push it gives the player shows only as the line
        // Entity.setVelocity prints.
        String end = run("tick 70");
        assertFalse(dragon.isInvulnerable());
        assertTrue(end.contains("velocity 0.00 0.65 0.99 given to Player"), end);

        run("damage 1200", "tick 70");
        assertEquals("§4§lEnder Dragon Ancestral - Phase 3", dragon.getCustomName());
        assertEquals(1000, dragon.getHealth());
        run("damage 1200");
        assertEquals("§8§lEnder Dragon Vaincu", dragon.getCustomName());
        assertTrue(dragon.isDead());
    }

    @Test
    void phaseTwoAttacksStartAfterTheTransition() {
        run("summon", "tick 2", "damage 700", "tick 75");
        String attack = run("tick 80");
        assertTrue(attack.matches(ATTACKS), attack);
    }

    @Test
    void aRestartInPhaseTwoEndsTheTransitionAndStartsTheAttacksAgain() {
        // The restart comes ten ticks into the seventy-tick transition and drops the old
        // scheduler's tasks, so the reloaded plug-in must lift invulnerability itself within 20
        // ticks.
        run("summon", "tick 2", "damage 700", "tick 10", "restart", "tick 20");
        assertFalse(dragon(1).isInvulnerable());
        String attack = run("tick 85");
        assertTrue(attack.matches(ATTACKS), attack);
    }

    @Test
    void phaseThreeAttacksStartAfterTheTransition() {
        run("summon", "tick 2", "damage 700", "tick 75", "damage 1200", "tick 75");
        String attack = run("tick 80");
        assertTrue(attack.matches(ATTACKS), attack);
    }

    @Test
    void theFinalDeathDropsNothingAndLeavesFourFilledChestsAroundThePortal() {
        run("summon", "tick 2");
        String death = run("strongdragon kill", "tick 1");
        assertTrue(death.contains("drops [], exp 0"), death);
        String cinematic = run("tick 160");
        // The cinematic's explosion at the portal centre comes within 160 ticks; 60 more let the
        // chests be placed.
        assertTrue(cinematic.contains("explosion of power 6.0 at world_the_end 0.5 65.0 0.5"), cinematic);
        run("tick 60");

        World end = Bukkit.getWorlds().get(1);
        for (int[] at : new int[][] {{7, 0}, {-7, 0}, {0, 7}, {0, -7}}) {
            Chest chest = (Chest) end.getBlockAt(at[0], 60, at[1]).getState();
            assertEquals("§5Coffre du Dragon", chest.getCustomName());
            long stacks = Arrays.stream(chest.getBlockInventory().getContents()).filter(Objects::nonNull).count();
            // Empty slots are null, so this counts the stacks placed, which must lie between the
            // configured bounds 4 and 8.
            assertTrue(stacks >= 4 && stacks <= 8, "between rewards.min-items and rewards.max-items stacks: " + stacks);
        }
    }

    @Test
    void statusGivesTheNearestDragonsPhaseAndHealth() {
        run("summon", "tick 2");
        // The leading / sends the command as the player, so the reply is printed under the
        // player's name.
        assertTrue(run("/strongdragon status").contains("player <- §5Dragon: §fPHASE_1 §7HP: §f600/600"));
    }

    @Test
    void killStartsTheFinalCinematic() {
        run("summon", "tick 2");
        EnderDragon dragon = dragon(1);
        assertTrue(run("strongdragon kill").contains("console <- §aCinématique finale lancée."));
        assertEquals("§8§lEnder Dragon Vaincu", dragon.getCustomName());
        assertTrue(dragon.isValid());
        run("tick 1");
        assertTrue(dragon.isDead());
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        editConfig("phase1-health: 600.0", "phase1-health: 900.0");
        assertTrue(run("strongdragon reload").contains("console <- §aStrongDragon rechargé."));
        run("summon", "tick 2");
        assertEquals(900, dragon(1).getHealth());
    }

    @Test
    void disableStopsTheAttacks() {
        run("summon", "tick 2", "damage 700", "tick 75");
        // Only onDisable runs here, so the plug-in itself must cancel its attack tasks.
        server.stop();
        // The stand-in keeps running a stopped plug-in's timers: its scan at tick 200 would start the attacks again.
        assertEquals("", run("tick 120"));
    }

    @Test
    void commandsAnswerUsageAndAMissingDragon() {
        assertTrue(run("strongdragon").contains("console <- §5StrongDragon §7/strongdragon <reload|status|kill>"));
        assertTrue(run("strongdragon fly").contains("console <- §cUsage: /strongdragon <reload|status|kill>"));
        assertTrue(run("strongdragon status").contains("console <- §cAucun dragon trouvé."));
    }
}
