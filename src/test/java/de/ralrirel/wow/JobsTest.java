/*
 * Drives the MIDlet through Host the way a user would and checks what each action leaves on screen
 * and in the stored counts. Each test seeds record 1 of "fort" through Host.start, mostly with
 * Host.only so that one entry is the least shown and hence the one that appears. It then picks
 * menu commands or presses keys, and reads back the canvas lines, scroll positions, alert text or
 * the progress array.
 */
package de.ralrirel.wow;

import static org.junit.Assert.*;

import java.io.InputStreamReader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class JobsTest {
  @Test
  public void startShowsTheLeastShownSayingWrappedAndCountsIt() throws Exception {
    long start = System.currentTimeMillis();
    Wow wow = Host.start(Host.only(28));
    // Start returns only once the first saying has loaded, so the elapsed time covers the whole
    // start-up, which must last at least two seconds.
    assertTrue(System.currentTimeMillis() - start >= 2000);
    
    WisdomCanvas canvas = (WisdomCanvas)Host.current();
    // Entry 28, the only count at 0, is the one shown; its text is bytes 0 to 113 of /fort1.dat,
    // and the canvas lines joined by spaces must equal it.
    assertEquals(Host.saying(1, 0, 113), Host.text(canvas));
    // More than one line shows the text was wrapped.
    assertTrue(canvas.lines.size() > 1);
    // Showing it raises its count from 0 to 1.
    assertEquals(1, wow.progress[28]);
    
    // a word wider than the screen is cut into pieces that fit as well
    WisdomCanvas word = new WisdomCanvas();
    word.setText("WisdomWisdomWisdomWisdomWisdomWisdomWisdomWisdom");
    WisdomCanvas[] wrapped = { canvas, word };
    for (int c = 0; c < wrapped.length; c++)
      for (int i = 0; i < wrapped[c].lines.size(); i++)
        assertTrue(((Line)wrapped[c].lines.elementAt(i)).width <= wrapped[c].maxWidth);
  }
  
  @Test
  public void nextShowsAnotherSayingThenEnoughAfterStopCount() throws Exception {
    Wow wow = Host.start(Host.only(28));
    // A limit of 2 makes the second Next the one that reaches it.
    wow.stopCount = 2;
    WisdomCanvas first = (WisdomCanvas)Host.current();
    
    Host.command("Next");
    // The wait lets the queued screen change happen; the new canvas is still loading its saying at
    // that point.
    Thread.sleep(300);
    WisdomCanvas second = (WisdomCanvas)Host.current();
    assertNotSame(first, second);
    assertTrue(second.loading);
    Host.loaded();
    assertTrue(Host.text(second).startsWith("Wisdom "));
    
    Host.command("Next");
    Thread.sleep(300);
    Host.loaded();
    assertEquals("Don't you think, that's enough wisdom for today?", Host.text((WisdomCanvas)Host.current()));
  }
  
  @Test
  public void upAndDownScrollPageByPage() throws Exception {
    Host.start(Host.only(27));
    WisdomCanvas canvas = (WisdomCanvas)Host.current();
    // bottomLine is the first line that did not fit, where DOWN moves the top, so a value above 0
    // means entry 27 needs more than one page.
    int secondPage = canvas.bottomLine;
    assertTrue(secondPage > 0);
    
    Host.key(Canvas.UP);
    assertEquals(0, canvas.topLine);
    Host.key(Canvas.DOWN);
    assertEquals(secondPage, canvas.topLine);
    Host.key(Canvas.UP);
    assertEquals(0, canvas.topLine);
    
    while (canvas.bottomLine != -1) Host.key(Canvas.DOWN);
    // A bottomLine of -1 marks the last page, where DOWN changes nothing.
    int lastPage = canvas.topLine;
    Host.key(Canvas.DOWN);
    assertEquals(lastPage, canvas.topLine);
    
    // a paragraph break near the bottom ends the page too: one word a line
    StringBuffer words = new StringBuffer("Wisdom");
    // 41 one-word paragraphs.
    for (int i = 0; i < 40; i++) words.append("\nWisdom");
    canvas = new WisdomCanvas();
    canvas.setText(words.toString());
    canvas.loading = false;
    Display.getDisplay(Wow.instance).setCurrent(canvas);
    Thread.sleep(300);
    while (canvas.bottomLine != -1) Host.key(Canvas.DOWN);
    // On the last page, lineY, where drawing stopped, must not pass the canvas height.
    assertTrue(canvas.lineY <= canvas.getHeight());
  }
  
  @Test
  public void aboutShowsTheReadme() throws Exception {
    Host.start(Host.only(28));
    Host.command("About");
    Thread.sleep(300);
    
    StringBuffer readme = new StringBuffer();
    // The alert must show the readme unchanged, read as ISO-8859-1.
    InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/readme.txt"), "ISO-8859-1");
    for (int ch; (ch = in.read()) != -1;) readme.append((char)ch);
    Alert about = (Alert)Host.current();
    assertEquals("About", about.getTitle());
    assertEquals(readme.toString(), about.getString());
  }
  
  @Test
  public void exitStoresTheCountsThatTheNextStartReadsBackHalvedOver100() throws Exception {
    Host.start(Host.only(5));
    Host.command("Exit");
    RecordStore rs = RecordStore.openRecordStore("fort", false);
    byte[] stored = rs.getRecord(1);
    rs.closeRecordStore();
    byte[] expected = Host.only(5);
    // Entry 5 was shown once, so only its byte goes from 0 to 1; all others stay 100.
    expected[5] = 1;
    assertArrayEquals(expected, stored);
    
    // A null start keeps that record; entry 5 is still least shown at 1, so it is shown again and
    // reaches 2.
    expected[5] = 2;
    assertArrayEquals(expected, Host.start(null).progress);
    
    byte[] over100 = Host.only(5);
    for (int i = 0; i < over100.length; i++) over100[i] += 20;
    over100[5] = 0;
    expected = Host.only(5);
    // Counts over 100 are halved on loading: 120 gives 60, and entry 5, 0 halved to 0, is shown
    // and counted to 1.
    for (int i = 0; i < expected.length; i++) expected[i] = 60;
    expected[5] = 1;
    assertArrayEquals(expected, Host.start(over100).progress);
  }
}
