import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

/** Job 1: the intro, the staged loading and the main menu, with every resource loaded. */
public class StartTest {
  @Test
  public void startRunsTheIntroAndTheLoadingIntoTheMainMenuWithEveryResource() {
    Emu.start();
    // The intro loaded its picture (state 0), and the start-up set ran to its end (state 1).
    assertNotNull(Emu.get("introImage"));
    assertEquals(1, Emu.num("pendingAction"));
    assertEquals(0, Emu.num("loadStep"));

    for (String image : new String[] {"arrowImage", "splashImage", "degradeImage", "controlsImage"}) {
      assertNotNull(image, Emu.get(image));
    }
    Object sprites = Emu.get("sprites");
    for (int i = 0; i < 24; i++) {
      Object sprite = Array.get(sprites, i);
      assertNotNull("sprite " + i, sprite);
      assertTrue("sprite " + i + " read", ((Integer) Emu.field(sprite, "width")) > 0);
    }
    // player.dat: every pixel index 1; math.dat: sine and cosine scaled by 100.
    assertEquals(0x11, Emu.at("spriteData", 0));
    assertEquals(100, ((byte[]) Emu.field(Emu.player(0), "sineTable"))[90]);
    assertEquals(100, ((byte[]) Emu.field(Emu.player(0), "cosTable"))[0]);
    // The WAV placeholders start with their RIFF header.
    byte[][] sounds = (byte[][]) Emu.get("soundData");
    for (int i = 5; i < 9; i++) {
      assertEquals('R', sounds[i][0]);
    }
    assertNotNull(Array.get(Emu.get("sounds"), 8));
    // team.dat: player names and team names.
    assertEquals("00a", Array.get(Emu.get("playerNames"), 0));
    assertEquals("罗马", Array.get(Emu.get("countryNames"), 47));
  }
}
