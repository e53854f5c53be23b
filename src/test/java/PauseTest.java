import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 14: the pause dialog from play, from the screen being hidden and from the shoot-out. */
public class PauseTest {
  @Test
  public void clearOrAHiddenScreenPausesAndResumeMainMenuAndQuitDoWhatTheySay() throws Exception {
    Emu.start();
    Emu.kickOff();

    Emu.tap(Emu.CLEAR);
    assertEquals(4, Emu.num("gameState"));
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.UP);
    Emu.tap(Emu.SELECT);
    assertEquals("resume", 2, Emu.num("gameState"));

    // Another screen in front (a call, say) hides the canvas; showing it again paints again.
    Displayable canvas = (Displayable) Emu.canvas;
    Emu.display().setCurrent(new Form("call"));
    Emu.await("the pause dialog", () -> Emu.num("gameState") == 4 && Emu.flag("paused"));
    // Long enough for the JIT to compile run()'s spinning loop.
    Thread.sleep(3000);
    Emu.display().setCurrent(canvas);
    Emu.await("the canvas is shown", () -> !Emu.flag("paused"));
    Emu.frames(5);
    assertEquals(4, Emu.num("gameState"));
    // The phone pausing and resuming the MIDlet keeps its one canvas and game loop.
    MIDletBridge.getMIDletAccess(Emu.midlet).pauseApp();
    MIDletBridge.getMIDletAccess(Emu.midlet).startApp();
    assertSame(Emu.canvas, Emu.field(Emu.midlet, "soccerCanvas"));
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    Emu.await("main menu", () -> Emu.num("gameState") == 6 && Emu.num("menuState") == 0);

    // The shoot-out pauses too, and quit ends the MIDlet.
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.SELECT);
    Emu.await("the shoot-out", () -> Emu.num("gameState") == 7);
    Emu.tap(Emu.CLEAR);
    assertEquals(7, Emu.num("savedState"));
    Emu.tap(Emu.DOWN);
    Emu.tap(Emu.DOWN);
    Emu.press(Emu.SELECT);
    Emu.release(Emu.SELECT);
    Emu.await("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != Emu.midlet);
  }
}
