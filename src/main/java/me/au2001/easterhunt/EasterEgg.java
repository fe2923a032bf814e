/*
 * Tracks dropped item entities that serve as hunt eggs, in a static registry keyed by integer id.
 * An egg is either rebuilt from stored data (first constructor) or wraps an item a player just
 * dropped (second constructor). Respawning eggs keep their location, owner, item, delay and last
 * pickup time in the shared static config, which is written to eggs.yml after each change. A
 * pickup by anyone but the spawner draws a weighted random reward from the plugin config, runs its
 * commands and messages, sets off fireworks, removes the entity and, for respawning eggs,
 * schedules a respawn. The static config is dereferenced whenever a respawning egg is built or
 * spawned, so it must be assigned before then.
 */
package me.au2001.easterhunt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class EasterEgg {
	
	/**
	 * Store for respawning eggs, with keys nested under the egg id such as "3.pickup"; saveConfig
	 * writes it to eggs.yml in the plugin data folder.
	 */
	static FileConfiguration config = null;
	/**
	 * Live eggs by id; new ids are the lowest non-negative key not yet in use.
	 */
	static HashMap<Integer, EasterEgg> eggs = new HashMap<Integer, EasterEgg>();
	
	/**
	 * delay is in seconds and is multiplied by 20 to get ticks; any value above zero makes the egg
	 * respawning.
	 */
	int id = -1, delay = 0;
	/**
	 * The current dropped entity, or null while the egg is picked up or not yet dropped.
	 */
	Item egg = null;
	UUID spawner = null;
	String spname = null;
	ItemStack item = null;
	Location location = null;
	boolean respawning = false;
	
	/**
	 * Restores an egg from stored data; it does not call spawn, so it sends no creation broadcast
	 * and writes nothing to the config.
	 */
	public EasterEgg(int id, UUID spawner, String spname, Location location, ItemStack item, int delay) {
		this.id = id;
		this.egg = null;
		this.item = item;
		this.spname = spname;
		this.delay = delay;
		this.respawning = (delay > 0);
		this.location = location;
		this.spawner = spawner;
		if (spname == null || spname.isEmpty())
			this.spname = Bukkit.getOfflinePlayer(spawner).getName();
		// A negative id asks for the lowest free one, e.g. with eggs 0, 1 and 3 registered the
		// loop stops at 2.
		if (id < 0) {
			for (id = 0; eggs.containsKey(id); id++);
			this.id = id;
		}
		
		if (this.respawning) {
			long now = System.currentTimeMillis() / 1000;
			// Compares seconds since the stored pickup with the delay, e.g. delay 300 and pickup
			// 100 s ago schedules the respawn in (300 - 100) * 20 = 4000 ticks; a missing pickup
			// key reads as 0, so the egg respawns at once.
			if ((now - config.getLong(this.id + ".pickup")) < delay) {
				new BukkitRunnable() {
					public void run() {
						// remove() clears respawning, which turns this pending task into a no-op.
						if (respawning) {
							EasterEgg.this.respawn();
							String broadcast = EasterHunt.plugin.getConfig().getString("eggrespawn");
							if (broadcast != null && !broadcast.isEmpty()) {
								broadcast = broadcast.replace("{PLAYER}", EasterEgg.this.spname);
								broadcast = broadcast.replace("{X}", "" + EasterEgg.this.location.getBlockX());
								broadcast = broadcast.replace("{Y}", "" + EasterEgg.this.location.getBlockY());
								broadcast = broadcast.replace("{Z}", "" + EasterEgg.this.location.getBlockZ());
								broadcast = broadcast.replace("{WORLD}", EasterEgg.this.location.getWorld().getName());
								broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);
								for (Player p : Bukkit.getOnlinePlayers())
									p.sendMessage(broadcast);
							}
						}
					}
				}.runTaskLater(EasterHunt.plugin, (delay - (now - config.getLong(this.id + ".pickup"))) * 20);
			} else {
				respawn();
				String broadcast = EasterHunt.plugin.getConfig().getString("eggrespawn");
				if (broadcast != null && !broadcast.isEmpty()) {
					broadcast = broadcast.replace("{PLAYER}", this.spname);
					broadcast = broadcast.replace("{X}", "" + this.location.getBlockX());
					broadcast = broadcast.replace("{Y}", "" + this.location.getBlockY());
					broadcast = broadcast.replace("{Z}", "" + this.location.getBlockZ());
					broadcast = broadcast.replace("{WORLD}", this.location.getWorld().getName());
					broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);
					for (Player p : Bukkit.getOnlinePlayers())
						p.sendMessage(broadcast);
				}
			}
		}
		eggs.put(id, this);
	}
	
	/**
	 * Wraps an item already in the world; the egg is registered before spawn so the config entries
	 * are written under the chosen id.
	 */
	public EasterEgg(Player player, Item item, int delay) {
		this.egg = item;
		this.delay = delay;
		this.respawning = (delay > 0);
		this.spname = player.getName();
		this.item = item.getItemStack();
		this.location = this.egg.getLocation();
		this.spawner = player.getUniqueId();
		this.id = 0;
		while (eggs.containsKey(this.id))
			++this.id;
		
		eggs.put(this.id, this);
		this.spawn();
	}
	
	/**
	 * Linear search by entity equality; returns null for items that are not eggs or eggs without a
	 * live entity.
	 */
	public static EasterEgg get(Item item) {
		for (int id : eggs.keySet()) {
			if (eggs.get(id).egg != null && eggs.get(id).egg.equals(item))
				return eggs.get(id);
		}
		return null;
	}
	
	public void spawn() {
		// Respawning eggs announce with "autocreated", one-shot eggs with "defaultcreated".
		String broadcast = EasterHunt.plugin.getConfig().getString(respawning ? "autocreated" : "defaultcreated", "");
		if (broadcast != null && !broadcast.isEmpty()) {
			broadcast = broadcast.replace("{PLAYER}", spname);
			broadcast = broadcast.replace("{X}", "" + location.getBlockX());
			broadcast = broadcast.replace("{Y}", "" + location.getBlockY());
			broadcast = broadcast.replace("{Z}", "" + location.getBlockZ());
			broadcast = broadcast.replace("{WORLD}", location.getWorld().getName());
			broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);
			for (Player p : Bukkit.getOnlinePlayers())
				p.sendMessage(broadcast);
		}
		
		if (respawning) {
			String w = location.getWorld().getName();
			int x = location.getBlockX();
			int y = location.getBlockY();
			int z = location.getBlockZ();
			// Location is stored as "world x y z" in block coordinates; pickup is set to the
			// creation time, so the constructor's elapsed check counts from here until the first
			// real pickup.
			config.set(id + ".location", w + " " + x + " " + y + " " + z);
			config.set(id + ".player", spawner.toString());
			config.set(id + ".pickup", System.currentTimeMillis() / 1000);
			config.set(id + ".item", item);
			config.set(id + ".delay", delay);
			saveConfig();
		}
	}
	
	/**
	 * Returns false, doing nothing, when the spawner touches their own egg; otherwise returns
	 * true. A null player skips rewards and sound but still gets fireworks and removal, and egg
	 * must be non-null here.
	 */
	public boolean pickup(final Player player) {
		if (player != null) {
			if (player.getUniqueId().equals(spawner))
				return false;
			List<String> rewards = new ArrayList<String>();
			rewards.addAll(EasterHunt.plugin.getConfig().getConfigurationSection("rewards").getKeys(false));
			String[] names = new String[rewards.size()];
			Integer[] chances = new Integer[rewards.size()];
			// i starts at -1 so the pre-increment fills the arrays from index 0.
			int i = -1, counter = 0;
			for (String reward : rewards) {
				names[++i] = "rewards." + reward;
				chances[i] = EasterHunt.plugin.getConfig().getInt("rewards." + reward + ".chance", 1);
				counter += chances[i];
			}
			// Each reward index appears as many times as its chance weight
			Integer[] calc = new Integer[counter];
			counter = 0;
			for (int key = 0; key < chances.length; ++key) {
				for (i = 0; i < chances[key]; ++i)
					calc[counter++] = key;
			}
			// Weights 2 and 3 give calc = [0,0,1,1,1], so the second reward is drawn 3 times in 5.
			// A weight of 0 leaves that reward out of the draw; with no weight at all no reward is given.
			if (calc.length > 0) {
				// A uniform index into calc picks a reward index in proportion to its weight,
				// which maps to its config path.
				String reward = names[calc[new Random().nextInt(calc.length)]];
				// Commands run as the console, with {PLAYER} replaced by the finder's name.
				for (String command : EasterHunt.plugin.getConfig().getStringList(reward + ".commands"))
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{PLAYER}", player.getName()));
				String broadcast = EasterHunt.plugin.getConfig().getString(reward + ".broadcast", "");
				if (broadcast != null && !broadcast.isEmpty()) {
					broadcast = broadcast.replace("{PLAYER}", player.getName());
					broadcast = broadcast.replace("{X}", "" + location.getBlockX());
					broadcast = broadcast.replace("{Y}", "" + location.getBlockY());
					broadcast = broadcast.replace("{Z}", "" + location.getBlockZ());
					broadcast = broadcast.replace("{WORLD}", location.getWorld().getName());
					broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);
					for (Player p : Bukkit.getOnlinePlayers())
						p.sendMessage(broadcast);
				}
				String message = EasterHunt.plugin.getConfig().getString(reward + ".message", "");
				if (message != null && !message.isEmpty()) {
					message = message.replace("{PLAYER}", player.getName());
					message = ChatColor.translateAlternateColorCodes('&', message);
					player.sendMessage(message);
				}
			}
			// The counter goes from 10 down to 0, so the note plays 11 times before the task
			// cancels itself.
			new BukkitRunnable() {
				int i = 10;
				public void run() {
					player.playNote(player.getEyeLocation(), Instrument.PIANO, Note.sharp(1, Note.Tone.G));
					if (i-- <= 0)
						this.cancel();
				}
			}.runTaskTimer(EasterHunt.plugin, 0, 0);
		}
		// Both fireworks spawn one block below the egg with power 0 and no velocity.
		Firework fw1 = egg.getWorld().spawn(egg.getLocation().add(0, -1, 0), Firework.class);
		FireworkMeta fmeta = fw1.getFireworkMeta();
		fmeta.setPower(0);
		FireworkEffect.Builder builder = FireworkEffect.builder().with(FireworkEffect.Type.BALL);
		builder.withColor(Color.AQUA, Color.WHITE).withFade(Color.TEAL, Color.WHITE);
		fmeta.addEffect(builder.build());
		fw1.setFireworkMeta(fmeta);
		fw1.setVelocity(new Vector(0, 0, 0));
		fw1.setCustomName(ChatColor.BLUE + "EasterHunt Firework!");
		fw1.setCustomNameVisible(false);

		Firework fw2 = egg.getWorld().spawn(egg.getLocation().add(0, -1, 0), Firework.class);
		FireworkMeta meta = fw2.getFireworkMeta();
		meta.setPower(0);
		builder = FireworkEffect.builder().with(FireworkEffect.Type.BURST);
		builder.withColor(Color.AQUA, Color.WHITE).withFade(Color.RED, Color.BLACK);
		// The same burst effect is added ten times to one firework.
		for (int i = 0; i < 10; ++i) {
			meta.addEffect(builder.build());
		}
		fw2.setFireworkMeta(meta);
		fw2.setVelocity(new Vector(0, 0, 0));
		fw2.setCustomName(ChatColor.BLUE + "EasterHunt Firework!");
		fw2.setCustomNameVisible(false);
		
		// Clearing the field after removal lets respawn drop a new entity.
		egg.remove();
		egg = null;
		if (respawning) {
			// Saving the pickup time lets a restart schedule only the remaining part of the delay.
			config.set(id + ".pickup", System.currentTimeMillis() / 1000);
			saveConfig();
			// Respawns after the full delay, e.g. 60 s becomes 1200 ticks.
			new BukkitRunnable() {
				public void run() {
					if (respawning) {
						EasterEgg.this.respawn();
						String broadcast = EasterHunt.plugin.getConfig().getString("eggrespawn");
						if (broadcast != null && !broadcast.isEmpty()) {
							broadcast = broadcast.replace("{PLAYER}", spname);
							broadcast = broadcast.replace("{X}", "" + location.getBlockX());
							broadcast = broadcast.replace("{Y}", "" + location.getBlockY());
							broadcast = broadcast.replace("{Z}", "" + location.getBlockZ());
							broadcast = broadcast.replace("{WORLD}", location.getWorld().getName());
							broadcast = ChatColor.translateAlternateColorCodes('&', broadcast);
							for (Player p : Bukkit.getOnlinePlayers())
								p.sendMessage(broadcast);
						}
					}
				}
			}.runTaskLater(EasterHunt.plugin, delay * 20);
		}
		return true;
	}
	
	/**
	 * Unregisters the egg and deletes its stored section; clearing respawning stops any scheduled
	 * respawn.
	 */
	public void remove() {
		eggs.remove(id);
		if (egg != null)
			egg.remove();
		egg = null;
		if (respawning) {
			config.set("" + id, null);
			saveConfig();
			respawning = false;
		}
	}
	
	/**
	 * Leaves a live, valid entity alone and replaces only a dead or invalid one.
	 */
	public void respawn() {
		if (egg != null) {
			if (!egg.isDead() && egg.isValid())
				return;
			egg.remove();
		}
		// Drops a fresh copy of the item at the block centre, one block above the stored location.
		egg = location.getWorld().dropItem(location.clone().add(0.5, 1, 0.5), item);
	}
	
	/**
	 * A failed write is only printed; the in-memory config keeps the change.
	 */
	private static void saveConfig() {
		try {
			config.save(new File(EasterHunt.plugin.getDataFolder(), "eggs.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
