/**
 * A point with a kind; place resets the kind to 0, while placeTyped sets it explicitly.
 */
public class Waypoint
{
  int kind = 0;
  float posX;
  float posY;
  
  final void place(float x, float y)
  {
    this.posX = x;
    this.posY = y;
    this.kind = 0;
  }
  
  final void placeTyped(float x, float y, int kind)
  {
    this.posX = x;
    this.posY = y;
    this.kind = kind;
  }
}
