// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

// The console; Player extends it.
public class CommandSender {
    private final String name;
    // Each line shown to this sender, as printed.
    public final List<String> messages = new ArrayList<>();

    public CommandSender(String name) { this.name = name; }

    public String getName() { return name; }
    public boolean hasPermission(String permission) { return true; }
    public void sendMessage(String text) { show("", text); }

    protected void show(String tag, String text) {
        String line = "[" + name + tag + "] " + ChatColor.stripColor(text);
        messages.add(line);
        System.out.println(line);
    }
}
