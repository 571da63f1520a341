package de.ralrirel.wow;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator without a window and uses it as a user would.
public class Host {
  private static boolean started;
  
  // Starts Wow as the host does, after storing counts as record 1 of "fort"
  // (null: the store stays as the running MIDlet leaves it when it ends).
  public static Wow start(byte[] counts) throws Exception {
    // Headless.main boots the emulator only once per JVM; later starts restart the MIDlet inside
    // it.
    if (!started) {
      started = true;
      Headless.main(new String[] { "--usesystemclassloader", "de.ralrirel.wow.Wow" });
      loaded();
    }
    // The running MIDlet ends before the store is replaced, so the next start reads the counts
    // written here.
    MIDletBridge.getMIDletAccess().destroyApp(true);
    if (counts != null) {
      // A fresh store numbers its first record 1, which is the record the counts are expected in.
      RecordStore.deleteRecordStore("fort");
      RecordStore rs = RecordStore.openRecordStore("fort", true);
      rs.addRecord(counts, 0, counts.length);
      rs.closeRecordStore();
    }
    ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
    return loaded();
  }
  
  // counts of 100 but for one entry at 0: that entry is the one picked
  public static byte[] only(int entry) {
    // 761 entries, the one length the counts keep; another length starts them all from 0.
    byte[] counts = new byte[761];
    for (int i = 0; i < counts.length; i++) counts[i] = 100;
    counts[entry] = 0;
    return counts;
  }
  
  public static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }
  
  public static Displayable current() {
    return display().getCurrent();
  }
  
  // waits until the current canvas has loaded its saying and painted it
  public static Wow loaded() throws Exception {
    // Polls for about 10 s (100 tries of 100 ms) before failing.
    for (int i = 0; i < 100; i++) {
      Displayable d = current();
      if (d instanceof WisdomCanvas && !((WisdomCanvas)d).loading && !Wow.instance.running) {
        // The flags clear before the paint lands, so this leaves time to paint.
        Thread.sleep(200);
        return Wow.instance;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no saying loaded");
  }
  
  // picks a command of the current screen's menu, as its listener gets it
  public static void command(String label) throws Exception {
    // getCommands is not public, so it is reached by reflection.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    Vector list = (Vector)commands.invoke(current());
    for (int i = 0; i < list.size(); i++) {
      Command cmd = (Command)list.elementAt(i);
      if (cmd.getLabel().equals(label)) {
        display().commandAction(cmd, current());
        return;
      }
    }
    throw new AssertionError("no command " + label);
  }
  
  public static void key(int gameAction) throws Exception {
    // getKeyCode turns the game action into this device's key code.
    display().keyPressed(((Canvas)current()).getKeyCode(gameAction));
    Thread.sleep(300);
  }
  
  // entry bytes from..to of /fortN.dat as the file holds them, every byte plus 13
  public static String saying(int file, int from, int to) throws Exception {
    InputStream in = Host.class.getResourceAsStream("/fort" + file + ".dat");
    // Only the first 8192 bytes are read, so offsets past that fail. A full buffer makes read
    // return 0, which also ends the loop.
    byte[] data = new byte[8192];
    int length = 0, read;
    while ((read = in.read(data, length, data.length - length)) > 0) length += read;
    StringBuffer text = new StringBuffer();
    // & 0xff keeps the sum in 0..255, so 243 gives 0, as ShiftedInputStream does.
    for (int i = from; i < to; i++) text.append((char)((data[i] + 13) & 0xff));
    return text.toString().trim();
  }
  
  // what the canvas holds, its lines joined by spaces
  public static String text(WisdomCanvas canvas) {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < canvas.lines.size(); i++) {
      String line = ((Line)canvas.lines.elementAt(i)).text;
      // Null lines are skipped, and spaces go only between kept lines.
      if (line != null) text.append(text.length() > 0 ? " " : "").append(line);
    }
    return text.toString();
  }
}
