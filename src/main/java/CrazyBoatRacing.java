import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point: startApp builds the game canvas, shows it and runs it on its own thread;
 * pauseApp switches state 3 to 12 and stops sounds.
 */
public class CrazyBoatRacing
  extends MIDlet
{
  private GameCanvas game;
  public boolean started;
  
  protected void destroyApp(boolean unconditional) {}
  
  public void startApp()
  {
    try
    {
      // The started guard stops a resume from building a second canvas and thread.
      if (!this.started)
      {
        this.game = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(this.game);
        new Thread(this.game).start();
        this.started = true;
      }
      return;
    }
    catch (Exception err) {}
  }
  
  protected void pauseApp()
  {
    try
    {
      if (GameState.state == 3)
      {
        GameState.state = 12;
        
        this.game.stopAllSounds();
      }
    }
    catch (Exception err) {}
  }
}
