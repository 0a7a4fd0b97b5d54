/*
 * Both tests run on the shared MIDlet the harness has already brought to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest extends MidletHarness
{
  @Test
  public void startsThroughLogoAndSplashToTheMainMenuWithItsSounds() throws InterruptedException
  {
    waitFor("the main menu", () -> GameState.state == 2);
    for (int i = 0; i < game.players.length; i++) {
      // Loaded and ready; the music may already play.
      assertTrue("player " + i, game.players[i].getState() >= Player.PREFETCHED);
    }
    game.menuIndex = 1;
    press(Canvas.UP);
    // Up from the first entry wraps to entry 5, and down wraps back to 1.
    assertEquals(5, game.menuIndex);
    press(Canvas.DOWN);
    assertEquals(1, game.menuIndex);
  }

  @Test
  public void aboutOpensAndTheRightSoftKeyComesBack() throws InterruptedException
  {
    mainMenu();
    game.menuIndex = 4;
    fire();
    assertEquals(10, GameState.state);
    soft(-7);
    assertEquals(2, GameState.state);
    // Coming back resets the selection to entry 1 instead of keeping entry 4.
    assertEquals(1, game.menuIndex);
  }
}
