// Stand-in (stubs/) for Bukkit's CommandSender: the console or a player.
package org.bukkit.command;

public interface CommandSender {
	String getName();
	
	boolean hasPermission(String permission);
	
	void sendMessage(String message);
}
