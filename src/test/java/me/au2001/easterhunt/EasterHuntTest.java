/*
 * Runs the Easter egg plug-in end to end by sending text lines to server.Server and checking the
 * text that comes back, the world's entities and the YAML files under plugins/EasterHunt. Before
 * each test a server starts in a new temporary folder and the two players join. After each test
 * the server stops and the static egg and region lists are emptied, so no test sees another's
 * state. Helpers join the output of several lines, pull ids out of it with a regex and count
 * occurrences. Each test therefore reads as a script of commands followed by assertions on the
 * exact messages.
 */
package me.au2001.easterhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.SpawnEgg;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.Server;

/** Drives the plug-in through the stand-in server, as the README's start command does; alice is an operator, bob has no permission. */
class EasterHuntTest {
	/**
	 * The denial text, with its § colour code and trailing newline, expected after "[bob] " for
	 * each command bob may not run.
	 */
	private static final String NO_PERMISSION = "§cYou don't have permission to execute this command.\n";
	/**
	 * JUnit gives each test a new directory, so the config, eggs and regions files written by one
	 * test never reach the next.
	 */
	@TempDir
	File folder;
	
	@BeforeEach
	void start() throws Exception {
		Server.start(folder);
		// Messages sent to everyone appear in the expected strings as alice's line, then bob's,
		// the order they join here.
		run("join alice op", "join bob");
	}
	
	@AfterEach
	void stop() throws IOException {
		Server.line("stop");
		// as a new JVM would have them
		EasterEgg.eggs.clear();
		EasterRegion.regions.clear();
	}
	
	/**
	 * Sends each line in order and joins what each printed, so one assertion can cover a whole
	 * sequence; a line that prints nothing adds nothing.
	 */
	private static String run(String... lines) throws IOException {
		StringBuilder out = new StringBuilder();
		for (String line : lines)
			out.append(Server.line(line));
		return out.toString();
	}
	
	/** The first group of the pattern in the output, such as an entity id. */
	private static String find(String out, String pattern) {
		Matcher matcher = Pattern.compile(pattern).matcher(out);
		// On no match, the whole output becomes the failure message, so a failing test shows what
		// was printed.
		assertTrue(matcher.find(), out);
		return matcher.group(1);
	}
	
	private static String drop(String player) throws IOException {
		// The id of the item entity just dropped, used by later pickup, merge and despawn lines.
		return find(run("drop " + player), "dropped item (\\d+)");
	}
	
	private Path data(String name) {
		return folder.toPath().resolve("plugins/EasterHunt/" + name);
	}
	
	private static ItemStack hand(String player) {
		// Reads the held stack from the static player map without a command; a player who is not
		// online gives null from the map, and this throws.
		return Bukkit.players.get(player).getInventory().getItemInMainHand();
	}
	
	private static int count(String out, String text) {
		// Counts non-overlapping occurrences by the length lost when all are removed: a
		// 5-character text in a 23-character output that shrinks to 13 gives (23 - 13) / 5 = 2.
		return (out.length() - out.replace(text, "").length()) / text.length();
	}
	
	@Test
	void restartBringsBackSavedEggsAfterTheRestOfTheirDelayAndRegionsWithTheirIdAndTimer() throws Exception {
		assertTrue(Files.exists(data("config.yml")) && Files.exists(data("eggs.yml")) && Files.exists(data("regions.yml")));
		// Leaves a respawning egg on the ground and a 10 s region over the cuboid, so both
		// eggs.yml and regions.yml have content before the restart.
		run("alice /easteregg give", "alice /easteregg respawning", "drop alice", "select alice 5 60 5 6 60 6", "alice /easteregg region add 10");
		// the egg was created 100 s ago: 80 s of its 180 s delay are left
		Files.writeString(data("eggs.yml"), Files.readString(data("eggs.yml")).replaceAll("pickup: \\d+", "pickup: " + (System.currentTimeMillis() / 1000 - 100)));
		// stop() rather than a bare "stop" line, so the static lists are empty as in a new process
		// and only the files can bring the eggs and regions back.
		stop();
		Server.start(folder);
		// 200 ticks are 10 s at 20 ticks a second, the region's delay, so the region has spawned
		// an egg by now.
		assertTrue(run("join bob", "tick 200").contains("[bob] §bAn easter egg appeared near "));
		// 200 + 1360 = 1560 ticks, which is 78 s, still short of the 80 s left.
		assertFalse(run("tick 1360").contains("is back"));
		// 60 more ticks make 1620, which is 81 s, past the 80 s, so the saved egg returns now.
		assertTrue(run("tick 60").contains("[bob] §balice's easter egg is back near 0 64 0 in world!"));
		assertTrue(run("entities").contains("\"§6Respawning Easter Egg\" at world 0.5 65.0 0.5"));
		// The region comes back with the same id #0 and corners.
		assertTrue(run("join alice op", "select alice 0 0 0 0 0 0", "alice /easteregg region list").contains("#0: From 5 60 5 to 6 60 6 in world"));
	}
	
	@Test
	void giveHandsOut64EasterEggs() throws IOException {
		assertEquals("[alice] §bYou received an easter egg, throw it to spawn it.\n", run("alice /easteregg give"));
		assertEquals(64, hand("alice").getAmount());
		assertEquals("§9Easter Egg", hand("alice").getItemMeta().getDisplayName());
	}
	
	@Test
	void droppingAnEggHidesItAndSavesOnlyARespawningOne() throws IOException {
		assertTrue(run("alice /easteregg give", "drop alice").contains("[bob] §balice hid an easter egg near 0 64 0 in world!"));
		assertFalse(Files.readString(data("eggs.yml")).contains("Easter Egg"));
		assertTrue(run("alice /easteregg respawning", "drop alice").contains("[bob] §balice hid a respawning easter egg near 0 64 0 in world!"));
		assertTrue(Files.readString(data("eggs.yml")).contains("name: §6Respawning Easter Egg"));
		// carol holds only the give permission, so she gets a stack, but her drop is refused and
		// the event is cancelled, which leaves all 64 in her hand.
		run("join carol easterhunt.giveegg", "carol /easteregg give");
		assertEquals("[carol] §cYou don't have permission to create an easter egg.\nPlayerDropItemEvent cancelled\n", run("drop carol"));
		assertEquals(64, hand("carol").getAmount());
	}
	
	@Test
	void findingAnEggRewardsAnyoneButItsCreator() throws IOException {
		run("alice /easteregg give");
		String egg = drop("alice");
		// The creator is told only on the first try; the second pickup is cancelled silently, as
		// the single message before the two cancel lines shows.
		assertEquals("[alice] §cYou cannot pickup an egg your created yourself.\nPlayerPickupItemEvent cancelled\nPlayerPickupItemEvent cancelled\n", run("pickup alice " + egg, "pickup alice " + egg));
		String out = run("pickup bob " + egg);
		// The reward is drawn by chance, so either give command is accepted, and the announcement
		// checked below must match the one drawn.
		String prize = find(out, "\\(server runs /give bob (diamond 1|cookie 16) for CONSOLE\\)");
		assertTrue(out.contains("[alice] §6bob found an easter egg near 0 64 0 and won " + (prize.startsWith("diamond") ? "a diamond!" : "cookies!")), out);
		assertTrue(out.contains("[bob] §aYou won "), out);
		String entities = run("entities");
		// A find launches two fireworks and takes the egg's item entity out of the world.
		assertEquals(2, count(entities, "FIREWORK §9EasterHunt Firework!"), entities);
		assertFalse(entities.contains("DROPPED_ITEM"), entities);
		// In the 20 ticks after the find, bob hears the note 11 times.
		assertEquals(11, count(run("tick 20"), "bob hears PIANO G#1"));
	}
	
	@Test
	void aFoundRespawningEggComesBackAfterItsDelayAndANormalOneDoesNot() throws IOException {
		run("alice /easteregg give");
		run("pickup bob " + drop("alice"));
		run("alice /easteregg respawning");
		run("pickup bob " + drop("alice"));
		// 3599 ticks is one short of 180 s at 20 ticks a second.
		assertFalse(run("tick 3599").contains("is back"));
		// Only the respawning egg returns, and every online player is told.
		assertEquals("[alice] §balice's easter egg is back near 0 64 0 in world!\n[bob] §balice's easter egg is back near 0 64 0 in world!\n1 ticks passed\n", run("tick 1"));
		// After 4000 more ticks there is still one item: the normal egg never returns and the
		// respawned one is not doubled.
		assertEquals(1, count(run("tick 4000", "entities"), "DROPPED_ITEM"));
	}
	
	@Test
	void regionsSpawnEggsInTheirCuboidUntilRemoved() throws IOException {
		// The corners are given out of order; taking min and max per axis gives 10 60 8 and 12 61
		// 10, as the file and the list then show.
		run("select alice 10 60 10 12 61 8");
		assertEquals("[alice] §bEaster eggs will now spawn in your WorldEdit region.\n", run("alice /easteregg region add 5"));
		assertTrue(Files.readString(data("regions.yml")).contains("min: 10 60 8\n  max: 12 61 10\n"));
		assertEquals("[alice] §bThere is 1 region where eggs spawn :\n[alice] §b#0: From 10 60 8 to 12 61 10 in world\n", run("alice /easteregg region list"));
		// The region's 5 s delay is 100 ticks: 99 spawn nothing and the 100th spawns one egg.
		assertFalse(run("tick 99").contains("appeared"));
		String out = run("tick 1");
		// The spawn block is random inside the cuboid, so the regex accepts x from 10 to 12, y 60
		// or 61 and z from 8 to 10.
		assertTrue(out.matches("(?s)\\[alice] §bAn easter egg appeared near 1[012] 6[01] ([89]|10) in world!\n.*"), out);
		// The item sits at the block's centre in x and z and one block above the announced y.
		assertTrue(run("entities").matches("(?s).* DROPPED_ITEM 1 MONSTER_EGG \\w+ \"§9Automatic Easter Egg\" at world 1[012].5 6[12].0 ([89]|10).5\n"));
		assertEquals("[alice] §bEaster eggs will no longer spawn in this region.\n", run("alice /easteregg region remove 0"));
		// Removing the only region leaves an empty YAML map in the file.
		assertEquals("{}\n", Files.readString(data("regions.yml")));
		assertFalse(run("tick 500").contains("appeared"));
	}
	
	@Test
	void respawningSwitchesTheHeldEggBothWays() throws IOException {
		run("alice /easteregg give");
		assertEquals("[alice] §bThis egg is now an automatically respawning easter egg.\n", run("alice /easteregg respawning"));
		assertEquals("§6Respawning Easter Egg", hand("alice").getItemMeta().getDisplayName());
		assertEquals("[alice] §bThis egg is now a normal (non-respawning) easter egg.\n", run("alice /easteregg respawning"));
		assertEquals("§9Easter Egg", hand("alice").getItemMeta().getDisplayName());
	}
	
	@Test
	void forcerespawnBringsBackWaitingEggs() throws IOException {
		run("alice /easteregg give", "alice /easteregg respawning");
		// Two drops from the same stack, each found by bob, so two eggs wait to respawn.
		run("pickup bob " + drop("alice"), "pickup bob " + drop("alice"));
		assertEquals("[console] §b2 pending eggs were successfully respawned.\n", run("/easteregg forcerespawn"));
		assertEquals(2, count(run("entities"), "DROPPED_ITEM"));
		assertEquals("[console] §cThere isn't any easter egg waiting for a respawn.\n", run("/easteregg forcerespawn"));
	}
	
	@Test
	void clearRemovesEveryEggItsItemAndItsEntry() throws IOException {
		// One normal egg lies on the ground, one respawning egg lies on the ground and one
		// respawning egg waits after being found, so clear must handle all three.
		run("alice /easteregg give", "drop alice", "alice /easteregg respawning", "drop alice");
		run("pickup bob " + drop("alice"));
		assertEquals("[console] §bAll the easter eggs were successfully cleared.\n", run("/easteregg clear"));
		assertFalse(run("tick 4000", "entities").contains("DROPPED_ITEM"));
		assertEquals("{}\n", Files.readString(data("eggs.yml")));
		assertEquals("[console] §cThere isn't any easter egg created for now.\n", run("/easteregg clear"));
	}
	
	@Test
	void reloadReadsTheEditedConfig() throws IOException {
		// Only the first defaultcreated line is replaced; the expected output shows &9 turned into
		// §9 and {X} {Y} {Z} filled with the block 0 64 0.
		Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replaceFirst("defaultcreated: .*", "defaultcreated: '&9An egg at {X} {Y} {Z}'"));
		assertEquals("[console] §bThe config has successfully been reloaded.\n", run("/easteregg reload"));
		assertTrue(run("alice /easteregg give", "drop alice").contains("[bob] §9An egg at 0 64 0\n"));
	}
	
	@Test
	void eggsNeitherMergeNorDespawnAndTheirFireworksHurtNobody() throws IOException {
		run("alice /easteregg give");
		String egg = drop("alice");
		World world = Bukkit.getWorld("world");
		Location location = new Location(world, 0, 64, 0);
		// Two plain spawn eggs dropped straight into the world, not by the plug-in, serve as
		// controls that must still merge and despawn.
		int plain = world.dropItem(location, new SpawnEgg(EntityType.SLIME).toItemStack()).getEntityId(), other = world.dropItem(location, new SpawnEgg(EntityType.SLIME).toItemStack()).getEntityId();
		// Merging is cancelled whichever side the egg is on.
		assertEquals("ItemMergeEvent cancelled\nItemMergeEvent cancelled\n", run("merge " + egg + " " + plain, "merge " + plain + " " + egg));
		assertEquals("ItemDespawnEvent cancelled\n", run("despawn " + egg));
		assertEquals("item " + plain + " merged into item " + other + "\nitem " + other + " despawned\n", run("merge " + plain + " " + other, "despawn " + other));
		run("pickup bob " + egg);
		// The plug-in's firework is picked from the entity list; the firework spawned next,
		// outside the plug-in, still hurts bob.
		assertEquals("EntityDamageByEntityEvent cancelled\n", run("damage " + find(run("entities"), "(\\d+) FIREWORK") + " bob"));
		int firework = world.spawn(location, Firework.class).getEntityId();
		assertEquals("bob is hurt by entity " + firework + "\n", run("damage " + firework + " bob"));
	}
	
	@Test
	void stopRemovesTheEggsItemsAlsoWhileOneWaits() throws IOException {
		run("alice /easteregg give", "drop alice", "alice /easteregg respawning", "drop alice");
		run("pickup bob " + drop("alice"));
		// The second egg is waiting to respawn and has no item entity, yet after stop no egg item
		// is left.
		assertEquals("The server stopped.\n", run("stop"));
		assertFalse(run("entities").contains("DROPPED_ITEM"));
	}
	
	@Test
	void aRewardOfChanceZeroIsNeverDrawn() throws IOException {
		// Every "chance: 1" in the config becomes "chance: 0" before the reload.
		Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace("chance: 1", "chance: 0"));
		run("/easteregg reload", "alice /easteregg give");
		// Twenty finds make a wrongly drawn reward likely to show, though not certain.
		for (int i = 0; i < 20; ++i)
			assertFalse(run("pickup bob " + drop("alice")).contains("diamond"));
	}
	
	@Test
	void regionsTakeTheLowestFreeId() throws IOException {
		// Ids 0 and 1 are given, 0 is removed, and the next add must reuse 0, which leaves two
		// regions.
		run("select alice 0 60 0 1 60 1", "alice /easteregg region add", "alice /easteregg region add", "alice /easteregg region remove 0", "alice /easteregg region add");
		assertTrue(run("alice /easteregg region list").contains("There are 2 regions where eggs spawn :\n[alice] §b#0: From 0 60 0 to 1 60 1 in world\n[alice] §b#1: "));
	}
	
	@Test
	void refusalsAndMistakesGetTheirMessage() throws IOException {
		// bob is refused every subcommand, including ones whose arguments would otherwise be
		// wrong.
		for (String command : new String[] { "give", "region add", "region remove 0", "region list", "respawning", "forcerespawn", "clear", "reload" })
			assertEquals("[bob] " + NO_PERMISSION, run("bob /easteregg " + command), command);
		// These subcommands need a player's hand or selection, so the console is turned away.
		for (String command : new String[] { "give", "region list", "respawning" })
			assertEquals("[console] You must be a player to use this command.\n", run("/easteregg " + command));
		// An unknown subcommand such as hide gets the top-level usage line.
		assertEquals("[alice] §cUsage: /easteregg <give/region/respawning/forcerespawn/clear/reload>\n", run("alice /easteregg hide"));
		assertEquals("[alice] §cUsage: /easteregg region <add/remove/list> [delay/id]\n", run("alice /easteregg region"));
		// alice has made no selection yet.
		assertEquals("[alice] §cPlease use WorldEdit to select a region first.\n", run("alice /easteregg region add"));
		run("select alice 0 60 0 1 60 1");
		assertEquals("[alice] §cThe delay is invalid, please use a valid number of seconds.\n", run("alice /easteregg region add soon"));
		// The bad delay adds no region, so nothing with a delay is saved.
		assertFalse(Files.readString(data("regions.yml")).contains("delay"));
		assertEquals("[alice] §cThe region id is invalid, please use a valid number.\n", run("alice /easteregg region remove first"));
		// 7 is a number but not an existing id, so it gets a message different from a word or a
		// missing id.
		assertEquals("[alice] §cPlease provide an existing region id, from /easteregg region list.\n", run("alice /easteregg region remove 7"));
		assertEquals("[alice] §cPlease provide a valid region id, from /easteregg region list.\n", run("alice /easteregg region remove"));
		// Clearing the static WorldEdit handle makes region commands report WorldEdit as not
		// installed.
		EasterHunt.WE = null;
		assertEquals("[alice] §cWorldEdit is not installed, regions commands are disabled.\n", run("alice /easteregg region add"));
	}
}
