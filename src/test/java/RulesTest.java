/*
 * Tests four restarts within one match kicked off once for the class. Each test calls freshPlay
 * first so that no flag from an earlier restart is still pending. It then moves the ball, a player
 * or the clock on the display thread. It waits for the restart scene (gameState 3 with a phase),
 * then for play to resume (gameState 2 with ballMovingAI).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: the restarts run through their phases and play resumes. */
public class RulesTest {
  @BeforeClass
  public static void start() {
    Emu.start();
    Emu.kickOff();
  }

  @Test
  public void aBallCarriedOverTheTouchlineIsThrownInByTheAwaySide() {
    Emu.freshPlay();
    Emu.hold(4, 308, 300, 0);
    // Key 1 sets player 4 running from x 308, near the right touchline. The run carries the ball
    // out, so the away side throws in.
    Emu.tap(49);
    Emu.await("the throw-in scene", () -> Emu.num("gameState") == 3 && Emu.num("phase") == 1);
    assertFalse(Emu.flag("ownPossession"));
    Emu.await("the throw", () -> Emu.num("gameState") == 2 && Emu.flag("ballMovingAI"));
    // ballOwner is one of Actor's statics, read through player 0. Slots 11 to 20 are the away
    // outfielders that clearAway moves; slot 21 is the away keeper.
    int thrower = Emu.a("ballOwner");
    assertTrue(thrower >= 11 && thrower <= 20);
    // The ball is sampled, then sampled again two frames later. A smaller x means the throw goes
    // left from the touchline, into the pitch.
    int x = Emu.num("ballX");
    Emu.frames(2);
    assertTrue("from the right touchline into the pitch", x >= 300 && Emu.num("ballX") < x);
  }

  @Test
  public void aGoalSendsTheConcedingSideToKickOffByItself() {
    Emu.freshPlay();
    Emu.on(() -> {
      // Position (170, 37) lies inside the top goal, the goal where PlayTest's home shot scores.
      Emu.set("ballX", 170);
      Emu.set("ballY", 37);
      Emu.set("homeGoals", 0);
    });
    Emu.await("the goal scene", () -> Emu.num("phase") == 0 && Emu.num("homeGoals") == 1);
    Emu.await("the away kick-off", () -> Emu.num("gameState") == 2 && Emu.flag("ballMovingAI"));
    assertFalse(Emu.flag("ownPossession"));
    assertTrue(Emu.flag("ballAirborne"));
  }

  @Test
  public void aBallOverTheBottomLineWideIsAHomeGoalKickTakenWithFive() {
    Emu.freshPlay();
    Emu.on(() -> {
      Emu.call("clearFlags");
      // The away side touched the ball last. x 60 is wide of the goal mouth, where ComputerTest
      // keeps the keepers between x 141 and 199. y 683 is past the home keeper's line at y 662.
      Emu.set("ownPossession", false);
      Emu.set("ballX", 60);
      Emu.set("ballY", 683);
    });
    Emu.await("the goal kick scene", () -> Emu.num("gameState") == 3 && Emu.num("phase") == 2);
    // Key 5 is tapped only after the wipe, once transitionType is back to 0.
    Emu.await("the wipe ends", () -> Emu.num("transitionType") == 0);
    Emu.tap(53);
    Emu.await("the goal kick", () -> Emu.num("gameState") == 2 && Emu.flag("ballMovingAI"));
    assertTrue(Emu.flag("ownPossession"));
    int y = Emu.num("ballY");
    Emu.frames(2);
    // A falling ballY means the kick travels away from the bottom line, up the pitch.
    assertTrue("up the pitch", Emu.num("ballY") < y);
  }

  @Test
  public void halfTimeStopsTheClockAtFortyFiveAndTheAwaySideKicksOffTheSecondHalf() {
    Emu.freshPlay();
    Emu.on(() -> {
      Emu.set("hintsOff", 1);
      // With halfTimeDue true, reaching 90 seconds gives half time. The assert below checks that
      // the clock stops at 90 rather than running on.
      Emu.set("halfTimeDue", true);
      Emu.set("elapsedSeconds", 89);
      Emu.set("lastSecondTime", System.currentTimeMillis() - 1000);
      Emu.set("ballY", 360);
    });
    Emu.await("half time", () -> Emu.num("phase") == 6 && Emu.num("transitionType") == 0);
    assertEquals(90, Emu.num("elapsedSeconds"));
    Emu.tap(Emu.SELECT);
    Emu.await("the second half", () -> Emu.num("gameState") == 2 && Emu.flag("ballMovingAI"));
    assertFalse(Emu.flag("ownPossession"));
    // The flag is cleared, so half time does not come again in the second half.
    assertFalse(Emu.flag("halfTimeDue"));
  }
}
