// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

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
    }
}
