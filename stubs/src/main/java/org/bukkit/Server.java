// Stands in for the Paper server: loads the plug-in that plugin.yml names, keeps two worlds and one player, runs ticks and a console.
// `restart` stops the plug-in, drops its tasks and listeners and loads it again, keeping the worlds as a restart does.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    PluginManager pluginManager = new PluginManager();
    BukkitScheduler scheduler = new BukkitScheduler();
    final List<World> worlds = List.of(new World("world", World.Environment.NORMAL), new World("world_the_end", World.Environment.THE_END));
    private final World end = worlds.get(1);
    private final CommandSender console = message -> System.out.println("console <- " + message);
    private final Player player;
    private final File workingFolder;
    private JavaPlugin plugin;
    private Map<String, ?> commands;

    /** Starts the server in the working folder: the plug-in's data folder is plugins/&lt;name&gt;/ under it. */
    public Server(File workingFolder) throws ReflectiveOperationException {
        // Each new server replaces the static one here; Bukkit.setServer in Bukkit refuses a
        // second server.
        Bukkit.server = this;
        this.workingFolder = workingFolder;
        player = end.spawn(new Location(end, 0, 60, 20), Player.class);
        player.setCustomName("player");
        load();
    }

    @SuppressWarnings("unchecked")
    private void load() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        commands = (Map<String, ?>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(workingFolder, "plugins/" + name));
        plugin.onEnable();
    }

    public static void main(String[] args) throws ReflectiveOperationException, IOException {
        Server server = new Server(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) server.console(line);
        server.stop();
    }

    /** Runs one console line: a server command, else a command of the player (with a leading /) or of the console. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "summon" -> {
                World world = words.length > 1 ? worlds.stream().filter(w -> w.getName().equals(words[1])).findFirst().orElseThrow() : end;
                world.spawn(new Location(world, 0, 80, 0), EnderDragon.class);
            }
            case "damage" -> player.getWorld().getEntitiesByClass(EnderDragon.class).stream()
                    .min(Comparator.comparingDouble(dragon -> dragon.getLocation().distanceSquared(player.getLocation())))
                    .ifPresentOrElse(dragon -> dragon.damage(Double.parseDouble(words[1])), () -> System.out.println("no dragon near the player"));
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) scheduler.tick();
            }
            case "dragons" -> {
                for (World world : worlds) {
                    for (Entity entity : world.entities) {
                        if (entity instanceof EnderDragon dragon) {
                            System.out.println(world.getName() + " | " + dragon.getCustomName() + " | " + dragon.getHealth() + "/"
                                    + dragon.getAttribute(Attribute.MAX_HEALTH).getValue() + " | invulnerable " + dragon.isInvulnerable() + " | valid " + dragon.isValid());
                        }
                    }
                }
            }
            case "chest" -> {
                if (end.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])).getState() instanceof Chest chest) {
                    System.out.println("chest " + chest.getCustomName());
                    for (ItemStack item : chest.getBlockInventory().getContents()) {
                        if (item != null) System.out.println("  " + item);
                    }
                } else {
                    System.out.println("no chest there");
                }
            }
            case "restart" -> {
                stop();
                pluginManager = new PluginManager();
                scheduler = new BukkitScheduler();
                try {
                    load();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            default -> command(line.trim());
        }
    }

    private void command(String line) {
        CommandSender sender = line.startsWith("/") ? player : console;
        String[] words = line.substring(line.startsWith("/") ? 1 : 0).split("\\s+");
        if (commands.containsKey(words[0])) {
            // The boolean onCommand returns is ignored here, while Bukkit sends the command's
            // usage from plugin.yml on false; aliases and permissions listed there are not
            // honoured either.
            plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
        } else {
            sender.sendMessage("Unknown command");
        }
    }

    /**
     * Only calls onDisable; Bukkit also cancels a disabled plug-in's tasks and unregisters its
     * listeners, which here stay live until restart replaces both holders.
     */
    public void stop() {
        plugin.onDisable();
    }
}
