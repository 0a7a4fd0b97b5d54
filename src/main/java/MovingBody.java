/**
 * A body whose position advances by its velocity on each move call; reset places it, marks it
 * active and restores the angle.
 */
public class MovingBody
{
  int phase;
  int active;
  
  float posX;
  float posY;
  float velX;
  float velY;
  float angle = 1.57F;
  
  final void move()
  {
    this.posX += this.velX;
    this.posY += this.velY;
  }
  
  final void reset(float x, float y)
  {
    this.posX = x;
    this.posY = y;
    this.active = 1;
    

    this.angle = 1.57F;
  }
}
