// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/** A liquid at one block flowing into another. */
public class BlockFromToEvent extends Event {
    private final Block from;
    private final Block to;

    public BlockFromToEvent(Block from, Block to) {
        this.from = from;
        this.to = to;
    }

    public Block getBlock() {
        return from;
    }

    public Block getToBlock() {
        return to;
    }
}
