public class Particle
{
  int type;
  
  float posX;
  float posY;
  float speed;
  
  /**
   * A traffic boat is reused in place; respawn calls this again.
   */
  final void spawn(float x, float y, float speed, int type)
  {
    this.posX = x;
    this.posY = y;
    // A boat of the traffic: it moves up the river by speed each frame, drawn as opponent type.
    this.speed = speed;
    this.type = type;
  }
}
