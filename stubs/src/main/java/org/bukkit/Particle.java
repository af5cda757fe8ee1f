// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit;

public enum Particle {
    DUST;

    public record DustOptions(Color color, float size) {}
}
