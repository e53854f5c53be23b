import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;

import org.junit.Test;

/** Job 16: events start the sound slot playSound names; with sound off in the settings, none. */
public class SoundTest {
  static String playing() {
    String slots = "";
    for (int i = 0; i < 9; i++) {
      if ((Boolean) Emu.field(Array.get(Emu.get("sounds"), i), "playing")) {
        slots += i;
      }
    }
    return slots;
  }

  @Test
  public void eventsStartTheirSlotWhileSoundIsOnAndNoneWhenItIsOff() {
    Emu.start();
    assertEquals("the start-up jingle", "5", playing());
    Emu.tap(Emu.DOWN);
    assertEquals("the menu move", "3", playing());
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    assertEquals("the choice", "4", playing());

    // Sound off (settings item 2); from then on no slot starts.
    Emu.await("the settings", () -> Emu.num("menuState") == 1);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    assertEquals(1, Emu.num("soundOff"));
    Emu.on(() -> Emu.call("release"));
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    assertEquals("", playing());

    // Switching it back on plays a sample.
    Emu.tap(Emu.UP);
    Emu.tap(Emu.SELECT);
    assertEquals(0, Emu.num("soundOff"));
    assertEquals("4", playing());
  }
}
