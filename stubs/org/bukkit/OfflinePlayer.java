// Stand-in (stubs/) for Bukkit's OfflinePlayer: a player known by UUID, online or not.
package org.bukkit;

public class OfflinePlayer {
	private final String name;
	
	public OfflinePlayer(String name) {
		this.name = name;
	}
	
	/** The name the player last joined with, or null for a player who never joined. */
	public String getName() {
		return name;
	}
}
