/*
 * Runs an Easter egg hunt on a Bukkit server. On enable it loads eggs.yml and regions.yml from the
 * data folder, rebuilds one EasterEgg or EasterRegion per stored key, and registers itself as the
 * event listener. The /easteregg command hands out named spawn eggs, manages WorldEdit-based spawn
 * regions, toggles an egg's respawning name, and clears or respawns eggs. Items count as eggs only
 * by their exact display name, which the drop, merge, despawn and pickup handlers compare against.
 * A dropped named egg becomes an EasterEgg, and picking one up is cancelled and passed to that
 * egg's pickup logic.
 */
package me.au2001.easterhunt;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.Selection;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.SpawnEgg;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class EasterHunt extends JavaPlugin implements Listener {
	/**
	 * Maps a player's UUID to a time in Unix seconds until which the "cannot pickup" message is
	 * not repeated to that player.
	 */
	private static HashMap<UUID, Long> cooldown = new HashMap<UUID, Long>();
	/**
	 * These display names are the only marker for player eggs, and the comparison is exact, colour
	 * code prefix included. An item renamed to the same text without the colour is not an egg.
	 */
	private static String defname = ChatColor.BLUE + "Easter Egg", rspname = ChatColor.GOLD + "Respawning Easter Egg";
	/**
	 * Static handles that other classes reach for scheduling and file paths. WE stays null when
	 * WorldEdit is not installed, which the region commands check before use.
	 */
	public static Plugin plugin, WE;
	
	@Override
	public void onEnable() {
		// plugin is set before any region is rebuilt, because the EasterRegion constructor
		// schedules its timer with EasterHunt.plugin.
		saveDefaultConfig();
		plugin = this;
		WE = Bukkit.getPluginManager().getPlugin("WorldEdit");
		File file = new File(this.getDataFolder(), "eggs.yml");
		try {
			// createNewFile does nothing if the file already exists. On first start it makes an
			// empty file so loadConfiguration has something to read.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		EasterEgg.config = YamlConfiguration.loadConfiguration(file);
		file = new File(this.getDataFolder(), "regions.yml");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both configs are assigned before any object is rebuilt, because the EasterRegion
		// constructor writes back to its config and saves it.
		EasterRegion.config = YamlConfiguration.loadConfiguration(file);
		for (String key : EasterEgg.config.getKeys(false)) {
			// Each top-level key is a numeric egg id. A non-numeric key throws
			// NumberFormatException out of onEnable.
			int id = Integer.parseInt(key), delay = EasterEgg.config.getInt(key + ".delay");
			ItemStack item = EasterEgg.config.getItemStack(key + ".item", new ItemStack(Material.AIR));
			UUID player = UUID.fromString(EasterEgg.config.getString(key + ".player"));
			// The location is stored as "world x y z" separated by single spaces, with integer
			// block coordinates.
			String[] location = EasterEgg.config.getString(key + ".location").split(" ");
			World w = Bukkit.getWorld(location[0]);
			int x = Integer.parseInt(location[1]), y = Integer.parseInt(location[2]), z = Integer.parseInt(location[3]);
			// Rebuilt eggs get a null creator name, because only the UUID is stored.
			new EasterEgg(id, player, null, new Location(w, x, y, z), item, delay);
		}
		for (String key : EasterRegion.config.getKeys(false)) {
			int id = Integer.parseInt(key), delay = EasterRegion.config.getInt(key + ".delay");
			UUID player = UUID.fromString(EasterRegion.config.getString(key + ".player"));
			// The min and max corners are stored as "x y z" strings, and the world name is stored
			// separately.
			String[] min = EasterRegion.config.getString(key + ".min").split(" "), max = EasterRegion.config.getString(key + ".max").split(" ");
			World world = Bukkit.getWorld(EasterRegion.config.getString(key + ".world"));
			int minx = Integer.parseInt(min[0]), miny = Integer.parseInt(min[1]), minz = Integer.parseInt(min[2]),
					maxx = Integer.parseInt(max[0]), maxy = Integer.parseInt(max[1]), maxz = Integer.parseInt(max[2]);
			// The stored delay is in seconds, and the constructor converts it to ticks again.
			// Passing the stored id keeps the region under the same key in regions.yml.
			new EasterRegion(id, player, null, world, world.getBlockAt(minx, miny, minz), world.getBlockAt(maxx, maxy, maxz), delay);
		}
		Bukkit.getPluginManager().registerEvents(this, plugin);
		
	}
	
	@Override
	public void onDisable() {
		// Only eggs whose entity field is set have something in the world to remove. Eggs waiting
		// to respawn are skipped.
		for (EasterEgg egg : EasterEgg.eggs.values().toArray(new EasterEgg[EasterEgg.eggs.size()]))
			if (egg.egg != null)
				egg.egg.remove();
	}
	
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (args.length >= 1 && args[0].equalsIgnoreCase("give")) {
			if (sender instanceof Player) {
				if (sender.hasPermission("easterhunt.giveegg")) {
					// nextInt(4) gives 0 to 3, so rnd is 1 to 4, and each value picks one of the
					// four spawn egg types.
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
					// Gives a full stack of 64 named eggs. Dropping one is what turns it into an
					// easter egg, through onPlayerDropItem.
					ItemStack item = egg.toItemStack(64);
					ItemMeta meta = item.getItemMeta();
					meta.setDisplayName(defname);
					item.setItemMeta(meta);
					((Player)sender).getInventory().addItem(item);
					sender.sendMessage(ChatColor.AQUA + "You received an easter egg, throw it to spawn it.");
				}
				else
					sender.sendMessage(ChatColor.RED + "You don't have permission to execute this command.");
			}
			else
				sender.sendMessage("You must be a player to use this command.");
		}
		else if (args.length >= 1 && args[0].equalsIgnoreCase("region")) {
			if (sender instanceof Player) {
				if (args.length >= 2 && args[1].equalsIgnoreCase("add")) {
					if (sender.hasPermission("easterhunt.region.add")) {
						if (WE != null && WE.isEnabled() && WE instanceof WorldEditPlugin) {
							// Both corners must exist, so an incomplete WorldEdit selection is
							// treated the same as no selection.
							Selection sel = ((WorldEditPlugin)WE).getSelection((Player) sender);
							if (sel != null && sel.getMinimumPoint() != null && sel.getMaximumPoint() != null) {
								// Default delay in seconds. On a parse error the message is sent
								// and no region is created.
								int delay = 180;
								if (args.length >= 3)
									try {
										delay = Integer.parseInt(args[2]);
									}
									catch (NumberFormatException nfe) {
										sender.sendMessage(ChatColor.RED + "The delay is invalid, please use a valid number of seconds.");
										return true;
									}
								// An id of -1 makes the constructor pick the lowest free id. The
								// corners are passed as blocks and put in order by the
								// constructor.
								new EasterRegion(-1, ((Player)sender).getUniqueId(), sender.getName(), sel.getWorld(), sel.getMinimumPoint().getBlock(), sel.getMaximumPoint().getBlock(), delay);
								sender.sendMessage(ChatColor.AQUA + "Easter eggs will now spawn in your WorldEdit region.");
							}
							else
								sender.sendMessage(ChatColor.RED + "Please use WorldEdit to select a region first.");
						}
						else
							sender.sendMessage(ChatColor.RED + "WorldEdit is not installed, regions commands are disabled.");
					}
					else
						sender.sendMessage(ChatColor.RED + "You don't have permission to execute this command.");
				}
				else if (args.length >= 2 && args[1].equalsIgnoreCase("remove")) {
					if (sender.hasPermission("easterhunt.region.remove")) {
						if (args.length >= 3)
							try {
								// The id is parsed twice. A non-numeric argument in either parse
								// is caught below.
								if (EasterRegion.regions.containsKey(Integer.parseInt(args[2]))) {
									// regions.remove returns the region. Its remove() then deletes
									// the region's key from regions.yml and sets its delay to -1,
									// which stops its timer on the next tick.
									EasterRegion.regions.remove(Integer.parseInt(args[2])).remove();
									sender.sendMessage(ChatColor.AQUA + "Easter eggs will no longer spawn in this region.");
								}
								else
									sender.sendMessage(ChatColor.RED + "Please provide an existing region id, from /easteregg region list.");
							}
							catch (NumberFormatException nfe) {
								sender.sendMessage(ChatColor.RED + "The region id is invalid, please use a valid number.");
							}
						else
							sender.sendMessage(ChatColor.RED + "Please provide a valid region id, from /easteregg region list.");
					}
					else
						sender.sendMessage(ChatColor.RED + "You don't have permission to execute this command.");
				}
				else if (args.length >= 2 && args[1].equalsIgnoreCase("list")) {
					if (sender.hasPermission("easterhunt.region.list")) {
						if (WE != null && WE.isEnabled() && WE instanceof WorldEditPlugin) {
							if (!EasterRegion.regions.isEmpty()) {
								// The count decides singular or plural, for example 1 gives "There
								// is 1 region" and 3 gives "There are 3 regions".
								int n = EasterRegion.regions.size();
								sender.sendMessage(ChatColor.AQUA + "There " + (n > 1 ? "are" : "is") + " "+ n + " region" + (n > 1 ? "s" : "") + " where eggs spawn :");
								for (int id : EasterRegion.regions.keySet()) {
									EasterRegion region = EasterRegion.regions.get(id);
									// These are the normalised corners, so min is the smallest
									// coordinate on each axis whatever order the selection was
									// made in.
									String min = region.min.getX() + " " + region.min.getY() + " " + region.min.getZ(),
											max = region.max.getX() + " " + region.max.getY() + " " + region.max.getZ();
									sender.sendMessage(ChatColor.AQUA + "#" + id + ": From " + min + " to " + max + " in " + region.world.getName());
								}
							}
							else
								sender.sendMessage(ChatColor.RED + "No region has been created, use /easteregg region add [delay] first.");
						}
						else
							sender.sendMessage(ChatColor.RED + "WorldEdit is not installed, regions commands are disabled.");
					}
					else
						sender.sendMessage(ChatColor.RED + "You don't have permission to execute this command.");
				}
				else
					sender.sendMessage(ChatColor.RED + "Usage: /easteregg region <add/remove/list> [delay/id]");
			}
			else
				sender.sendMessage("You must be a player to use this command.");
		}
		else if (args.length >= 1 && args[0].equalsIgnoreCase("respawning")) {
			if (!(sender instanceof Player))
				sender.sendMessage("You must be a player to use this command.");
			else if (sender.hasPermission("easterhunt.togglerespawning")) {
				ItemStack item = null;
				try {
					// getMethod throws NoSuchMethodException when getItemInMainHand does not exist
					// on the running server, so the catch below falls back to the single-hand
					// getter.
					if (PlayerInventory.class.getMethod("getItemInMainHand") != null) // use new method
						item = ((Player)sender).getInventory().getItemInMainHand();
					else
						item = ((Player)sender).getItemInHand(); // use deprecated methods
				} catch (Exception e) {
					item = ((Player)sender).getItemInHand(); // use deprecated methods
				}
				// Items without a display name are left alone, and no reply is sent.
				if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
					ItemMeta meta = item.getItemMeta();
					// Swaps between the two egg names. Any other display name is left unchanged,
					// so the item is written back as is and neither message below is sent.
					if (meta.getDisplayName().equals(defname))
						meta.setDisplayName(rspname);
					else if (meta.getDisplayName().equals(rspname))
						meta.setDisplayName(defname);
					// getItemMeta returns a copy, so the renamed meta only takes effect once it is
					// set back on the item.
					item.setItemMeta(meta);
					try {
						// Uses the same reflection check as above, so the item is put back with
						// whichever hand API the server offers.
						if (PlayerInventory.class.getMethod("setItemInMainHand", ItemStack.class) != null) // use new method
							((Player)sender).getInventory().setItemInMainHand(item);
						else
							((Player)sender).setItemInHand(item); // use deprecated methods
					} catch (Exception e) {
						((Player)sender).setItemInHand(item); // use deprecated methods
					}
					if (meta.getDisplayName().equals(defname))
						sender.sendMessage(ChatColor.AQUA + "This egg is now a normal (non-respawning) easter egg.");
					else if (meta.getDisplayName().equals(rspname))
						sender.sendMessage(ChatColor.AQUA + "This egg is now an automatically respawning easter egg.");
				}
			}
			else
				sender.sendMessage(ChatColor.RED + "You don't have permission to execute this command.");
		}
		else if (args.length >= 1 && args[0].equalsIgnoreCase("forcerespawn")) {
			// This subcommand is not limited to players, so it also works from the console.
			if (sender.hasPermission("easterhunt.forcerespawn")) {
				int i = 0;
				for (EasterEgg egg : EasterEgg.eggs.values())
					if (egg.egg == null && egg.respawning) {
						egg.respawn();
						++i;
					}
				if (i > 0)
					sender.sendMessage(ChatColor.AQUA + "" + i + " pending egg" + (i > 1 ? "s were" : " was") + " successfully respawned.");
				else
					sender.sendMessage(ChatColor.RED + "There isn't any easter egg waiting for a respawn.");
			}
			else
				sender.sendMessage(ChatColor.RED + "You don't have permission to execute this command.");
		}
		else if (args.length >= 1 && args[0].equalsIgnoreCase("clear")) {
			if (sender.hasPermission("easterhunt.clear")) {
				if (!EasterEgg.eggs.isEmpty()) {
					// Iterates over an array copy of the values, so the loop is not affected if
					// egg.remove() changes the map.
					for (EasterEgg egg : EasterEgg.eggs.values().toArray(new EasterEgg[EasterEgg.eggs.size()]))
						egg.remove();
					sender.sendMessage(ChatColor.AQUA + "All the easter eggs were successfully cleared.");
				}
				else
					sender.sendMessage(ChatColor.RED + "There isn't any easter egg created for now.");
			}
			else
				sender.sendMessage(ChatColor.RED + "You don't have permission to execute this command.");
		}
		else if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
			if (sender.hasPermission("easterhunt.reload")) {
				// Rereads only config.yml, for example the regioncreated broadcast text. eggs.yml
				// and regions.yml are not reloaded.
				reloadConfig();
				sender.sendMessage(ChatColor.AQUA + "The config has successfully been reloaded.");
			}
			else
				sender.sendMessage(ChatColor.RED + "You don't have permission to execute this command.");
		}
		else
			sender.sendMessage(ChatColor.RED + "Usage: /easteregg <give/region/respawning/forcerespawn/clear/reload>");
		return true;
	}
	
	@EventHandler
	public void onPlayerDropItem(PlayerDropItemEvent event) {
		Item item = event.getItemDrop();
		ItemStack is = item.getItemStack();
		// Only named items are checked. The respawning name is tested first so it can pick the
		// permission and the delay.
		if (is.getItemMeta().getDisplayName() != null) {
			boolean respawning = is.getItemMeta().getDisplayName().equals(rspname);
			if (respawning || is.getItemMeta().getDisplayName().equals(defname))
				if (event.getPlayer().hasPermission("easterhunt.create" + (respawning ? "auto" : "") + "egg"))
					new EasterEgg(event.getPlayer(), item, respawning ? 180 : 0);
				else {
					event.getPlayer().sendMessage(ChatColor.RED + "You don't have permission to create an easter egg.");
					// Cancelling the drop keeps the egg in the player's inventory.
					event.setCancelled(true);
				}
		}
	}
	
	@EventHandler
	public void onItemMerge(ItemMergeEvent event) {
		Item item = event.getEntity();
		ItemStack is = item.getItemStack();
		// Cancels the merge if either the merging item or its target carries any egg name,
		// including the region egg name, so each egg stays its own entity.
		if (is.getItemMeta().getDisplayName() != null)
			if (is.getItemMeta().getDisplayName().equals(defname) || is.getItemMeta().getDisplayName().equals(rspname)) {
				event.setCancelled(true);
				return;
			}
			else if (is.getItemMeta().getDisplayName().equals(ChatColor.BLUE + "Automatic Easter Egg")) {
				event.setCancelled(true);
				return;
			}
		item = event.getTarget();
		is = item.getItemStack();
		if (is.getItemMeta().getDisplayName() != null)
			if (is.getItemMeta().getDisplayName().equals(defname) || is.getItemMeta().getDisplayName().equals(rspname))
				event.setCancelled(true);
			else if (is.getItemMeta().getDisplayName().equals(ChatColor.BLUE + "Automatic Easter Egg"))
				event.setCancelled(true);
	}
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
		// Fireworks carrying this exact custom name deal no damage to the entity they hit.
		if (event.getDamager() instanceof Firework && event.getDamager().getCustomName() != null && event.getDamager().getCustomName().equals(ChatColor.BLUE + "EasterHunt Firework!"))
			event.setCancelled(true);
	}
	
	@EventHandler
	public void onItemDespawn(ItemDespawnEvent event) {
		ItemStack item = event.getEntity().getItemStack();
		// Dropped items with a player egg name are kept from despawning.
		if (event.getEntityType().equals(EntityType.DROPPED_ITEM) &&
				item.getItemMeta().getDisplayName() != null &&
				(item.getItemMeta().getDisplayName().equals(defname) ||
						item.getItemMeta().getDisplayName().equals(rspname)))
			event.setCancelled(true);
	}
	
	@EventHandler
	public void onItemSpawn(ItemSpawnEvent event) {}
	
	@EventHandler
	public void onPlayerPickupItem(PlayerPickupItemEvent event) {
		// Cooldowns are kept in whole seconds, so the 3-second window below is at second
		// resolution.
		long unix = System.currentTimeMillis() / 1000;
		UUID uuid = event.getPlayer().getUniqueId();
		if (cooldown.containsKey(uuid)) {
			// An expired entry is removed first, so the checks below see only active cooldowns.
			if (cooldown.get(uuid) <= unix)
				cooldown.remove(uuid);
		}
		if (EasterEgg.get(event.getItem()) != null) {
			// The vanilla pickup is always cancelled for a known egg, and the egg's own pickup
			// decides the outcome.
			event.setCancelled(true);
			if (!EasterEgg.get(event.getItem()).pickup(event.getPlayer()))
				if (!cooldown.containsKey(event.getPlayer().getUniqueId())) {
					event.getPlayer().sendMessage(ChatColor.RED + "You cannot pickup an egg your created yourself.");
					cooldown.put(event.getPlayer().getUniqueId(), unix + 3);
				}
		}
	}
	
}
