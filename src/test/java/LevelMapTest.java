/*
 * Drives the running game through the harness's key, soft key and wait helpers to check the level
 * map and power-up screens. An open level goes through intro and power-ups to the race, a locked
 * one leaves the map unchanged, and worlds slide both ways but not before the first. Buying
 * charges 300, a free power-up costs nothing, and short coins bring a message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelMapTest extends MidletHarness
{
  static void levelMap() throws InterruptedException
  {
    mainMenu();
    fire();
    assertEquals(5, GameState.state);
  }

  @Test
  public void openLevelGoesThroughItsIntroAndPowerUpsToTheRace() throws InterruptedException
  {
    levelMap();
    game.world = 0;
    // maxLevel 2 opens level indices 0 and 1, and menu entry 2 is index 1.
    game.maxLevel = 2;
    game.menuIndex = 2;
    fire();
    assertEquals(7, GameState.state);
    assertEquals(1, game.currentLevel);
    waitFor("the intro sliding in", () -> hud().hudOffset == GameState.width);
    fire();
    assertEquals(8, GameState.state);
    soft(-7);
    assertEquals(3, GameState.state);
    assertFalse(game.endlessRace);
  }

  @Test
  public void lockedLevelRefuses() throws InterruptedException
  {
    levelMap();
    game.world = 0;
    // With maxLevel 1 only entry 1 is open, so firing entry 2 stays on the map.
    game.maxLevel = 1;
    game.menuIndex = 2;
    fire();
    assertEquals(5, GameState.state);
  }

  @Test
  public void worldSlidesToTheNextAndBack() throws InterruptedException
  {
    levelMap();
    game.world = 0;
    press(Canvas.RIGHT);
    waitFor("the second world", () -> game.world == 1 && hud().slideSpeed == 0.0F);
    assertEquals(0.0F, hud().hudOffset, 0.0F);
    press(Canvas.LEFT);
    waitFor("the first world", () -> game.world == 0 && hud().slideSpeed == 0.0F);
    // World 0 has no previous world, so LEFT starts no slide.
    press(Canvas.LEFT);
    assertEquals(0.0F, hud().slideSpeed, 0.0F);
  }

  @Test
  public void powerUpCostsThreeHundredOnceFreeOneNothingShortCoinsAMessage() throws InterruptedException
  {
    mainMenu();
    game.menuIndex = 2;
    fire();
    assertEquals(8, GameState.state);
    game.bonusAvailable[0] = false;
    game.bonusAvailable[1] = true;
    game.bonusAvailable[2] = false;
    game.coins = 400;
    game.menuIndex = 3;
    fire();
    fire();
    assertTrue(game.car.powerUps[0]);
    assertEquals(100, game.coins);
    press(Canvas.RIGHT);
    fire();
    assertTrue(game.car.powerUps[1]);
    assertEquals(100, game.coins);
    press(Canvas.RIGHT);
    fire();
    assertFalse(game.car.powerUps[2]);
    assertTrue(hud().messageShown);
    assertEquals("You don't have enough coins.", game.message);
    // The press only closes the message; menuIndex stays on entry 5.
    press(Canvas.LEFT);
    assertFalse(hud().messageShown);
    assertEquals(5, game.menuIndex);
    // A message does not outlive its screen.
    fire();
    soft(-7);
    waitFor("the message gone", () -> !hud().messageShown);
  }
}
