/*
 * Defines a box of blocks in one world where a repeating timer drops a randomly chosen spawn egg
 * at a random block and broadcasts its coordinates. Each region registers itself in the static
 * regions map by id. Regions with a positive delay are also written to regions.yml so onEnable can
 * rebuild them, and remove() undoes both and stops the timer.
 */
package me.au2001.easterhunt;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.SpawnEgg;
import org.bukkit.scheduler.BukkitRunnable;

public class EasterRegion {
	public static YamlConfiguration config;
	public static Random rnd = new Random();
	/**
	 * Maps region id to region, holding every constructed region. The region commands list and
	 * remove regions through it.
	 */
	public static HashMap<Integer, EasterRegion> regions = new HashMap<Integer, EasterRegion>();
	int id = -1;
	UUID creator = null;
	String crname = null;
	World world = null;
	/**
	 * After construction, min holds the smallest and max the largest coordinate on each axis.
	 */
	Block min = null, max = null;
	/**
	 * The delay is in ticks (seconds × 20). A value of 0 or below makes the timer cancel itself.
	 */
	int delay = 0;
	
	public EasterRegion(int id, UUID creator, String crname, World world, Block corner1, Block corner2, int delay) {
		this.id = id;
		this.creator = creator;
		this.crname = crname;
		this.world = world;
		// For example, corners (5,70,-3) and (2,64,1) give min (2,64,-3) and max (5,70,1).
		min = world.getBlockAt(Math.min(corner1.getX(), corner2.getX()), Math.min(corner1.getY(), corner2.getY()), Math.min(corner1.getZ(), corner2.getZ()));
		max = world.getBlockAt(Math.max(corner1.getX(), corner2.getX()), Math.max(corner1.getY(), corner2.getY()), Math.max(corner1.getZ(), corner2.getZ()));
		this.delay = delay * 20;
		if (id < 0) {
			// pick the lowest free id
			id = 0;
			while (regions.containsKey(id))
				++id;
			this.id = id;
		}
		// Only regions with a positive delay get a timer and are saved. Others sit in the map and
		// are never persisted.
		if (delay > 0) {
			new BukkitRunnable() {
				@Override
				public void run() {
					if (EasterRegion.this.delay > 0)
						EasterRegion.this.spawn();
					else
						this.cancel();
				}
			}.runTaskTimer(EasterHunt.plugin, this.delay, this.delay);
			config.set(id + ".world", world.getName());
			config.set(id + ".min", min.getX() + " " + min.getY() + " " + min.getZ());
			config.set(id + ".max", max.getX() + " " + max.getY() + " " + max.getZ());
			config.set(id + ".player", creator.toString());
			// The delay is saved in seconds, matching what onEnable passes back to this
			// constructor.
			config.set(id + ".delay", delay);
			saveConfig();
		}
		regions.put(id, this);
	}
	
	@SuppressWarnings("deprecation")
	public void spawn() {
		// Bounds are inclusive. For example, min X 10 and max X 12 give nextInt(3) + 10, which is
		// 10 to 12. Coordinates use the static Random before the local rnd below shadows it.
		int x = rnd.nextInt((max.getX() + 1) - min.getX()) + min.getX(),
				y = rnd.nextInt((max.getY() + 1) - min.getY()) + min.getY(),
				z = rnd.nextInt((max.getZ() + 1) - min.getZ()) + min.getZ();
		int rnd = new Random().nextInt(4) + 1;
		SpawnEgg egg;
		if (rnd == 1)
			egg = new SpawnEgg(EntityType.CREEPER);
		else if (rnd == 2)
			egg = new SpawnEgg(EntityType.MUSHROOM_COW);
		else if (rnd == 3)
			egg = new SpawnEgg(EntityType.SLIME);
		else
			egg = new SpawnEgg(EntityType.BLAZE);
		ItemStack item = egg.toItemStack();
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(ChatColor.BLUE + "Automatic Easter Egg");
		item.setItemMeta(meta);
		// Passing -1 for both id and delay, then calling respawn(), places the egg at the chosen
		// block straight away.
		new EasterEgg(-1, creator, crname, new Location(world, x, y, z), item, -1).respawn();
		String broadcast = EasterHunt.plugin.getConfig().getString("regioncreated");
		// A missing or empty regioncreated message disables the broadcast. {X}, {Y}, {Z} and
		// {WORLD} are filled in, and & colour codes are translated.
		if (broadcast != null && !broadcast.isEmpty()) {
			broadcast = broadcast.replace("{X}", "" + x);
			broadcast = broadcast.replace("{Y}", "" + y);
			broadcast = broadcast.replace("{Z}", "" + z);
			broadcast = broadcast.replace("{WORLD}", world.getName());
			broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);
			for (Player p : Bukkit.getOnlinePlayers())
				p.sendMessage(broadcast);
		}
	}
	
	public void remove() {
		regions.remove(id);
		// The timer checks delay on each run, so -1 makes it cancel itself on its next run.
		delay = -1;
		config.set(id + "", null);
		saveConfig();
	}
	
	private static void saveConfig() {
		try {
			EasterRegion.config.save(new File(EasterHunt.plugin.getDataFolder(), "regions.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
