// Stand-in (stubs/) for Bukkit's ChatColor: the chat colours that the plug-in uses, written from its calls.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), GOLD('6'), AQUA('b'), RED('c');
	
	private final char code;
	
	ChatColor(char code) {
		this.code = code;
	}
	
	@Override
	public String toString() {
		return "\u00a7" + code;
	}
	
	/** Turns every alternate code, such as &9, into the colour code that chat shows, §9. */
	public static String translateAlternateColorCodes(char alternate, String text) {
		return text.replaceAll(java.util.regex.Pattern.quote("" + alternate) + "([0-9a-fA-Fk-oK-OrR])", "\u00a7$1");
	}
}
