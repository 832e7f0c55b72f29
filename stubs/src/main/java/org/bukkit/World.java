// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    boolean hasStorm();

    boolean isThundering();

    int getHighestBlockYAt(Location location);

    void dropItem(Location location, ItemStack item);

    void dropItemNaturally(Location location, ItemStack item);
}
