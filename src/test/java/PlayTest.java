import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8, playing a match with the keys, and the rules of Actor that it rests on. */
public class PlayTest {
  @BeforeClass
  public static void start() {
    Emu.start();
    Emu.kickOff();
  }

  @Test
  public void kickOffDribbleTurnRunAndShootAGoal() {
    // The kick-off pass (key 5 in Emu.kickOff) reaches a home player, who keeps it at his feet.
    Emu.await("the kick-off pass arrives", Emu::homeHolds);
    Emu.frames(1);
    int sel = Emu.num("selectedPlayer");
    assertTrue(sel <= 10);
    assertTrue(Emu.gapToBall(sel) <= 9);

    // 1 starts him running along his facing, the ball with him; 6 turns him clockwise.
    int y0 = Emu.p(sel, "posY");
    int facing = Emu.p(sel, "facing");
    Emu.tap(49);
    Emu.frames(5);
    assertFalse(Emu.flag("standingStill"));
    assertNotEquals(y0, Emu.p(sel, "posY"));
    Emu.tap(54);
    assertEquals((facing + 7) % 8, Emu.p(sel, "facing"));
    assertTrue(Emu.homeHolds());
    assertTrue(Emu.gapToBall(sel) <= 9);
    Emu.tap(49);
    assertTrue("1 stops him again", Emu.flag("standingStill"));

    // Below the top goal, 8 shoots at the aim marker; the keeper and defenders are out of reach.
    Emu.clearAway();
    Emu.hold(sel, 170, 150, 2);
    Emu.on(() -> {
      Emu.setP(21, "posX", 320);
      Emu.set("arrowX", 154);
      Emu.set("arrowDir", 1);
    });
    Emu.tap(56);
    Emu.await("the goal", () -> Emu.num("homeGoals") == 1);
    assertEquals(1, Emu.num("homeShots"));
    assertEquals(Array.get(Emu.get("playerNames"), Emu.p(sel, "nameIndex")), Array.get(Emu.get("scorerNames"), 0));
    Emu.await("the goal scene", () -> Emu.num("gameState") == 3 && Emu.num("phase") == 0);
  }
}
