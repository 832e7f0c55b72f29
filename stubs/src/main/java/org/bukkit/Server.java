// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    void addRecipe(ShapedRecipe recipe);

    List<World> getWorlds();
}
