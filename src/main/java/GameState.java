import java.util.Random;

public class GameState
{
  /**
   * The screen shown: 0 logo, 1 splash, 2 main menu, 3 race, 4 game over, 5 level map, 6 level
   * complete, 7 level intro, 8 power-ups, 9 boat shop, 10 about, 12 pause, 13 help.
   */
  static int state;
  
  static int width;
  static int height;
  static int baseWidth;
  static int baseHeight;
  
  /**
   * One generator shared by every random choice in the game.
   */
  static Random random = new Random();
  
  static boolean soundOn = true;
  static boolean musicOn = true;
  
  /**
   * How far the river moves past the boat each frame, in world units (negative is down the screen).
   */
  static float slope;
  
  /**
   * CLDC 1.1 has no Random.nextBoolean.
   */
  static boolean randomBoolean()
  {
    // nextInt(2) gives 0 or 1, so true comes half the time.
    return random.nextInt(2) == 0;
  }
}
