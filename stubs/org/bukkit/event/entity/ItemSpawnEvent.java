// Stand-in (stubs/) for Bukkit's ItemSpawnEvent, which the plug-in's listener takes and leaves alone.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

public class ItemSpawnEvent extends Event {}
