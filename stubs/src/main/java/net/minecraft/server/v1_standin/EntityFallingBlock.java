// Stand-in for the game's falling block entity: a block id at a position; nothing moves it.
package net.minecraft.server.v1_standin;

import org.bukkit.Material;

public class EntityFallingBlock extends Entity {
    private final int id;

    public EntityFallingBlock(World world, double x, double y, double z, int id) {
        super(world, x, y, z);
        this.id = id;
    }

    @Override
    public String toString() {
        return "falling " + Material.getMaterial(id) + " at " + x + " " + y + " " + z;
    }
}
