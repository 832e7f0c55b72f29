// Stand-in server: plays the host's part for plugins (loading through plugin.yml, events, scheduled
// tasks, recipes and one world, "world"); none of the game itself.
package org.bukkit.craftbukkit.v1_standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server, PluginManager, BukkitScheduler {
    private record Registration(Plugin plugin, Listener listener, Method method) {
    }

    private record Task(Plugin plugin, Runnable task, long due) {
    }

    private final Path folder;
    private final Logger logger = Logger.getAnonymousLogger();
    private final CraftWorld world = new CraftWorld(this, "world");
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Set<Plugin> enabled = new HashSet<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<ShapedRecipe> recipes = new ArrayList<>();
    private long currentTick;

    /** A server whose plugins live in folder/plugins. */
    public CraftServer(Path folder) {
        this.folder = folder;
        logger.setUseParentHandlers(false);
    }

    /** Loads every plugins/*.jar; a jar that can't be loaded is logged and skipped. */
    public void loadPlugins() {
        File[] jars = folder.resolve("plugins").toFile().listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        for (File jar : jars) {
            try {
                loadPlugin(jar.toPath());
            } catch (Exception e) {
                logger.severe("Cannot load " + jar + ": " + e);
            }
        }
    }

    /** Loads a plugin jar or class folder through its plugin.yml; it is enabled by enablePlugins. */
    public void loadPlugin(Path location) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {location.toUri().toURL()}, getClass().getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getConstructor().newInstance();
        plugin.init(this, name, folder.resolve("plugins").resolve(name));
        plugins.add(plugin);
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            // Each call runs onEnable again for every loaded plugin, even one already enabled,
            // whereas Bukkit enables a plugin only if it isn't enabled yet.
            enabled.add(plugin);
            plugin.onEnable();
        }
    }

    /** Disables every plugin, as at shutdown. */
    public void stop() {
        for (JavaPlugin plugin : plugins) disablePlugin(plugin);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public void addRecipe(ShapedRecipe recipe) {
        recipes.add(recipe);
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    public CraftWorld getWorld() {
        return world;
    }

    /** The result of the recipe that a one-column grid of these two matches, or null. */
    public ItemStack craft(Material top, Material bottom) {
        for (ShapedRecipe recipe : recipes) {
            String[] shape = recipe.getShape();
            Map<Character, Material> ingredients = recipe.getIngredientMap();
            if (shape.length == 2 && shape[0].length() == 1 && shape[1].length() == 1
                    && ingredients.get(shape[0].charAt(0)) == top && ingredients.get(shape[1].charAt(0)) == bottom) {
                return recipe.getResult();
            }
        }
        return null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds only public methods, inherited ones included; Bukkit's loader also
        // registers non-public handlers declared in the listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                registrations.add(new Registration(plugin, listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order with no EventPriority sorting, and a handler is
        // called even when it sets ignoreCancelled and the event is cancelled; Bukkit honours
        // both.
        for (Registration r : new ArrayList<>(registrations)) {
            if (!r.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                r.method().invoke(r.listener(), event);
            } catch (ReflectiveOperationException e) {
                logger.severe("Could not pass " + event.getClass().getSimpleName() + " to " + r.plugin().getName() + ": " + e.getCause());
            }
        }
    }

    /** Calls onDisable, then drops the plugin's handlers and tasks. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!enabled.remove(plugin)) return;
        ((JavaPlugin) plugin).onDisable();
        registrations.removeIf(r -> r.plugin() == plugin);
        tasks.removeIf(t -> t.plugin() == plugin);
    }

    @Override
    public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, currentTick + delay));
    }

    /** Advances the given number of ticks, running each task in the tick it falls due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            List<Task> due = new ArrayList<>();
            for (Task task : tasks) {
                if (task.due() <= currentTick) due.add(task);
            }
            tasks.removeAll(due);
            for (Task task : due) task.task().run();
        }
    }
}
