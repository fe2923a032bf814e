// Stand-in for the Minecraft server (stubs/): loads the plug-in of plugin.yml as a server does, then takes typed lines (see README).
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.Selection;

public class Server {
	private static final StringBuilder out = new StringBuilder();
	private static World world;
	/** "uuid name" of every player who ever joined. */
	private static Path names;
	
	public static void main(String[] args) throws Exception {
		PrintStream console = new PrintStream(System.out, true, "UTF-8");
		start(new File("."));
		console.print(flush());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		do {
			line = in.readLine();
			try {
				console.print(line(line == null ? "stop" : line));
			} catch (RuntimeException e) {
				console.print(flush() + "error: " + (e instanceof ArrayIndexOutOfBoundsException ? "a word is missing" : e) + " (the README lists the lines)\n");
			}
		} while (line != null && !line.trim().equals("stop"));
	}
	
	/** A new server on the folder: the world "world", WorldEdit, then the plug-in, with its data in plugins/<name>/. */
	@SuppressWarnings("unchecked")
	public static void start(File folder) throws Exception {
		world = new World("world");
		Bukkit.worlds.clear();
		Bukkit.worlds.put(world.getName(), world);
		Bukkit.players.clear();
		Bukkit.names.clear();
		Bukkit.commands.clear();
		Bukkit.pluginManager = new PluginManager();
		names = new File(folder, "players.txt").toPath();
		if (Files.exists(names))
			for (String line : Files.readAllLines(names)) {
				String[] words = line.split(" ", 2);
				Bukkit.names.put(UUID.fromString(words[0]), words[1]);
			}
		Bukkit.getPluginManager().enablePlugin("WorldEdit", new WorldEditPlugin(), new File(folder, "plugins/WorldEdit"));
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		String name = (String) description.get("name");
		Plugin plugin = (Plugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		for (Map.Entry<String, Map<String, String>> command : ((Map<String, Map<String, String>>) description.get("commands")).entrySet())
			Bukkit.commands.put(command.getKey(), new Command(command.getValue().get("usage"), plugin));
		Bukkit.getPluginManager().enablePlugin(name, plugin, new File(folder, "plugins/" + name));
		print("World \"world\", WorldEdit and " + name + " are up; type lines as the README lists them.");
	}
	
	/** Takes one typed line and returns what it printed. */
	public static String line(String line) throws IOException {
		String[] words = line.trim().split(" +");
		switch (words[0]) {
		case "join":
			List<String> permissions = new ArrayList<String>(Arrays.asList(words).subList(2, words.length));
			// Operator status comes from an "op" word typed after the name, not from the server's
			// ops list as on a real server.
			Player player = new Player(words[1], new Location(world, 0, 64, 0), permissions.remove("op"), permissions);
			Bukkit.players.put(player.getName(), player);
			if (Bukkit.names.put(player.getUniqueId(), player.getName()) == null)
				Files.write(names, (player.getUniqueId() + " " + player.getName() + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			print(player.getName() + " joined");
			break;
		case "drop":
			drop(player(words[1]));
			break;
		case "pickup":
			Item item = entity(words[2], Item.class);
			if (fire(new PlayerPickupItemEvent(player(words[1]), item))) {
				// The whole stack goes into the inventory with no check for room, unlike a real
				// server, where a full inventory can leave the item in the world.
				player(words[1]).getInventory().addItem(item.getItemStack());
				item.remove();
				print(words[1] + " picked up item " + words[2]);
			}
			break;
		case "select":
			int[] corners = new int[6];
			for (int i = 0; i < 6; ++i)
				corners[i] = Integer.parseInt(words[i + 2]);
			((WorldEditPlugin) Bukkit.getPluginManager().getPlugin("WorldEdit")).select(player(words[1]), new Selection(world, corners[0], corners[1], corners[2], corners[3], corners[4], corners[5]));
			print(words[1] + " selected a cuboid");
			break;
		case "merge":
			Item from = entity(words[1], Item.class), into = entity(words[2], Item.class);
			if (fire(new ItemMergeEvent(from, into))) {
				// Amounts are added with no cap, unlike Minecraft, which never merges items past
				// the maximum stack size.
				into.getItemStack().setAmount(into.getItemStack().getAmount() + from.getItemStack().getAmount());
				from.remove();
				print("item " + words[1] + " merged into item " + words[2]);
			}
			break;
		case "despawn":
			Item despawned = entity(words[1], Item.class);
			if (fire(new ItemDespawnEvent(despawned))) {
				despawned.remove();
				print("item " + words[1] + " despawned");
			}
			break;
		case "damage":
			Player hurt = player(words[2]);
			if (fire(new EntityDamageByEntityEvent(entity(words[1], Entity.class))))
				print(hurt.getName() + " is hurt by entity " + words[1]);
			break;
		case "tick":
			// Time moves only when a "tick" line arrives, unlike a real server, which runs its
			// ticks on its own at 20 a second.
			BukkitRunnable.tick(Long.parseLong(words[1]));
			print(words[1] + " ticks passed");
			break;
		case "entities":
			for (Entity entity : world.entities)
				print(entity.getEntityId() + " " + entity.getType() + " " + (entity instanceof Item ? ((Item) entity).getItemStack() : entity.getCustomName()) + " at " + entity.getLocation());
			break;
		case "stop":
			Bukkit.getPluginManager().disablePlugins();
			print("The server stopped.");
			break;
		default:
			if (words[0].startsWith("/"))
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line.trim().substring(1));
			else if (words.length > 1 && words[1].startsWith("/"))
				Bukkit.dispatchCommand(player(words[0]), line.trim().substring(words[0].length()).trim().substring(1));
			else
				print("Unknown line: " + line + " (the README lists the lines)");
		}
		return flush();
	}
	
	/** The player drops one of the stack in the main hand; a cancelled drop leaves it there. */
	private static void drop(Player player) {
		ItemStack hand = player.getInventory().getItemInMainHand();
		if (hand == null) {
			print(player.getName() + " has nothing in the main hand");
			return;
		}
		ItemStack one = hand.clone();
		one.setAmount(1);
		Item item = world.dropItem(player.getLocation(), one);
		if (fire(new PlayerDropItemEvent(player, item))) {
			hand.setAmount(hand.getAmount() - 1);
			if (hand.getAmount() == 0)
				player.getInventory().setItemInMainHand(null);
			print(player.getName() + " dropped item " + item.getEntityId());
		}
		else
			item.remove();
	}
	
	private static boolean fire(Event event) {
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled())
			print(event.getClass().getSimpleName() + " cancelled");
		return !event.isCancelled();
	}
	
	private static Player player(String name) {
		if (!Bukkit.players.containsKey(name))
			throw new IllegalArgumentException(name + " is not online: join " + name + " first");
		return Bukkit.players.get(name);
	}
	
	private static <T extends Entity> T entity(String id, Class<T> type) {
		for (Entity entity : world.entities)
			if (String.valueOf(entity.getEntityId()).equals(id) && type.isInstance(entity))
				return type.cast(entity);
		throw new IllegalArgumentException("no " + type.getSimpleName().toLowerCase() + " " + id + " in the world");
	}
	
	public static void print(String text) {
		out.append(text).append('\n');
	}
	
	private static String flush() {
		String text = out.toString();
		out.setLength(0);
		return text;
	}
}
