// Stand-in world: blocks by position (air where nothing was set), a biome per column and the weather.
package org.bukkit.craftbukkit.v1_standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_standin.EntityFallingBlock;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {
    private final CraftServer server;
    private final String name;
    private final net.minecraft.server.v1_standin.World handle = new net.minecraft.server.v1_standin.World();
    private final Map<List<Integer>, CraftBlock> blocks = new HashMap<>();
    private final Map<List<Integer>, Biome> biomes = new HashMap<>();
    private boolean storm;
    private boolean thundering;

    public CraftWorld(CraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    CraftServer getServer() {
        return server;
    }

    /** The same block object each time for the same position. */
    public CraftBlock getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new CraftBlock(this, x, y, z));
    }

    public Biome getBiome(int x, int z) {
        return biomes.getOrDefault(List.of(x, z), Biome.PLAINS);
    }

    public void setBiome(int x, int z, Biome biome) {
        biomes.put(List.of(x, z), biome);
    }

    public void setWeather(boolean storm, boolean thundering) {
        this.storm = storm;
        this.thundering = thundering;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    /** The y of the topmost block in the location's column that is not air; 0 when there is none. */
    @Override
    public int getHighestBlockYAt(Location location) {
        int x = (int) Math.floor(location.getX());
        int z = (int) Math.floor(location.getZ());
        int top = 0;
        for (CraftBlock block : blocks.values()) {
            if (block.getX() == x && block.getZ() == z && block.getTypeId() != 0) top = Math.max(top, block.getY());
        }
        return top;
    }

    @Override
    public void dropItem(Location location, ItemStack item) {
        server.getLogger().info("dropped " + item + " at " + location.getX() + " " + location.getY() + " " + location.getZ());
    }

    @Override
    public void dropItemNaturally(Location location, ItemStack item) {
        dropItem(location, item);
    }

    /** Looked up by name on this class by the plugin's torch-fall code. */
    public void spawnFallingBlock(Location location, int id, byte data) {
        EntityFallingBlock entity = new EntityFallingBlock(handle, location.getX(), location.getY(), location.getZ(), id);
        handle.addEntity(entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
        server.getLogger().info("spawned " + entity);
    }
}
