/*
 * Shows one text on screen, with a splash or spinner until the loader clears loading. setText
 * splits the text into words and wrapLine cuts any word wider than the screen, both appending Line
 * entries to lines. paint lays the words out row by row from topLine and records in bottomLine
 * where the next page would begin. keyPressed uses that to page down, and pushes each old topLine
 * on history so UP can go back. paint and the paging code lock on the canvas so both see the same
 * topLine and bottomLine.
 */
package de.ralrirel.wow;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WisdomCanvas extends Canvas {
	
	/**
	 * Index into lines of the first entry drawn; the header image appears only while this is 0.
	 */
	public int topLine = 0;
	/**
	 * Set by paint to the index the next page starts at, or -1 when everything from topLine fits
	 * on screen.
	 */
	public int bottomLine = 0;
	public int lineX = 0;
	public int lineY = 0;
	public boolean loading;
	
	/**
	 * Loaded once for all canvases; a failed load leaves the image null.
	 */
	public static Image headerImage = null;
	public static Image nextImage = null;
	public static Image upImage = null;
	public static Image downImage = null;
	
	static {
  	try {
  	  headerImage = Image.createImage("/s1.png");
  	  // The header image doubles as the end-of-text marker drawn under the last line.
  	  nextImage = headerImage;
  	  downImage = Image.createImage("/dd.png");
  	  upImage = Image.createImage("/du.png");
  	  
  	  spinnerImage = Image.createImage("/out.png");
  	} catch (Exception ex) { }
	}
	
	public static Image spinnerImage;
	
	/**
	 * Line entries in reading order; setText and wrapLine only append to it.
	 */
	public Vector lines = new Vector();
	
	/**
	 * Stack of earlier topLine values, popped by the UP key.
	 */
	public Vector history = new Vector();
	
	/**
	 * Cuts str into pieces no wider than maxWidth and appends each as a Line. For example, with
	 * maxWidth 10 and every character 3 wide, "abcdefg" is 21 wide, so i stops at 3 because a
	 * 4-character prefix is 12 wide. That gives "abc" (9), then "def", then "g".
	 */
	public void wrapLine(String str) {
		int width;
		while ((width = font.stringWidth(str)) > maxWidth) {
			int i = 0;
			for (; i < str.length(); i++)
				if (font.stringWidth(str.substring(0, i + 1)) > maxWidth) break;
			
			String newstr = str.substring(0, i);
			width = font.stringWidth(newstr);
			lines.addElement(new Line(newstr, width));
			str = str.substring(i);
		}
		
		// width still holds the last value measured in the loop test, which is the width of this
		// remainder.
		lines.addElement(new Line(str, width));
	}
	
	public WisdomCanvas() {
    loading = true;
   }
	
	/**
	 * Appends the text to lines and does not clear it; the loader builds a new canvas for each
	 * text.
	 */
	public void setText(String newtext) {
		try {
			for (int pos = 0; pos < newtext.length(); pos++) {
				char lastchar = 0;
				// start comes before any leading spaces, so those spaces stay part of the word
				// passed to wrapLine.
				int start = pos;
				
				lastchar = newtext.charAt(pos++);
				
				while (lastchar == ' ' && pos < newtext.length()) {
					lastchar = newtext.charAt(pos++);
				}
				
				// The word ends at the next space or newline; the outer loop's pos++ then steps
				// past that delimiter.
				while (pos < newtext.length()) {
					lastchar = newtext.charAt(pos);
					if (lastchar == ' ' ||
					    lastchar == '\n') break;
					
					pos++;
				}
				
				wrapLine(newtext.substring(start, pos));
				// A newline after the word adds a width -1 break marker, which paint turns into a
				// new row.
				if (lastchar == '\n') {
					lines.addElement(new Line(null, -1));
				}
			}
		} catch (Exception ex) { }
		
		topLine = 0;
	}
	
	/**
	 * These initializers run before the constructor body, so font is ready for wrapLine and
	 * maxWidth leaves a 2-pixel margin.
	 */
	public Font font = Font.getDefaultFont();
	public int lineHeight = font.getHeight();
	public int spaceWidth = font.stringWidth(" ");
	public int maxWidth = this.getWidth() - 2;
	
	public int spinnerFrame = 0;
	
	public void drawTitle(Graphics g, String[] strings) {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  	g.setFont(font);
  	int startX = this.getWidth() / 2;
  	
  	// Centers the block vertically: with height 320, two strings and font height 20, startY is
  	// (320 - 40) / 2 = 140.
  	int startY = this.getHeight() - strings.length * font.getHeight();
  	startY /= 2;
  	
  	for (int c = 0; c < strings.length; c++) {
  	  g.setColor(0, 0, 0);
  	  // Drawing the string 25 times in black at offsets -2..2 gives a dark outline under the
  	  // coloured copy drawn next.
  	  for (int i = -2; i < 3; i++)
  	    for (int j = -2; j < 3; j++)
  	      g.drawString(strings[c], startX + i, startY + j, Graphics.HCENTER | Graphics.TOP);
  	  
  	  g.setColor(255, 200, 100);
  	  g.drawString(strings[c], startX, startY, Graphics.TOP | Graphics.HCENTER);
  	  
  	  startY += font.getHeight();
  	}
  }
	
	public void paint(Graphics g) {
	  synchronized (this) {
  		g.setClip(0, 0, this.getWidth(), this.getHeight());
  		g.setColor(0, 0, 0);
  		g.fillRect(0, 0, this.getWidth(), this.getHeight());
  		
  		if (loading) {
  		  // Only the first load shows the splash picture, centered as a 100-pixel square; later
  		  // loads show the spinner.
  		  if (Wow.instance.runs == 0) {
  		    Image i;
    		  try {
    		    i = Image.createImage("/davinci.png");
    		    g.drawImage(i, (this.getWidth() - 100) / 2, (this.getHeight() - 100) / 2, Graphics.LEFT | Graphics.TOP);
    		    drawTitle(g, new String[] { "Words O'Wisdom", "by Sample Studio" });
    		  } catch (Exception ex) { }
  		  } else {
    		  spinnerFrame++;
    		  spinnerFrame %= 12;
    		  
    		  int dx = (this.getWidth() - 15) / 2;
    		  int dy = (this.getHeight() - 15) / 2;
    		  
    		  g.setClip(dx, dy, 15, 15);
    		  // The spinner sheet holds 15x15 frames, 3 per row. Frame 7, for example, is column 1
    		  // and row 2, so the sheet is shifted 15 left and 30 up so that the frame falls
    		  // inside the clip window.
    		  int frame = (int)((System.currentTimeMillis() / 128) % 12);
    		  
    		  g.drawImage(
    		    spinnerImage,
    		    dx - 15 * (frame % 3),
    		    dy - 15 * (frame / 3),
    		    Graphics.LEFT | Graphics.TOP
    		  );
    		  // Asking for another paint keeps the spinner moving until loading turns false.
    		  this.repaint();
  		  }
  			
  			return;
  		}
  		
  		g.setColor(0xff, 0xc8, 0x64);
  		lineX = 2;
  		lineY = 0;
  		
  		int i = topLine;
  		
  		if (topLine == 0) {
  			g.drawImage(headerImage, this.getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
  			lineY += headerImage.getHeight() + 2;
  		}
  		
  		bottomLine = -1;
  		// Words share a row, separated by spaceWidth, until the next word would pass maxWidth.
  		while (i < lines.size()) {
  			Line line = (Line)lines.elementAt(i++);
  			
  			if (line.width == -1) {
  				lineX = 2;
  				lineY += lineHeight;
  				// i has already moved past the marker, so the next page starts at the entry after
  				// the break.
  				if (lineY + lineHeight > this.getHeight() && bottomLine == -1) {
  					bottomLine = i;
  				}
  				continue;
  			}
  			
  			if (lineX + line.width > maxWidth) {
  				lineX = 2;
  				lineY += lineHeight;
  				
  				if (lineY + lineHeight > this.getHeight() && bottomLine == -1) {
  					// The word that does not fit fully becomes the first entry of the next page.
  					bottomLine = i - 1;
  				} else if (lineY > this.getHeight()) {
  					break;
  				}
  			}
  			
  			g.drawString(line.text, lineX, lineY, Graphics.LEFT | Graphics.TOP);
  			
  			lineX += line.width + spaceWidth;
  		}
  		
  		if (!history.isEmpty()) {
  		  g.drawImage(upImage, this.getWidth() - 1, 1, Graphics.RIGHT | Graphics.TOP);
  		}
  		
  		// -1 means the whole rest of the text fits, so the end marker goes under it instead of the
  		// down arrow.
  		if (bottomLine == -1) {
  			lineY += lineHeight;
  			g.drawImage(nextImage, this.getWidth() / 2, lineY, Graphics.HCENTER | Graphics.TOP);
  		} else {
  			g.drawImage(downImage, this.getWidth() - 1, this.getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
  		}
	  }
	}
	
	public void keyPressed(int keyCode) {
	  // Keys are ignored until the loader has set the text and cleared loading.
	  if (loading) return;
	  
		int action = this.getGameAction(keyCode);
		synchronized (this) {
  	  if (action == Canvas.UP) {
  	    if (history.size() > 0) {
  	      topLine = ((Integer)history.lastElement()).intValue();
  	      history.removeElementAt(history.size() - 1);
  	      this.repaint();
  	    }
  	  } else if (action == Canvas.DOWN && bottomLine != -1) {
  			history.addElement(new Integer(topLine));
  			topLine = bottomLine;
  			bottomLine = -1;
  			this.repaint();
  		}
		}
	}
}
