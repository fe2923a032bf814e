// Stand-in (stubs/) for Bukkit's World: a name and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;
	/** The entities in this world, in the order they appeared. */
	public final List<Entity> entities = new ArrayList<Entity>();
	
	public World(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public Block getBlockAt(int x, int y, int z) {
		return new Block(x, y, z);
	}
	
	/** A new item entity holding a copy of the stack. */
	public Item dropItem(Location location, ItemStack item) {
		Item drop = new Item(location, item.clone());
		entities.add(drop);
		return drop;
	}
	
	/** A new entity of the type; fireworks are the only entities that the plug-in spawns. */
	public <T extends Entity> T spawn(Location location, Class<T> type) {
		T entity = type.cast(new Firework(location));
		entities.add(entity);
		return entity;
	}
}
