// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.event;

// Handlers run in this order.
public enum EventPriority { NORMAL, MONITOR }
