// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** A plugin's main class; the server creates it with the no-argument constructor, then calls init. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private Path dataFolder;
    private FileConfiguration config;

    /** Called by the server that loads the plugin, before onEnable. */
    public final void init(Server server, String name, Path dataFolder) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    /** config.yml in the plugin's data folder, read on first use; empty when there is none. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration();
            Path file = dataFolder.resolve("config.yml");
            try {
                if (Files.exists(file)) config.load(file);
            } catch (IOException | RuntimeException e) {
                server.getLogger().severe("Cannot read " + file + ": " + e);
            }
        }
        return config;
    }

    public void saveConfig() {
        Path file = dataFolder.resolve("config.yml");
        try {
            getConfig().save(file);
        } catch (IOException e) {
            server.getLogger().severe("Cannot write " + file + ": " + e);
        }
    }
}
