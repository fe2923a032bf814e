// Stand-in (stubs/) for Bukkit's SpawnEgg: the egg item of a creature.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class SpawnEgg {
	private final EntityType creature;
	
	public SpawnEgg(EntityType creature) {
		this.creature = creature;
	}
	
	public ItemStack toItemStack() {
		return toItemStack(1);
	}
	
	public ItemStack toItemStack(int amount) {
		return new ItemStack(Material.MONSTER_EGG, amount, creature);
	}
}
