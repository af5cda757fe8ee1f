// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit;

public enum Sound { ENTITY_BEE_LOOP }
