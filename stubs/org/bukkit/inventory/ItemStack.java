// Stand-in (stubs/) for Bukkit's ItemStack: an amount of one item, with its creature for a spawn egg, and its name.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private int amount;
	private final EntityType creature;
	private ItemMeta meta = null;
	
	public ItemStack(Material type) {
		this(type, 1, null);
	}
	
	public ItemStack(Material type, int amount, EntityType creature) {
		this.type = type;
		this.amount = amount;
		this.creature = creature;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public boolean hasItemMeta() {
		return meta != null;
	}
	
	/** A copy, which changes the stack only when set back. */
	public ItemMeta getItemMeta() {
		return meta == null ? new ItemMeta() : meta.clone();
	}
	
	public void setItemMeta(ItemMeta meta) {
		this.meta = meta.clone();
	}
	
	@Override
	public ItemStack clone() {
		ItemStack copy = new ItemStack(type, amount, creature);
		copy.meta = meta;
		return copy;
	}
	
	/** The stack as YAML holds it, which deserialize reads back. */
	public Map<String, Object> serialize() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("type", type.name());
		map.put("amount", amount);
		if (creature != null)
			map.put("creature", creature.name());
		if (meta != null && meta.hasDisplayName())
			map.put("name", meta.getDisplayName());
		return map;
	}
	
	public static ItemStack deserialize(Map<?, ?> map) {
		Object creature = map.get("creature"), name = map.get("name");
		ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"), creature == null ? null : EntityType.valueOf((String) creature));
		if (name != null) {
			item.meta = new ItemMeta();
			item.meta.setDisplayName((String) name);
		}
		return item;
	}
	
	@Override
	public String toString() {
		return amount + " " + type + (creature == null ? "" : " " + creature) + (meta == null ? "" : " \"" + meta.getDisplayName() + "\"");
	}
}
