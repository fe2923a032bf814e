// Stand-in (stubs/) for Bukkit's BukkitRunnable: a task run on the server's ticks, 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	private static final List<BukkitRunnable> tasks = new ArrayList<BukkitRunnable>();
	private static long now = 0;
	private Plugin plugin;
	private long next, period;
	private boolean cancelled = false;
	
	public void runTaskLater(Plugin plugin, long delay) {
		schedule(plugin, delay, 0);
	}
	
	/** A period of 0 runs the task every tick. */
	public void runTaskTimer(Plugin plugin, long delay, long period) {
		schedule(plugin, delay, Math.max(1, period));
	}
	
	private void schedule(Plugin plugin, long delay, long period) {
		this.plugin = plugin;
		this.next = now + Math.max(1, delay);
		this.period = period;
		tasks.add(this);
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	/** The server's side: advances n ticks and runs every task that falls due; a disabled plug-in's tasks stop. */
	public static void tick(long n) {
		for (long end = now + n; now < end; ) {
			++now;
			for (BukkitRunnable task : new ArrayList<BukkitRunnable>(tasks))
				if (!task.cancelled && task.plugin.isEnabled() && task.next <= now) {
					task.run();
					if (task.period > 0)
						task.next += task.period;
					else
						task.cancelled = true;
				}
			tasks.removeIf(task -> task.cancelled || !task.plugin.isEnabled());
		}
	}
}
