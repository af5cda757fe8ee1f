// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
    private final UUID uuid;
    private final boolean op;
    private boolean online = true;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final PlayerInventory inventory = new PlayerInventory();
    // Particles shown to this player only.
    public int particles;

    public Player(String name, boolean op, Location location) {
        super(name);
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uuid; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public void teleport(Location to) { location = to.clone(); }
    public GameMode getGameMode() { return gameMode; }
    public PlayerInventory getInventory() { return inventory; }

    // Ops have every permission; others only what plugin.yml gives by default.
    @Override public boolean hasPermission(String permission) { return op || Bukkit.getServer().isDefaultPermission(permission); }

    // As on a server, the event fires before the mode changes.
    public void setGameMode(GameMode mode) {
        if (mode == gameMode) return;
        Bukkit.getServer().getPluginManager().callEvent(new PlayerGameModeChangeEvent(this, mode));
        // The mode changes even if a listener cancels the event, while on a server a cancelled
        // change keeps the old mode.
        gameMode = mode;
    }

    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) { particles += count; }
    /**
     * Does nothing, while a server stops that sound for the player.
     */
    public void stopSound(Sound sound) {}

    public Player spigot() { return this; }
    public void sendMessage(ChatMessageType type, BaseComponent... components) { show(" action bar", BaseComponent.toPlainText(components)); }
}
