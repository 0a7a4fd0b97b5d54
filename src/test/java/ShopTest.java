/*
 * These tests open the shop (state 9) from main-menu entry 3, and shop() resets the equipped slot,
 * selection and coins, because the game object is shared across tests. Buying is checked on the
 * game and on saved records 0 (coins) and 3 (equipped slot).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShopTest extends MidletHarness
{
  static void shop(int slot, int coins) throws InterruptedException
  {
    mainMenu();
    game.menuIndex = 3;
    fire();
    assertEquals(9, GameState.state);
    game.equippedSlot = 0;
    game.selectedSlot = slot;
    game.coins = coins;
  }

  @Test
  public void boughtBoatIsEquippedAndStaysOwned() throws InterruptedException
  {
    shop(1, 1000);
    // Forced unowned, so key -6 buys the boat instead of just equipping it.
    game.unlocked[1] = false;
    soft(-6);
    assertTrue(game.unlocked[1]);
    assertEquals(1, game.equippedSlot);
    assertEquals(1000 - hud().prices[1], game.coins);
    ScoreStore store = new ScoreStore();
    assertEquals(game.coins, store.getScore(0));
    assertEquals(1, store.getScore(3));
    // Key -6 on a boat already owned and equipped leaves the shop for state 5.
    soft(-6);
    assertEquals(5, GameState.state);
  }

  @Test
  public void tooFewCoinsGiveTheMessageAndChangeNothing() throws InterruptedException
  {
    shop(4, 100);
    game.unlocked[4] = false;
    soft(-6);
    assertTrue(hud().messageShown);
    assertEquals("You don't have enough coins.", game.message);
    assertFalse(game.unlocked[4]);
    assertEquals(0, game.equippedSlot);
    assertEquals(100, game.coins);
    // The key only dismisses the message; the selection stays on slot 4.
    press(Canvas.LEFT);
    assertFalse(hud().messageShown);
    assertEquals(4, game.selectedSlot);
  }

  @Test
  public void equippingAnOwnedBoatIsFreeAndItsValueSetsTheRace() throws InterruptedException
  {
    shop(3, 50);
    game.unlocked[3] = true;
    soft(-6);
    assertEquals(3, game.equippedSlot);
    assertEquals(50, game.coins);
    game.resetRace();
    assertEquals(hud().boatValues[3], game.car.missiles);
    // Example: a value of 10 gives 10 missiles and a slope of -0.03 for slot 3, but -0.05 for slot
    // 0 with the same value.
    assertEquals(-0.003F * hud().boatValues[3], GameState.slope, 1e-6F);
    game.equippedSlot = 0;
    game.resetRace();
    assertEquals(-0.005F * hud().boatValues[0], GameState.slope, 1e-6F);
  }
}
