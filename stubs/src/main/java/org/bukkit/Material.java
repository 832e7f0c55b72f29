// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit;

/** Keeps the game's numeric ids, since the plugin's solid-block list and its config work on them. */
public enum Material {
    AIR(0), STONE(1), WATER(8), TORCH(50), PUMPKIN(86), JACK_O_LANTERN(91),
    GOLD_INGOT(266), STICK(280), GLOWSTONE_DUST(348);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** Null for an id that no material has. */
    public static Material getMaterial(int id) {
        for (Material m : values()) {
            if (m.id == id) return m;
        }
        return null;
    }
}
