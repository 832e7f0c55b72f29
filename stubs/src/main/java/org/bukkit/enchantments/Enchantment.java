// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit.enchantments;

public enum Enchantment {
    DURABILITY
}
