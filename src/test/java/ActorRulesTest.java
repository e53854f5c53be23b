/*
 * Tests drive the running game through Emu and check Actor's rules: computer-style and manual
 * passes, tackles both ways, headers, keeper catches and the bar. start() runs once for the class.
 * Each test begins with freshPlay, sets up players, ball and flags inside Emu.on, presses key
 * codes (52..56 are the 4..8 keys), then waits with await for a condition before asserting on
 * fields. Actor and SoccerCanvas keep static fields such as shotAngle, ballOwner and difficulty,
 * so a test that changes one must restore it, as the difficulty test does in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8 and 9 rest on these rules of Actor: passes, tackles, headers, reception, keepers, the bar. */
public class ActorRulesTest {
  @BeforeClass
  public static void start() {
    Emu.start();
    Emu.kickOff();
  }

  @Test
  public void fivePassesToThePassTargetWhoTakesTheBall() {
    Emu.freshPlay();
    Emu.clearAway();
    Emu.hold(4, 170, 420, 2);
    Emu.frames(3);
    assertTrue(Emu.flag("hasPassTarget"));
    int target = Emu.num("passTarget");
    Emu.tap(53);
    Emu.await("the receiver has it", () -> Emu.homeHolds() && Emu.num("selectedPlayer") == target);
    Emu.frames(1);
    assertTrue("at his feet", Emu.gapToBall(target) <= 9);
  }

  @Test
  public void holdingSevenLoftsAManualPassThatFourBends() {
    Emu.freshPlay();
    Emu.clearAway();
    Emu.hold(4, 170, 500, 2);
    Emu.press(55);
    Emu.frames(3);
    Emu.release(55);
    Emu.await("the kick leaves", () -> Emu.flag("ballMovingAI"));
    assertEquals(90, Emu.a("shotAngle"));
    Emu.frames(1);
    Emu.tap(52);
    // The 4 key turns the angle kick counter-clockwise by 15 degrees: 90 becomes 105.
    assertEquals("4 bends it early in flight", 105, Emu.a("shotAngle"));
    int x0 = Emu.num("ballX");
    int top = 0;
    while (Emu.flag("ballMovingAI") && Emu.a("actionTimer") > 0) {
      top = Math.max(top, Emu.num("ballAltitude"));
    }
    // An angle kick's height is 6 x d x t / (d + t), with d frames flown and t lofted frames left;
    // halfway through, 6 x 10 x 10 / 20 = 30.
    assertTrue("it rises over 10", top > 10);
    // At 105 degrees the cosine is negative, so shotDx, and with it ballX, falls each frame.
    assertTrue("it drifts left", Emu.num("ballX") < x0);
  }

  @Test
  public void fiveWithoutTheBallTacklesTheHolder() {
    Emu.freshPlay();
    Emu.on(() -> {
      Emu.call("clearFlags");
      Emu.set("ownPossession", false);
      // From just behind the holder, who dribbles on down the pitch unmarked.
      Emu.set("selectedPlayer", 4);
      Emu.setP(4, "posX", 170);
      Emu.setP(4, "posY", 392);
      Emu.setP(4, "facing", 6);
      Emu.setP(15, "posX", 170);
      Emu.setP(15, "posY", 400);
      Emu.setP(15, "facing", 6);
      Emu.setP(15, "holdsBall", true);
      Emu.set("ballX", 170);
      Emu.set("ballY", 406);
    });
    // The lunge runs at stepSize + 2 while the holder dribbles at stepSize - 1, so the 14 px gap
    // closes by about 3 px a frame; it wins once the gap is at most 8 + range / 30.
    Emu.tap(53);
    Emu.await("the tackle wins the ball", () -> Emu.homeHolds() && Emu.num("selectedPlayer") == 4);
    assertEquals("the holder is down", 7, Emu.p(15, "action"));
    // A tackle that wins knocks the holder down with dazed true.
    assertEquals("with stars", 1, Emu.p(15, "dazed"));
    assertFalse(Emu.flag("tackling"));
  }

  @Test
  public void aTackleThatMissesLeavesThePlayerDownAndStopped() {
    Emu.freshPlay();
    Emu.on(() -> {
      Emu.call("clearFlags");
      Emu.set("ownPossession", false);
      Emu.set("selectedPlayer", 4);
      Emu.set("standingStill", false);
      Emu.setP(4, "posX", 170);
      Emu.setP(4, "posY", 420);
      // Facing right with the ball 114 px up the pitch, six frames of lunge cannot reach it, so
      // knockDown(false) follows.
      Emu.setP(4, "facing", 0);
      Emu.setP(15, "posX", 170);
      Emu.setP(15, "posY", 300);
      Emu.setP(15, "holdsBall", true);
      Emu.set("ballX", 170);
      Emu.set("ballY", 306);
    });
    Emu.tap(53);
    Emu.await("the lunge ends", () -> !Emu.flag("tackling"));
    assertEquals(7, Emu.p(4, "action"));
    assertEquals(0, Emu.p(4, "dazed"));
    Emu.await("the canvas stops him", () -> Emu.flag("standingStill"));
    assertFalse(Emu.flag("ownPossession"));
  }

  @Test
  public void eightWithoutTheBallSwitchesToAnotherPlayer() {
    Emu.freshPlay();
    Emu.on(() -> {
      Emu.call("clearFlags");
      Emu.set("ownPossession", false);
      Emu.set("selectedPlayer", 0);
      Emu.setP(15, "holdsBall", true);
      Emu.set("ballX", 170);
      Emu.set("ballY", 520);
    });
    Emu.tap(56);
    assertNotEquals(0, Emu.num("selectedPlayer"));
  }

  @Test
  public void eightAtAHighBallHeadsItAtTheTopGoal() {
    Emu.freshPlay();
    Emu.clearAway();
    Emu.hold(4, 170, 300, 2);
    Emu.on(() -> {
      Emu.set("longPassFlag", true);
      Emu.set("hudBarLength", 0);
      Emu.setA("shotAngle", 90);
    });
    Emu.await("the kick leaves", () -> Emu.flag("ballMovingAI"));
    // Put the receiver under the ball while it is high.
    Emu.await("a high ball", () -> Emu.num("ballAltitude") >= 8);
    Emu.on(() -> {
      Emu.set("selectedPlayer", 1);
      Emu.setP(1, "posX", Emu.num("ballX"));
      Emu.setP(1, "posY", Emu.num("ballY") + 4);
    });
    Emu.tap(56);
    Emu.await("the header leaves", () -> Emu.flag("ballMovingAI") && Emu.a("actionMode") == 2);
    assertTrue(Emu.flag("shotActive"));
    assertFalse(Emu.flag("headerShotFlag"));
    int y = Emu.num("ballY");
    Emu.frames(2);
    // A header aims at y 40 with power distance / 12 + 2, so ballY falls.
    assertTrue("toward the top goal", Emu.num("ballY") < y);
  }

  @Test
  public void aKickerFacingAwayDoesNotTakeBackHisOwnShot() {
    Emu.freshPlay();
    Emu.clearAway();
    Emu.hold(4, 170, 170, 6);
    // The away keeper, slot 21, is moved out of the shot's path.
    Emu.on(() -> Emu.setP(21, "posX", 320));
    Emu.tap(56);
    // The kicker faces down the pitch while the shot flies up. receive ignores a player when (ex,
    // ey) . (dx, dy) is not positive, and here ey > 0 with dy < 0, so he cannot take his own shot
    // back.
    Emu.frames(3);
    assertTrue(Emu.flag("ballMovingAI") || Emu.num("gameState") == 3);
    assertTrue(Emu.num("ballY") < 150);
  }

  @Test
  public void theComputerTackleWinsOrFailsByDifficultyAndStrength() {
    int before = Emu.num("difficulty");
    try {
      for (int difficulty : new int[] {5, 1}) {
        Emu.freshPlay();
        Emu.clearAway();
        Emu.hold(4, 170, 420, 2);
        Emu.on(() -> {
          Emu.setP(15, "action", 0);
          Emu.set("difficulty", difficulty);
          Emu.setP(4, "strength", difficulty == 5 ? 20 : 94);
          Emu.setP(15, "strength", difficulty == 5 ? 94 : 20);
          Emu.setP(15, "posX", 170);
          Emu.setP(15, "posY", 380);
        });
        Emu.await("a tackle", () -> Emu.p(4, "action") == 7 || Emu.p(15, "action") == 7);
        Emu.frames(1);
        if (difficulty == 5) {
          // At difficulty 5 the bound is 20 + 60 + 94 - 20 = 154, above any |random % 100|, so the
          // tackle always wins. At difficulty 1 it is 20 + 12 + 20 - 94 = -42, so it never does.
          assertEquals("20 + 60 + 74: the tackle wins", 7, Emu.p(4, "action"));
          assertEquals(1, Emu.p(4, "dazed"));
          assertFalse(Emu.flag("ownPossession"));
          assertEquals(15, Emu.a("ballOwner"));
        } else {
          assertEquals("32 - 74: the tackler falls", 7, Emu.p(15, "action"));
          assertTrue(Emu.homeHolds());
        }
      }
    } finally {
      Emu.on(() -> Emu.set("difficulty", before));
    }
  }

  @Test
  public void aShotThatReachesTheAwayKeeperIsCaughtAndKickedLong() {
    Emu.freshPlay();
    Emu.clearAway();
    Emu.hold(4, 170, 150, 2);
    Emu.on(() -> {
      Emu.setP(21, "posX", 170);
      Emu.set("arrowX", 170);
      Emu.set("arrowDir", 0);
    });
    Emu.tap(56);
    // A keeper takes the ball within 8 + range / 20 px and up to 12 high. receive then plays sound
    // 7 and take makes slot 21 ballOwner.
    Emu.await("the catch", () -> Emu.p(21, "holdsBall") == 1);
    assertTrue("the save sounds", (Boolean) Emu.field(Array.get(Emu.get("sounds"), 7), "playing"));
    assertFalse(Emu.flag("ownPossession"));
    assertEquals(21, Emu.a("ballOwner"));
    assertEquals(0, Emu.num("homeGoals"));
    // The away keeper holding the ball walks out to y 90, then hands it to setupOpponentPass and
    // lets go.
    Emu.await("the kick out", () -> Emu.flag("ballMovingAI") && Emu.flag("ballAirborne"));
    Emu.frames(1);
    assertEquals(0, Emu.p(21, "holdsBall"));
  }

  @Test
  public void aShotThatReachesTheHomeKeeperMakesHimTheSelectedHolder() {
    Emu.freshPlay();
    Emu.on(() -> {
      Emu.call("clearFlags");
      Emu.set("ownPossession", false);
      Emu.setP(10, "posX", 170);
      Emu.setP(12, "posX", 170);
      Emu.setP(12, "posY", 620);
      Emu.setP(12, "holdsBall", true);
      Emu.set("ballX", 170);
      Emu.set("ballY", 626);
      Emu.set("arrowX", 170);
      Emu.set("arrowDir", 0);
      Emu.call("shootToGoal", 12);
      Emu.setP(12, "posX", 25);
    });
    Emu.await("the catch", Emu::homeHolds);
    assertEquals(10, Emu.num("selectedPlayer"));
    // take makes a home keeper the selected player and sets standingStill, facing up the pitch.
    assertTrue(Emu.flag("standingStill"));
    assertEquals(0, Emu.num("awayGoals"));
  }

  @Test
  public void aLoftedBallAtBarHeightBouncesBackIntoPlay() {
    Emu.freshPlay();
    Emu.clearAway();
    // 12 px a frame from y 236 crosses the line (y < 38) on frame 17, at 6 x 17 x 3 / 20 = 15 high.
    Emu.hold(4, 170, 236, 2);
    Emu.on(() -> {
      Emu.setP(21, "posX", 320);
      Emu.set("longPassFlag", true);
      // With bar length 8 the manual pass runs at 4 + 8 = 12 px a frame.
      Emu.set("hudBarLength", 8);
      Emu.setA("shotAngle", 90);
    });
    Emu.await("the ball reaches the line", () -> Emu.num("ballY") < 60);
    // A change of gameState also ends the wait, so a goal fails the assertion below at once.
    Emu.await("it comes back down the pitch", () -> Emu.num("ballY") > 70 || Emu.num("gameState") != 2);
    assertEquals(2, Emu.num("gameState"));
    assertEquals(0, Emu.num("homeGoals"));
    // Hitting the bar flips shotDy, and moveBall mirrors the angle to 360 - 90 = 270, straight
    // down the pitch.
    assertEquals(270, (Emu.a("shotAngle") % 360 + 360) % 360);
  }
}
