/*
 * Stand-in for the phone's MMAPI Player (MicroEmulator plays no AMR). It holds only the members the
 * game calls; Manager hands out the one implementation, which makes no sound.
 */
package javax.microedition.media;

public interface Player
{
  int UNREALIZED = 100;
  int REALIZED = 200;
  int PREFETCHED = 300;
  int STARTED = 400;

  void realize() throws MediaException;

  void prefetch() throws MediaException;

  void start() throws MediaException;

  void stop() throws MediaException;

  int getState();

  void setLoopCount(int count);
}
