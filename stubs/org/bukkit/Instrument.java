// Stand-in (stubs/) for Bukkit's Instrument: the one the plug-in plays.
package org.bukkit;

public enum Instrument {
	PIANO
}
