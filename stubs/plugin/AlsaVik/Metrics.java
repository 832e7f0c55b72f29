// Stand-in for the plugin's statistics client: its statistics service can't be reached from here,
// so nothing is sent; start() only logs which plugin it would report for.
package AlsaVik;

import org.bukkit.plugin.Plugin;

public class Metrics {
    private final Plugin plugin;

    public Metrics(Plugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        plugin.getServer().getLogger().info("[Metrics]: statistics for " + plugin.getName() + " are not sent (stand-in).");
    }
}
