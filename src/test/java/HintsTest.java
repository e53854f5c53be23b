/*
 * Walks the menus to a match with hints on, dismisses the first hint, pushes the clock to half
 * time, dismisses the second hint, then returns to the main menu and leaves the settings so that
 * the step is written to the record. The second test sets hintsOff and expects the kit screen to
 * lead straight to the line-ups. One emulator serves both tests.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 15: with hints on, a tutorial screen shows before play, the next one each time. */
public class HintsTest {
  @BeforeClass
  public static void start() {
    Emu.start();
  }

  @Test
  public void hintsShowTheNextScreenBeforeEachHalfAndTheStepIsSaved() throws Exception {
    // These three taps take the same route as Emu.kickOff: the main-menu entry, then the team
    // picker twice.
    Emu.tap(Emu.SELECT);
    Emu.tap(Emu.SELECT);
    Emu.tap(Emu.SELECT);
    Emu.await("the kit screen", () -> Emu.num("gameState") == 9);
    Emu.tap(Emu.SELECT);
    Emu.await("the first hint", () -> Emu.num("gameState") == 8);
    assertEquals(0, Emu.num("tutorialStep"));
    // Dismissing the hint moves tutorialStep from 0 to 1.
    Emu.tap(Emu.SELECT);
    assertEquals(1, Emu.num("tutorialStep"));
    assertEquals("then the line-ups", 9, Emu.num("phase"));

    Emu.freshPlay();
    // At 89 seconds, with lastSecondTime a second back, the next tick counts to 90, where
    // RulesTest expects half time. ballY 360 keeps the ball in the middle band.
    Emu.on(() -> {
      Emu.set("elapsedSeconds", 89);
      Emu.set("lastSecondTime", System.currentTimeMillis() - 1000);
      Emu.set("ballY", 360);
    });
    Emu.await("half time", () -> Emu.num("phase") == 6 && Emu.num("transitionType") == 0);
    Emu.tap(Emu.SELECT);
    Emu.await("the next hint", () -> Emu.num("gameState") == 8);
    Emu.tap(Emu.SELECT);
    assertEquals(2, Emu.num("tutorialStep"));
    // After the second hint, play goes to the kick-off in phase 4, not to the line-ups in phase 9
    // as it did after the first hint.
    assertEquals("straight to the kick-off", 4, Emu.num("phase"));

    // Leaving for the menu and the settings writes the step to the record.
    Emu.tap(Emu.CLEAR);
    // In the pause dialog opened by CLEAR, one DOWN and then SELECT take the main-menu entry, as
    // in PauseTest.
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    Emu.await("the main menu", () -> Emu.num("gameState") == 6 && Emu.num("menuState") == 0);
    // The settings screen, menuState 1, is opened directly instead of by moving the menu cursor.
    Emu.on(() -> Emu.set("menuState", 1));
    Emu.tap(Emu.SOFT_LEFT);
    assertEquals(2, Emu.record()[7]);
  }

  @Test
  public void withHintsOffTheMatchGoesStraightToTheLineUps() {
    Emu.on(() -> {
      // afterMatch(0) comes first, as it does before Emu.kickOff in ResultTest.
      Emu.call("afterMatch", 0);
      Emu.set("hintsOff", 1);
    });
    Emu.tap(Emu.SELECT);
    Emu.tap(Emu.SELECT);
    Emu.tap(Emu.SELECT);
    Emu.await("the kit screen", () -> Emu.num("gameState") == 9);
    Emu.tap(Emu.SELECT);
    Emu.await("the line-ups", () -> Emu.num("gameState") == 3 && Emu.num("phase") == 9);
  }
}
