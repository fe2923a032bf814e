// Stand-in (stubs/) for Bukkit's Player: an online player, whose messages the stand-in server prints.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import server.Server;

public class Player extends Entity implements CommandSender {
	private final String name;
	private final UUID uuid;
	private final boolean op;
	private final Set<String> permissions;
	private final PlayerInventory inventory = new PlayerInventory();
	
	/** An operator has every permission; the UUID is made from the name, so it is the same at every join. */
	public Player(String name, Location location, boolean op, Collection<String> permissions) {
		super(location);
		this.name = name;
		this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
		this.op = op;
		this.permissions = new HashSet<String>(permissions);
	}
	
	@Override
	public EntityType getType() {
		return EntityType.PLAYER;
	}
	
	public String getName() {
		return name;
	}
	
	public UUID getUniqueId() {
		return uuid;
	}
	
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}
	
	public void sendMessage(String message) {
		Server.print("[" + name + "] " + message);
	}
	
	/**
	 * location is ignored; Bukkit plays the note there for this player.
	 */
	public void playNote(Location location, Instrument instrument, Note note) {
		Server.print("(" + name + " hears " + instrument + " " + note + ")");
	}
	
	public Location getEyeLocation() {
		// A fixed 1.62 up; Bukkit's eye height drops while sneaking.
		return getLocation().add(0, 1.62, 0);
	}
	
	public PlayerInventory getInventory() {
		return inventory;
	}
	
	public ItemStack getItemInHand() {
		return inventory.getItemInMainHand();
	}
	
	public void setItemInHand(ItemStack item) {
		inventory.setItemInMainHand(item);
	}
}
