// Stand-in (stubs/) for Bukkit's Material: nothing, and the spawn eggs that the plug-in hands out.
package org.bukkit;

public enum Material {
	AIR, MONSTER_EGG
}
