import static org.junit.Assert.assertEquals;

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
      assertEquals("player " + i, Player.PREFETCHED, game.players[i].getState());
    }
    game.menuIndex = 1;
    press(Canvas.UP);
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
    assertEquals(1, game.menuIndex);
  }
}
