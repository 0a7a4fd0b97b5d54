public class Racer
{
  /**
   * One flag per input, three in all.
   */
  boolean[] pressed = new boolean[3];
  int lap;
  int checkpoint;
  int place = -1;
  int timer = 0;
  
  int gear;
  
  float throttle;
  float steer;
  float drift;
}
