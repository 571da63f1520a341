/*
 * One word of laid-out text with its pixel width; width -1 marks a forced line break.
 */
package de.ralrirel.wow;

public class Line {
	public String text;
	public int width;
	
	public Line(String text, int width) {
		this.text = text;
		this.width = width;
	}
}
