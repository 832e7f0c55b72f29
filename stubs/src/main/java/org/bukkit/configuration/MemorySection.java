// Stand-in for the Bukkit API: only what AlsaVik's main.java calls, written from those calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keys are plain names, kept in the order they were first set; a nested section is a value. */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public void set(String path, Object value) {
        // Setting null keeps the key with a null value, which getValues and a save still show;
        // Bukkit's MemorySection removes the key instead.
        values.put(path, value);
    }

    @Override
    public boolean isBoolean(String path) {
        return values.get(path) instanceof Boolean;
    }

    @Override
    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(values.get(path));
    }

    @Override
    public boolean isInt(String path) {
        return values.get(path) instanceof Integer;
    }

    @Override
    public int getInt(String path) {
        return values.get(path) instanceof Number ? ((Number) values.get(path)).intValue() : 0;
    }

    @Override
    public boolean isString(String path) {
        return values.get(path) instanceof String;
    }

    @Override
    public String getString(String path) {
        // A value that isn't a string, such as an int, gives null here, where Bukkit returns its
        // toString.
        return isString(path) ? (String) values.get(path) : null;
    }

    @Override
    public boolean isList(String path) {
        return values.get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (isList(path)) {
            for (Object o : (List<?>) values.get(path)) list.add(String.valueOf(o));
        }
        return list;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return values.get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = new MemorySection();
        values.put(path, section);
        return section;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return isConfigurationSection(path) ? (ConfigurationSection) values.get(path) : null;
    }

    /** The keys and values, nested sections as maps. */
    public Map<String, Object> getValues() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof MemorySection ? ((MemorySection) value).getValues() : value));
        return map;
    }
}
