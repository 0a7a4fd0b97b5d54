/**
 * A timed lane marker holding two waypoints; reset sets a four-unit timer and lane, then places
 * both waypoints at fixed offsets.
 */
public class Wake
{
  int lane;
  float timer;
  Waypoint[] markers = new Waypoint[2];
  
  public Wake()
  {
    for (int i = 0; i < this.markers.length; i++) {
      this.markers[i] = new Waypoint();
    }
  }
  
  final void reset(float x, float y, int lane)
  {
    this.timer = 4.0F;
    this.lane = lane;
    
    this.markers[0].place(1.0F, -0.0F);
    // The second waypoint gets a random kind from 0 to 2.
    this.markers[1].placeTyped(-1.0F, 0.0F, GameState.random.nextInt(3));
  }
}
