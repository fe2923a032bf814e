// Stand-in (stubs/) for Bukkit's Command: a command that a plug-in's plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {
	private final String usage;
	private final Plugin owner;
	
	public Command(String usage, Plugin owner) {
		this.usage = usage;
		this.owner = owner;
	}
	
	/** Runs the command on its plug-in; when that returns false, the sender gets the usage, as from a server. */
	public boolean execute(CommandSender sender, String label, String[] args) {
		if (!owner.onCommand(sender, this, label, args) && usage != null)
			sender.sendMessage(usage.replace("<command>", label));
		return true;
	}
}
