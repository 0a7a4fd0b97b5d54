/*
 * These tests drive a real race on the one MIDlet that the harness starts and shares, so each test
 * first calls quietRace to get a known, empty river, then places only the boats, coins or police
 * it needs. The game steps on its own thread, so results are awaited with waitFor or frames, and
 * only checked directly after keys, which run synchronously on the event thread. Saved values are
 * read back through a fresh ScoreStore, and sounds are checked through the stub Player's states.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class RaceTest extends MidletHarness
{
  @Test
  public void lastCrashEndsTheEndlessRaceInGameOverWithCoinsSaved() throws InterruptedException
  {
    quietRace(true);
    game.coins = 123;
    game.car.lives = 1;
    // The traffic boat sits 0.1 ahead in the boat's own x and barely moves, so the two collide
    // within a few frames, and with lives at 1 that crash is the last one.
    game.traffic[0].spawn(game.car.posX, game.car.posY - 0.1F, 0.001F, 0);
    waitFor("game over", () -> GameState.state == 4);
    assertEquals(0, game.car.lives);
    assertEquals(1, game.crashCount);
    // The stub player reports STARTED only until its clip length has passed, so this holds just
    // after the sound began.
    assertEquals(Player.STARTED, game.players[3].getState());
    assertEquals(123, new ScoreStore().getScore(0));
  }

  @Test
  public void finishOpensTheNextLevelAndSavesIt() throws InterruptedException
  {
    // Set before the race so that finishing level 0 must raise it to exactly 2.
    game.maxLevel = 1;
    quietRace(false);
    assertEquals(0, game.currentLevel);
    // Jumps the distance close to the end, so the finish comes within frames instead of a full
    // run.
    game.scrollY = 9.9F;
    waitFor("level complete", () -> GameState.state == 6);
    assertEquals(2, game.maxLevel);
    assertEquals(2, new ScoreStore().getScore(1));
    assertEquals(3, game.levelData[0]);
    assertEquals(Player.STARTED, game.players[5].getState());
    // The key is handled synchronously on the event thread, so the next level's state and index
    // can be asserted at once.
    fire();
    assertEquals(7, GameState.state);
    assertEquals(1, game.currentLevel);
  }

  @Test
  public void missileHomesOnTheBoatAheadAndDestroysIt() throws InterruptedException
  {
    quietRace(true);
    Particle boat = game.traffic[0];
    // Placed 0.39 to the side and 0.5 ahead, off the boat's line, so only a homing missile reaches
    // it.
    boat.spawn(game.car.posX + 0.39F, 0.5F, 0.0F, 0);
    int missiles = game.car.missiles;
    soft(-6);
    // A destroyed boat is seen by its position dropping below -1.
    waitFor("the hit", () -> boat.posY < -1.0F);
    assertEquals(0, game.missile.active);
    assertEquals(10, game.raceScore);
    assertEquals(missiles - 1, game.car.missiles);
    assertTrue(game.debris[0].age < 30);
    // With none left, the key fires nothing.
    game.car.missiles = 0;
    boat.spawn(game.car.posX, 0.5F, 0.0F, 0);
    soft(-6);
    frames(20);
    // With zero speed, only a missile could move it, so an unchanged position shows nothing was
    // fired.
    assertEquals(0.5F, boat.posY, 0.0F);
  }

  @Test
  public void pauseFreezesTheRaceAndResumeGoesOn() throws InterruptedException
  {
    quietRace(true);
    // A sound must be playing for the pause and resume to show it being stopped and restarted.
    game.playLoopingSound(4);
    soft(-7);
    assertEquals(12, GameState.state);
    assertEquals(Player.PREFETCHED, game.players[4].getState());
    float distance = game.scrollY;
    frames(5);
    assertEquals(distance, game.scrollY, 0.0F);
    // Entry 1 of the pause menu is the one that resumes.
    game.menuIndex = 1;
    fire();
    assertEquals(3, GameState.state);
    assertEquals(Player.STARTED, game.players[4].getState());
    waitFor("the race going on", () -> game.scrollY > distance);
  }

  @Test
  public void boatStaysWithinTheLanesAndSettlesInOne() throws InterruptedException
  {
    quietRace(true);
    game.car.lane = 12;
    game.car.posX = lane(12);
    serially(() -> game.keyPressed(game.getKeyCode(Canvas.RIGHT)));
    // Holding right continues for five more frames below, and the boat must still stop at lane 13.
    waitFor("the right bank", () -> game.car.posX == lane(13));
    frames(5);
    serially(() -> game.keyReleased(game.getKeyCode(Canvas.RIGHT)));
    frames(5);
    assertEquals(lane(13), game.car.posX, 0.0F);
    serially(() -> game.keyPressed(game.getKeyCode(Canvas.LEFT)));
    waitFor("a move left", () -> game.car.posX < lane(13));
    serially(() -> game.keyReleased(game.getKeyCode(Canvas.LEFT)));
    // The exact float match shows the boat snaps onto a lane when the key is let go mid-move.
    waitFor("a lane", () -> game.car.posX == lane(12));
    assertEquals(12, game.car.lane);
  }

  @Test
  public void coinsAreTakenInTheBoatsLaneOrWithinTheMagnetsReach() throws InterruptedException
  {
    quietRace(true);
    float x = game.car.posX;
    float y = game.car.posY + 0.2F;
    game.coinRow[0].place(x, y);
    game.coinRow[1].place(x + GameHud.LANE, y);
    game.coinRow[2].place(x - 0.39F, y + 0.5F);
    game.coinRow[3].place(x + 0.52F, y + 0.5F);
    waitFor("the first coins passing", () -> game.coinRow[0].posY < game.car.posY - 0.1F);
    assertEquals(1, game.coinRow[0].kind);
    assertEquals(0, game.coinRow[1].kind);
    assertEquals(1, game.raceScore);
    // Turned on only after the first pair has passed, so only coins 2 and 3 test the reach: 0.39
    // to the side is taken, 0.52 is not.
    game.car.powerUps[2] = true;
    waitFor("the next coins passing", () -> game.coinRow[2].posY < game.car.posY - 0.1F);
    assertEquals(1, game.coinRow[2].kind);
    assertEquals(0, game.coinRow[3].kind);
    assertEquals(2, game.raceScore);
  }

  @Test
  public void policeCrashIntoTheBoatUnlessAntiRadar() throws InterruptedException
  {
    quietRace(true);
    game.car.lane = 13;
    game.car.posX = lane(13);
    game.car.powerUps[0] = true;
    game.police.reset(0.0F, 0.0F, 2);
    // A near-zero timer brings the police almost at once, and fifty frames (about two seconds) go
    // by without a life lost while powerUps[0] is set.
    game.police.timer = 0.05F;
    frames(50);
    assertEquals(3, game.car.lives);
    game.car.powerUps[0] = false;
    waitFor("the police", () -> game.car.lives == 2);
    assertEquals(4.0F, game.police.timer, 0.1F);
  }
}
