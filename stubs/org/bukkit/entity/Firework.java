// Stand-in (stubs/) for Bukkit's Firework.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.util.Vector;

public class Firework extends Entity {
	private FireworkMeta meta = new FireworkMeta();
	private Vector velocity = new Vector(0, 0, 0);
	
	public Firework(Location location) {
		super(location);
	}
	
	@Override
	public EntityType getType() {
		return EntityType.FIREWORK;
	}
	
	public FireworkMeta getFireworkMeta() {
		// Returns the stored meta itself; Bukkit's returns a copy.
		return meta;
	}
	
	public void setFireworkMeta(FireworkMeta meta) {
		this.meta = meta;
	}
	
	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}
}
