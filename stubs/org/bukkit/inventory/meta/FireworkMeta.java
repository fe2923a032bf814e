// Stand-in (stubs/) for Bukkit's FireworkMeta: a firework's power and effects.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta {
	private int power = 1;
	private final List<FireworkEffect> effects = new ArrayList<FireworkEffect>();
	
	public void setPower(int power) {
		this.power = power;
	}
	
	public void addEffect(FireworkEffect effect) {
		effects.add(effect);
	}
}
