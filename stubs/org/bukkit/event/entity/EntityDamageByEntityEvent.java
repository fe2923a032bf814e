// Stand-in (stubs/) for Bukkit's EntityDamageByEntityEvent: when not cancelled, the entity is hurt.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageByEntityEvent extends Event {
	private final Entity damager;
	
	public EntityDamageByEntityEvent(Entity damager) {
		this.damager = damager;
	}
	
	public Entity getDamager() {
		return damager;
	}
}
