/**
 * A fading smoke puff: hide parks it far off screen at rest, and spawn restarts it at a point with
 * random drift.
 */
public class Smoke
{
  float posX;
  float posY;
  float velX;
  float velY;
  float alpha;
  
  final void hide()
  {
    this.posY = -10000.0F;
    this.posX = -10000.0F;
    this.velY = 0.0F;
    this.velX = 0.0F;
    this.alpha = 1.0F;
  }
  
  final void spawn(float x, float y)
  {
    this.posX = x;
    this.posY = y;
    // Speed per axis is (20..199) / 10000, so 0.002 to 0.0199, with a random sign.
    this.velX = ((GameState.randomBoolean() ? -1 : 1) * (GameState.random.nextInt(180) + 20) / 10000.0F);
    this.velY = ((GameState.randomBoolean() ? -1 : 1) * (GameState.random.nextInt(180) + 20) / 10000.0F);
    this.alpha = 1.0F;
  }
}
