// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File pluginsFolder;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender("console");

    // The one server, with the flat world "world".
    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.server = this;
        worlds.put("world", new World("world"));
    }

    public World getWorld(String name) { return worlds.get(name); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public boolean isDefaultPermission(String permission) { return defaultPermissions.contains(permission); }
    /**
     * Also returns players who have quit, and only for the exact name. Bukkit's getPlayer gives
     * only online players and also accepts a case-insensitive name prefix.
     */
    public Player getPlayer(String name) { return players.get(name); }
    public Collection<Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }

    public Player addPlayer(String name, boolean op) {
        Player player = new Player(name, op, new Location(getWorld("world"), 0.5, 64, 0.5));
        players.put(name, player);
        return player;
    }

    public void loadPlugins() throws Exception {
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        for (File jar : jars) loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
    }

    // Reads the loader's plugin.yml, creates its main class, registers its commands and permission defaults, and enables it.
    public void loadPlugin(ClassLoader loader) throws Exception {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        if (description.get("commands") instanceof Map<?, ?> names) {
            for (Object command : names.keySet()) commands.put(command.toString(), new PluginCommand());
        }
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((permission, value) -> {
                // Only a default of true is kept. Bukkit also accepts false, op and not op, and
                // here ops pass every check anyway through Player.hasPermission.
                if (value instanceof Map<?, ?> settings && Boolean.TRUE.equals(settings.get("default"))) defaultPermissions.add(permission.toString());
            });
        }
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = commands.get(words[0]);
        if (command == null) sender.sendMessage("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Disables plug-ins in load order, whereas Bukkit's shutdown disables them in reverse order.
     */
    public void stop() { for (JavaPlugin plugin : plugins) plugin.onDisable(); }
}
