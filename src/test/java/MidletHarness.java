import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator, headless and in this JVM (its own thread paints),
 * and gives the tests its GameCanvas and the keys and touches a player uses.
 */
public abstract class MidletHarness
{
  /**
   * Shared by all test classes in the JVM; state left by one test carries into the next.
   */
  static GameCanvas game;

  interface Condition
  {
    boolean holds();
  }

  @BeforeClass
  public static synchronized void startPhone() throws InterruptedException
  {
    // @BeforeClass runs per test class; this check starts the MIDlet only once.
    if (game == null)
    {
      Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "CrazyBoatRacing"});
      waitFor("the game canvas", () -> MIDletBridge.getCurrentMIDlet() != null
          && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
      game = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
      // The studio logo, then the title splash, which a key ends.
      waitFor("the splash", () -> GameState.state == 1);
      fire();
      waitFor("the main menu", () -> GameState.state == 2);
    }
  }

  /** The GameHud that GameCanvas draws with. */
  static GameHud hud()
  {
    try
    {
      java.lang.reflect.Field screen = GameCanvas.class.getDeclaredField("screen");
      screen.setAccessible(true);
      return (GameHud) screen.get(game);
    }
    catch (ReflectiveOperationException e)
    {
      throw new AssertionError(e);
    }
  }

  static void waitFor(String what, Condition condition) throws InterruptedException
  {
    // At most 15 s, polled every 10 ms; fails the test instead of hanging.
    long end = System.currentTimeMillis() + 15000;
    while (!condition.holds())
    {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  /** Lets the game thread draw (and step) a few frames. */
  static void frames(int count) throws InterruptedException
  {
    // About 40 ms a frame: frames(5) waits 200 ms, not tied to real paints.
    Thread.sleep(count * 40L);
  }

  /** Runs a key or touch on the phone's event thread, between two paints, as the phone delivers it. */
  static void serially(Runnable event) throws InterruptedException
  {
    // Returns only after the event ran, so the next assertion sees its effect.
    CountDownLatch done = new CountDownLatch(1);
    Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
      event.run();
      done.countDown();
    });
    assertTrue("the event thread ran the event", done.await(15, TimeUnit.SECONDS));
  }

  static void press(int gameAction) throws InterruptedException
  {
    serially(() -> {
      game.keyPressed(game.getKeyCode(gameAction));
      game.keyReleased(game.getKeyCode(gameAction));
    });
  }

  static void fire() throws InterruptedException
  {
    press(Canvas.FIRE);
  }

  static void soft(int keyCode) throws InterruptedException
  {
    // Press only, with the raw key code and no release.
    serially(() -> game.keyPressed(keyCode));
  }

  static void tap(int x, int y) throws InterruptedException
  {
    serially(() -> {
      game.pointerPressed(x, y);
      game.pointerReleased(x, y);
    });
  }

  static float lane(int lane)
  {
    return GameHud.LANE0 + GameHud.LANE * lane;
  }

  static void mainMenu() throws InterruptedException
  {
    GameState.state = 2;
    game.menuIndex = 1;
    waitFor("the main menu", () -> GameState.state == 2);
  }

  /**
   * From the main menu's endless race (or, with endless false, the level map's first level) through
   * the power-ups and help into a race, then past the countdown with the river cleared of coins,
   * items, traffic and police, so that a test places what it needs.
   */
  static void quietRace(boolean endless) throws InterruptedException
  {
    mainMenu();
    // Entry 2 is the endless race, 1 the level map.
    game.menuIndex = endless ? 2 : 1;
    fire();
    if (!endless)
    {
      game.world = 0;
      game.menuIndex = 1;
      fire();
      fire();
    }
    waitFor("the power-ups", () -> GameState.state == 8);
    // Skips the power-ups and help screens, however many there are.
    while (GameState.state != 3) {
      soft(-7);
    }
    // Paused (state 12), so the game thread doesn't step the race while it is cleared.
    GameState.state = 12;
    game.countdown = 0;
    for (int i = 0; i < game.traffic.length; i++) {
      game.traffic[i].spawn(0.0F, -50.0F, 0.0F, 0);
    }
    for (int i = 0; i < game.coinRow.length; i++) {
      game.coinRow[i].placeTyped(0.0F, 50.0F, 1);
    }
    game.diamondItem.place(0.0F, 60.0F);
    game.magnetItem.place(0.0F, 60.0F);
    // Keeps the police away; the police test sets a short timer instead.
    game.police.timer = 1000.0F;
    GameState.state = 3;
  }
}
