// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit.configuration;

import java.util.List;

public interface ConfigurationSection {
    void set(String path, Object value);

    boolean isBoolean(String path);

    boolean getBoolean(String path);

    boolean isInt(String path);

    int getInt(String path);

    boolean isString(String path);

    String getString(String path);

    boolean isList(String path);

    List<String> getStringList(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection createSection(String path);

    ConfigurationSection getConfigurationSection(String path);
}
