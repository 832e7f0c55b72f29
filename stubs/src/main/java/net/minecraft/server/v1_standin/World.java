// Stand-in for the game's internal world: it only holds the entities spawned into it.
package net.minecraft.server.v1_standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.entity.CreatureSpawnEvent;

public class World {
    private final List<Entity> entities = new ArrayList<>();

    public boolean addEntity(Entity entity, CreatureSpawnEvent.SpawnReason reason) {
        return entities.add(entity);
    }
}
