public class Racer
{
  /**
   * One flag per power-up, three in all.
   */
  boolean[] powerUps = new boolean[3];
  int turn;
  int lane;
  int place = -1;
  int missiles = 0;
  
  int lives;
  
  float posX;
  float posY;
  float velX;
}
