// Stand-in (stubs/) for the WorldEdit plug-in: each player's cuboid selection.
package com.sk89q.worldedit.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.bukkit.selections.Selection;

public class WorldEditPlugin extends JavaPlugin {
	private final Map<UUID, Selection> selections = new HashMap<UUID, Selection>();
	
	/** The player's selection, or null when there is none. */
	public Selection getSelection(Player player) {
		return selections.get(player.getUniqueId());
	}
	
	public void select(Player player, Selection selection) {
		selections.put(player.getUniqueId(), selection);
	}
}
