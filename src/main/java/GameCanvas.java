/*
 * Runs a MIDP game on a full-screen canvas. The constructor records the display size in GameState,
 * builds the GameHud and ScoreStore, then loads images, sounds, object pools and saved settings.
 * Key input moves GameState.state between numbered states and drives the race objects held here,
 * such as the car, coins, missile and effects. Pointer events and all drawing go to the GameHud.
 * paint draws the hud into an off-screen buffer and copies it to the screen, while run asks for a
 * repaint every 25 ms; resetRace must run before each race to put every race object back at its
 * start.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as both the Canvas and the Runnable of the repaint loop. The key handlers reach the race
 * objects through the static instance set in the constructor, so a later construction would
 * redirect them to the newer canvas.
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * Used only to end the application and to hand URLs to the platform.
     */
    MIDlet midlet;
    /**
     * Ten clips indexed by sound id, following the file names loaded into them: 0, 8 and 9 all
     * hold the coin clip; 1 is countdown, 2 collect, 3 game over, 4 gameplay, 5 win, 6 rocket and
     * 7 collision.
     */
    protected Player[] players;
    /**
     * Receives pointer events, draws every frame, and holds the boatValues, prices, hudSpeed,
     * hudOffset, slideSpeed and message flag that the key handlers read and write.
     */
    private GameHud screen = null;
    /**
     * Int-keyed store: key 0 holds coins, key 1 the highest unlocked level, and keys 2 to 6 the
     * owned flag of car slots 0 to 4.
     */
    private ScoreStore settings;
    private static GameCanvas instance;
    /**
     * Created on the first paint at GameState.width by GameState.height, and reused at that size
     * afterwards.
     */
    private Image backBuffer;
    /**
     * One-based highlighted entry whose range depends on the state: 1 to 5 in states 2 and 12, 1
     * to 3 in states 4 and 6, 1 to 10 in state 5, and 3 to 5 in state 8.
     */
    int menuIndex = 1;
    /**
     * Raw saved values for the five car slots, filled by loadSettings. A value of 1 marks the slot
     * as unlocked.
     */
    private int[] ownedFlags = new int[5];
    boolean keyDown;
    String message = " ";
    /**
     * Slot 0 starts unlocked. The others become true from a saved flag or when bought in state 9,
     * and nothing here sets them back to false.
     */
    boolean[] unlocked = {true, false, false, false, false};
    boolean endlessRace;
    /**
     * Rerolled by each resetRace with a 1 in 5 chance per entry. A true entry makes the matching
     * power-up free in state 8.
     */
    boolean[] bonusAvailable = new boolean[3];
    byte[] levelData = new byte[30];
    int countdown = 0;
    int currentLevel = 0;
    /**
     * One-based number of the highest playable level. loadSettings raises a stored 0 to 1, so
     * level 1 is always open.
     */
    int maxLevel = 1;
    int raceScore = 0;
    int coins = 0;
    int frameCount = 0;
    int countdownTicks = 0;
    int crashCount = 0;
    int bonusTicks = 0;
    int powerCount = 0;
    int world = 0;
    int trackVariant;
    int spareIndex;
    int selectedSlot; // shop/select carousel
    int equippedSlot; // which car is active
    int[] slotCosts = new int[5];
    float scrollY = 0;
    float[] waterOffsets;
    float[] waterOffsetsAlt;
    float targetSpeed;
    float scrollSpeed = -2.0F;
    Particle[] traffic;
    Racer car;
    Waypoint[] coinRow;
    Waypoint diamondItem;
    Waypoint magnetItem;
    Waypoint progressItem;
    Waypoint cloudItem;
    Smoke[] smokePuffs;
    MovingBody missile;
    Wake police;
    Wobble[] explosions;
    Bubble[] debris;
    // ---- Images ----
    Image studioLogo;
    Image coinBar;
    Image crashImage;
    Image levelCompleteText, gameOverText;
    Image buyButton, mainMenuButton, nextLevelButton, restartButton;
    Image starIcon, starBack;
    Image goButton;
    Image cloudImage;
    Image pauseBackground, levelText;
    Image antiRadarIcon, crossIcon, goggleIcon, magnetIcon, powerupsText, freeIcon, diamondIcon, magnetLarge;
    Image[] miniCarImages;
    Image[] policeCarImages;
    Image barImage, finishLineImage, fontIconA, fontIconB, splashImage;
    Image[] arrowImages;
    Image backButton, mapDot, mapDotAlt, missileButton, wingsImage, lifeIcon, lockIcon;
    Image shopImage, raceImage, rightMarkIcon, selectIcon, cashInHandIcon;
    Image priceImage, planeImage, facebookButton, aboutUsText, congratulationText, pausedText, boatValueImage, helpImage, helpButton;
    Image speedImage, controlImage;
    Image rightBackground, genericButton, genericButtonDim;
    Image cashImage, highScoreImage, playAgainButton, missileImage, shopText, mapText, musicBar, pauseIcon;
    /**
     * Each tile image is cut into a top half and a bottom half, which are kept as index 0 and
     * index 1.
     */
    Image[][] tileHalves;
    Image[][] tileHalvesBright;
    Image[] opponentImages;
    Image[] opponentImagesDim;
    /**
     * Three equal-width frames per car, cut side by side from one strip image.
     */
    Image[][] userCarFrames;
    Image[] levelImages;
    Image[] digitImages; // digits from the font sheet
    private Image[] redDigitImages; // red digits (cloned & tinted)
    Image[] coinFrames;
    Image[] mapImages;
    Image[] blastFrames;
    Image[][] shopItems;
    Image[] bridgeImages, bridgeImagesScaled, menuButtons;
    Image[][] waterFrames;
    Image[] waterFramesBright;
    Image optionButtons[];
    Image barImages[];
    Image bigWaterImages[], bigWaterImagesDim[];
    Image smallWaterImages[], smallWaterImagesDim[];
    // selection images
    Image bigSelectImage, smallSelectImage, bigSelectNarrow, bigSelectWide;

    /**
     * Sets the static instance before anything else, and switches to full-screen first so that
     * getWidth and getHeight report the whole display. The GameHud is built before loadImages
     * because resetRace, which loadImages calls, reads screen.boatValues. State 0 is set only if
     * every step finishes without throwing.
     */
    public GameCanvas(MIDlet midletApp) {
        midlet = midletApp;
        instance = this;
        setFullScreenMode(true);
        GameState.width = getWidth();
        GameState.height = getHeight();
        GameState.baseWidth = GameState.width;
        GameState.baseHeight = GameState.height;

        try {
            screen = new GameHud(this);
            settings = new ScoreStore();
            loadImages();
            loadSounds();
            GameState.state = 0;
        } catch (Exception ex) {
        }
    }

    /**
     * Loads and derives the artwork, allocates the pooled race objects, then runs the first
     * resetRace and reads the saved settings. Derived images come from three sources: rotated or
     * flipped copies from transformImage, alpha-changed copies from adjustImageAlpha, and frames
     * cut from strips. An exception ends loading at that point, so every field assigned later
     * stays null.
     */
    private void loadImages() {
        try {
            pausedText = loadImage("paused_text.png");
            missileImage = loadImage("missile.png");
            splashImage = loadImage("Splash.png");
            helpImage = loadImage("help.png");
            helpButton = loadImage("help_btn.png");
            menuButtons = new Image[5];
            menuButtons[0] = loadImage("race_btn.png");
            menuButtons[1] = loadImage("endlessrace_btn.png");
            menuButtons[2] = loadImage("boats_btn.png");
            menuButtons[3] = loadImage("about_btn.png");
            menuButtons[4] = loadImage("exit_btn.png");
            aboutUsText = loadImage("aboutus_text.png");
            optionButtons = new Image[4];
            optionButtons[0] = loadImage("music_btn.png");
            optionButtons[1] = loadImage("sound_btn.png");
            optionButtons[2] = loadImage("more.png");
            optionButtons[3] = loadImage("about_btn.png");
            facebookButton = loadImage("fb.png");
            studioLogo = loadImage("hututugames.png");
            planeImage = loadImage("plane.png");
            wingsImage = loadImage("wings.png");
            cloudImage = loadImage("cloud.png");
            bridgeImages = new Image[3];
            bridgeImagesScaled = new Image[3];
            for (int i = 0; i < bridgeImages.length; i++) {
                bridgeImages[i] = loadImage("bridge" + i + ".png");
                // With factor 50, opaque bridge pixels come out with alpha 206; adjustImageAlpha
                // shows how this is computed.
                bridgeImagesScaled[i] = adjustImageAlpha(bridgeImages[i], 50);
            }
            waterFrames = new Image[2][5];
            waterFramesBright = new Image[2];
            waterFrames[0][0] = loadImage("water0.png");
            // The flipped copy is taken from the loaded image before the loop below replaces
            // waterFrames[r][0] with its factor-1 copy. That copy keeps the original alpha.
            waterFramesBright[0] = transformImage(waterFrames[0][0], Sprite.TRANS_MIRROR_ROT180);
            waterFrames[1][0] = loadImage("water1.png");
            waterFramesBright[1] = transformImage(waterFrames[1][0], Sprite.TRANS_MIRROR_ROT180);
            // Alpha factors for the five frames of each water row. Opaque pixels end up with alpha
            // 255, 226, 196, 166 and 136 in turn, because the new alpha is the low byte of the old
            // alpha times the factor.
            int[] alphas = {1, 30, 60, 90, 120};
            for (int i = 0; i < 5; i++) {
                waterFrames[0][i] = adjustImageAlpha(waterFrames[0][0], alphas[i]);
                waterFrames[1][i] = adjustImageAlpha(waterFrames[1][0], alphas[i]);
            }
            tileHalves = new Image[5][];
            tileHalvesBright = new Image[5][];
            for (int i = 0; i < tileHalves.length; i++) {
                tileHalves[i] = new Image[2];
                tileHalvesBright[i] = new Image[2];
                Image image = loadImage("tile" + i + ".png");
                // Halves use integer division. A 41-row tile gives two 20-row halves, starting at
                // y 0 and y 20, and drops the last row.
                tileHalves[i][0] = Image.createImage(image, 0, 0 * image.getHeight() / 2, image.getWidth(), image.getHeight() / 2, 0);
                // TRANS_MIRROR_ROT180 is a mirror followed by a half turn, which gives a
                // vertically flipped copy of the half.
                tileHalvesBright[i][0] = transformImage(tileHalves[i][0], Sprite.TRANS_MIRROR_ROT180);
                tileHalves[i][1] = Image.createImage(image, 0, 1 * image.getHeight() / 2, image.getWidth(), image.getHeight() / 2, 0);
                tileHalvesBright[i][1] = transformImage(tileHalves[i][1], Sprite.TRANS_MIRROR_ROT180);
            }
            opponentImages = new Image[15];
            opponentImagesDim = new Image[15];
            for (int i = 0; i < opponentImages.length; i++) {
                opponentImages[i] = loadImage("opp" + i + ".png");
                // The second set holds each opponent image turned through 180 degrees.
                opponentImagesDim[i] = transformImage(opponentImages[i], Sprite.TRANS_ROT180);
            }
            userCarFrames = new Image[5][3];
            for (int i = 0; i < userCarFrames.length; i++) {
                userCarFrames[i] = new Image[3];
                Image image = loadImage("usr" + i + ".png");
                for (int j = 0; j < userCarFrames[i].length; j++) {
                    // A 90-pixel-wide strip gives frames at x 0, 30 and 60, each 30 pixels wide.
                    userCarFrames[i][j] = Image.createImage(image, j * image.getWidth() / 3, 0, image.getWidth() / 3, image.getHeight(), 0);
                }
            }
            arrowImages = new Image[2];
            arrowImages[0] = loadImage("arrow.png");
            // The second arrow is the first turned through 180 degrees, so it points the opposite
            // way.
            arrowImages[1] = transformImage(arrowImages[0], Sprite.TRANS_ROT180);
            backButton = loadImage("back.png");
            mapImages = new Image[3];
            mapImages[0] = loadImage("map0.png");
            mapImages[1] = loadImage("map1.png");
            mapImages[2] = loadImage("map2.png");
            mapDot = loadImage("map_dot.png");
            mapDotAlt = loadImage("mapdot2.png");
            missileButton = loadImage("missile_btn.png");
            coinBar = loadImage("coin2bar.png");
            crashImage = loadImage("cresh.png");
            levelCompleteText = loadImage("level_completed_tect.png");
            congratulationText = loadImage("congratulation.png");
            gameOverText = loadImage("gameover_text.png");
            mainMenuButton = loadImage("main-menu_btn.png");
            cashImage = loadImage("cash.png");
            highScoreImage = loadImage("highscore.png");
            playAgainButton = loadImage("playagain.png");
            loadImage("store.png");
            nextLevelButton = loadImage("next_level_btn.png");
            restartButton = loadImage("restart_btn.png");
            starIcon = loadImage("star.png");
            starBack = loadImage("star_back.png");
            lifeIcon = loadImage("life.png");
            shopItems = new Image[5][2];
            shopItems[0][0] = loadImage("alfa.png");
            shopItems[0][1] = loadImage("shop1.png");
            shopItems[1][0] = loadImage("apollo.png");
            shopItems[1][1] = loadImage("shop2.png");
            shopItems[2][0] = loadImage("legona.png");
            shopItems[2][1] = loadImage("shop3.png");
            shopItems[3][0] = loadImage("Romeo.png");
            shopItems[3][1] = loadImage("shop4.png");
            shopItems[4][0] = loadImage("Javelin.png");
            shopItems[4][1] = loadImage("shop5.png");
            lockIcon = loadImage("lock.png");
            shopImage = loadImage("shop.png");
            shopText = loadImage("shop_text.png");
            mapText = loadImage("map_text.png");
            raceImage = loadImage("race.png");
            rightMarkIcon = loadImage("right_mark.png");
            selectIcon = loadImage("select.png");
            speedImage = loadImage("speed.png");
            controlImage = loadImage("controle.png");
            cashInHandIcon = loadImage("cashin-hand.png");
            boatValueImage = loadImage("boat-value.png");
            priceImage = loadImage("price.png");
            rightBackground = loadImage("rightbg.png");
            genericButton = loadImage("btn.png");
            genericButtonDim = transformImage(genericButton, Sprite.TRANS_ROT180);
            barImages = new Image[2];
            barImages[0] = loadImage("bar1.png");
            barImages[1] = loadImage("bar2.png");
            buyButton = loadImage("buy.png");
            levelImages = new Image[5];
            for (int i = 0; i < levelImages.length; i++) {
                levelImages[i] = loadImage("Level" + i + ".png");
            }
            goButton = loadImage("Go_btn.png");
            pauseBackground = loadImage("pause_level_bg.png");
            levelText = loadImage("level_text.png");
            barImage = loadImage("bar.png");
            antiRadarIcon = loadImage("anti-radar.png");
            crossIcon = loadImage("cross.png");
            goggleIcon = loadImage("goggless.png");
            magnetIcon = loadImage("magnet.png");
            powerupsText = loadImage("powerups_text.png");
            freeIcon = loadImage("free.png");
            diamondIcon = loadImage("diamond2.png");
            magnetLarge = loadImage("magnet2.png");
            // The four rotations give the mini-car and police-car images one copy each at 0, 90,
            // 180 and 270 degrees.
            int[] transforms = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
            Image minicarSource = loadImage("minicar_pointer.png");
            miniCarImages = new Image[4];
            for (int i = 0; i < miniCarImages.length; i++) {
                miniCarImages[i] = transformImage(minicarSource, transforms[i]);
            }
            Image policeSource = loadImage("police-car.png");
            policeCarImages = new Image[4];
            for (int i = 0; i < policeCarImages.length; i++) {
                policeCarImages[i] = transformImage(policeSource, transforms[i]);
            }
            finishLineImage = loadImage("finishing_line.png");
            bigWaterImages = new Image[3];
            bigWaterImagesDim = new Image[3];
            smallWaterImages = new Image[3];
            smallWaterImagesDim = new Image[3];
            for (int i = 0; i < bigWaterImages.length; i++) {
                bigWaterImages[i] = loadImage("b_water" + i + ".png");
                bigWaterImagesDim[i] = transformImage(bigWaterImages[i], Sprite.TRANS_ROT180);
                smallWaterImages[i] = loadImage("s_water" + i + ".png");
                smallWaterImagesDim[i] = transformImage(smallWaterImages[i], Sprite.TRANS_ROT180);
            }
            musicBar = loadImage("musicbar.png");
            pauseIcon = loadImage("pauseicn.png");
            bigSelectImage = loadImage("bigsel.png");
            smallSelectImage = loadImage("smallsel.png");
            // The narrow copy is 85% as wide and 110% as tall as bigsel.png. The wide copy is 170%
            // as wide at the same height.
            bigSelectNarrow = scaleImage(bigSelectImage, 0.85F, 1.1F);
            bigSelectWide = scaleImage(bigSelectImage, 1.7F, 1.0);
            scaleImage(bigSelectImage, 0.95F, 1.0);
            // Digits, coin frames and blast frames must exist before the pools below, because
            // resetRace runs at the end of this method.
            loadSpriteSheets();
            waterOffsets = new float[5];
            waterOffsetsAlt = new float[5];
            // The pools are allocated once and reused by every resetRace, except coinRow, which
            // resetRace fills with fresh Waypoints.
            traffic = new Particle[30];
            for (int i = 0; i < traffic.length; i++) {
                traffic[i] = new Particle();
            }
            car = new Racer();
            coinRow = new Waypoint[50];
            for (int i = 0; i < coinRow.length; i++) {
                coinRow[i] = new Waypoint();
            }
            diamondItem = new Waypoint();
            magnetItem = new Waypoint();
            smokePuffs = new Smoke[50];
            for (int i = 0; i < smokePuffs.length; i++) {
                smokePuffs[i] = new Smoke();
            }
            missile = new MovingBody();
            police = new Wake();
            explosions = new Wobble[20];
            for (int i = 0; i < explosions.length; i++) {
                explosions[i] = new Wobble();
            }
            debris = new Bubble[30];
            for (int i = 0; i < debris.length; i++) {
                debris[i] = new Bubble();
            }
            progressItem = new Waypoint();
            cloudItem = new Waypoint();
            // loadImages reads cloudImage here, and resetRace needs the water frames and the
            // screen's boat values. The order of these calls must be kept.
            cloudItem.placeTyped(0.0F, GameHud.scaleWidth(cloudImage.getWidth()), 0);
            resetRace();
            // resetRace above has already run with equippedSlot still at its default 0.
            // loadSettings only restores coins, maxLevel and the unlocked flags.
            loadSettings();
            settings.initRecords(7);
        } catch (Exception ex) {
        }
    }

    /**
     * font.png is treated as 16 equal cells. Cells 0 to 9 become the digits, and cells 11 and 12
     * become the two font icons. For a 160-pixel-wide sheet, each cell is 10 pixels wide and digit
     * 3 starts at x 30.
     */
    private void loadSpriteSheets() {
        digitImages = new Image[10];
        redDigitImages = new Image[10];
        Image image = loadImage("font.png");
        for (int i = 0; i < digitImages.length; i++) {
            digitImages[i] = Image.createImage(image, i * image.getWidth() / 16, 0, image.getWidth() / 16, image.getHeight(), 0);
            // Each red digit keeps the alpha of its digit with every colour set to pure red; see
            // tintImage.
            redDigitImages[i] = tintImage(digitImages[i], 255, 0, 0);
        }
        Image.createImage(image, 10 * image.getWidth() / 16, 0, image.getWidth() / 16, image.getHeight(), 0);
        fontIconA = Image.createImage(image, 11 * image.getWidth() / 16, 0, image.getWidth() / 16, image.getHeight(), 0);
        fontIconB = Image.createImage(image, 12 * image.getWidth() / 16, 0, image.getWidth() / 16, image.getHeight(), 0);
        coinFrames = new Image[10];
        Image coinImage = loadImage("coin.png");
        for (int i = 0; i < coinFrames.length; i++) {
            // coin.png is split into 10 equal frames, and blast.png below into 8.
            coinFrames[i] = Image.createImage(coinImage, i * coinImage.getWidth() / coinFrames.length, 0, coinImage.getWidth() / coinFrames.length, coinImage.getHeight(), 0);
        }
        blastFrames = new Image[8];
        Image blastImage = loadImage("blast.png");
        for (int i = 0; i < blastFrames.length; i++) {
            blastFrames[i] = Image.createImage(blastImage, i * blastImage.getWidth() / blastFrames.length, 0, blastImage.getWidth() / blastFrames.length, blastImage.getHeight(), 0);
        }
    }

    /**
     * Puts every race object back at its start, using GameState.random and the equipped slot.
     * Horizontal positions use lane n at x = -0.93 + 0.13n for n from 0 to 13, so lane 7 sits at
     * -0.02 and lane 13 at 0.76. Callers run it before entering state 8, or reach it through the
     * state 7 key handler.
     */
    final void resetRace() {
        for (int i = 0; i < waterOffsets.length; i++) {
            // Strip i starts at -1 plus i steps, where one step is the scaled height of a water
            // frame less 20 source pixels. A 120-pixel frame gives steps of scaleHeight(100), so
            // the strips overlap.
            waterOffsets[i] = -1.0F + i * GameHud.scaleHeight(waterFrames[0][0].getHeight() - 20);
        }
        for (int i = 0; i < waterOffsetsAlt.length; i++) {
            waterOffsetsAlt[i] = -1.0F + i * GameHud.scaleHeight(waterFrames[0][0].getHeight() - 20);
        }
        for (int i = 0; i < traffic.length; i++) {
            // Each traffic particle starts in a lane from 2 to 11 at y -2.5. Its third value lies
            // between 0.001 and 0.0049 in steps of 0.0001, and its fourth value is from 0 to 8.
            traffic[i].spawn(-0.93F + 0.13F * (GameState.random.nextInt(10) + 2), -2.5F, 0.001F + GameState.random.nextInt(40) / 10000.0F, GameState.random.nextInt(9));
        }
        for (int i = 0; i < coinRow.length; i++) {
            // The coin objects are replaced rather than reused, so the placement loop below always
            // works on new Waypoints.
            coinRow[i] = new Waypoint();
        }
        // The equipped car's value sets its missiles and the track slope. Cars above slot 2
        // use a factor of 0.3 instead of 0.5, which gives them a gentler slope.
        car.posX = -0.93F + 0.13F * 7;
        car.posY = -0.6F;
        car.velX = 0.0F;
        car.turn = 0;
        car.lane = 7;
        car.place = -1;
        car.missiles = screen.boatValues[equippedSlot];
        car.lives = 3;
        for (int k = 0; k < car.powerUps.length; k++) {
            car.powerUps[k] = false;
        }
        GameState.slope = -0.01F * screen.boatValues[equippedSlot] * 0.5F;
        if (equippedSlot > 2) {
            GameState.slope = -0.01F * screen.boatValues[equippedSlot] * 0.3F;
        }
        // base is from 2 to 10, so the coins use lanes base and base+1. With base 5, coins sit at
        // x -0.28 and -0.15, with y running from 1.0 to 3.45 over the 50 coins.
        int base = GameState.random.nextInt(9) + 2;
        for (int i = 0; i < coinRow.length; i++) {
            // The coin column starts in a random lane. Odd coins sit one lane to the
            // right, and each coin is 0.05 further ahead than the one before.
            coinRow[i].place(-0.93F + 0.13F * (base + i % 2), 1.0F + i * 0.05F);
        }
        for (int i = 0; i < smokePuffs.length; i++) {
            smokePuffs[i].hide();
        }
        // The diamond and the magnet each take a random lane from 0 to 12, and start at y 2.0 and
        // y 3.0.
        diamondItem.place(-0.93F + 0.13F * GameState.random.nextInt(13), 2.0F);
        magnetItem.place(-0.93F + 0.13F * GameState.random.nextInt(13), 3.0F);
        missile.velY = 0.0F;
        missile.velX = 0.0F;
        missile.posY = 0.0F;
        missile.posX = 0.0F;
        // phase -1 and active 0 park the missile until key code -6 calls missile.reset. The angle
        // of 1.57 is about pi/2.
        missile.phase = -1;
        missile.active = 0;
        missile.angle = 1.57F;
        raceScore = 0;
        countdownTicks = 0;
        crashCount = 0;
        scrollY = 0.0F;
        bonusTicks = 0;
        powerCount = 0;
        // The field starts at -2.0, but every reset sets it to +2.0.
        scrollSpeed = 2.0F;
        police.reset(0.0F, 4.0F, GameState.random.nextInt(3));
        for (int i = 0; i < bonusAvailable.length; i++) {
            // Each of the three power-ups has an independent 1 in 5 chance of being free this
            // race.
            bonusAvailable[i] = GameState.random.nextInt(5) == 0;
        }
        for (int i = 0; i < explosions.length; i++) {
            // Explosions and debris are parked at x -100, well left of the lane range.
            explosions[i].init(-100.0F, 0.0F);
        }
        for (int i = 0; i < debris.length; i++) {
            debris[i].spawn(-100.0F, 0.0F);
        }
        progressItem.kind = 100;
        countdown = 4;
    }

    /**
     * Creates every clip and prefetches it up front, so later start calls play from memory. An
     * exception stops at that clip and leaves the later entries unset.
     */
    public void loadSounds() {
        try {
            players = new Player[10];
            players[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/coin.amr"), "audio/amr");
            // Indices 8 and 9 hold extra copies of the coin clip. playSoundIfIdle and
            // playSoundFallback use them when the earlier copy is still playing.
            players[8] = Manager.createPlayer(this.getClass().getResourceAsStream("/coin.amr"), "audio/amr");
            players[9] = Manager.createPlayer(this.getClass().getResourceAsStream("/coin.amr"), "audio/amr");
            players[1] = Manager.createPlayer(this.getClass().getResourceAsStream("/countdown.amr"), "audio/amr");
            players[2] = Manager.createPlayer(this.getClass().getResourceAsStream("/collect.amr"), "audio/amr");
            players[3] = Manager.createPlayer(this.getClass().getResourceAsStream("/gameover.amr"), "audio/amr");
            players[4] = Manager.createPlayer(this.getClass().getResourceAsStream("/gameplay.amr"), "audio/amr");
            players[5] = Manager.createPlayer(this.getClass().getResourceAsStream("/gamewin.amr"), "audio/amr");
            players[6] = Manager.createPlayer(this.getClass().getResourceAsStream("/rocket.amr"), "audio/amr");
            players[7] = Manager.createPlayer(this.getClass().getResourceAsStream("/collision.amr"), "audio/amr");
            for (int i = 0; i < players.length; i++) {
                players[i].prefetch();
                players[i].realize();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Starts a clip when sound is on. Like the other play methods, it runs the garbage collector
     * before each start.
     */
    public void playSound(int index) {
        Runtime.getRuntime().gc();
        try {
            if (GameState.soundOn) {
                players[index].start();
            }
        } catch (MediaException ex) {
        }
    }

    /**
     * When the requested clip is busy, this hands off to player 8 whatever index was asked for.
     * The chain therefore fits only the coin clip at index 0.
     */
    public void playSoundIfIdle(int index) {
        Runtime.getRuntime().gc();
        try {
            if (!GameState.soundOn) {
                return;
            }
            // Player.STARTED means this clip is still playing. The sound
            // falls over to the duplicate coin players at index 8 and then 9, so up to three
            // overlapping coin sounds can sound at once.
            if (players[index].getState() == Player.STARTED) {
                playSoundFallback(8);
                return;
            }
            players[index].start();
        } catch (MediaException ex) {
        }
    }

    /**
     * A busy player 8 passes on to player 9, which playSoundAlways starts without checking its
     * state.
     */
    public void playSoundFallback(int index) {
        Runtime.getRuntime().gc();
        try {
            if (!GameState.soundOn) {
                return;
            }
            if (players[index].getState() == Player.STARTED) {
                playSoundAlways(9);
                return;
            }
            players[index].start();
        } catch (MediaException ex) {
        }
    }

    public void playSoundAlways(int index) {
        Runtime.getRuntime().gc();
        try {
            if (GameState.soundOn) {
                players[index].start();
            }
        } catch (MediaException ex) {
        }
    }

    /**
     * Gated by musicOn rather than soundOn. A loop count of -1 repeats the clip until
     * stopAllSounds stops it.
     */
    public void playLoopingSound(int index) {
        Runtime.getRuntime().gc();
        try {
            if (GameState.musicOn) {
                players[index].setLoopCount(-1);
                players[index].start();
            }
        } catch (MediaException ex) {
        }
    }

    /**
     * Stops the players in index order. A MediaException ends the loop at that player.
     */
    public void stopAllSounds() {
        try {
            for (int i = 0; i < players.length; i++) {
                players[i].stop();
            }
        } catch (MediaException ex) {
        }
    }

    public void pointerPressed(int x, int y) {
        // Pointer actions reach the hud as codes 0 for press, 1 for drag and 2 for release, each
        // with the raw screen position.
        screen.handlePointer(0, x, y);
    }

    protected void pointerDragged(int x, int y) {
        screen.handlePointer(1, x, y);
    }

    public void pointerReleased(int x, int y) {
        screen.handlePointer(2, x, y);
    }

    /**
     * Only state 3 reacts to a released key. Steering stops, and the lane target is updated from
     * the car's drift; see the loop comment.
     */
    public void keyReleased(int keyCode) {
        if (GameState.state == 3) {
            instance.car.turn = 0;
            for (int i = 0; i < 14; i++) {
                // Snaps the car to a lane when the key is released. There are 14 lanes spaced 0.13
                // apart starting at -0.93. The first lane boundary past the car's position is
                // chosen, rounding down when the car is moving left and up when it is moving
                // right. Zero velX leaves lane unchanged.
                if (instance.car.posX < -0.93F + 0.13F * i) {
                    // Example: with posX at -0.30, the first boundary above it is lane 5 at -0.28.
                    // Moving left gives lane 4 and moving right gives lane 5. A car at or past
                    // 0.76 matches no boundary and keeps its lane.
                    if (instance.car.velX < 0.0F) {
                        instance.car.lane = i - 1;
                        return;
                    }
                    if (instance.car.velX > 0.0F) {
                        instance.car.lane = i;
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Handles the raw key codes -7 and -6 first, by state. The same press then goes through the
     * switch on state with its game action. Both parts run for one press, except when the coin
     * check in state 9 returns early.
     */
    public void keyPressed(int keyCode) {
        keyDown = true;
        int gameAction = getGameAction(keyCode);

        switch (keyCode) {
            // Key code -7 works as a back key. State 3 goes to 12 with all sounds stopped, and
            // states 5, 9 and 10 go to 2. State 8 goes to 13 when currentLevel is 0 and otherwise
            // to 3. States 12 and 13 go to 3 and restart the looping gameplay clip.
            case -7:
                switch (GameState.state) {
                    case 3:
                        menuIndex = 1;
                        GameState.state = 12;
                        stopAllSounds();
                        break;
                    case 5:
                    case 9:
                    case 10:
                        screen.dismiss();
                        GameState.state = 2;
                        break;
                    case 8:
                        if (instance.currentLevel == 0) {
                            GameState.state = 13;
                        } else {
                            GameState.state = 3;
                            instance.playLoopingSound(4);
                        }
                        break;
                    case 12:
                        GameState.state = 3;
                        instance.playLoopingSound(4);
                        break;
                    case 13:
                        GameState.state = 3;
                        instance.playLoopingSound(4);
                        break;
                }
                break;
            case -6:
                switch (GameState.state) {
                    case 3:
                        // Launches the missile from the car's current position, plays the rocket
                        // clip and parks every explosion.
                        instance.missile.reset(instance.car.posX, instance.car.posY);
                        instance.playSound(6);
                        for (int i = 0; i < instance.explosions.length; i++) {
                            instance.explosions[i].init(-100.0F, 0.0F);
                        }
                        break;
                    case 9:
                        // selected slot unlocked -> equip it, or continue if it is already equipped
                        if (instance.unlocked[instance.selectedSlot]) {
                            if (instance.selectedSlot == instance.equippedSlot) {
                                GameState.state = 5;
                                menuIndex = 1;
                            } else {
                                instance.equippedSlot = instance.selectedSlot;
                            }
                        } else if (this.screen.prices[instance.selectedSlot] <= instance.coins) {
                            instance.unlocked[instance.selectedSlot] = true;
                            instance.equippedSlot = instance.selectedSlot;
                            instance.coins -= this.screen.prices[instance.selectedSlot];
                            instance.saveSetting(1, 2 + instance.selectedSlot);
                            instance.saveSetting(instance.coins, 0);
                        } else {
                            screen.showMessage("You don't have enough coins.");
                            // The return skips the state switch below, so a failed purchase does
                            // nothing more.
                            return;
                        }
                        break;
                }
                break;
        }

            switch (GameState.state) {
            case 2:
                switch (gameAction) {
                    case UP:
                        menuIndex--;
                        // UP and DOWN wrap the five main-menu entries, so 0 becomes 5 and 6
                        // becomes 1.
                        if (menuIndex <= 0) {
                            menuIndex = 5;
                        }
                        break;
                    case DOWN:
                        menuIndex++;
                        if (menuIndex > 5) {
                            menuIndex = 1;
                        }
                        break;
                    case FIRE:
                        switch (menuIndex) {
                            case 1:
                                // Entry 1 opens state 5, where LEFT and RIGHT change the world and
                                // FIRE picks a level. trackVariant is drawn as 0 or 1.
                                GameState.state = 5;
                                instance.trackVariant = GameState.random.nextInt(2);
                                menuIndex = 1;
                                break;
                            case 2:
                                instance.trackVariant = GameState.random.nextInt(2);
                                // Entry 2 starts an endless race straight away: it resets, enters
                                // state 8 at target speed 2, and sets menuIndex to 3, the first
                                // entry that state 8 accepts.
                                instance.resetRace();
                                instance.endlessRace = true;
                                GameState.state = 8;
                                instance.targetSpeed = 2.0F;
                                screen.hudOffset = 0.0F;
                                screen.hudSpeed = 0.0F;
                                menuIndex = 3;
                                break;
                            case 3:
                                // State 9 is the car carousel handled under key code -6 and in
                                // case 9 below.
                                GameState.state = 9;
                                screen.hudSpeed = 0.1F;
                                break;
                            case 4:
                                GameState.state = 10;
                                break;
                            case 5:
                                midlet.notifyDestroyed();
                                break;
                        }
                        break;
                }
                break;
            case 3:
                switch (gameAction) {
                    case LEFT:
                        // Lane moves are bounded to lanes 0 through 13, matching the 14
                        // lanes used in keyReleased.
                        if (instance.car.lane > 0) {
                            instance.car.turn = 2;
                            // turn 2 means steering left and turn 1 means steering right, each
                            // with a sideways speed of 0.025. keyReleased clears both.
                            instance.car.velX = -0.025F;
                        }
                        break;
                    case RIGHT:
                        if (instance.car.lane < 13) {
                            instance.car.turn = 1;
                            instance.car.velX = 0.025F;
                        }
                        break;
                }
                break;
            case 4:
                switch (gameAction) {
                    case LEFT:
                        menuIndex--;
                        if (menuIndex <= 0) {
                            menuIndex = 3;
                        }
                        break;
                    case RIGHT:
                        menuIndex++;
                        if (menuIndex > 3) {
                            menuIndex = 1;
                        }
                        break;
                    case FIRE:
                        switch (menuIndex) {
                            case 1:
                                instance.trackVariant = GameState.random.nextInt(2);
                                // Replay resets the race. A normal race goes through state 7 with
                                // target speed -2 and hudSpeed 10, while an endless race goes
                                // straight to state 8.
                                instance.resetRace();
                                if (!instance.endlessRace) {
                                    GameState.state = 7;
                                    instance.targetSpeed = -2.0F;
                                    screen.hudSpeed = 10.0F;
                                    screen.hudOffset = 0.0F;
                                } else {
                                    GameState.state = 8;
                                    instance.targetSpeed = 2.0F;
                                    screen.hudOffset = 0.0F;
                                    screen.hudSpeed = 0.0F;
                                }
                                break;
                            case 2:
                                instance.openStore();
                                break;
                            case 3:
                                instance.openFacebook();
                                break;
                        }
                        break;
                }
                break;
            case 5:
                switch (gameAction) {
                    case UP:
                        menuIndex--;
                        if (menuIndex <= 0) {
                            menuIndex = 10;
                        }
                        break;
                    case LEFT:
                        // A new slide starts only after the hud has brought slideSpeed back to 0.
                        // The world index stays between 0 and 2.
                        if (screen.slideSpeed == 0.0F && instance.world > 0) {
                            screen.slideSpeed = 0.2F;
                        }
                        break;
                    case RIGHT:
                        if (screen.slideSpeed == 0.0F && instance.world < 2) {
                            screen.slideSpeed = -0.2F;
                        }
                        break;
                    case DOWN:
                        menuIndex++;
                        if (menuIndex > 10) {
                            menuIndex = 1;
                        }
                        break;
                    case FIRE:
                        switch (instance.menuIndex) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                // Entry n of world w is level w*10+n, and it is playable when
                                // maxLevel is at least that number. Example: world 1, entry 4
                                // needs maxLevel of 14 or more and sets currentLevel to 13,
                                // because currentLevel counts from 0.
                                if (instance.maxLevel >= instance.world * 10 + menuIndex) {
                                    instance.currentLevel = instance.world * 10 + menuIndex - 1;
                                    GameState.state = 7;
                                    instance.endlessRace = false;
                                    instance.targetSpeed = -2.0F;
                                    screen.hudSpeed = 10.0F;
                                    screen.hudOffset = 0.0F;
                                }
                                break;
                        }
                        break;
                }
                break;
            case 6:
                switch (gameAction) {
                    case LEFT:
                        menuIndex--;
                        if (menuIndex <= 0) {
                            menuIndex = 3;
                        }
                        break;
                    case RIGHT:
                        menuIndex++;
                        if (menuIndex > 3) {
                            menuIndex = 1;
                        }
                        break;
                    case FIRE:
                        switch (menuIndex) {
                            case 1:
                                // currentLevel runs from 0 to 29, which is three worlds of ten.
                                // After the last level, the hud is dismissed instead of starting a
                                // new race.
                                if (instance.currentLevel < 29) {
                                    instance.currentLevel++;
                                    instance.resetRace();
                                    GameState.state = 7;
                                    instance.endlessRace = false;
                                    instance.targetSpeed = -2.0F;
                                    screen.hudSpeed = 10.0F;
                                    screen.hudOffset = 0.0F;
                                } else {
                                    screen.dismiss();
                                }
                                break;
                            case 2:
                                openFacebook();
                                break;
                            case 3:
                                instance.openStore();
                                break;
                        }
                        break;
                }
                break;
            case 7:
                // Any key in state 7 leads on to state 8 and resets the race. Callers that enter
                // state 7 without calling resetRace rely on this reset.
                instance.menuIndex = 3;
                GameState.state = 8;
                instance.targetSpeed = 2.0F;
                screen.hudOffset = 0.0F;
                screen.hudSpeed = 0.0F;
                instance.resetRace();
                break;
            case 8:
                // While a hud message is showing, a key press only hides the message.
                if (screen.messageShown) {
                    screen.messageShown = false;
                } else {
                    switch (gameAction) {
                        case LEFT:
                            // LEFT and RIGHT wrap within entries 3 to 5.
                            instance.menuIndex--;
                            if (instance.menuIndex < 3) {
                                instance.menuIndex = 5;
                            }
                            break;
                        case RIGHT:
                            instance.menuIndex++;
                            if (instance.menuIndex > 5) {
                                instance.menuIndex = 3;
                            }
                            break;
                        case FIRE:
                            switch (instance.menuIndex) {
                                case 3:
                                case 4:
                                case 5:
                                    // Menu entries 3 to 5 map onto power-up slots 0 to 2. A
                                    // power-up is free when its bonusAvailable flag is set,
                                    // otherwise it costs 300 coins. An already-bought slot is
                                    // ignored so it cannot be charged twice.
                                    if (!instance.car.powerUps[instance.menuIndex - 3]) {
                                        if (instance.bonusAvailable[instance.menuIndex - 3]) {
                                            instance.car.powerUps[instance.menuIndex - 3] = true;
                                        } else if (instance.coins >= 300) {
                                            // A power-up that is not free costs a flat 300 coins.
                                            instance.coins -= 300;
                                            instance.car.powerUps[instance.menuIndex - 3] = true;
                                        } else {
                                            screen.showMessage("You don't have enough coins.");
                                        }
                                    }
                                    break;
                            }
                            break;
                    }
                }
                break;
            case 9:
                if (screen.messageShown) {
                    screen.messageShown = false;
                    System.out.println("In msgggg");
                } else {
                    switch (gameAction) {
                        case LEFT: // left
                            // The carousel moves between slots 0 and 4, and each move sets
                            // screen.hudSpeed to 0.1.
                            if (instance.selectedSlot > 0) {
                                instance.selectedSlot--;
                                screen.hudSpeed = 0.1F;
                            }
                            break;
                        case RIGHT: // right
                            if (instance.selectedSlot < 4) {
                                instance.selectedSlot++;
                                screen.hudSpeed = 0.1F;
                            }
                            break;
                    }
                }
                break;
            case 12:
                switch (gameAction) {
                    case LEFT:
                        menuIndex--;
                        if (menuIndex <= 0) {
                            menuIndex = 5;
                        }
                        break;
                    case RIGHT:
                        menuIndex++;
                        if (menuIndex > 5) {
                            menuIndex = 1;
                        }
                        break;
                    case FIRE:
                        switch (menuIndex) {
                            case 1:
                                screen.dismiss();
                                break;
                            case 2:
                                // Retry repeats the setup used for an endless race from the main
                                // menu. A normal race instead enters state 7 and gets its
                                // resetRace on the next key there.
                                if (instance.endlessRace) {
                                    instance.trackVariant = GameState.random.nextInt(2);
                                    instance.resetRace();
                                    instance.endlessRace = true;
                                    GameState.state = 8;
                                    instance.targetSpeed = 2.0F;
                                    screen.hudOffset = 0.0F;
                                    screen.hudSpeed = 0.0F;
                                    menuIndex = 3;
                                } else {
                                    GameState.state = 7;
                                    instance.endlessRace = false;
                                    instance.targetSpeed = -2.0F;
                                    screen.hudSpeed = 10.0F;
                                    menuIndex = 0;
                                    screen.hudOffset = 0.0F;
                                }
                                break;
                            case 3:
                                // Toggling the flag affects only later playLoopingSound calls. It
                                // does not stop a clip that is already playing.
                                GameState.musicOn = !GameState.musicOn;
                                break;
                            case 4:
                                instance.openFacebook();
                                break;
                            case 5:
                                GameState.soundOn = !GameState.soundOn;
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Clears the buffer to black, lets the hud draw into it, and copies the result in one call, so
     * no partly drawn frame reaches the screen.
     */
    public void paint(Graphics graphics) {
        if (backBuffer == null) {
            backBuffer = Image.createImage(GameState.width, GameState.height);
        }
        Graphics buffer = backBuffer.getGraphics();
        buffer.setColor(0, 0, 0);
        buffer.fillRect(0, 0, this.getWidth(), this.getHeight());
        screen.render(buffer);
        graphics.drawImage(backBuffer, 0, 0, 0);
        Runtime.getRuntime().gc();
    }

    /**
     * Never returns. An interrupted sleep is ignored, and the loop then goes on requesting
     * repaints about every 25 ms.
     */
    public void run() {
        while (true) {
            try {
                Thread.sleep(25L);
                repaint();
                Runtime.getRuntime().gc();
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Adds a leading slash so the name resolves from the root of the jar. On failure, it prints
     * the name and returns null.
     */
    private static Image loadImage(String fileName) {
        try {
            return Image.createImage("/" + fileName);
        } catch (Exception ex) {
            System.out.println("Image=========" + fileName);
        }
        return null;
    }

    /**
     * Copies the full image with one Sprite transform applied, or returns null if createImage
     * throws.
     */
    private static Image transformImage(Image image, int transform) {
        try {
            return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), transform);
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Passes a fixed store URL to the platform. Any exception from the request is ignored.
     */
    public void openStore() {
        try {
            midlet.platformRequest("http://store.ovi.com/publisher/Example%20Studio/");
        } catch (Exception ex) {
        }
    }

    /**
     * Passes a fixed Facebook page URL to the platform in the same way.
     */
    public void openFacebook() {
        try {
            midlet.platformRequest("https://www.facebook.com/ExampleStudio");
        } catch (Exception ex) {
        }
    }

    /**
     * Nearest-neighbour resize that uses only integer steps. Each output pixel advances the source
     * by width/newWidth pixels, plus one extra pixel whenever the leftover error reaches newWidth.
     * Rows work the same way with height and newHeight. A scale that gives a new width or height
     * of 0 throws ArithmeticException in the divisions.
     */
    public static Image scaleImage(Image image, double scaleX, double scaleY) {
        int width = image.getWidth();
        int height = image.getHeight();
        int newWidth = (int) (scaleX * width);
        int newHeight = (int) (scaleY * height);
        int[] srcPixels = new int[height * width];
        image.getRGB(srcPixels, 0, width, 0, 0, width, height);
        int[] dstPixels = new int[newWidth * newHeight];
        int srcOffset = 0;
        // The column steps of one row always add up to exactly width, so srcOffset ends on the
        // next source row. pixIncr then skips any further whole rows. When scaling up, it is
        // -width, which repeats the row until outerError wraps.
        int pixIncr = (height / newHeight) * width - width;
        int pixMod = height % newHeight;
        int pixInc = width / newWidth;
        int pixMod2 = width % newWidth;
        int outerError = 0;
        int dstIndex = 0;
        int rowsLeft = newHeight;
        while (rowsLeft > 0) {
            int error = 0;
            // Example: shrinking a 10-pixel row to 4 gives pixInc 2 and pixMod2 2. The source
            // columns chosen are 0, 2, 5 and 7, and the offset ends at 10.
            for (int colsLeft = newWidth; colsLeft > 0; colsLeft--) {
                dstPixels[dstIndex++] = srcPixels[srcOffset];
                srcOffset += pixInc;
                error += pixMod2;
                if (error >= newWidth) {
                    error -= newWidth;
                    srcOffset++;
                }
            }
            srcOffset += pixIncr;
            outerError += pixMod;
            if (outerError >= newHeight) {
                outerError -= newHeight;
                srcOffset += width;
            }
            rowsLeft--;
        }
        return Image.createRGBImage(dstPixels, newWidth, newHeight, true);
    }

    /**
     * Keeps each pixel's alpha and replaces its colour. The arithmetic shift then the left shift
     * leave only the top byte. Example: 0x80123456 tinted with (255, 0, 0) becomes 0x80FF0000. The
     * components must lie in 0 to 255, or they spill into the next byte.
     */
    public Image tintImage(Image image, int red, int green, int blue) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] >> 24 << 24) + (red << 16) + (green << 8) + blue;
        }
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }

    /**
     * The new alpha is the low byte of the old alpha times the factor, while RGB is kept. Example:
     * an opaque pixel with factor 30 gives -1 times 30 shifted left by 24, which is alpha 0xE2
     * (226). A factor of 1 leaves every pixel unchanged.
     */
    public Image adjustImageAlpha(Image image, int alpha) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            pixels[i] = ((pixel >> 24) * alpha << 24) + ((pixel >> 16 & 0xFF) << 16) + ((pixel >> 8 & 0xFF) << 8) + (pixel & 0xFF);
        }
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Hiding the canvas during state 3 has the same effect as key code -7: state 12, all sounds
     * stopped, and menuIndex reset to 1.
     */
    protected void hideNotify() {
        if (GameState.state == 3) {
            GameState.state = 12;
            stopAllSounds();
            menuIndex = 1;
        }
    }

    protected void showNotify() {
    }

    /**
     * Reads coins from key 0, maxLevel from key 1 and the five owned flags from keys 2 to 6. A
     * flag of 1 unlocks its slot, and slot 0 stays unlocked whatever is stored.
     */
    private void loadSettings() {
        coins = settings.getScore(0);
        maxLevel = settings.getScore(1);
        for (int i = 0; i < ownedFlags.length; i++) {
            ownedFlags[i] = settings.getScore(i + 2);
            if (ownedFlags[i] == 1) {
                instance.unlocked[i] = true;
            }
            System.out.println("i==========       " + ownedFlags[i]);
        }
        // A stored 0 is raised to 1, so a first run still has level 1 playable.
        if (maxLevel == 0) {
            maxLevel = 1;
        }
    }

    /**
     * The argument order is value then key, the same as saveScore. For example, saveSetting(coins,
     * 0) writes the coin total.
     */
    final void saveSetting(int value, int key) {
        settings.saveScore(value, key);
    }
}
