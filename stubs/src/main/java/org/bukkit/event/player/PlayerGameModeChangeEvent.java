// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.event.player;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's, this event cannot be cancelled.
 */
public class PlayerGameModeChangeEvent extends Event {
    private final Player player;
    private final GameMode newGameMode;

    public PlayerGameModeChangeEvent(Player player, GameMode newGameMode) { this.player = player; this.newGameMode = newGameMode; }

    public Player getPlayer() { return player; }
    public GameMode getNewGameMode() { return newGameMode; }
}
