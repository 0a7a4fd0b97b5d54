/**
 * init picks a speed of 0.03 or 0.04 and starts offset one step below zero.
 */
public class Wobble
{
  private float offset;
  
  private float speed;
  
  final void init(float x, float y)
  {
    this.offset = 0.0F;
    this.speed = ((GameState.random.nextInt(2) + 3) * 0.01F);
    this.offset -= this.speed;
  }
}
