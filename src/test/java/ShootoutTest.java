/*
 * Drives the penalty shoot-out, reached before each test by afterMatch(0) and then DOWN and SELECT
 * from the main menu. kick waits for a home turn, holds an aim key for some frames, overrides the
 * keeper's dive zone and returns the kick's entry in penaltyResults. The tests read that entry as
 * 1 for a goal and 2 for a save. penaltyScores[0] counts the kicks taken and indexes
 * penaltyResults. Entries 1 and 2 hold the home and away tallies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: the penalty shoot-out from the main menu, and its goal, save and sudden-death rules. */
public class ShootoutTest {
  @BeforeClass
  public static void start() {
    Emu.start();
  }

  @Before
  public void shootOut() {
    Emu.on(() -> Emu.call("afterMatch", 0));
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    Emu.await("the shoot-out", () -> Emu.num("gameState") == 7);
  }

  /** Waits for the player's own kick, aims with key (49..54) held for frames, and returns its result. */
  static int kick(int key, int frames, int keeperGuess) {
    // A home kick may start only at stage 0, on the home turn, after the cue is shown.
    Emu.await("our kick", () -> !Emu.flag("awayTurn") && Emu.num("penaltyStage") == 0 && Emu.flag("penaltyCueShown"));
    // The count is read before the kick because it grows once the kick is taken, and it is the
    // index of this kick's result.
    int kickNumber = Emu.at("penaltyScores", 0);
    Emu.press(key);
    // How long the key is held sets the pace. The test uses 1 frame for a slow shot and 4 frames
    // for a fast one.
    Emu.frames(frames);
    Emu.release(key);
    // The dive zone is forced after the release and before the result. Zone numbers match the
    // digit of the aim key, so zone 2 guesses key 50 and zone 5 guesses key 53.
    Emu.on(() -> Emu.set("penaltyTargetZone", keeperGuess));
    // The kick is judged once the stage reaches 2 or 3.
    Emu.await("the result", () -> Emu.num("penaltyStage") == 2 || Emu.num("penaltyStage") == 3);
    return Emu.at("penaltyResults", kickNumber);
  }

  @Test
  public void fiveKicksEachAimedDivedAndCountedThenTheFinalScoreAndTheMenu() {
    // Each home turn takes a slow shot with key 2. The loop keeps going until stage 4, the final
    // score, for up to three minutes.
    Emu.await("the final score", () -> {
      if (Emu.num("penaltyStage") < 2 && Emu.flag("penaltyCueShown") && !Emu.flag("shotActive")) {
        if (!Emu.flag("awayTurn")) {
          Emu.press(50);
          Emu.frames(1);
          Emu.release(50);
        } else if (Emu.num("penaltyTargetZone") == 5) {
          Emu.tap(49);
        }
      }
      return Emu.num("penaltyStage") == 4;
    }, 180000);
    // Ten kicks, five for each side, and unequal tallies mean the shoot-out ended without sudden
    // death.
    assertEquals(10, Emu.at("penaltyScores", 0));
    assertNotEquals(Emu.at("penaltyScores", 1), Emu.at("penaltyScores", 2));
    for (int i = 0; i < 10; i++) {
      int result = Emu.at("penaltyResults", i);
      assertTrue(result == 1 || result == 2);
    }
    Emu.tap(Emu.SELECT);
    Emu.await("the main menu", () -> Emu.num("gameState") == 6 && Emu.num("menuState") == 0);
  }

  @Test
  public void aRightGuessSavesASlowShotButAFastOneOnlyAtTheCentre() {
    // A fast shot off the centre stops at its corner on an even draw; this random never draws one.
    Emu.on(() -> Emu.set("random", new Random() {
      @Override
      public int nextInt() {
        return 1;
      }
    }));
    try {
      assertEquals("slow, guessed: saved", 2, kick(50, 1, 2));
      assertEquals("slow, not guessed: goal", 1, kick(50, 1, 3));
      assertEquals("fast off the centre, guessed: goal", 1, kick(50, 4, 2));
      assertEquals("fast at the centre, guessed: saved", 2, kick(53, 4, 5));
    } finally {
      // The finally block restores a normal Random, so later tests draw again even if an assert
      // above failed.
      Emu.on(() -> Emu.set("random", new Random()));
    }
  }

  @Test
  public void levelAfterFiveEachGoesToSuddenDeathElseToTheFinalScore() {
    // Each pass sets up the moment after the away side's fifth kick, with 9 kicks counted, at
    // stage 3. lastSecondTime 1001 ms back lets the wait after the result end at the next check.
    for (int home : new int[] {4, 5}) {
      Emu.on(() -> {
        Emu.set("penaltyStage", 3);
        Emu.set("awayTurn", true);
        byte[] scores = (byte[]) Emu.get("penaltyScores");
        scores[0] = 9;
        scores[1] = (byte) home;
        scores[2] = 4;
        Emu.set("lastSecondTime", System.currentTimeMillis() - 1001);
      });
      Emu.await("the next kick", () -> Emu.num("penaltyStage") != 3);
      if (home == 4) {
        // At 4-4 the count goes back to 8 and stage returns to 0 for one more pair. At 5-4 it
        // moves to stage 4, the final score.
        assertEquals("sudden death: one more pair", 8, Emu.at("penaltyScores", 0));
        assertEquals(0, Emu.num("penaltyStage"));
      } else {
        assertEquals(4, Emu.num("penaltyStage"));
      }
    }
  }
}
