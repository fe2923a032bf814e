// Stand-in (stubs/) for Bukkit's PlayerInventory: a list of stacks whose first is in the main hand.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {
	private final List<ItemStack> items = new ArrayList<ItemStack>();
	
	public void addItem(ItemStack... items) {
		for (ItemStack item : items)
			this.items.add(item.clone());
	}
	
	/** The stack in the main hand, itself, or null when the hand is empty. */
	public ItemStack getItemInMainHand() {
		return items.isEmpty() ? null : items.get(0);
	}
	
	/** Null empties the main hand. */
	public void setItemInMainHand(ItemStack item) {
		if (!items.isEmpty())
			items.remove(0);
		if (item != null)
			items.add(0, item);
	}
}
