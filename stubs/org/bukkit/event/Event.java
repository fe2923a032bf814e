// Stand-in (stubs/) for Bukkit's Event: something that happened, which a listener may cancel.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled = false;
	
	/** A cancelled event lets the server skip its default outcome. */
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
