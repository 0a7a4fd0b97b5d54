/**
 * A particle with position, drift velocity, scale and age; spawn restarts it at a point with fresh
 * random drift.
 */
public class Bubble
{
  int age;
  
  float posX;
  float posY;
  float scale;
  float velX;
  float velY;
  
  final void spawn(float x, float y)
  {
    this.posX = x;
    this.posY = y;
    // Speed per axis is (100..299) * 0.0001, so 0.01 to 0.0299, with a random sign.
    this.velX = ((GameState.randomBoolean() ? 0.0001F : -0.0001F) * (GameState.random.nextInt(200) + 100));
    this.velY = ((GameState.randomBoolean() ? 0.0001F : -0.0001F) * (GameState.random.nextInt(200) + 100));
    this.scale = 1.0F;
    this.age = 0;
  }
}
