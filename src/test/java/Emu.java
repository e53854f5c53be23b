import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CMIDlet as MicroEmulator starts it, in its headless mode with the record store in memory,
 * and drives it with the phone's key codes. The MIDlet's classes belong to the emulator's class
 * loader, so its fields are reached by reflection; changes are made on the display thread, between
 * two frames. One emulator per JVM: surefire forks each test class.
 */
final class Emu {
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int SELECT = -5;
  static final int SOFT_LEFT = -6;
  static final int CLEAR = -8;

  static MIDlet midlet;
  static Object canvas;

  private Emu() {}

  /** Starts CMIDlet and waits for the main menu. */
  static void start() {
    Headless.main(new String[] {"--appclasspath", "target/classes", "CMIDlet"});
    await("CMIDlet starts", () -> MIDletBridge.getCurrentMIDlet() != null
        && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("CMIDlet")
        && field(MIDletBridge.getCurrentMIDlet(), "soccerCanvas") != null);
    midlet = MIDletBridge.getCurrentMIDlet();
    canvas = field(midlet, "soccerCanvas");
    await("the main menu", () -> num("gameState") == 6 && num("menuState") == 0);
  }

  /** From the main menu: one match, home team 0 against team 1, until the kick-off pass leaves. */
  static void kickOff() {
    tap(SELECT);
    await("the team picker", () -> num("menuState") == 3);
    tap(SELECT);
    tap(SELECT);
    await("the kit screen", () -> num("gameState") == 9);
    playFromKitScreen();
  }

  /** From the kit screen: the load, a hint if hints are on, the line-ups, the kick-off pass. */
  static void playFromKitScreen() {
    tap(SELECT);
    await("the match loads", () -> num("gameState") == 8 || num("gameState") == 3);
    if (num("gameState") == 8) {
      tap(SELECT);
    }
    await("the line-ups", () -> num("gameState") == 3 && num("phase") == 9);
    tap(SELECT);
    await("the kick-off", () -> num("phase") == 4 && num("transitionType") == 0);
    tap(53);
    await("the kick-off pass", () -> num("gameState") == 2 && flag("ballMovingAI"));
  }

  /** Open play from the kick-off spots, with no restart pending and the clock at 10 s. */
  static void freshPlay() {
    on(() -> {
      call("clearFlags");
      for (String f : new String[] {"homeGoalKick", "awayGoalKick", "homeCorner", "awayCorner", "awayThrowIn", "homeThrowIn",
          "homeScored", "awayScored", "homeKickOff", "awayKickOff", "halfTimeFlag", "periodEnded", "tackling"}) {
        set(f, false);
      }
      for (int pi = 0; pi < 22; pi++) {
        setP(pi, "playMode", 1);
        setP(pi, "action", 0);
        setP(pi, "holdsBall", false);
        setP(pi, "posX", at("startPositions", pi * 3));
        setP(pi, "posY", at("startPositions", pi * 3 + 1));
      }
      setField(get("ball"), "playMode", 1);
      set("transitionType", 0);
      set("elapsedSeconds", 10);
      set("lastSecondTime", System.currentTimeMillis());
      set("gameState", 2);
    });
  }

  /** Puts the away outfielders on the ground along the right touchline, out of play for 12 frames. */
  static void clearAway() {
    on(() -> {
      for (int pi = 11; pi < 21; pi++) {
        setP(pi, "posX", 320);
        setP(pi, "posY", 60 + 60 * (pi - 11));
        setP(pi, "action", 7);
        setP(pi, "tackleFrames", 1);
      }
    });
  }

  /** Gives the home player in slot the ball at (x, y), standing, facing facing. */
  static void hold(int slot, int x, int y, int facing) {
    on(() -> {
      call("clearFlags");
      set("ownPossession", true);
      set("selectedPlayer", slot);
      set("standingStill", true);
      set("tackling", false);
      setP(slot, "posX", x);
      setP(slot, "posY", y);
      setP(slot, "facing", facing);
      setP(slot, "action", 0);
      setA("sprinting", false);
      for (int pi = 11; pi < 22; pi++) {
        setP(pi, "holdsBall", false);
      }
    });
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  static void press(int key) {
    display().keyPressed(key);
  }

  static void release(int key) {
    display().keyReleased(key);
  }

  /** Press, one frame, release, one frame. */
  static void tap(int key) {
    press(key);
    frames(2);
    release(key);
    frames(2);
  }

  static void frames(int n) {
    long end = num("frameCounter") + n;
    await(n + " frames", () -> num("frameCounter") >= end);
  }

  static void await(String what, BooleanSupplier condition) {
    await(what, condition, 30000);
  }

  static void await(String what, BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what + " (gameState " + get("gameState") + ", menuState "
            + get("menuState") + ", phase " + get("phase") + ")");
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Runs r on the display thread between two frames and waits for it. */
  static void on(Runnable r) {
    CountDownLatch done = new CountDownLatch(1);
    Throwable[] error = new Throwable[1];
    Display d = (Display) get("display");
    d.callSerially(() -> {
      try {
        r.run();
      } catch (Throwable t) {
        error[0] = t;
      } finally {
        done.countDown();
      }
    });
    try {
      if (!done.await(30, TimeUnit.SECONDS)) {
        throw new AssertionError("the display thread did not run the change");
      }
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    if (error[0] != null) {
      throw new AssertionError(error[0]);
    }
  }

  /** The settings record "MarcelRecord", as stored. */
  static byte[] record() {
    return read(() -> {
      try {
        RecordStore rs = RecordStore.openRecordStore("MarcelRecord", false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
  }

  /** The distance from players[slot] to the ball, in one frame. */
  static int gapToBall(int slot) {
    return read(() -> (int) Math.hypot(p(slot, "posX") - num("ballX"), p(slot, "posY") - num("ballY")));
  }

  /** The home side holds the ball: not in flight. */
  static boolean homeHolds() {
    return flag("ownPossession") && !flag("ballMovingAI");
  }

  /** Evaluates value on the display thread, so that it sees one whole frame. */
  static <T> T read(Supplier<T> value) {
    Object[] out = new Object[1];
    on(() -> out[0] = value.get());
    @SuppressWarnings("unchecked")
    T t = (T) out[0];
    return t;
  }

  // The canvas's fields and methods, static or not.

  static Object get(String name) {
    return field(canvas, name);
  }

  static int num(String name) {
    Object v = get(name);
    return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
  }

  static boolean flag(String name) {
    return (Boolean) get(name);
  }

  static void set(String name, Object value) {
    setField(canvas, name, value);
  }

  static Object call(String name, Object... args) {
    try {
      for (Class<?> c = canvas.getClass(); c != null; c = c.getSuperclass()) {
        for (Method m : c.getDeclaredMethods()) {
          if (m.getName().equals(name) && m.getParameterCount() == args.length) {
            m.setAccessible(true);
            return m.invoke(canvas, args);
          }
        }
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    throw new AssertionError("no method " + name);
  }

  /** An element of one of the canvas's arrays. */
  static int at(String array, int index) {
    return ((Number) Array.get(get(array), index)).intValue();
  }

  // Actors: players[slot], and Actor's statics.

  static Object player(int slot) {
    return Array.get(get("players"), slot);
  }

  static int p(int slot, String name) {
    Object v = field(player(slot), name);
    return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
  }

  static void setP(int slot, String name, Object value) {
    setField(player(slot), name, value);
  }

  static int a(String name) {
    Object v = field(player(0), name);
    return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
  }

  static void setA(String name, Object value) {
    setField(player(0), name, value);
  }

  static Object field(Object o, String name) {
    try {
      return find(o.getClass(), name).get(o);
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }

  static void setField(Object o, String name, Object value) {
    try {
      Field f = find(o.getClass(), name);
      Class<?> t = f.getType();
      if (t == byte.class) {
        f.setByte(o, ((Number) value).byteValue());
      } else if (t == short.class) {
        f.setShort(o, ((Number) value).shortValue());
      } else if (t == int.class) {
        f.setInt(o, ((Number) value).intValue());
      } else if (t == long.class) {
        f.setLong(o, ((Number) value).longValue());
      } else {
        f.set(o, value);
      }
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }

  private static Field find(Class<?> c, String name) {
    for (; c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new AssertionError("no field " + name);
  }
}
