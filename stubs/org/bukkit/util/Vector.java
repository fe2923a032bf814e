// Stand-in (stubs/) for Bukkit's Vector: a velocity.
package org.bukkit.util;

public class Vector {
	private final double x, y, z;
	
	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
