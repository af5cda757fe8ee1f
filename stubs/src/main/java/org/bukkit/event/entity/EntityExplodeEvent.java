// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class EntityExplodeEvent extends Event {
    private final List<Block> blocks;

    public EntityExplodeEvent(List<Block> blocks) { this.blocks = blocks; }

    // The blocks that the blast destroys.
    public List<Block> blockList() { return blocks; }
}
