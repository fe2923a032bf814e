// Stand-in (stubs/) for Bukkit's EntityType: the creatures of the spawn eggs and the entities of the stand-in world.
package org.bukkit.entity;

public enum EntityType {
	CREEPER, MUSHROOM_COW, SLIME, BLAZE, DROPPED_ITEM, FIREWORK, PLAYER
}
