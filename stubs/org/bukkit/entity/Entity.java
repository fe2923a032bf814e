// Stand-in (stubs/) for Bukkit's Entity: something with an id at a place in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class Entity {
	private static int lastId = 0;
	private final int id = ++lastId;
	private final Location location;
	private boolean dead = false;
	private String customName = null;
	
	protected Entity(Location location) {
		this.location = location.clone();
	}
	
	public abstract EntityType getType();
	
	public int getEntityId() {
		return id;
	}
	
	public World getWorld() {
		return location.getWorld();
	}
	
	/** A copy, which the caller may move. */
	public Location getLocation() {
		return location.clone();
	}
	
	public void remove() {
		dead = true;
		getWorld().entities.remove(this);
	}
	
	public boolean isDead() {
		return dead;
	}
	
	public boolean isValid() {
		return !dead;
	}
	
	public String getCustomName() {
		return customName;
	}
	
	public void setCustomName(String name) {
		customName = name;
	}
	
	/** Whether the name shows above the entity, which nothing in the stand-in shows. */
	public void setCustomNameVisible(boolean visible) {}
}
