// Stand-in (stubs/) for Bukkit's Color: the firework colours that the plug-in uses.
package org.bukkit;

public enum Color {
	AQUA, WHITE, TEAL, RED, BLACK
}
