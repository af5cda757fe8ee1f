// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit;

public record Color(int red, int green, int blue) {
    public static final Color RED = new Color(255, 0, 0);
    public static final Color GRAY = new Color(128, 128, 128);

    public static Color fromRGB(int red, int green, int blue) { return new Color(red, green, blue); }

    @Override public String toString() { return String.format("#%02X%02X%02X", red, green, blue); }
}
