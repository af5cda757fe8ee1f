// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityExplodeEvent;

public class World {
    private final String name;
    // Only the blocks that were set; the rest is a flat world (see Block.getType).
    public final Map<List<Integer>, Material> blocks = new HashMap<>();
    // What was drawn, heard and blown up, for a person or a test to see.
    public int particles, sounds;
    public Particle.DustOptions lastDust;
    public Sound lastSound;
    public final List<String> explosions = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) {
        particles += count;
        if (data instanceof Particle.DustOptions dust) lastDust = dust;
    }

    public void playSound(Location loc, Sound sound, float volume, float pitch) { sounds++; lastSound = sound; }

    public void createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks, Player source) {
        String line = String.format(Locale.ROOT, "[explosion] at %s power %.1f fire %b break %b by %s", loc, power, setFire, breakBlocks, source.getName());
        explosions.add(line);
        System.out.println(line);
        if (!breakBlocks) return;
        // Every block whose centre lies within the power, in blocks, of the blast is destroyed.
        List<Block> destroyed = new ArrayList<>();
        int r = (int) Math.ceil(power);
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            Block block = getBlockAt(loc.getBlockX() + x, loc.getBlockY() + y, loc.getBlockZ() + z);
            if (block.getType() != Material.AIR && block.getLocation().add(0.5, 0.5, 0.5).distance(loc) <= power) destroyed.add(block);
        }
        Bukkit.getServer().getPluginManager().callEvent(new EntityExplodeEvent(destroyed));
        for (Block block : destroyed) block.setType(Material.AIR);
    }
}
