package de.ralrirel.wow;

import java.io.IOException;
import java.io.InputStream;

public class ShiftedInputStream extends InputStream {
	public ShiftedInputStream(InputStream in) {
		this.in = in;
	}
	
	// data files are stored with every byte shifted; adding 13 restores it
	public int read() throws IOException {
		int ch = in.read();
		// End of stream (-1) is passed through unshifted.
		if (ch < 0) return ch;
		// The modulo keeps the result a byte value, e.g. 250 becomes 7.
		return (ch + 13) % 256;
	}
	
	public InputStream in;
}
