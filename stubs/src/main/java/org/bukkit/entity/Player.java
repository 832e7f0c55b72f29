// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit.entity;

import org.bukkit.GameMode;

public interface Player {
    GameMode getGameMode();
}
