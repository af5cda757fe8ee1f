// Stand-in for a Minecraft server: loads plugins/*.jar, then takes one action a line from standard input in place of players.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class Main {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("plugins"));
        server.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            // A mistyped line is reported, as a server console does, and the server goes on.
            try { if (!line.isBlank()) handle(server, line); } catch (RuntimeException e) { System.out.println("[error] " + e); }
        }
        server.stop();
    }

    public static void handle(Server server, String line) {
        String[] w = line.trim().split(" +");
        Player player = w.length > 1 ? server.getPlayer(w[1]) : null;
        World world = server.getWorld("world");
        switch (w[0]) {
            case "join" -> server.addPlayer(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> {
                server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                player.setOnline(false);
            }
            case "as" -> server.dispatchCommand(player, String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
            case "tab" -> {
                // With no arguments typed, the player asks for the first one.
                String[] args = w.length > 3 ? Arrays.copyOfRange(w, 3, w.length) : new String[] {""};
                System.out.println("[tab] " + String.join(", ", server.getPluginCommand(w[2]).tabComplete(player, w[2], args)));
            }
            case "tp" -> {
                Location at = player.getLocation();
                boolean turn = w.length > 6;
                player.teleport(new Location(world, number(w[2]), number(w[3]), number(w[4]),
                        turn ? (float) number(w[5]) : at.getYaw(), turn ? (float) number(w[6]) : at.getPitch()));
            }
            case "gamemode" -> server.getPlayer(w[2]).setGameMode(GameMode.valueOf(w[1].toUpperCase()));
            case "setblock" -> block(world, w, 1).setType(Material.valueOf(w[4].toUpperCase()));
            case "hold" -> player.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "offhand" -> {
                PlayerInventory inventory = player.getInventory();
                int slot = Integer.parseInt(w[2]);
                inventory.setItemInOffHand(inventory.getItem(slot));
                inventory.setItem(slot, null);
            }
            case "place" -> {
                Block block = block(world, w, 2);
                ItemStack item = player.getInventory().getItemInMainHand();
                Material was = block.getType();
                // Unlike a server, an empty hand still places: the block becomes air and the event
                // fires. The held item is never used up.
                block.setType(item.getType());
                BlockPlaceEvent event = new BlockPlaceEvent(block, item);
                server.getPluginManager().callEvent(event);
                if (event.isCancelled()) block.setType(was);
            }
            case "break" -> {
                Block block = block(world, w, 2);
                BlockBreakEvent event = new BlockBreakEvent(block);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) block.setType(Material.AIR);
            }
            case "tick" -> tick(server, world, w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "info" -> System.out.println("[info] " + player.getName() + " at " + player.getLocation() + ", " + player.getGameMode() + (player.isOnline() ? ", online" : ", offline"));
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private static double number(String s) { return Double.parseDouble(s); }

    private static Block block(World world, String[] w, int from) {
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    // Runs the ticks, then prints what was drawn and heard in them.
    private static void tick(Server server, World world, int ticks) {
        world.particles = world.sounds = 0;
        for (Player player : server.getOnlinePlayers()) player.particles = 0;
        for (int i = 0; i < ticks; i++) server.getScheduler().tick();
        StringBuilder out = new StringBuilder("[tick] particles " + world.particles + " (last " + world.lastDust + "), sounds " + world.sounds + " (last " + world.lastSound + ")");
        for (Player player : server.getOnlinePlayers()) out.append(", ").append(player.getName()).append(" sees ").append(player.particles);
        System.out.println(out);
    }
}
