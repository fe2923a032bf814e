// Stand-in (stubs/) for Bukkit's Note: a sharp tone in an octave.
package org.bukkit;

public class Note {
	public enum Tone { G }
	
	private final int octave;
	private final Tone tone;
	
	private Note(int octave, Tone tone) {
		this.octave = octave;
		this.tone = tone;
	}
	
	public static Note sharp(int octave, Tone tone) {
		return new Note(octave, tone);
	}
	
	@Override
	public String toString() {
		return tone + "#" + octave;
	}
}
