/*
 * Checks the main menu and its settings, controls and credits screens on one emulator. Before each
 * test, menuState and menuChoice are set back to 0 on the display thread, so each test counts its
 * UP or DOWN taps from the first entry, whatever the previous test left. Each test reads menuState
 * to confirm which screen opened.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 to 5: the main menu, settings, controls and credits. */
public class MenuTest {
  @BeforeClass
  public static void start() {
    Emu.start();
  }

  @Before
  public void mainMenu() {
    Emu.on(() -> {
      Emu.set("menuState", 0);
      Emu.set("menuChoice", 0);
    });
  }

  @Test
  public void menuMovesWrapAtBothEndsAndSelectOpensTheChosenScreen() {
    // UP from entry 0 wraps to entry 6, the last, and DOWN from 6 wraps back to 0.
    Emu.tap(Emu.UP);
    assertEquals(6, Emu.num("menuChoice"));
    Emu.tap(Emu.DOWN);
    assertEquals(0, Emu.num("menuChoice"));
    // Three DOWNs from entry 0 reach entry 3, which opens the settings (menuState 1).
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    Emu.await("the settings", () -> Emu.num("menuState") == 1);
  }

  @Test
  public void settingsCycleAreSavedToTheRecordAndReadBackAtTheNextStart() {
    for (int i = 0; i < 3; i++) {
      Emu.tap(Emu.DOWN);
    }
    Emu.tap(Emu.SELECT);
    Emu.await("the settings", () -> Emu.num("menuState") == 1);
    // Setting difficulty straight to 5 lets one SELECT on the first row show the wrap from 5 back
    // to 1.
    Emu.on(() -> Emu.set("difficulty", 5));
    Emu.tap(Emu.SELECT);
    assertEquals("difficulty wraps 5 -> 1", 1, Emu.num("difficulty"));
    // A second SELECT takes difficulty from 1 to 2. Each following DOWN-then-SELECT pair changes
    // the next row, in order: match length, sound, hints.
    Emu.tap(Emu.SELECT);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    assertEquals(2, Emu.num("difficulty"));
    assertEquals(300, Emu.num("matchLength"));
    assertEquals(1, Emu.num("soundOff"));
    assertEquals(1, Emu.num("hintsOff"));

    // One more row down is the exit; leaving the settings stores the 72-byte record read below.
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    Emu.await("the main menu", () -> Emu.num("menuState") == 0);
    byte[] saved = Emu.record();
    assertEquals(72, saved.length);
    assertEquals(1, saved[0]);
    assertEquals(2, saved[2]);
    assertEquals(50, saved[3]);
    assertEquals(1, saved[6]);

    // The next start reads the record back over the defaults.
    Emu.on(() -> {
      // Defaults are written first, so each value checked below must come from the record through
      // loadSettings. A value it skipped would stay at its default and fail the check.
      Emu.set("difficulty", 1);
      Emu.set("matchLength", 180);
      Emu.set("soundOff", 0);
      Emu.set("hintsOff", 0);
      Emu.call("loadSettings");
    });
    assertEquals(2, Emu.num("difficulty"));
    assertEquals(300, Emu.num("matchLength"));
    assertEquals(1, Emu.num("soundOff"));
    assertEquals(1, Emu.num("hintsOff"));
  }

  @Test
  public void controlsOpenAndAnyActionKeyReturns() {
    // Four DOWNs reach entry 4, the controls screen (menuState 2).
    for (int i = 0; i < 4; i++) {
      Emu.tap(Emu.DOWN);
    }
    Emu.tap(Emu.SELECT);
    Emu.await("the controls", () -> Emu.num("menuState") == 2);
    // SOFT_LEFT is used here as one of the action keys.
    Emu.tap(Emu.SOFT_LEFT);
    Emu.await("the main menu", () -> Emu.num("menuState") == 0);
  }

  @Test
  public void creditsTurnTheirPagesEveryFourSecondsAndAKeyReturns() {
    // Two UPs from entry 0 wrap to entry 5, the credits (menuState 9).
    Emu.tap(Emu.UP);
    Emu.tap(Emu.UP);
    Emu.tap(Emu.SELECT);
    Emu.await("the credits", () -> Emu.num("menuState") == 9 && Emu.num("creditsPage") == 1);
    // Moving creditsTime 4001 ms into the past makes the next check see more than four seconds
    // gone, so the page turns without a real wait.
    Emu.on(() -> Emu.set("creditsTime", System.currentTimeMillis() - 4001));
    Emu.await("page 2", () -> Emu.num("creditsPage") == 2);
    Emu.on(() -> {
      // Page 3 with an expired timer turns back to page 1, so the credits cycle through three
      // pages.
      Emu.set("creditsPage", 3);
      Emu.set("creditsTime", System.currentTimeMillis() - 4001);
    });
    Emu.await("page 1 again", () -> Emu.num("creditsPage") == 1);
    Emu.tap(Emu.SELECT);
    Emu.await("the main menu", () -> Emu.num("menuState") == 0);
  }
}
