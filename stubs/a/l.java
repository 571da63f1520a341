// Stand-in for the outside wrapper a.l around the display and the MIDlet's
// life: only the members that Wow calls, no ads and no network.
package a;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import de.ralrirel.wow.Wow;

public class l {
  public static MIDlet a_3;
  public static l a_8 = new l();
  
  public void d() {
    ((Wow)a_3).showCanvas();
  }
  
  public static void a(Display display, Displayable d) {
    display.setCurrent(d);
  }
  
  public static void a(Display display, Alert alert) {
    display.setCurrent(alert);
  }
  
  // both changes are queued, after any screen change still pending, so
  // the alert shows and then returns to d
  public static void a(Display display, Alert alert, Displayable d) {
    display.setCurrent(d);
    display.setCurrent(alert);
  }
  
  // ends the MIDlet once, however often it is called
  public static void b(int code) {
    if (a_3 != null) a_3.notifyDestroyed();
    a_3 = null;
  }
}
