/*
 * Checks the single-match set-up end to end and the squad data behind it. One test taps keys
 * through the team picker, squad view and kit screen, waiting on menuState and gameState between
 * steps. It then compares the loaded players and kits with the playerData and kitColors tables.
 * The other tests compare the countryNames list in SoccerCanvas's source with the loaded names,
 * and hold every team's stats and kit indices to fixed ranges. Emu.start runs once, so all three
 * tests share one running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7, the single match set-up, and the squads team.dat gives it. */
public class SingleMatchTest {
  @BeforeClass
  public static void start() {
    Emu.start();
  }

  /**
   * Slots 0 to 10 are the home side and 11 to 21 the away side, as the loop below reads them.
   */
  static String teamName(int slot) {
    return (String) Array.get(Emu.get("playerNames"), Emu.p(slot, "nameIndex"));
  }

  @Test
  public void pickTwoTeamsAKitAndTheMatchLoadsTheirSquads() {
    Emu.tap(Emu.SELECT);
    Emu.await("the team picker", () -> Emu.num("menuState") == 3);
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    assertEquals(1, Emu.num("homeTeam"));
    assertEquals("the away choice starts on the next team", 2, Emu.num("awayTeam"));
    Emu.tap(49);
    assertEquals("key 1 switches to the clubs", 32, Emu.num("awayTeam"));
    Emu.tap(Emu.RIGHT);
    assertEquals(34, Emu.num("awayTeam"));
    Emu.tap(51);
    Emu.await("the squad view", () -> Emu.num("menuState") == 4 && Emu.num("cursorIndex") == 34);
    Emu.tap(Emu.DOWN);
    assertEquals(1, Emu.num("selectedRow"));
    Emu.tap(Emu.SELECT);
    Emu.await("the picker again", () -> Emu.num("menuState") == 3);
    Emu.tap(Emu.SELECT);
    Emu.await("the kit screen", () -> Emu.num("gameState") == 9);
    Emu.tap(51);
    assertEquals(1, Emu.num("kitVariant"));
    Emu.tap(Emu.SELECT);
    Emu.await("the match loads", () -> Emu.num("gameState") == 8 || Emu.num("gameState") == 3);

    assertEquals(22, Emu.num("playerCount"));
    for (int i = 0; i < 11; i++) {
      assertEquals("01" + (char) ('a' + i), teamName(i));
      assertEquals("34" + (char) ('a' + i), teamName(11 + i));
      // playerData keeps 5 bytes per player and 11 players per team in team order, so team 1's
      // player i starts at (11 + i) * 5 with speed first; team 34's player 0 has strength at 374 *
      // 5 + 2 = 1872.
      assertEquals(Emu.at("playerData", (11 + i) * 5), Emu.p(i, "speed"));
      assertEquals(Emu.at("playerData", (34 * 11 + i) * 5 + 2), Emu.p(11 + i, "strength"));
    }
    // Home in its first kit; away in its second (kit variant 1).
    assertEquals(Emu.at("colorTable", Emu.at("kitColors", 6) * 2), Emu.at("homeKit", 1));
    // kitColors keeps 6 bytes per team, 3 per kit, so team 34's second kit starts at 34 * 6 + 3 =
    // 207; its first byte times 2 indexes colorTable.
    assertEquals(Emu.at("colorTable", Emu.at("kitColors", 34 * 6 + 3) * 2), Emu.at("awayKit", 1));
  }

  @Test
  public void teamNamesFromTeamDatAreTheOnesTheCodeLists() throws Exception {
    // The path is relative, so the test must run from the project root.
    String source = new String(Files.readAllBytes(Paths.get("src/main/java/SoccerCanvas.java")), StandardCharsets.UTF_8);
    Matcher list = Pattern.compile("countryNames = new String\\[\\] \\{(.*?)\\};", Pattern.DOTALL).matcher(source);
    assertTrue(list.find());
    List<String> listed = new ArrayList<>();
    Matcher name = Pattern.compile("\"([^\"]*)\"").matcher(list.group(1));
    while (name.find()) {
      // Drops backslash-t escapes as they appear as two characters in the source text.
      listed.add(name.group(1).replace("\\t", ""));
    }
    assertEquals(48, listed.size());
    for (int i = 0; i < 48; i++) {
      assertEquals(listed.get(i), Array.get(Emu.get("countryNames"), i));
    }
  }

  @Test
  public void everySquadFitsTheMenuBarsAndThePalettes() {
    for (int team = 0; team < 48; team++) {
      int speed = 0;
      int range = 0;
      int strength = 0;
      for (int i = 0; i < 11; i++) {
        int at = (team * 11 + i) * 5;
        for (int k = 0; k < 3; k++) {
          int stat = Emu.at("playerData", at + k);
          assertTrue("team " + team + " stat " + stat, stat >= 20 && stat <= 94);
        }
        speed += Emu.at("playerData", at);
        range += Emu.at("playerData", at + 1);
        strength += Emu.at("playerData", at + 2);
        assertTrue(Emu.at("playerData", at + 3) <= 19 && Emu.at("playerData", at + 4) <= 19);
      }
      // The bars are 23 px wide: speed and range from 57, strength from 53.
      assertTrue("team " + team, speed / 11 >= 57 && speed / 11 <= 80);
      assertTrue("team " + team, range / 11 >= 57 && range / 11 <= 80);
      assertTrue("team " + team, strength / 11 >= 53 && strength / 11 <= 76);
      for (int kit = 0; kit < 2; kit++) {
        int at = team * 6 + kit * 3;
        assertTrue(Emu.at("kitColors", at) <= 8 && Emu.at("kitColors", at + 1) <= 19 && Emu.at("kitColors", at + 2) <= 8);
      }
    }
  }
}
