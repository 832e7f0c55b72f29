// Stand-in for the game's internal entity: a position in a world.
package net.minecraft.server.v1_standin;

public abstract class Entity {
    protected final World world;
    protected final double x;
    protected final double y;
    protected final double z;

    protected Entity(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
