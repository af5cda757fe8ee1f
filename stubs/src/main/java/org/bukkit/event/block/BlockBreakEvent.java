// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Carries no breaking player, unlike Bukkit's event, which offers getPlayer.
 */
public class BlockBreakEvent extends Event implements Cancellable {
    private boolean cancelled;
    private final Block block;

    public BlockBreakEvent(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
