// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit.block;

public enum Biome {
    PLAINS, DESERT, DESERT_HILLS, HELL, SKY, TAIGA, TAIGA_HILLS, FROZEN_RIVER, FROZEN_OCEAN, ICE_PLAINS, ICE_MOUNTAINS
}
