// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();

    int getTypeId();

    void setType(Material type);

    void setTypeId(int id);

    void setTypeIdAndData(int id, byte data, boolean applyPhysics);

    byte getData();

    void setData(byte data);

    Block getRelative(int dx, int dy, int dz);

    Block getRelative(BlockFace face);

    World getWorld();

    Location getLocation();

    int getY();

    Biome getBiome();

    boolean isLiquid();

    /** What breaking the block would drop, as a new list: changing it changes nothing. */
    List<ItemStack> getDrops();
}
