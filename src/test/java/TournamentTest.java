/*
 * Tests the tournament against one game started once for the class, by tapping through the menus
 * or by calling the game's methods inside Emu.on after setting fields to place it at a chosen
 * stage. Before each test the teams, the last match and the eliminated and cupWon flags are reset,
 * so no tournament carries over. As the tests set and read it, teamIndex counts progress: 1 to 3
 * for the group games, 4 from the first knockout round, 7 for the final.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 13: the tournament, its group table, knockout bracket and saved progress. */
public class TournamentTest {
  @BeforeClass
  public static void start() {
    Emu.start();
  }

  @Before
  public void noTournament() {
    Emu.on(() -> {
      Emu.call("clearTeams");
      Emu.call("afterMatch", 0);
      Emu.set("eliminated", false);
      Emu.set("cupWon", false);
    });
  }

  static byte[] bytes(String name) {
    return (byte[]) Emu.get(name);
  }

  /**
   * Sets the leading bytes of teamStats to the given values and zeroes the rest: stats() clears
   * the table, and stats(3, 3, 1, 4) gives teams 0 to 3 those points.
   */
  static void stats(int... points) {
    byte[] stats = bytes("teamStats");
    for (int i = 0; i < stats.length; i++) {
      stats[i] = (byte) (i < points.length ? points[i] : 0);
    }
  }

  static void score(int home, int away) {
    Emu.set("homeGoals", home);
    Emu.set("awayGoals", away);
  }

  /** Main menu item 2, then new: the team picker. */
  static void newTournament() {
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    Emu.await("new or continue", () -> Emu.num("menuState") == 5);
    Emu.tap(Emu.SELECT);
    Emu.await("the team picker", () -> Emu.num("menuState") == 3);
  }

  static void drawGroup() {
    Emu.call("pickRandomTeams");
    Emu.set("inTournament", true);
  }

  @Test
  public void aGroupGameIsPlayedRecordedSavedAndContinuedAfterARestart() throws Exception {
    newTournament();
    Emu.tap(Emu.SELECT);
    Emu.await("the group", () -> Emu.num("menuState") == 6 && Emu.num("teamIndex") == 1);
    Emu.tap(51);
    Set<Byte> drawn = new HashSet<>();
    for (byte team : bytes("teamOrder")) {
      drawn.add(team);
    }
    assertEquals("32 different teams", 32, drawn.size());
    assertEquals(Emu.num("homeTeam"), bytes("teamOrder")[0]);

    Emu.tap(Emu.SELECT);
    Emu.await("the kit screen", () -> Emu.num("gameState") == 9);
    assertEquals(bytes("teamOrder")[1], Emu.num("awayTeam"));
    Emu.playFromKitScreen();
    // A 2-0 score, the clock at 179 seconds with its last tick a second back, and the ball at y
    // 360 bring on the result screen without playing the match.
    Emu.on(() -> {
      score(2, 0);
      Emu.set("elapsedSeconds", 179);
      Emu.set("lastSecondTime", System.currentTimeMillis() - 1000);
      Emu.set("ballY", 360);
    });
    Emu.await("the result", () -> Emu.num("phase") == 7 && Emu.num("transitionType") == 0);
    Emu.tap(Emu.SELECT);
    Emu.await("the group again", () -> Emu.num("gameState") == 6 && Emu.num("menuState") == 6);

    byte[] stats = bytes("teamStats");
    assertEquals(2, Emu.num("teamIndex"));
    // teamStats holds one byte per group team in each block, as these checks read it: points from
    // 0, losses from 8, draws from 12, goals scored from 16 and conceded from 20.
    assertEquals("3 points for the win", 3, stats[0]);
    assertEquals(2, stats[16]);
    assertEquals("the opponent lost", 1, stats[9]);
    // The other group game is simulated; its two teams share 2 points on a draw or 3 on a win.
    assertTrue("the other game was played", stats[2] + stats[3] == 2 || stats[2] + stats[3] == 3);
    byte[] order = stats.clone();
    byte[] teams = bytes("teamOrder").clone();

    // Byte 5 of the saved record holds the progress, 2.
    assertEquals(2, Emu.record()[5]);

    // The next start reads the tournament back, and continue picks up the third team.
    Emu.on(() -> {
      Emu.set("teamIndex", 0);
      stats();
      Emu.call("loadSettings");
    });
    assertEquals(2, Emu.num("teamIndex"));
    assertEquals(order[0], bytes("teamStats")[0]);
    Emu.tap(Emu.SOFT_LEFT);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    Emu.await("new or continue", () -> Emu.num("menuState") == 5);
    Emu.tap(Emu.SELECT);
    Emu.await("the group", () -> Emu.num("menuState") == 6);
    assertEquals(teams[2], Emu.num("awayTeam"));
  }

  @Test
  public void aGroupResultCountsGoalsAndPointsAndSimulatesTheOtherGame() {
    Emu.on(() -> {
      drawGroup();
      stats();
      score(1, 1);
      Emu.call("recordResult");
    });
    // After a 1-1 draw, teams 0 and 1 each have 1 point and 1 draw, and team 1 scored and conceded
    // 1; randA and randB are the simulated score of teams 2 and 3, so a = 2 and b = 1 gives team 2
    // three points.
    byte[] s = bytes("teamStats");
    int a = Emu.num("randA");
    int b = Emu.num("randB");
    assertEquals(1, s[0]);
    assertEquals(1, s[1]);
    assertEquals(1, s[12]);
    assertEquals(1, s[13]);
    assertEquals(1, s[17]);
    assertEquals(1, s[21]);
    // Teams 2 and 3 played a - b.
    assertEquals(a, s[18]);
    assertEquals(b, s[22]);
    assertEquals(a == b ? 1 : a > b ? 3 : 0, s[2]);
    assertEquals(a == b ? 1 : a < b ? 3 : 0, s[3]);
  }

  @Test
  public void theStandingsPutALaterTeamAheadOnEqualPoints() {
    Emu.on(() -> {
      stats(3, 3, 1, 4);
      Emu.call("sortStandings");
    });
    byte[][] rows = (byte[][]) Emu.get("sortedTeams");
    // Team 3 leads on 4 points; teams 1 and 0 tie on 3 and the later team 1 goes first; team 2 is
    // last on 1.
    assertEquals(3, rows[0][0]);
    assertEquals(1, rows[1][0]);
    assertEquals(0, rows[2][0]);
    assertEquals(2, rows[3][0]);
  }

  @Test
  public void theTopTwoGoThroughToTheBracketAndAThirdPlaceEndsTheRun() {
    Emu.on(() -> {
      drawGroup();
      Emu.set("teamIndex", 3);
      // Team 0 has 4 points and team 1 has 6; the 1-1 draw in the last group game leaves them on 5
      // and 7, the top two.
      stats(4, 6, 0, 0);
      score(1, 1);
      Emu.call("recordResult");
    });
    byte[] kits = bytes("lastSixteen");
    byte[] order = bytes("teamOrder");
    assertFalse(Emu.flag("eliminated"));
    assertEquals(4, Emu.num("teamIndex"));
    // lastSixteen opens with our team and puts the group winner in slot 15; slots 1 and 14 take
    // drawn teams 5 and 30.
    assertEquals(order[0], kits[0]);
    assertEquals("the group winner meets us in the final slot", order[1], kits[15]);
    assertEquals(order[5], kits[1]);
    assertEquals(order[30], kits[14]);

    Emu.on(() -> {
      drawGroup();
      Emu.set("teamIndex", 3);
      // After the 0-1 loss team 0 stays on 0 points, below two teams on at least 6, so it finishes
      // outside the top two.
      stats(0, 6, 6, 0);
      score(0, 1);
      Emu.call("afterMatch", 1);
    });
    assertTrue(Emu.flag("eliminated"));
    Emu.tap(Emu.SELECT);
    Emu.await("the main menu", () -> Emu.num("menuState") == 0);
    assertEquals("progress is cleared", 0, Emu.num("teamIndex"));
  }

  @Test
  public void aKnockoutDrawIsSettledByAShootOutWhoseWinnerGoesOn() {
    Emu.on(() -> {
      drawGroup();
      Emu.set("teamIndex", 3);
      // With 9 points already, the 1-0 win ends the group and moves to the knockout, where the 1-1
      // draw leaves a shoot-out pending.
      stats(9);
      score(1, 0);
      Emu.call("recordResult");
      score(1, 1);
      Emu.call("recordResult");
    });
    assertTrue(Emu.flag("penaltyResultPending"));
    Emu.await("the shoot-out", () -> Emu.num("gameState") == 7);
    Emu.on(() -> {
      byte[] scores = bytes("penaltyScores");
      scores[0] = 10;
      scores[1] = 5;
      scores[2] = 4;
      Emu.set("penaltyStage", 4);
    });
    Emu.tap(Emu.SELECT);
    Emu.await("the bracket", () -> Emu.num("gameState") == 6 && Emu.num("menuState") == 7);
    assertEquals(5, Emu.num("teamIndex"));
    byte[] first = bytes("lastSixteen");
    byte[] second = bytes("lastEight");
    // lastEight takes slot 0 and every even slot of lastSixteen: slot i holds first[2 * i].
    assertEquals(first[0], second[0]);
    for (int i = 1; i < 8; i++) {
      assertEquals(first[i * 2], second[i]);
    }
  }

  @Test
  public void winningTheFinalShowsTheCongratulationsAndClearsTheCup() {
    Emu.on(() -> {
      Emu.set("inTournament", true);
      // teamIndex 7 with a 2-1 win is the final won: menuState becomes 8 and progress drops to 0.
      Emu.set("teamIndex", 7);
      score(2, 1);
      Emu.call("afterMatch", 1);
    });
    assertEquals(8, Emu.num("menuState"));
    assertEquals(0, Emu.num("teamIndex"));
    int y = Emu.num("titleY");
    Emu.frames(2);
    assertTrue("the scroll runs", Emu.num("titleY") < y);
    Emu.tap(Emu.SELECT);
    Emu.await("the main menu", () -> Emu.num("menuState") == 0);
  }

  @Test
  public void theClubCupDrawsSixteenClubsIntoTheBracket() {
    newTournament();
    // The club cup skips the group, so teamIndex starts at 4 and the first opponent is
    // lastSixteen[1].
    Emu.tap(49);
    Emu.tap(Emu.SELECT);
    Emu.await("the bracket", () -> Emu.num("menuState") == 7);
    Set<Byte> clubs = new HashSet<>();
    for (byte club : bytes("lastSixteen")) {
      assertTrue(club >= 32 && club <= 47);
      clubs.add(club);
    }
    assertEquals(16, clubs.size());
    assertEquals(4, Emu.num("teamIndex"));
    Emu.tap(Emu.SELECT);
    Emu.await("the kit screen", () -> Emu.num("gameState") == 9);
    assertEquals(bytes("lastSixteen")[1], Emu.num("awayTeam"));
  }

  @Test
  public void pastTheGroupTheRecordHoldsTheBracketsInstead() {
    Emu.on(() -> {
      drawGroup();
      stats(3);
      Emu.set("teamIndex", 5);
      bytes("lastFour")[3] = 40;
      Emu.call("saveSettings");
      // What a new start holds before it reads the record.
      Emu.set("teamIndex", 0);
      stats();
      bytes("lastFour")[3] = 48;
      // Loading restores teamIndex and lastFour but leaves the saved 3 points out, since past the
      // group the record holds the brackets.
      Emu.call("loadSettings");
    });
    assertEquals(5, Emu.num("teamIndex"));
    assertEquals(40, bytes("lastFour")[3]);
    assertEquals("the group is not in this layout", 0, bytes("teamStats")[0]);
  }
}
