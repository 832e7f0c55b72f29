// Stand-in block: a type id and data at a position; a change of type gives its neighbours
// physics, which breaks a torch whose supporting block is gone.
package org.bukkit.craftbukkit.v1_standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.inventory.ItemStack;

public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;
    private int typeId;
    private byte data;

    CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return Material.getMaterial(typeId);
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public void setType(Material type) {
        setTypeId(type.getId());
    }

    @Override
    public void setTypeId(int id) {
        setTypeIdAndData(id, (byte) 0, true);
    }

    @Override
    public void setTypeIdAndData(int id, byte data, boolean applyPhysics) {
        typeId = id;
        this.data = data;
        if (applyPhysics) applyPhysics();
    }

    private void applyPhysics() {
        for (BlockFace face : BlockFace.values()) {
            CraftBlock neighbour = getRelative(face);
            BlockPhysicsEvent event = new BlockPhysicsEvent(neighbour);
            world.getServer().callEvent(event);
            if (!event.isCancelled() && neighbour.getType() == Material.TORCH && !neighbour.isSupported()) {
                neighbour.breakNaturally();
            }
        }
    }

    /** A torch's data 1 to 5 names the side of its supporting block, in BlockFace order. */
    private boolean isSupported() {
        CraftBlock support = getRelative(data >= 1 && data <= 5 ? BlockFace.values()[data - 1] : BlockFace.DOWN);
        return support.typeId != 0 && !support.isLiquid() && support.getType() != Material.TORCH;
    }

    /** Becomes air and drops its drops. */
    public void breakNaturally() {
        List<ItemStack> dropped = getDrops();
        setTypeId(0);
        for (ItemStack item : dropped) world.dropItemNaturally(getLocation(), item);
    }

    @Override
    public byte getData() {
        return data;
    }

    /** Changes no neighbours. */
    @Override
    public void setData(byte data) {
        this.data = data;
    }

    @Override
    public CraftBlock getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    @Override
    public CraftBlock getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public CraftWorld getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public Biome getBiome() {
        return world.getBiome(x, z);
    }

    /** Ids 8 to 11: water and lava. */
    @Override
    public boolean isLiquid() {
        return typeId >= 8 && typeId <= 11;
    }

    /** A new list each call: one item of the block's type, none for air and liquids. */
    @Override
    public List<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        if (typeId != 0 && !isLiquid()) drops.add(new ItemStack(typeId));
        return drops;
    }
}
