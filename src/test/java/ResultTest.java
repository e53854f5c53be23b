/*
 * Tests the end of a match. Before each test, afterMatch(0) resets to a single 180-second match,
 * which is kicked off and put into open play with freshPlay. clockAt then sets the clock one
 * second short of a limit, so the next tick ends the period. Each test awaits its phase with
 * transitionType 0 before tapping, so the key lands after the wipe.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: the result pages after full time, and where a single match goes from there. */
public class ResultTest {
  @BeforeClass
  public static void start() {
    Emu.start();
  }

  @Before
  public void singleMatch() {
    Emu.on(() -> {
      Emu.call("afterMatch", 0);
      Emu.set("matchLength", 180);
    });
    Emu.kickOff();
    Emu.freshPlay();
  }

  /** The clock one second short of limit, with the ball in the middle band. */
  static void clockAt(int limit) {
    Emu.on(() -> {
      // elapsedSeconds at limit - 1, with lastSecondTime a second back, makes the next tick reach
      // the limit exactly.
      Emu.set("elapsedSeconds", limit - 1);
      // halfTimeDue false keeps this tick from taking the half-time branch that RulesTest enables
      // by setting it to true.
      Emu.set("halfTimeDue", false);
      Emu.set("lastSecondTime", System.currentTimeMillis() - 1000);
      Emu.set("ballY", 360);
    });
  }

  @Test
  public void fullTimeShowsTheScoreThenTheScorersThenTheMenu() {
    Emu.on(() -> {
      Emu.set("homeGoals", 2);
      Emu.set("awayGoals", 1);
      // The score is 2-1, not a draw, so full time leads to the result pages. The name gives the
      // scorers page an entry.
      Array.set(Emu.get("scorerNames"), 0, "00b");
    });
    clockAt(180);
    Emu.await("the result page", () -> Emu.num("phase") == 7 && Emu.num("transitionType") == 0);
    assertTrue(Emu.flag("periodEnded"));
    assertEquals(0, Emu.num("resultPage"));
    Emu.tap(Emu.SELECT);
    assertEquals("the scorers", 1, Emu.num("resultPage"));
    Emu.tap(Emu.SELECT);
    Emu.await("the main menu", () -> Emu.num("gameState") == 6 && Emu.num("menuState") == 0);
  }

  @Test
  public void aDrawGoesToExtraTimeAndStillLevelToTheShootOut() {
    Emu.on(() -> {
      Emu.set("hintsOff", 1);
      Emu.set("homeGoals", 1);
      Emu.set("awayGoals", 1);
      Emu.set("matchLength", 600);
    });
    // Still level at 1-1 after 600 seconds, the match goes to the extra-time break. Its limit is
    // 200, a third of 600.
    clockAt(600);
    Emu.await("the extra-time break", () -> Emu.num("phase") == 8 && Emu.num("transitionType") == 0);
    assertEquals("a third of the 10-minute match", 200, Emu.num("timeLimit"));
    Emu.tap(Emu.SELECT);
    Emu.await("the kick-off", () -> Emu.num("phase") == 4 && Emu.num("transitionType") == 0);
    Emu.tap(53);
    Emu.await("extra time", () -> Emu.num("gameState") == 2);
    // Still level when extra time's 200 seconds run out, the result page leads on to the shoot-out
    // instead of the menu.
    clockAt(200);
    Emu.await("the result page", () -> Emu.num("phase") == 7 && Emu.num("transitionType") == 0);
    Emu.tap(Emu.SELECT);
    Emu.await("the shoot-out", () -> Emu.num("gameState") == 7);
  }
}
