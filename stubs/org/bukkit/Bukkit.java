// Stand-in (stubs/) for Bukkit's entry point: the state of the server that server.Server runs.
package org.bukkit;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

import server.Server;

public final class Bukkit {
	public static final Map<String, World> worlds = new HashMap<String, World>();
	/** The online players, by name. */
	public static final Map<String, Player> players = new LinkedHashMap<String, Player>();
	/** The name of every player who ever joined, by UUID. */
	public static final Map<UUID, String> names = new HashMap<UUID, String>();
	/** The commands that the plug-ins' plugin.yml declare, by name. */
	public static final Map<String, Command> commands = new HashMap<String, Command>();
	/** Set by the server at its start. */
	public static PluginManager pluginManager;
	private static final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}
		
		public boolean hasPermission(String permission) {
			return true;
		}
		
		public void sendMessage(String message) {
			Server.print("[console] " + message);
		}
	};
	
	private Bukkit() {}
	
	public static World getWorld(String name) {
		return worlds.get(name);
	}
	
	public static Collection<Player> getOnlinePlayers() {
		return players.values();
	}
	
	public static OfflinePlayer getOfflinePlayer(UUID uuid) {
		return new OfflinePlayer(names.get(uuid));
	}
	
	public static CommandSender getConsoleSender() {
		return console;
	}
	
	public static PluginManager getPluginManager() {
		return pluginManager;
	}
	
	/** Runs a plug-in's command on it; any other command is printed as run by the server. */
	public static boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			Server.print("(server runs /" + line + " for " + sender.getName() + ")");
			return false;
		}
		return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
