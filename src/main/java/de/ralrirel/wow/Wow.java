/*
 * Shows a randomly chosen text entry from the bundled fortN.dat resources and counts how often
 * each entry has been shown. showCanvas calls loadProgress once, then makes a new WisdomCanvas and
 * starts a thread on run. That thread picks an entry, weighted towards low show counts, reads its
 * bytes, hands the text to the canvas and adds the commands. The Next command clears canvas so
 * showCanvas repeats the cycle. destroyApp writes the counts back to the "fort" record store,
 * where loadProgress reads them on the next launch.
 */
package de.ralrirel.wow;

import a.l;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Wow extends MIDlet implements CommandListener, Runnable {
  /**
   * One show count per entry, 761 in all, matching the loop bounds in run.
   */
  public byte progress[];
  public byte maxValue, minValue;
  /**
   * True while run is working; commandAction ignores commands until it turns false.
   */
  public boolean running;
  
  public Random random;
  private Command nextCommand;
  private Command exitCommand;
  private Command aboutCommand;
  
  private WisdomCanvas canvas;
  /**
   * Number of finished runs; the canvas shows the splash picture only while this is 0.
   */
  public int runs;
  /**
   * The run whose number equals this shows a fixed message instead of an entry.
   */
  public int stopCount;
  
  /**
   * Each file's list starts at 0. An entry spans from its value to the next one in the same list,
   * so the last value of each list only ends the entry before it.
   */
  public static final short[] offsets = {
    // fort0.dat
    0, 57, 89, 198, 298, 379, 521, 585, 1167, 1261, 1379, 1519, 1735, 1786, 2042, 2127, 2187, 2275, 2352, 2405, 2482, 2585, 2668, 2768, 2856, 2985, 3071, 3632, 4395, 
    // fort1.dat
    0, 113, 898, 953, 1023, 1144, 1224, 1340, 1459, 1579, 1671, 1813, 2021, 2086, 2161, 2283, 2336, 2458, 2554, 2669, 2750, 2908, 2946, 3032, 3126, 3177, 3253, 3335, 3447, 3503, 3600, 3679, 3882, 3941, 4085, 
    // fort2.dat
    0, 73, 167, 296, 367, 518, 600, 671, 775, 866, 1038, 1333, 1461, 1574, 1662, 1891, 2039, 2975, 3784, 4076, 
    // fort3.dat
    0, 522, 1067, 1673, 2344, 2660, 3151, 3479, 3612, 3921, 4378, 
    // fort4.dat
    0, 332, 574, 704, 1033, 1124, 1209, 2180, 2239, 2418, 2496, 2568, 2626, 2704, 2893, 2983, 3065, 3193, 3352, 3417, 3544, 3732, 3845, 3911, 4040, 
    // fort5.dat
    0, 73, 187, 293, 406, 474, 568, 668, 810, 906, 1001, 1070, 1202, 1315, 1410, 1698, 1793, 1857, 1927, 2037, 2133, 2234, 2341, 2473, 2728, 2800, 2862, 2920, 3006, 3152, 
    3565, 3701, 3852, 3917, 3999, 4076, 
    // fort6.dat
    0, 75, 121, 148, 269, 331, 363, 458, 504, 618, 762, 828, 915, 992, 1047, 1147, 1278, 1371, 1423, 1508, 
    1578, 1695, 1778, 1891, 1989, 2132, 2219, 2331, 2423, 2541, 2626, 2718, 2801, 2901, 2962, 3078, 3516, 3677, 3760, 3837, 3935, 4019, 
    // fort7.dat
    0, 50, 113, 141, 172, 202, 453, 513, 583, 677, 796, 849, 989, 1117, 1205, 1301, 1458, 1500, 1617, 1851, 1961, 2042, 2336, 2450, 2499, 2618, 2717, 2814, 2962, 3088, 
    3235, 3336, 3431, 3486, 3544, 3613, 3740, 3844, 3909, 4050, 
    // fort8.dat
    0, 67, 170, 273, 332, 421, 544, 640, 719, 769, 858, 1130, 1218, 1349, 1432, 1587, 1639, 1735, 1797, 1912, 2032, 
    2091, 2140, 2212, 2330, 2461, 2594, 2678, 2786, 2885, 3004, 3089, 3241, 3404, 3521, 3619, 3936, 4221, 
    // fort9.dat
    0, 169, 263, 374, 448, 530, 640, 680, 760, 867, 1044, 1155, 1278, 1372, 1482, 1534, 1611, 1716, 2060, 2228, 2324, 2381, 3326, 3426, 3493, 3618, 3748, 3850, 3941, 4049, 
    // fort10.dat
    0, 100, 228, 297, 725, 813, 942, 1030, 1204, 1259, 1314, 1384, 1495, 1570, 1665, 1756, 1822, 1978, 2031, 2255, 2337, 2395, 2469, 2543, 2620, 2699, 2792, 2878, 2947, 3038, 3108, 3186, 3254, 3321, 
    3400, 3478, 3571, 3659, 3731, 3807, 3894, 3968, 4065, 
    // fort11.dat
    0, 105, 278, 391, 579, 670, 748, 827, 883, 937, 985, 1073, 1165, 1207, 1370, 1569, 1824, 1901, 1926, 1964, 1992, 2059, 2140, 2212, 2278, 2334, 2391, 2455, 2632, 2720, 2757, 2857, 2983, 3285, 
    3345, 3412, 3458, 3615, 3685, 3881, 3959, 3997, 4090, 
    // fort12.dat
    0, 154, 286, 366, 454, 515, 575, 633, 689, 794, 853, 900, 1006, 1110, 1279, 1484, 1710, 1912, 2083, 2272, 2497, 2672, 2849, 3017, 3236, 3411, 3644, 3840, 4057, 
    // fort13.dat
    0, 203, 393, 617, 742, 842, 942, 1053, 1111, 1170, 1217, 1276, 1562, 1662, 1711, 1758, 1789, 1819, 1881, 1939, 1997, 2034, 2077, 2115, 2155, 2199, 2279, 2313, 2404, 2479, 2517, 2659, 2728, 2795, 
    2895, 2951, 3011, 3054, 3111, 3184, 3251, 3279, 3381, 3471, 3520, 3585, 3665, 3728, 3810, 3897, 3930, 3979, 4007, 
    // fort14.dat
    0, 37, 75, 108, 136, 232, 378, 418, 471, 515, 548, 601, 655, 703, 736, 822, 853, 881, 933, 961, 1047, 1133, 1225, 1311, 1355, 1377, 1414, 1445, 1479, 1535, 1635, 
    1689, 1766, 1829, 1901, 1963, 1999, 2066, 2094, 2139, 2185, 2245, 2313, 2350, 2452, 2491, 2547, 2585, 2641, 2724, 2770, 2808, 2878, 2969, 3027, 3072, 3120, 3181, 
    3229, 3275, 3335, 3365, 3426, 3487, 3547, 3628, 3662, 3723, 3754, 3773, 3801, 3910, 3952, 3987, 4018, 
    // fort15.dat
    0, 116, 149, 174, 206, 282, 381, 439, 470, 506, 522, 543, 616, 692, 747, 804, 866, 986, 1011, 1047, 1112, 1156, 1195, 1250, 1291, 1345, 1366, 1423, 1453, 
    1513, 1548, 1582, 1640, 1707, 1773, 1821, 1901, 1982, 2002, 2034, 2062, 2116, 2161, 2228, 2461, 2527, 2569, 2646, 2678, 2738, 2782, 2853, 2904, 2963, 3114, 
    3209, 3275, 3301, 3364, 3402, 3421, 3495, 3535, 3598, 3641, 3685, 3723, 3784, 3823, 3879, 3944, 4004, 
    // fort16.dat
    0, 57, 97, 132, 200, 231, 265, 322, 377, 454, 500, 556, 593, 644, 704, 763, 800, 849, 908, 995, 1093, 1141, 1168, 1222, 1305, 1334, 1368, 1444, 
    1505, 1572, 1600, 1664, 1726, 1777, 1833, 1901, 1952, 2024, 2054, 2106, 2172, 2226, 2321, 2357, 2388, 2464, 2544, 2560, 2592, 2669, 2719, 2781, 2838, 2901, 
    2945, 3040, 3122, 3163, 3220, 3284, 3323, 3376, 3509, 3630, 3701, 3772, 3818, 3870, 3926, 3969, 4039, 
    // fort17.dat
    0, 118, 269, 523, 626, 686, 795, 884, 1018, 1179, 1248, 1308, 1374, 1424, 1603, 1715, 1782, 1867, 1938, 2004, 2076, 2143, 2197, 2296, 2359, 2426, 2519, 2565, 
    2755, 2818, 2907, 2979, 3039, 3120, 3208, 3295, 3360, 3424, 3502, 3594, 3769, 3902, 3974, 4052, 
    // fort18.dat
    0, 60, 152, 185, 264, 311, 424, 547, 631, 719, 774, 847, 998, 1054, 1131, 1218, 1311, 1371, 1441, 1491, 1521, 1564, 
    1656, 1706, 1768, 1834, 1894, 1975, 2020, 2088, 2116, 2168, 2212, 2265, 2354, 2435, 2533, 2592, 2639, 2708, 2787, 2842, 2905, 3021
  };
  
  public void startApp() {
    l.a_8.d();
  }
  
  public void loadProgress() {
    maxValue = 0;
    minValue = 127;
    running = false;
    nextCommand = new Command("Next", Command.OK, 1);
    exitCommand = new Command("Exit", Command.BACK, 2);
    aboutCommand = new Command("About", Command.SCREEN, 4);
    
    canvas = null;
    runs = 0;
    
    // Must be set before the catch below and before any canvas paints, since both read instance.
    instance = this;
    
    random = new Random();
    // Gives 12 to 17 for a non-negative random value.
    stopCount = 12 + (Math.abs(random.nextInt()) % 6);
    
    RecordStore rs = null;
    try {
      // Without create, a missing store throws, so a first launch falls to the catch and starts
      // from all-zero counts.
      rs = RecordStore.openRecordStore("fort", false);
      progress = rs.getRecord(1);
      // A record of any other size is treated like a missing one.
      if (progress.length != 761) throw new Exception();
      for (int i = 0; i < progress.length; i++) {
        maxValue = (byte)Math.max(progress[i], maxValue);
        minValue = (byte)Math.min(progress[i], minValue);
      }
      // Halving keeps counts well below the byte limit of 127, so the progress[j]++ in run does
      // not wrap negative, and the order among entries stays the same.
      if (maxValue > 100) {
        for (int i = 0; i < progress.length; i++)
          progress[i] /= 2;
        
        maxValue /= 2;
        minValue /= 2;
      }
    } catch (Exception e) {
      // On failure minValue is reset to 0 to match the fresh zero counts; maxValue is still 0 from
      // the start.
      progress = new byte[761];
      
      minValue = 0;
      e.printStackTrace();
      l.a(
        Display.getDisplay(instance),
        new Alert(
          e.getClass().getName(),
          e.getMessage(),
          null, AlertType.INFO
        )
      );
    }
    
    // rs is null when opening failed, so the close sits in its own try.
    try { rs.closeRecordStore(); } catch (Exception ex) { }
  }
  
  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  	// Deleting first leaves the new store holding only record 1, the record loadProgress reads.
  	try { RecordStore.deleteRecordStore("fort"); } catch (Exception ex) { }
  	RecordStore rs = null;
  	try {
      rs = RecordStore.openRecordStore("fort", true);
      rs.addRecord(progress, 0, progress.length);
    } catch (Exception ex) { }
    
  	try { rs.closeRecordStore(); } catch (Exception ex) { }
    l.b(4);
    l.b(4);
  }

  public void run() {
    running = true;
    
    // The start time sets the earliest moment the loading screen can end.
    long starttime = System.currentTimeMillis();
    
    try {
      int num = 0;
      
      // weighted pick: entries shown less often are more likely
      for (int j = 0; j < 761; j++)
        num += (512 / (1 + (progress[j] - minValue) * 10));
      
      // Weights are 512 / (1 + 10 * (count - minValue)) with integer division: 512 at the minimum,
      // 46 one above it, 24 two above. The low 8 random bits are dropped before the remainder is
      // taken.
      num = (Math.abs(random.nextInt()) >> 8) % num;
      
      int count = 0, j;
      // Walks the running total until it passes num, so j lands on an entry with chance in
      // proportion to its weight.
      for (j = 0; j < 761; j++) {
        count += (512 / (1 + (progress[j] - minValue) * 10));
        if (num < count) break;
      }
        
      // map the entry number to a file and offset index, skipping each file's end marker
      int entry = j;
      // When the next value is 0, index k closes a file, so entry is bumped past it and fileNumber
      // moves on. For example, j = 28 skips index 28, which ends fort0, and lands on index 29, the
      // first entry of fort1.
      int fileNumber = 0, k = 0;
      for (k = 0; k < offsets.length; k++) {
        if (offsets.length > k + 1 &&
            offsets[k + 1] == 0) {
          fileNumber++;
          entry++;
        }
        
        if (k == entry) break;
      }
      
      InputStream in = this.getClass().getResourceAsStream(
        "/fort" + fileNumber + ".dat"
      );
      
      // skip may move fewer bytes than asked, so it is repeated until the entry's start is
      // reached.
      for (int i = 0; i < offsets[k];) {
        i += in.skip(offsets[k] - i);
      }
      
      // ISO-8859-1 maps each byte to one char, so the char count below equals the byte distance
      // between offsets.
      InputStreamReader inreader =
        new InputStreamReader(
          new ShiftedInputStream(in),
          "ISO-8859-1"
        );
      StringBuffer text = new StringBuffer();
      
      // Only this one run gets the fixed message, and no count goes up; later runs pick entries
      // again.
      if (runs == stopCount) {
        text.append("Don't you think, that's enough wisdom for today?");
      } else {
        
        int ch = 0;
        for (int i = offsets[k]; i != offsets[k + 1]; i++) {
          ch = inreader.read();
          if (ch == -1) break;
          text.append((char)ch);
        }
        
        // Only entries actually read count as shown; minValue is not raised here.
        progress[j]++;
        maxValue = (byte)Math.max(progress[j], maxValue);
      }
      
      canvas.setText(text.toString());
      // Keeps the loading screen up at least 2 seconds after the start of the run, however fast
      // the read was.
      while (System.currentTimeMillis() - starttime < 2000) {
        try {
          Thread.sleep(100);
        } catch (Exception iex) { }
      }
      
      // Commands are attached only after the text is set, and clearing loading then lets paint and
      // keys show and page it.
      canvas.addCommand(exitCommand);
      canvas.addCommand(nextCommand);
      canvas.addCommand(aboutCommand);
      canvas.setCommandListener(this);
      canvas.loading = false;
      canvas.repaint();
    } catch (Exception ex) {
    }
    
    // Runs after a caught failure too, so the splash is not shown again.
    runs++;
    
    running = false;
  }

  public void commandAction(Command cmd, Displayable d) {
    // Commands arriving while a text is loading are dropped.
    if (running) return;
    
    // Exit is the only BACK command; destroyApp saves the counts.
    if (cmd.getCommandType() == Command.BACK) destroyApp(true);
    else if (cmd == aboutCommand) {
      StringBuffer text = new StringBuffer();
      try {
        InputStreamReader in = new InputStreamReader(
          this.getClass().getResourceAsStream("/readme.txt"),
          "ISO-8859-1"
        );
        int ch = 0;
        while ((ch = in.read()) != -1)
          text.append((char)ch);
      } catch (Exception ex) { }
      l.a(Display.getDisplay(instance),
        new Alert(
          "About",
          text.toString(),
          null, AlertType.INFO
        ), canvas
      );
    } else if (cmd == nextCommand) {
      // Clearing canvas makes showCanvas build a new canvas and start a new loading thread.
      canvas = null;
      showCanvas();
    }
  }
  
  public static Wow instance = null;
  
  public Wow() {
    l.a_3 = this;
  }
  
  public void showCanvas() {
    // Counts are loaded only once per MIDlet instance, however often a canvas is shown.
    if (!initialized) {
      initialized = true;
      loadProgress();
    }
    
    // A thread starts only when no canvas exists, so a repeated call does not start a second load.
    if (canvas == null) {
      canvas = new WisdomCanvas();
      l.a(Display.getDisplay(Wow.instance), canvas);
      new Thread(this).start();
    }
  }
  
  private boolean initialized;
}
