import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: with no key pressed after the kick-off, the away side takes the ball, passes and shoots. */
public class ComputerTest {
  @Test
  public void theAwaySideLeftAloneTakesTheBallPassesAndShootsWhileTheKeepersKeepGoal() {
    Emu.start();
    // A 10-minute match: half time, which waits for a key, comes after 300 s.
    Emu.on(() -> Emu.set("matchLength", 600));
    Emu.kickOff();
    boolean[] seen = new boolean[2];
    Emu.await("an away shot", () -> {
      if (!Emu.flag("ownPossession") && !Emu.flag("ballMovingAI")) {
        seen[0] = true;
      }
      if (Emu.flag("ballAirborne")) {
        seen[1] = true;
      }
      for (int keeper : new int[] {10, 21}) {
        int x = Emu.p(keeper, "posX");
        assertTrue("keeper " + keeper + " at x " + x, x >= 141 && x <= 199);
      }
      assertTrue(Emu.p(10, "posY") == 662);
      assertTrue(Emu.p(21, "posY") <= 92);
      return Emu.num("awayShots") > 0;
    }, 120000);
    assertTrue("the away side held the ball", seen[0]);
    assertTrue("and passed it", seen[1]);
  }
}
