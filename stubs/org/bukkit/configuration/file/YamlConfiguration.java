// Stand-in (stubs/) for Bukkit's YamlConfiguration: a YAML file read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private YamlConfiguration(Map<String, Object> map) {
		super(map);
	}
	
	/** An empty configuration when the file is empty or cannot be read. */
	public static YamlConfiguration loadConfiguration(File file) {
		Object yaml = null;
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			yaml = new Yaml().load(reader);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new YamlConfiguration(yaml instanceof Map ? sections((Map<?, ?>) yaml) : new LinkedHashMap<String, Object>());
	}
	
	/** YAML reads a key such as 0 as a number; paths name it "0". */
	private static Map<String, Object> sections(Map<?, ?> yaml) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : yaml.entrySet())
			map.put(entry.getKey().toString(), entry.getValue() instanceof Map ? sections((Map<?, ?>) entry.getValue()) : entry.getValue());
		return map;
	}
}
