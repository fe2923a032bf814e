// Stand-in (stubs/) for Bukkit's PluginManager: the server's plug-ins and the event handlers they register.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Map<Listener, Plugin> listeners = new LinkedHashMap<Listener, Plugin>();
	
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}
	
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.put(listener, plugin);
	}
	
	/** The server's side: gives the plug-in its data folder and enables it. */
	public void enablePlugin(String name, Plugin plugin, File dataFolder) {
		plugin.dataFolder = dataFolder;
		plugins.put(name, plugin);
		plugin.enabled = true;
		plugin.onEnable();
	}
	
	/** The server's side at its stop: a disabled plug-in's tasks stop and its handlers take no more events. */
	public void disablePlugins() {
		for (Plugin plugin : plugins.values())
			try {
				plugin.onDisable();
			} finally {
				plugin.enabled = false;
			}
	}
	
	/** The server's side: hands the event to every handler whose parameter takes it. */
	public void callEvent(Event event) {
		for (Map.Entry<Listener, Plugin> listener : listeners.entrySet())
			if (listener.getValue().isEnabled())
				for (Method method : listener.getKey().getClass().getMethods())
					if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
						try {
							method.invoke(listener.getKey(), event);
						} catch (ReflectiveOperationException e) {
							throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
						}
	}
}
