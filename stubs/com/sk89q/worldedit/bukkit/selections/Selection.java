// Stand-in (stubs/) for WorldEdit's Selection: a cuboid between two corners of a world.
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;
import org.bukkit.World;

public class Selection {
	private final World world;
	private final Location min, max;
	
	public Selection(World world, int x1, int y1, int z1, int x2, int y2, int z2) {
		this.world = world;
		min = new Location(world, Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2));
		max = new Location(world, Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
	}
	
	public World getWorld() {
		return world;
	}
	
	public Location getMinimumPoint() {
		return min;
	}
	
	public Location getMaximumPoint() {
		return max;
	}
}
