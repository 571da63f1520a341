/*
 * Checks edge rules of loading: a stored record of the wrong length, the end of the last data
 * file, and the byte shift that decodes the data files.
 */
package de.ralrirel.wow;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class RulesTest {
  @Test
  public void aRecordOfAnotherLengthStartsTheCountsFromZero() throws Exception {
    // One byte short of 761, so the record is dropped and the sum of 1 is only the saying shown at
    // start.
    byte[] counts = new byte[760];
    for (int i = 0; i < counts.length; i++) counts[i] = 50;
    Wow wow = Host.start(counts);
    
    int sum = 0;
    for (int i = 0; i < wow.progress.length; i++) sum += wow.progress[i];
    assertEquals(761, wow.progress.length);
    assertEquals(1, sum);
  }
  
  @Test
  public void theLastEntryOfTheLastFileIsReadWhole() throws Exception {
    Host.start(Host.only(760));
    assertEquals(Host.saying(18, 2905, 3021), Host.text((WisdomCanvas)Host.current()));
  }
  
  @Test
  public void shiftedBytesWrapAt256() throws Exception {
    // Each byte gets 13 added modulo 256: 243 wraps to 0, 255 to 12, 0 gives 13, then the end of
    // the stream gives -1.
    ShiftedInputStream in = new ShiftedInputStream(new ByteArrayInputStream(new byte[] { (byte)243, (byte)255, 0 }));
    assertEquals(0, in.read());
    assertEquals(12, in.read());
    assertEquals(13, in.read());
    assertEquals(-1, in.read());
  }
}
