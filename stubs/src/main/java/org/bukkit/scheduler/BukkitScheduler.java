// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task once, after the server has advanced delay ticks (20 a second). */
    void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
}
