import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 6: quit from the main menu ends the loop and destroys the MIDlet. */
public class QuitTest {
  @Test
  public void quitEndsTheLoopStopsTheSoundsAndDestroysTheMidlet() {
    Emu.start();
    Emu.tap(Emu.UP);
    Object moveSound = Array.get(Emu.get("sounds"), 3);
    assertTrue("the menu move sounded", (Boolean) Emu.field(moveSound, "playing"));

    // No frame follows state 5, so the key is not tapped frame by frame.
    Emu.press(Emu.SELECT);
    Emu.release(Emu.SELECT);
    Emu.await("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != Emu.midlet);
    for (int i = 0; i < 9; i++) {
      assertFalse("sound " + i, (Boolean) Emu.field(Array.get(Emu.get("sounds"), i), "playing"));
    }
  }
}
