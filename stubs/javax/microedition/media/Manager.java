/*
 * Stand-in for the phone's MMAPI Manager, ahead of MicroEmulator's on the classpath: MicroEmulator
 * returns no player for "audio/amr". This one checks the AMR header, takes the clip's length from
 * its frames (20 ms each) and keeps the player's states; it makes no sound.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager
{
  private static final String AMR_HEADER = "#!AMR\n";
  /** Payload bytes of an AMR-NB frame, by its frame type (header byte bits 6..3). */
  private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

  public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
  {
    if (stream == null) {
      throw new IllegalArgumentException("no stream");
    }
    if (!"audio/amr".equals(type)) {
      throw new MediaException("unsupported type " + type);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    for (int n; (n = stream.read(buffer)) > 0;) {
      bytes.write(buffer, 0, n);
    }
    byte[] data = bytes.toByteArray();
    if (!new String(data, 0, Math.min(data.length, AMR_HEADER.length()), "ISO-8859-1").equals(AMR_HEADER)) {
      throw new MediaException("not an AMR clip");
    }
    int frames = 0;
    for (int i = AMR_HEADER.length(); i < data.length; i += 1 + FRAME_SIZES[(data[i] >> 3) & 0x0F]) {
      frames++;
    }
    return new AmrPlayer(frames * 20L);
  }

  private static final class AmrPlayer implements Player
  {
    private final long length;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private long startedAt;

    AmrPlayer(long length)
    {
      this.length = length;
    }

    public void realize()
    {
      if (this.state < REALIZED) {
        this.state = REALIZED;
      }
    }

    public void prefetch()
    {
      if (this.state < PREFETCHED) {
        this.state = PREFETCHED;
      }
    }

    public void start()
    {
      // Timing restarts with each start; a real player resumes where stop left it.
      if (getState() != STARTED) {
        this.state = STARTED;
        this.startedAt = System.currentTimeMillis();
      }
    }

    public void stop()
    {
      if (getState() == STARTED) {
        this.state = PREFETCHED;
      }
    }

    public int getState()
    {
      // A clip ends by itself after its length times its loop count; -1 loops until stopped.
      if (this.state == STARTED && this.loopCount > 0
          && System.currentTimeMillis() - this.startedAt >= this.length * this.loopCount) {
        this.state = PREFETCHED;
      }
      return this.state;
    }

    public void setLoopCount(int count)
    {
      // A real player throws IllegalStateException here while started; this one never does.
      if (count == 0) {
        throw new IllegalArgumentException("loop count 0");
      }
      this.loopCount = count;
    }
  }
}
