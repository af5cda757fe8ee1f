// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), WATER(false), BARRIER(true), LODESTONE(true), ECHO_SHARD(false);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }

    public static Material matchMaterial(String name) {
        try { return valueOf(name.toUpperCase()); } catch (IllegalArgumentException e) { return null; }
    }
}
