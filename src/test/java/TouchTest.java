/*
 * These tests use only pointer taps at the positions where the game draws its buttons, showing
 * that a touch screen alone can start a race, steer, pause, and leave the menus as they are.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TouchTest extends MidletHarness
{
  static void tapSoftRight(Image button) throws InterruptedException
  {
    // Taps the centre of a button image drawn in the bottom-right corner with a 2-pixel margin.
    tap(GameState.width - button.getWidth() / 2 - 2, GameState.height - button.getHeight() / 2 - 2);
  }

  @Test
  public void touchesAloneStartAnEndlessRaceSteerAndPause() throws InterruptedException
  {
    mainMenu();
    frames(2);
    int gap = game.menuButtons[0].getHeight() + 6;
    // One button height plus 6 pixels above centre is the menu entry that leads to the power-ups
    // (state 8).
    tap(GameState.width / 2, GameState.height / 2 - gap);
    assertEquals(8, GameState.state);
    frames(2);
    tapSoftRight(game.goButton);
    // Another screen, state 13, may come in between and needs the same tap again.
    if (GameState.state == 13)
    {
      frames(2);
      tapSoftRight(game.goButton);
    }
    assertEquals(3, GameState.state);
    game.countdown = 0;
    int from = game.car.lane;
    // Holding at the left edge steers left, and releasing lets the boat settle one lane over.
    serially(() -> game.pointerPressed(2, GameState.height / 2));
    waitFor("a move left", () -> game.car.posX < lane(from) - 0.05F);
    serially(() -> game.pointerReleased(2, GameState.height / 2));
    waitFor("the next lane", () -> game.car.posX == lane(from - 1));
    assertEquals(from - 1, game.car.lane);
    tapSoftRight(game.pauseIcon);
    assertEquals(12, GameState.state);
  }

  @Test
  public void pressOutsideEveryButtonDoesNothingButClearsAMessage() throws InterruptedException
  {
    mainMenu();
    game.menuIndex = 3;
    frames(2);
    // x = 1 is outside every button, so neither the state nor the selection changes.
    tap(1, GameState.height / 2);
    assertEquals(2, GameState.state);
    assertEquals(3, game.menuIndex);
    fire();
    game.coins = 0;
    game.selectedSlot = 4;
    game.unlocked[4] = false;
    soft(-6);
    frames(2);
    tap(1, GameState.height / 2);
    assertFalse(hud().messageShown);
    assertEquals(9, GameState.state);
    assertEquals(4, game.selectedSlot);
  }
}
