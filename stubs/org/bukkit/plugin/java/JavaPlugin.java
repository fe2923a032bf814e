// Stand-in (stubs/) for Bukkit's JavaPlugin: a plug-in whose main class the server creates from plugin.yml.
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin extends Plugin {}
