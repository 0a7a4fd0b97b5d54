/*
 * Draws the boat game's screens each frame, runs one step of the race, and turns pointer presses
 * into the key presses the canvas already handles. render is called once per frame. It clears the
 * frame's button list, then paints the background for GameState.state, and the race screen also
 * advances one step there. It then overlays that screen's menu or HUD and finally any message box.
 * Each drawn button records its bounds, so handlePointer hits only what the last frame showed.
 * Race objects live on the GameCanvas; this class keeps only the blast, the smoke ring index, the
 * slide offsets and the screen that owns the current message.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHud
{
  /** The x of lane 0; lane i is at LANE0 + LANE * i, for the 14 lanes 0 to 13. */
  static final float LANE0 = -0.93F;
  /**
   * Lane width in world units: the 14 lanes run from -0.93 to -0.93 + 0.13 * 13 = 0.76, and meets
   * uses half a lane, 0.065, as the usual sideways reach.
   */
  static final float LANE = 0.13F;
  /** How far apart in y the boat and a coin, item or other boat may be to meet. */
  static final float REACH = 0.08F;
  /**
   * Lengthwise reach used instead of REACH when a traffic boat or the missile meets a boat.
   */
  static final float BOAT_LENGTH = 0.15F;
  /** The magnet takes coins this many lanes to either side. */
  static final int MAGNET_LANES = 3;
  /**
   * World units per frame by which the boat eases toward its lane's x when not turning; within
   * this much of the lane it snaps onto it.
   */
  static final float STEER = 0.025F;
  /**
   * World units the missile covers per frame along its heading.
   */
  static final float MISSILE_SPEED = 0.04F;
  /**
   * Most the missile's heading, in radians, may turn toward its target in one frame.
   */
  static final float MISSILE_TURN = 0.1F;
  /** About one second of frames; the game thread repaints every 25 ms. */
  static final int SECOND = 40;
  
  private GameCanvas game;
  
  /** Each boat's value: missiles it carries and, through GameState.slope, its speed. */
  int[] boatValues = {2, 3, 4, 7, 8};
  /**
   * Coin price of each shop slot, indexed like boatValues; its last index also bounds the shop's
   * right arrow.
   */
  int[] prices = {0, 300, 800, 1500, 2500};
  
  /**
   * Slide position shared by three screens: the level intro counts it in pixels up to the screen
   * width, while the level map and the shop count it in fractions of a screen.
   */
  float hudOffset;
  /**
   * Per-frame step of hudOffset on the intro and shop screens; on the shop a positive value means
   * a slide is running.
   */
  float hudSpeed;
  /**
   * Per-frame step of hudOffset on the level map; its sign picks which neighbouring world slides
   * in, and 0 means the map is at rest.
   */
  float slideSpeed;
  boolean messageShown;
  
  /**
   * -1 matches no screen, so the first render counts as entering a screen and starts ticks at 1.
   */
  private int lastState = -1;
  /**
   * Screen that showMessage was called on; render drops the message once the state differs from
   * it.
   */
  private int messageState;
  /**
   * Frames since the current screen was entered; it times the logo and the splash.
   */
  private int ticks;
  /**
   * 16 means no blast; 0 to 15 show blastFrames[blastFrame / 2], so each of eight images lasts two
   * frames.
   */
  private int blastFrame = 16;
  private float blastX;
  private float blastY;
  /**
   * Next slot of the smokePuffs ring that the missile's trail overwrites.
   */
  private int smokeIndex;
  /**
   * Key code held down by a steering touch, or 0 for none, so the release undoes exactly that
   * press.
   */
  private int steerKey;
  
  // What render drew as buttons this frame: bounds, the key each sends, and the menuIndex it sets.
  private int[][] buttons = new int[16][6];
  /**
   * Filled rows of buttons; render sets it back to 0 at the start of each frame.
   */
  private int buttonCount;
  
  public GameHud(GameCanvas game)
  {
    this.game = game;
  }
  
  static int scaleWidth(int length)
  {
    // Multiplying before dividing keeps integer precision: 20 base pixels on a 240 wide screen
    // with base width 176 gives 4800 / 176 = 27.
    return length * GameState.width / GameState.baseWidth;
  }
  
  static int scaleHeight(int length)
  {
    return length * GameState.height / GameState.baseHeight;
  }
  
  /** The screen x of the middle of the lane cell at world x. */
  private static int laneX(float x)
  {
    // World x runs from -1 at the left edge to 1 at the right. With width 240, lane 0 (-0.93)
    // gives (-0.93 + 0.065 + 1) * 120 = 16 and lane 13 (0.76) gives 219.
    return (int) ((x + LANE / 2.0F + 1.0F) * GameState.width / 2.0F);
  }
  
  private static int screenY(float y)
  {
    // World y 1 is the top edge, 0 the middle and -1 the bottom, so a growing y moves up the
    // screen: y 0.5 on a 320 high screen gives 80.
    return (int) ((1.0F - y) * GameState.height / 2.0F);
  }
  
  private boolean meets(float x, float y, float reachX, float reachY)
  {
    // True only when x, y lies strictly within reachX sideways and reachY lengthwise of the
    // player's boat.
    return Math.abs(x - this.game.car.posX) < reachX && Math.abs(y - this.game.car.posY) < reachY;
  }
  
  void showMessage(String text)
  {
    this.game.message = text;
    this.messageShown = true;
    // Tying the message to the current screen lets render hide it as soon as the screen changes.
    this.messageState = GameState.state;
  }
  
  void dismiss()
  {
    // From the pause screen the race resumes with its looping sound; from any other screen play
    // returns to the main menu with its first entry selected.
    if (GameState.state == 12)
    {
      GameState.state = 3;
      this.game.playLoopingSound(4);
    }
    else
    {
      GameState.state = 2;
      this.game.menuIndex = 1;
    }
  }
  
  public void handlePointer(int type, int x, int y)
  {
    // Type 2 is a release and type 0 a press; any other type is ignored.
    if (type == 2)
    {
      // The release of a steering press lets go, as the key's release does.
      if (this.steerKey != 0)
      {
        this.game.keyReleased(this.steerKey);
        this.steerKey = 0;
      }
      return;
    }
    if (type != 0) {
      return;
    }
    int fire = this.game.getKeyCode(Canvas.FIRE);
    // While a message is up, or on the splash and level intro screens, a press anywhere acts as
    // the fire key.
    if (this.messageShown || GameState.state == 1 || GameState.state == 7)
    {
      this.game.keyPressed(fire);
      return;
    }
    // Buttons are searched from the last drawn, so one drawn over another takes the press. An
    // index of 0, as for arrows and soft keys, leaves menuIndex alone.
    for (int i = this.buttonCount - 1; i >= 0; i--)
    {
      int[] b = this.buttons[i];
      if (x >= b[0] && y >= b[1] && x < b[0] + b[2] && y < b[1] + b[3])
      {
        if (b[5] > 0) {
          this.game.menuIndex = b[5];
        }
        this.game.keyPressed(b[4]);
        return;
      }
    }
    // During a race a press that hit no button steers: the left half sends LEFT and the right half
    // RIGHT, and the key is kept for the release.
    if (GameState.state == 3)
    {
      this.steerKey = this.game.getKeyCode(x < GameState.width / 2 ? Canvas.LEFT : Canvas.RIGHT);
      this.game.keyPressed(this.steerKey);
    }
  }
  
  public void render(Graphics g)
  {
    GameCanvas game = this.game;
    int w = GameState.width;
    int h = GameState.height;
    // Entering a new screen restarts ticks, so each timed screen counts from its own first frame.
    if (GameState.state != this.lastState)
    {
      this.lastState = GameState.state;
      this.ticks = 0;
    }
    this.ticks++;
    // Buttons are rebuilt by this frame's drawing, so presses hit only what is shown now.
    this.buttonCount = 0;
    // A message belongs to the screen it was shown on.
    if (this.messageState != GameState.state) {
      this.messageShown = false;
    }
    switch (GameState.state)
    {
      case 0:
        // keyDown is cleared on every logo frame, so the splash starts without a stale press.
        game.keyDown = false;
        g.drawImage(game.studioLogo, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
        // SECOND * 2 is 80 frames, about two seconds of logo.
        if (this.ticks > SECOND * 2) {
          GameState.state = 1;
        }
        return;
      case 1:
        g.drawImage(game.splashImage, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
        // The splash ends on a key press or after SECOND * 4 = 160 frames. Both the logo and the
        // splash return early, so no message box is drawn over them.
        if (game.keyDown || this.ticks > SECOND * 4)
        {
          GameState.state = 2;
          game.menuIndex = 1;
        }
        return;
      case 3:
        // Only the race screen advances the world; pause draws the same race without moving it,
        // and the remaining screens get the scrolling water.
        stepRace();
        drawRace(g);
        break;
      case 12:
        drawRace(g);
        break;
      default:
        drawWater(g);
    }
    // Second pass: the screen's own overlay goes on top of the background just drawn.
    switch (GameState.state)
    {
      case 2:
        // The main menu column starts two rows, each the button height plus 6, above the middle of
        // the screen.
        menuColumn(g, game.menuButtons, h / 2 - 2 * (game.menuButtons[0].getHeight() + 6), game.bigSelectImage);
        break;
      case 3:
        drawRaceHud(g);
        break;
      case 4:
        g.drawImage(game.gameOverText, w / 2, h / 8, Graphics.HCENTER | Graphics.VCENTER);
        labelledNumber(g, game.highScoreImage, game.raceScore, h / 8 + 30);
        labelledNumber(g, game.cashImage, game.coins, h / 8 + 54);
        menuColumn(g, new Image[] {game.playAgainButton, game.genericButton, game.optionButtons[2]}, h / 2 + 10, game.bigSelectNarrow);
        break;
      case 5:
        drawLevelMap(g);
        break;
      case 6:
        // From currentLevel 29 on, the congratulation text replaces the level complete text.
        g.drawImage(game.currentLevel >= 29 ? game.congratulationText : game.levelCompleteText, w / 2, h / 8, Graphics.HCENTER | Graphics.VCENTER);
        // levelData holds the level's best stars; filled stars come first, so 2 stars draw star,
        // star, back at -26, 0 and +26 pixels from the centre.
        int stars = game.levelData[game.currentLevel];
        for (int i = 0; i < 3; i++) {
          g.drawImage(i < stars ? game.starIcon : game.starBack, w / 2 + (i - 1) * 26, h / 8 + 32, Graphics.HCENTER | Graphics.VCENTER);
        }
        labelledNumber(g, game.cashImage, game.coins, h / 8 + 60);
        menuColumn(g, new Image[] {game.nextLevelButton, game.optionButtons[2], game.genericButton}, h / 2 + 10, game.bigSelectNarrow);
        break;
      case 7:
        // The level's picture and number slide in from the left.
        if (this.hudOffset < w) {
          this.hudOffset = Math.min(w, this.hudOffset + this.hudSpeed);
        }
        // x runs from -w/2, off the left edge, while hudOffset is 0, to the screen centre w/2 once
        // hudOffset reaches w.
        int x = (int) this.hudOffset - w / 2;
        g.drawImage(game.levelText, x, h / 4, Graphics.HCENTER | Graphics.VCENTER);
        drawNumber(g, game.currentLevel + 1, x, h / 4 + 24);
        // The level pictures repeat through currentLevel modulo their count.
        g.drawImage(game.levelImages[game.currentLevel % game.levelImages.length], x, h / 2 + 20, Graphics.HCENTER | Graphics.VCENTER);
        break;
      case 8:
        drawPowerUps(g);
        break;
      case 9:
        drawShop(g);
        break;
      case 10:
        g.drawImage(game.aboutUsText, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
        softButton(g, game.backButton, -7);
        break;
      case 12:
        g.drawImage(game.pauseBackground, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(game.pausedText, w / 2, h / 2 - game.pauseBackground.getHeight() / 2 + 20, Graphics.HCENTER | Graphics.VCENTER);
        // Pause entries 1 to 5; a cross at the right edge of entry 3's image shows music off
        // beside entry 3 and sound off beside entry 5.
        Image[] items = {game.genericButton, game.restartButton, game.optionButtons[0], game.optionButtons[2], game.optionButtons[1]};
        int top = h / 2 - 2 * (items[0].getHeight() + 6) + 10;
        menuColumn(g, items, top, game.bigSelectNarrow);
        int crossX = w / 2 + items[2].getWidth() / 2;
        int gap = items[0].getHeight() + 6;
        if (!GameState.musicOn) {
          g.drawImage(game.crossIcon, crossX, top + 2 * gap, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (!GameState.soundOn) {
          g.drawImage(game.crossIcon, crossX, top + 4 * gap, Graphics.HCENTER | Graphics.VCENTER);
        }
        softButton(g, game.backButton, -7);
        break;
      case 13:
        g.drawImage(game.helpImage, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
        softButton(g, game.goButton, -7);
        break;
    }
    // The message box is drawn last so it covers the screen; it is the text width plus 16, but
    // never wider than the screen less 8 pixels.
    if (this.messageShown)
    {
      Font font = Font.getDefaultFont();
      int boxWidth = Math.min(w - 8, font.stringWidth(game.message) + 16);
      int boxHeight = font.getHeight() + 16;
      g.setColor(0x202040);
      g.fillRect((w - boxWidth) / 2, (h - boxHeight) / 2, boxWidth, boxHeight);
      g.setColor(0xFFFFFF);
      g.drawRect((w - boxWidth) / 2, (h - boxHeight) / 2, boxWidth, boxHeight);
      g.setFont(font);
      g.drawString(game.message, w / 2, (h - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
    }
  }
  
  /** Draws image centred at x, y and takes it as a button that sends key (and sets menuIndex). */
  private void button(Graphics g, Image image, int x, int y, int key, int index)
  {
    g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
    // Only the first 16 buttons of a frame are recorded, as x, y, width, height, key and menu
    // index; any more are drawn but cannot be pressed.
    if (this.buttonCount < this.buttons.length)
    {
      int[] b = this.buttons[this.buttonCount++];
      b[0] = x - image.getWidth() / 2;
      b[1] = y - image.getHeight() / 2;
      b[2] = image.getWidth();
      b[3] = image.getHeight();
      b[4] = key;
      b[5] = index;
    }
  }
  
  /** A soft key's button: the left one (-6) in the bottom left corner, the right one (-7) in the bottom right. */
  private void softButton(Graphics g, Image image, int key)
  {
    int x = key == -6 ? image.getWidth() / 2 + 2 : GameState.width - image.getWidth() / 2 - 2;
    button(g, image, x, GameState.height - image.getHeight() / 2 - 2, key, 0);
  }
  
  /** Entry i of a menu, highlighted while it is menuIndex; a press selects and fires it. */
  private void menuItem(Graphics g, Image image, int x, int y, int index, Image highlight)
  {
    // The highlight goes down first so the entry's image sits on top of it.
    if (this.game.menuIndex == index) {
      g.drawImage(highlight, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
    button(g, image, x, y, this.game.getKeyCode(Canvas.FIRE), index);
  }
  
  private void menuColumn(Graphics g, Image[] items, int top, Image highlight)
  {
    for (int i = 0; i < items.length; i++) {
      // Rows are spaced by the first item's height plus 6 and numbered from 1, so menuIndex 1 is
      // the top row.
      menuItem(g, items[i], GameState.width / 2, top + i * (items[0].getHeight() + 6), i + 1, highlight);
    }
  }
  
  /** Draws value in the font's digits, centred at x, y. */
  private void drawNumber(Graphics g, int value, int x, int y)
  {
    // Negative values show as 0. Every digit is taken to be as wide as digit 0, so 120 with 8
    // pixel digits starts at x - 12.
    String digits = String.valueOf(Math.max(0, value));
    int digitWidth = this.game.digitImages[0].getWidth();
    int left = x - digits.length() * digitWidth / 2;
    for (int i = 0; i < digits.length(); i++) {
      g.drawImage(this.game.digitImages[digits.charAt(i) - '0'], left + i * digitWidth, y, Graphics.LEFT | Graphics.VCENTER);
    }
  }
  
  private void labelledNumber(Graphics g, Image label, int value, int y)
  {
    // The label ends 4 pixels left of centre and the number is centred 30 pixels right of it, so
    // stacked rows line up.
    g.drawImage(label, GameState.width / 2 - 4, y, Graphics.RIGHT | Graphics.VCENTER);
    drawNumber(g, value, GameState.width / 2 + 30, y);
  }
  
  /** The water strips and banks, scrolled by scrollSpeed as it eases toward targetSpeed. */
  private void drawWater(Graphics g)
  {
    GameCanvas game = this.game;
    // Strips overlap by 20 pixels of art, so the stride is the scaled height without that overlap,
    // and span is the height of all strips stacked.
    int stride = scaleHeight(game.waterFrames[0][0].getHeight() - 20);
    int span = stride * game.waterOffsets.length;
    boolean moving = GameState.state != 12;
    if (moving) {
      // The scroll closes 5% of its gap to targetSpeed each frame: from 0 toward 10 it becomes
      // 0.5, then 0.975, and so on.
      game.scrollSpeed += (game.targetSpeed - game.scrollSpeed) * 0.05F;
    }
    Image water = game.waterFrames[game.trackVariant][0];
    Image[] bank = game.tileHalves[game.currentLevel % game.tileHalves.length];
    for (int i = 0; i < game.waterOffsets.length; i++)
    {
      if (moving)
      {
        game.waterOffsets[i] += game.scrollSpeed;
        // Wrapping keeps each offset between -stride and span - stride, so a strip leaving one end
        // comes back at the other.
        if (game.waterOffsets[i] >= span - stride) {
          game.waterOffsets[i] -= span;
        }
        if (game.waterOffsets[i] < -stride) {
          game.waterOffsets[i] += span;
        }
      }
      // Repeats the strip across the full width.
      for (int x = 0; x < GameState.width; x += water.getWidth()) {
        g.drawImage(water, x, (int) game.waterOffsets[i], Graphics.LEFT | Graphics.TOP);
      }
    }
    // The banks go over all the strips, which overlap by 20 pixels of the art.
    for (int i = 0; i < game.waterOffsets.length; i++)
    {
      g.drawImage(bank[0], 0, (int) game.waterOffsets[i], Graphics.LEFT | Graphics.TOP);
      g.drawImage(bank[1], GameState.width, (int) game.waterOffsets[i], Graphics.RIGHT | Graphics.TOP);
    }
    // A cloud drifts across the top; cloudItem holds its x and its width.
    if (moving) {
      // posX wraps at the screen width plus the cloud's width and the image is drawn that width to
      // its left, so the cloud enters fully hidden at the left and leaves fully at the right.
      game.cloudItem.posX = (game.cloudItem.posX + 0.5F) % (GameState.width + game.cloudItem.posY);
    }
    g.drawImage(game.cloudImage, (int) (game.cloudItem.posX - game.cloudItem.posY), 10, Graphics.LEFT | Graphics.TOP);
  }
  
  private int trafficCount()
  {
    // Endless races add a boat for each 3 units scrolled; levels add one per level index; both are
    // capped by the traffic array. Level index 4 gives 7 boats.
    float count = this.game.endlessRace ? 3 + this.game.scrollY / 3.0F : 3 + this.game.currentLevel;
    return Math.min(this.game.traffic.length, (int) count);
  }
  
  private float levelLength()
  {
    // Distance in scrollY units to the finish: 10 for the first level plus 1 for each later level.
    return 10.0F + this.game.currentLevel;
  }
  
  /** Lays a boat of the traffic again behind the screen, as resetRace lays them. */
  private void respawn(Particle p)
  {
    // Lanes 2 to 11, y from -1.3 down to -2.2 in tenths, speed 0.001 to 0.0049 per frame, and type
    // 0 to 8 of opponentImages.
    p.spawn(LANE0 + LANE * (GameState.random.nextInt(10) + 2), -1.3F - GameState.random.nextInt(10) / 10.0F, 0.001F + GameState.random.nextInt(40) / 10000.0F, GameState.random.nextInt(9));
  }
  
  private void blast(float x, float y)
  {
    // Restarts the eight-image blast at x, y and relaunches the first 10 debris pieces from there.
    this.blastX = x;
    this.blastY = y;
    this.blastFrame = 0;
    for (int i = 0; i < 10; i++) {
      this.game.debris[i].spawn(x, y);
    }
  }
  
  private void crash(float x, float y)
  {
    GameCanvas game = this.game;
    // A crash costs one life; at zero lives the race ends on the game over screen with sound 3.
    game.playSound(7);
    blast(x, y);
    game.crashCount++;
    game.car.lives--;
    if (game.car.lives <= 0) {
      endRace(3, 4);
    }
  }
  
  private void endRace(int sound, int state)
  {
    // Stops all sounds and plays the end sound, saves coins as setting 0, and opens the given
    // screen with its first entry selected.
    this.game.stopAllSounds();
    this.game.playSound(sound);
    this.game.saveSetting(this.game.coins, 0);
    this.game.menuIndex = 1;
    GameState.state = state;
  }
  
  /** One frame of the race. */
  private void stepRace()
  {
    GameCanvas game = this.game;
    Racer car = game.car;
    // Nothing in the world moves while the countdown runs.
    if (game.countdown > 0)
    {
      // The countdown: 3, 2, 1, Go, about a second each.
      if (game.countdownTicks % SECOND == 0) {
        game.playSound(1);
      }
      // Sound 1 plays at the start of each 40-frame span and countdown drops as that span ends, so
      // a countdown of n lasts n * 40 frames.
      if (++game.countdownTicks % SECOND == 0) {
        game.countdown--;
      }
      return;
    }
    game.frameCount++;
    float slope = GameState.slope;
    // slope is negative when the river flows down the screen, so targetSpeed comes out positive in
    // pixels per frame (slope -0.01 on a 320 high screen gives 1.6), and scrollY grows by the
    // distance covered.
    game.targetSpeed = -slope * GameState.height / 2.0F;
    game.scrollY -= slope;
    
    float lastLane = LANE0 + LANE * 13;
    // While turning, the boat slides freely by velX, held to lanes 0 to 13 with lane set at either
    // edge; otherwise it eases toward its lane's x.
    if (car.turn != 0)
    {
      car.posX += car.velX;
      if (car.posX <= LANE0)
      {
        car.posX = LANE0;
        car.lane = 0;
      }
      if (car.posX >= lastLane)
      {
        car.posX = lastLane;
        car.lane = 13;
      }
    }
    else
    {
      float target = LANE0 + LANE * car.lane;
      if (car.posX < target - STEER) {
        car.posX += STEER;
      } else if (car.posX > target + STEER) {
        car.posX -= STEER;
      } else {
        car.posX = target;
      }
    }
    
    // The magnet widens the sideways reach from half a lane, 0.065, to 3.5 lanes, 0.455, so coins
    // up to three lanes off are taken.
    float reach = car.powerUps[2] ? (MAGNET_LANES + 0.5F) * LANE : LANE / 2.0F;
    for (int i = 0; i < game.coinRow.length; i++)
    {
      Waypoint coin = game.coinRow[i];
      coin.posY += slope;
      // kind 0 is a coin still to take and 1 a taken one; taken coins keep moving but are not
      // drawn.
      if (coin.kind == 0 && meets(coin.posX, coin.posY, reach, REACH))
      {
        coin.kind = 1;
        game.coins++;
        game.raceScore++;
        game.playSoundIfIdle(0);
      }
    }
    if (game.coinRow[game.coinRow.length - 1].posY < -1.2F)
    {
      int base = GameState.random.nextInt(9) + 2;
      for (int i = 0; i < game.coinRow.length; i++) {
        game.coinRow[i].place(LANE0 + LANE * (base + i % 2), 1.0F + i * 0.05F);
      }
    }
    
    Waypoint[] items = {game.diamondItem, game.magnetItem};
    for (int i = 0; i < items.length; i++)
    {
      items[i].posY += slope;
      boolean taken = meets(items[i].posX, items[i].posY, LANE / 2.0F, REACH);
      // Index 0 is the diamond, worth 10 coins and 10 points; index 1 is the magnet, which turns
      // on power-up 2.
      if (taken)
      {
        game.playSound(2);
        if (i == 0)
        {
          game.coins += 10;
          game.raceScore += 10;
        }
        else
        {
          car.powerUps[2] = true;
        }
      }
      // Taken or passed items come back in lane 0 to 12 at y 2, 3 or 4, one to three screens above
      // the top edge.
      if (taken || items[i].posY < -1.2F) {
        items[i].place(LANE0 + LANE * GameState.random.nextInt(13), 2.0F + GameState.random.nextInt(3));
      }
    }
    
    int count = trafficCount();
    // The loop stops once a crash ends the race, so no further boat moves after game over is set.
    for (int i = 0; i < count && GameState.state == 3; i++)
    {
      Particle p = game.traffic[i];
      p.posY += p.speed;
      // Traffic moves up by its speed and past 1.3 it is off the top. A boat that meets the player
      // is laid again at once, so one collision costs one life.
      if (p.posY > 1.3F)
      {
        respawn(p);
      }
      else if (meets(p.posX, p.posY, LANE / 2.0F, BOAT_LENGTH))
      {
        crash(p.posX, p.posY);
        respawn(p);
      }
    }
    
    // The police come from both banks along the boat's row once the timer runs out, reach in a
    // few lanes for a second and go back; anti-radar keeps them away.
    Wake police = game.police;
    if (!car.powerUps[0] && GameState.state == 3)
    {
      // The timer falls by 1/40 a frame. Below zero t counts up, and inward rises from 0 to 1 over
      // t 0 to 1 and falls back by t 2. With police.lane 0 at t 1, the right car is at 1 - 2 *
      // 0.13 = 0.74.
      police.timer -= 1.0F / SECOND;
      if (police.timer <= 0.0F)
      {
        float t = -police.timer;
        float inward = t < 1.0F ? t : 2.0F - t;
        police.markers[0].posX = 1.0F - (police.lane + 2) * LANE * inward;
        police.markers[1].posX = -1.0F + (police.markers[1].kind + 2) * LANE * inward;
        police.markers[0].posY = police.markers[1].posY = car.posY;
        boolean caught = meets(police.markers[0].posX, car.posY, LANE / 2.0F, REACH) || meets(police.markers[1].posX, car.posY, LANE / 2.0F, REACH);
        if (caught) {
          crash(car.posX, car.posY);
        }
        // A catch ends the sweep at once; otherwise it ends at t 2, 80 frames after it began.
        if (caught || t >= 2.0F) {
          police.reset(0.0F, 4.0F, GameState.random.nextInt(3));
        }
      }
    }
    
    stepMissile(count);
    
    for (int i = 0; i < game.smokePuffs.length; i++)
    {
      Smoke smoke = game.smokePuffs[i];
      // Only puffs with posX above -100 move; each fades by 0.04 a frame and is hidden at alpha 0,
      // so a puff starting at alpha 1 lasts 25 frames.
      if (smoke.posX > -100.0F)
      {
        smoke.posX += smoke.velX;
        smoke.posY += smoke.velY;
        smoke.alpha -= 0.04F;
        if (smoke.alpha <= 0.0F) {
          smoke.hide();
        }
      }
    }
    for (int i = 0; i < game.debris.length; i++)
    {
      Bubble piece = game.debris[i];
      piece.posX += piece.velX;
      piece.posY += piece.velY;
      // Debris shrinks 7% a frame, and drawRace stops drawing a piece at age 20.
      piece.scale *= 0.93F;
      piece.age++;
    }
    if (this.blastFrame < 16) {
      this.blastFrame++;
    }
    
    // A crash may have ended the race this frame; the finish is then not checked.
    if (GameState.state != 3) {
      return;
    }
    if (!game.endlessRace)
    {
      // kind holds the percent of the level still left: scrollY 5 of length 10 gives 50.
      game.progressItem.kind = Math.max(0, 100 - (int) (100.0F * game.scrollY / levelLength()));
      if (game.scrollY >= levelLength())
      {
        // No crashes earn 3 stars, one crash 2, and two or more 1; levelData keeps the best ever
        // earned.
        byte stars = (byte) (3 - Math.min(2, game.crashCount));
        if (game.levelData[game.currentLevel] < stars) {
          game.levelData[game.currentLevel] = stars;
        }
        // maxLevel counts open levels, so finishing index k opens index k + 1 by raising it to k +
        // 2, never past 30.
        game.maxLevel = Math.max(game.maxLevel, Math.min(30, game.currentLevel + 2));
        game.saveSetting(game.maxLevel, 1);
        endRace(5, 6);
      }
    }
  }
  
  /** The missile flies from the boat and turns toward the nearest boat ahead. */
  private void stepMissile(int count)
  {
    GameCanvas game = this.game;
    MovingBody missile = game.missile;
    // active 1 is a flying missile; phase -1 marks one just fired that has not yet been paid for.
    if (missile.active != 1) {
      return;
    }
    if (missile.phase < 0)
    {
      // Just fired: each one spends one of the boat's missiles.
      if (game.car.missiles <= 0)
      {
        missile.active = 0;
        return;
      }
      game.car.missiles--;
      missile.phase = 0;
    }
    // Only boats above the missile (dy > 0) and below the top edge are targets, the nearest by
    // squared distance; the start value of 100 admits any boat on screen.
    Particle target = null;
    float best = 100.0F;
    for (int i = 0; i < count; i++)
    {
      Particle p = game.traffic[i];
      float dx = p.posX - missile.posX;
      float dy = p.posY - missile.posY;
      if (dy > 0.0F && p.posY < 1.0F && dx * dx + dy * dy < best)
      {
        best = dx * dx + dy * dy;
        target = p;
      }
    }
    if (target != null)
    {
      float dx = target.posX - missile.posX;
      float dy = target.posY - missile.posY;
      // atan gives -pi/2 to pi/2, so pi is added for targets to the left, and a target straight
      // above (dx 0) is pi/2. The heading turns at most 0.1 radians a frame toward it.
      float want = dx == 0.0F ? 1.5707964F : (float) ArcTan.atan(dy / dx);
      if (dx < 0.0F) {
        want += (float) Math.PI;
      }
      if (want > missile.angle + MISSILE_TURN) {
        missile.angle += MISSILE_TURN;
      } else if (want < missile.angle - MISSILE_TURN) {
        missile.angle -= MISSILE_TURN;
      } else {
        missile.angle = want;
      }
    }
    // With no target the missile keeps its heading.
    missile.velX = (float) Math.cos(missile.angle) * MISSILE_SPEED;
    missile.velY = (float) Math.sin(missile.angle) * MISSILE_SPEED;
    missile.move();
    missile.phase++;
    // Each frame leaves a puff at the missile, overwriting the oldest slot of the ring.
    game.smokePuffs[this.smokeIndex].spawn(missile.posX, missile.posY);
    this.smokeIndex = (this.smokeIndex + 1) % game.smokePuffs.length;
    // Every boat within half a lane and a boat length is blasted for 10 points and laid again. The
    // missile stops, but the loop goes on, so two overlapping boats both go.
    for (int i = 0; i < count; i++)
    {
      Particle p = game.traffic[i];
      if (Math.abs(p.posX - missile.posX) < LANE / 2.0F && Math.abs(p.posY - missile.posY) < BOAT_LENGTH)
      {
        blast(p.posX, p.posY);
        game.raceScore += 10;
        respawn(p);
        missile.active = 0;
      }
    }
    // Leaving the top or either side ends the flight; phase -1 then readies the next shot to
    // charge a missile.
    if (missile.posY > 1.1F || missile.posX < -1.1F || missile.posX > 1.1F) {
      missile.active = 0;
    }
    if (missile.active == 0) {
      missile.phase = -1;
    }
  }
  
  private void drawRace(Graphics g)
  {
    GameCanvas game = this.game;
    Racer car = game.car;
    drawWater(g);
    if (!game.endlessRace)
    {
      // The finish sits levelLength - scrollY above the boat: a boat at -0.6 with 1 unit left puts
      // it at 0.4, and it is drawn once it is below 1.2.
      float finish = car.posY + levelLength() - game.scrollY;
      if (finish < 1.2F) {
        g.drawImage(game.finishLineImage, GameState.width / 2, screenY(finish), Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    // Each coin image shows for two frames.
    Image coin = game.coinFrames[(game.frameCount / 2) % game.coinFrames.length];
    for (int i = 0; i < game.coinRow.length; i++)
    {
      Waypoint o = game.coinRow[i];
      if (o.kind == 0 && o.posY < 1.1F) {
        g.drawImage(coin, laneX(o.posX), screenY(o.posY), Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    g.drawImage(game.diamondIcon, laneX(game.diamondItem.posX), screenY(game.diamondItem.posY), Graphics.HCENTER | Graphics.VCENTER);
    g.drawImage(game.magnetLarge, laneX(game.magnetItem.posX), screenY(game.magnetItem.posY), Graphics.HCENTER | Graphics.VCENTER);
    int count = trafficCount();
    for (int i = 0; i < count; i++)
    {
      Particle p = game.traffic[i];
      g.drawImage(game.opponentImages[p.type], laneX(p.posX), screenY(p.posY), Graphics.HCENTER | Graphics.VCENTER);
      // Power-up 1 draws an arrow at the bottom edge for each boat still below the screen.
      if (car.powerUps[1] && p.posY < -1.0F) {
        g.drawImage(game.arrowImages[0], laneX(p.posX), GameState.height, Graphics.HCENTER | Graphics.BOTTOM);
      }
    }
    // car.turn picks the boat's frame, so it doubles as an index into the equipped slot's frames.
    g.drawImage(game.userCarFrames[game.equippedSlot][car.turn], laneX(car.posX), screenY(car.posY), Graphics.HCENTER | Graphics.VCENTER);
    // The police cars are drawn only during a sweep.
    if (game.police.timer <= 0.0F)
    {
      Waypoint[] police = game.police.markers;
      g.drawImage(game.policeCarImages[2], laneX(police[0].posX), screenY(police[0].posY), Graphics.HCENTER | Graphics.VCENTER);
      g.drawImage(game.policeCarImages[0], laneX(police[1].posX), screenY(police[1].posY), Graphics.HCENTER | Graphics.VCENTER);
    }
    g.setColor(0xC0C0C0);
    for (int i = 0; i < game.smokePuffs.length; i++)
    {
      Smoke smoke = game.smokePuffs[i];
      // Puffs shrink from 7 pixels at alpha 1 down to 1 pixel.
      int size = (int) (6.0F * smoke.alpha) + 1;
      g.fillArc(laneX(smoke.posX) - size / 2, screenY(smoke.posY) - size / 2, size, size, 0, 360);
    }
    if (game.missile.active == 1) {
      g.drawImage(game.missileImage, laneX(game.missile.posX), screenY(game.missile.posY), Graphics.HCENTER | Graphics.VCENTER);
    }
    if (this.blastFrame < 16) {
      g.drawImage(game.blastFrames[this.blastFrame / 2], laneX(this.blastX), screenY(this.blastY), Graphics.HCENTER | Graphics.VCENTER);
    }
    g.setColor(0x604020);
    for (int i = 0; i < game.debris.length; i++)
    {
      Bubble piece = game.debris[i];
      if (piece.age < 20) {
        g.fillRect(laneX(piece.posX), screenY(piece.posY), (int) (4.0F * piece.scale) + 1, (int) (4.0F * piece.scale) + 1);
      }
    }
  }
  
  private void drawRaceHud(Graphics g)
  {
    GameCanvas game = this.game;
    int w = GameState.width;
    if (!game.endlessRace)
    {
      // Progress: the bar fills as progressItem.kind, the distance left, goes from 100 to 0.
      g.drawImage(game.barImage, 4, 4, Graphics.LEFT | Graphics.TOP);
      g.setColor(0x40C040);
      // The green fill covers the part already run: kind 25 on a 100 pixel bar fills 75.
      g.fillRect(4, 4, game.barImage.getWidth() * (100 - game.progressItem.kind) / 100, game.barImage.getHeight());
    }
    g.drawImage(game.coinBar, w - 4, 4, Graphics.RIGHT | Graphics.TOP);
    drawNumber(g, game.coins, w - 4 - game.coinBar.getWidth() / 2, 4 + game.coinBar.getHeight() / 2);
    for (int i = 0; i < game.car.lives; i++) {
      g.drawImage(game.lifeIcon, 4 + i * (game.lifeIcon.getWidth() + 2), 8 + game.barImage.getHeight(), Graphics.LEFT | Graphics.TOP);
    }
    softButton(g, game.missileButton, -6);
    // The missile count sits just above the missile soft key.
    drawNumber(g, game.car.missiles, game.missileButton.getWidth() / 2 + 2, GameState.height - game.missileButton.getHeight() - 10);
    softButton(g, game.pauseIcon, -7);
    // A countdown n above 1 shows n - 1, so 4 shows 3 and 2 shows 1; 1 shows the go image and 0
    // shows nothing.
    if (game.countdown > 1) {
      drawNumber(g, game.countdown - 1, w / 2, GameState.height / 2);
    } else if (game.countdown == 1) {
      g.drawImage(game.goButton, w / 2, GameState.height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
  
  private void drawLevelMap(Graphics g)
  {
    GameCanvas game = this.game;
    int w = GameState.width;
    int h = GameState.height;
    // slideSpeed moves the map a fifth of the screen a frame; a whole screen on, world changes.
    if (this.slideSpeed != 0.0F)
    {
      this.hudOffset += this.slideSpeed;
      if (Math.abs(this.hudOffset) >= 1.0F)
      {
        // A positive slide brings in the previous world and a negative one the next; offset and
        // speed are cleared once a whole screen has passed.
        game.world -= this.slideSpeed > 0.0F ? 1 : -1;
        this.hudOffset = 0.0F;
        this.slideSpeed = 0.0F;
      }
    }
    int shift = (int) (this.hudOffset * w);
    g.drawImage(game.mapImages[game.world], w / 2 + shift, h / 2, Graphics.HCENTER | Graphics.VCENTER);
    // While sliding, the neighbouring map is drawn one screen width beside the current one, on the
    // side it enters from, if that world exists.
    int next = game.world - (this.hudOffset > 0.0F ? 1 : -1);
    if (shift != 0 && next >= 0 && next < game.mapImages.length) {
      g.drawImage(game.mapImages[next], w / 2 + shift + (shift > 0 ? -w : w), h / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    g.drawImage(game.mapText, w / 2, 4, Graphics.HCENTER | Graphics.TOP);
    // Level dots and stars appear only while the map is at rest.
    if (shift == 0)
    {
      Image highlight = game.smallSelectImage;
      for (int i = 0; i < 10; i++)
      {
        int level = game.world * 10 + i;
        // Ten levels per world in two rows of five at x = w/10, 3w/10 up to 9w/10, rows at 2/7 and
        // 4/7 of the height, odd entries 16 pixels lower: world 1 entry 7 is level 17 at w/2, 4h/7
        // + 16.
        int x = w * (2 * (i % 5) + 1) / 10;
        int y = h * (i < 5 ? 2 : 4) / 7 + (i % 2) * 16;
        // With maxLevel 2, entries 1 and 2 of world 0 are open and the rest show the lock.
        boolean open = game.maxLevel >= level + 1;
        menuItem(g, open ? game.mapDot : game.mapDotAlt, x, y, i + 1, highlight);
        if (!open) {
          g.drawImage(game.lockIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
        for (int s = 0; s < game.levelData[level]; s++) {
          g.drawImage(game.starIcon, x - 8 + s * 8, y + 12, Graphics.HCENTER | Graphics.TOP);
        }
      }
    }
    // Arrows appear only where a neighbouring world exists and send the LEFT and RIGHT key codes.
    int arrowY = h - game.backButton.getHeight() - 30;
    if (game.world > 0) {
      button(g, game.arrowImages[1], 12, arrowY, game.getKeyCode(Canvas.LEFT), 0);
    }
    if (game.world < game.mapImages.length - 1) {
      button(g, game.arrowImages[0], w - 12, arrowY, game.getKeyCode(Canvas.RIGHT), 0);
    }
    softButton(g, game.backButton, -7);
  }
  
  private void drawPowerUps(Graphics g)
  {
    GameCanvas game = this.game;
    int w = GameState.width;
    int h = GameState.height;
    g.drawImage(game.powerupsText, w / 2, h / 8, Graphics.HCENTER | Graphics.VCENTER);
    Image[] icons = {game.antiRadarIcon, game.goggleIcon, game.magnetIcon};
    for (int i = 0; i < icons.length; i++)
    {
      // Icons sit at a quarter, a half and three quarters of the width as menu entries 3, 4 and 5.
      int x = w * (i + 1) / 4;
      int y = h / 3;
      menuItem(g, icons[i], x, y, i + 3, game.smallSelectImage);
      if (game.car.powerUps[i]) {
        g.drawImage(game.rightMarkIcon, x + icons[i].getWidth() / 2, y - icons[i].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
      // A bonus power-up shows the free icon; otherwise it shows its price of 300 coins.
      if (game.bonusAvailable[i]) {
        g.drawImage(game.freeIcon, x, y + 36, Graphics.HCENTER | Graphics.VCENTER);
      } else {
        drawNumber(g, 300, x, y + 36);
      }
    }
    labelledNumber(g, game.cashInHandIcon, game.coins, h / 3 + 70);
    softButton(g, game.goButton, -7);
  }
  
  private void drawShop(Graphics g)
  {
    GameCanvas game = this.game;
    int w = GameState.width;
    int h = GameState.height;
    int slot = game.selectedSlot;
    // A boat chosen with left/right slides in from the right.
    int shift = 0;
    // While a slide runs, the boat starts a screen to the right and shift shrinks as hudOffset
    // nears 1.
    if (this.hudSpeed > 0.0F)
    {
      this.hudOffset += this.hudSpeed;
      if (this.hudOffset >= 1.0F)
      {
        this.hudOffset = 0.0F;
        this.hudSpeed = 0.0F;
      }
      shift = (int) ((1.0F - this.hudOffset) * w);
    }
    g.drawImage(game.shopText, w / 2, 4, Graphics.HCENTER | Graphics.TOP);
    g.drawImage(game.shopItems[slot][1], w / 2 + shift, h / 3, Graphics.HCENTER | Graphics.VCENTER);
    g.drawImage(game.shopItems[slot][0], w / 2 + shift, h / 3 + game.shopItems[slot][1].getHeight() / 2 + 14, Graphics.HCENTER | Graphics.VCENTER);
    // A locked boat shows the lock; an owned and equipped one shows the mark instead.
    if (!game.unlocked[slot]) {
      g.drawImage(game.lockIcon, w / 2 + shift, h / 3, Graphics.HCENTER | Graphics.VCENTER);
    } else if (slot == game.equippedSlot) {
      g.drawImage(game.rightMarkIcon, w / 2 + shift + 40, h / 3 - 40, Graphics.HCENTER | Graphics.VCENTER);
    }
    int y = h / 3 + game.shopItems[slot][1].getHeight() / 2 + 40;
    labelledNumber(g, game.priceImage, this.prices[slot], y);
    labelledNumber(g, game.boatValueImage, this.boatValues[slot], y + 24);
    labelledNumber(g, game.cashInHandIcon, game.coins, y + 48);
    // Arrows appear only where a previous or next slot exists.
    if (slot > 0) {
      button(g, game.arrowImages[1], 12, h / 3, game.getKeyCode(Canvas.LEFT), 0);
    }
    if (slot < this.prices.length - 1) {
      button(g, game.arrowImages[0], w - 12, h / 3, game.getKeyCode(Canvas.RIGHT), 0);
    }
    // The left soft key buys a locked boat, equips an owned one, or goes on with the equipped one.
    softButton(g, !game.unlocked[slot] ? game.buyButton : slot == game.equippedSlot ? game.raceImage : game.genericButton, -6);
    softButton(g, game.backButton, -7);
  }
}
