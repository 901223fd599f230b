/*
 * Runs the in-game screen of a turret-placement ball puzzle. The constructor loads every image,
 * builds the ball pool and the 12 turrets, and lays out the buttons. start and loadLevel read a
 * binary level file into tiles, obstacles, targets and a ball start point. After that, update,
 * render and the key and pointer handlers share one state machine kept in state and inputMode.
 * Keypad input moves a cursor and replays presses, drags and releases through the pointer
 * handlers, so both input paths run the same placement, aiming and menu logic. start must run
 * before render or update, because only it allocates levelScores and only loadLevel fills mapTiles
 * and targets.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Two coordinate spaces are used: view coordinates inside a viewWidth by viewHeight area centred
 * on the canvas, and map coordinates, which are view x minus cameraX.
 */
public final class GameScreen {
  // Sprite transforms for each 90 degree quadrant of the aiming arrow
  private static int[] arrowTransforms = { 0, 5, 3, 6 };
  /**
   * 0 is placing turrets and aiming, 1 is balls in flight, 2 is the end-of-level screen and 3 is
   * the pause menu.
   */
  private int state = 0;
  private BowlingWizardMidlet midlet;
  private Image background;
  /**
   * offsetX and offsetY centre the view in the canvas; render translates by them before drawing
   * anything else.
   */
  private int offsetX;
  private int offsetY;
  private int viewWidth;
  private int viewHeight;
  private int canvasWidth;
  private int canvasHeight;
  private boolean paused = false;
  /**
   * One score per level, indexed by level - 1; reallocated on every start, so scores never carry
   * over between sessions.
   */
  private int[] levelScores;
  /**
   * In the pause menu 0 to 3 are resume, replay, levels and home, laid out two by two; on the end
   * screen 0 is the next or play-again button and 1 is the menu button.
   */
  private int menuIndex = 0;
  private int levelCount;
  private boolean dirty = false;
  private int currentLevel;
  private boolean wasStarted = false;
  /**
   * Counts idle frames of the current shot in state 1; it is reset when a shot ends, in resetShot
   * and in loadLevel.
   */
  private byte idleCount;
  /**
   * Frame counter, masked to 0 to 1023 at the end of every unpaused update.
   */
  private int tick;
  private BowlingGameCanvas canvas;
  private Image[] endscreenTexts;
  Image[] ballImage;
  private Image iconsImage;
  private Image[] tileImages;
  Image glowImage;
  Ball[] balls;
  /**
   * Turrets whose y is at or below laneY sit in the rack strip; those above it are placed on the
   * map.
   */
  private Turret[] pins;
  SpriteAnimation[] icons;
  /**
   * -1 when no turret is selected.
   */
  private int selectedPin;
  private int pinHeight;
  private int pinWidth;
  /**
   * Left edge of rack slot 0; slot i has its home x at rackX + i * pinWidth.
   */
  private int rackX;
  private int tileWidth;
  private int tileHeight;
  /**
   * Top of the rack strip; it divides rack turrets from placed ones throughout the file.
   */
  int laneY;
  private Sprite arrowSprite;
  /**
   * Degrees from 0 to 359; the keypad changes it in steps of 10 and a drag sets it directly.
   */
  private short aimAngle;
  private boolean aiming;
  /**
   * Vertical offset of the rack bar: 0 means fully shown and slideTarget means slid out of view.
   */
  int slideOffset;
  /**
   * 1 slides the bar toward slideTarget, -1 slides it back to 0, and 0 means it is at rest.
   */
  private byte slideDir;
  /**
   * Also the height of the rack strip used by every arrow hit test.
   */
  private byte slideTarget;
  Sprite glowSprite;
  private Image markerImage;
  private Sprite[] effectSprites;
  private Button menuButton;
  private Button leftArrow;
  private Button rightArrow;
  private Button playAgainButton;
  private Button endMenuButton;
  private Button nextLevelButton;
  Image ballShadowImage;
  /**
   * Shots spent on the current level; three are allowed before the level fails.
   */
  private byte shotCount;
  /**
   * Vertical offset of a knock-down effect above its target, chosen by the target's field 2.
   */
  private short[] effectOffsets;
  private boolean levelComplete;
  Image[] fallImages;
  /**
   * Frame of the blast animation, from 0 to 5.
   */
  private int effectFrame;
  /**
   * Turrets hit this level; fewer hits than parLimit raise the completion bonus.
   */
  private int turretHitCount;
  private Button homeButton;
  private Button resumeButton;
  private Button replayButton;
  private Button levelsButton;
  private Image pointerImage;
  private Image rolloverImage;
  private String[] hints;
  private int hintHeight;
  private int hintIndex;
  private Image transLine;
  private Player[] players;
  private boolean soundStarted;
  private int pointerX;
  private int pointerY;
  private boolean showHint;
  private int hintTimer;
  /**
   * Targets knocked down this level; compared with targets.length to decide completion.
   */
  private int knockedCount;
  private boolean effectActive;
  /**
   * 1 while the keypad holds a virtual press, so the next '5' releases instead of pressing again.
   */
  private byte dragState;
  /**
   * Keypad cursor speed in pixels per press; it grows by 2 per map move up to a ceiling and
   * shrinks by 1 per key press down to 4.
   */
  private int step;
  private boolean pointerHeld;
  private int lastScore;
  /**
   * Camera x that cameraX eases toward while balls are in flight.
   */
  private int targetOffsetX;
  private boolean rotatingPin;
  private int dragStartX;
  /**
   * Horizontal translation applied to the map while drawing; a screen x maps to map x - cameraX.
   */
  int cameraX;
  /**
   * -1 idle, 1 aiming the ball, 2 panning the map, 3 moving a turret, 4 rotating a turret, 5
   * swiping the rack.
   */
  public int inputMode;
  /**
   * Side of the rack arrow being pressed: 0 left, 1 right, -1 none; a release only scrolls when it
   * matches the pressed side.
   */
  private int arrowSide;
  /**
   * Fling speed left over from a pan; update decays it and scrolls the camera by a fifth of it
   * each frame.
   */
  private int velocity;
  /**
   * Indexed [row][column]; each entry is a tileImages index, and a negative entry is an empty
   * cell.
   */
  private short[][] mapTiles;
  private int mapOriginX;
  private int mapOriginY;
  /**
   * Map width in pixels plus one; it bounds the cursor, camera and clip rectangles.
   */
  private int mapWidth;
  private int ballStartX;
  private int ballStartY;
  /**
   * One row per obstacle: x and y in view space, then extents at fields 2 and 3 and a side code at
   * field 4, which decides which way a dropped turret is pushed.
   */
  int[][] obstacles;
  /**
   * One row per target: x, y, effect offset index, animation phase (0 standing, 1 to 13 falling,
   * 14 done), and effect sprite index or -1.
   */
  private int[][] targets;
  /**
   * Turret hits allowed before the completion bonus drops below 5000.
   */
  private int parLimit;

  /**
   * Sets fixed layout values, then loads every asset in one try block, so a failing image leaves
   * all later fields null.
   */
  public GameScreen(BowlingWizardMidlet midlet, BowlingGameCanvas canvas) {
    selectedPin = 0;
    rackX = 22;
    tileWidth = 0;
    tileHeight = 0;
    slideTarget = 55;
    effectOffsets = new short[] { 50, 60, 46, 43 };
    levelComplete = false;
    effectFrame = 0;
    hints = new String[] { "Now, use 2,4,6,8/navigation keys to move it from the rack and press 5 to confirm", "To set the direction, use 2,4,6,8/navigation keys and press 5 to freeze it", "Now you can select another bowlaid if you want", "Select the bowlaid you want and press 5 to pick it" };
    hintHeight = 0;
    soundStarted = false;
    showHint = false;
    hintTimer = 0;
    knockedCount = 0;
    effectActive = false;
    dragState = 0;
    step = 4;
    lastScore = 0;
    targetOffsetX = 0;
    inputMode = 0;
    arrowSide = -1;
    velocity = 0;
    this.midlet = midlet;
    this.canvas = canvas;
    viewWidth = this.canvas.screenWidth;
    viewHeight = this.canvas.screenHeight;
    // The rack strip sits just above the 30-pixel bottom bar; with viewHeight 320 laneY is 320 -
    // 55 - 30 = 235.
    laneY = viewHeight - slideTarget - 30;
    canvasWidth = this.canvas.getWidth();
    canvasHeight = this.canvas.getHeight();
    // Shift binds weaker than minus, so this halves the spare width: a 360-wide canvas with a
    // 240-wide view gives 60.
    offsetX = canvasWidth - viewWidth >> 1;
    offsetY = canvasHeight - viewHeight >> 1;

    try {
      background = Image.createImage("/res/background.jpg");

      tileImages = new Image[39];
      // i + 10000 pads the number to five digits, so tile 1 loads til_010001.png; mapTiles value n
      // draws the file numbered n + 1.
      for(int i = 1; i <= tileImages.length; ++i) {
        tileImages[i - 1] = Image.createImage("/res/tiles/til_0" + (i + 10000) + ".png");
      }
      // All tiles are taken to share the size of the first one when laying out the map.
      tileWidth = tileImages[0].getWidth();
      tileHeight = tileImages[0].getHeight();

      iconsImage = Image.createImage("/res/icons_tab.png");
      // Slot 1 is never loaded and stays null; render never draws it.
      endscreenTexts = new Image[8];
      endscreenTexts[0] = Image.createImage("/res/endscreen/text0.png");
      endscreenTexts[2] = Image.createImage("/res/endscreen/text2.png");
      endscreenTexts[3] = Image.createImage("/res/endscreen/text3.png");
      endscreenTexts[4] = Image.createImage("/res/endscreen/text4.png");
      endscreenTexts[5] = Image.createImage("/res/endscreen/text5.png");
      endscreenTexts[6] = Image.createImage("/res/endscreen/text6.png");
      endscreenTexts[7] = Image.createImage("/res/touchtocontinue.png");

      ballImage = new Image[1];
      ballImage[0] = Image.createImage("/res/redball/ball.png");
      // Seven balls form the pool that split turrets draw extra balls from; only ball 0 starts
      // active.
      balls = new Ball[7];
      for(int i = 0; i < balls.length; ++i) {
        balls[i] = new Ball(this);
      }
      glowSprite = new Sprite(Image.createImage("/res/glow1.png"));

      icons = new SpriteAnimation[11];
      String[] animationPrefix = new String[] { "direction", "parabola", "2split", "3split", "2balls", "3balls", "catapult", "rocket", "fly", "bomb", "parabolaflip" };

      for(int i = 0; i < 11; ++i) {
        icons[i] = new SpriteAnimation("/res/icons/" + animationPrefix[i] + "/0");
      }
      // The turret height is the icon frame height minus 10, used to centre a carried turret on
      // the pointer.
      pinHeight = icons[0].frames[0].getHeight() - 10;
      pinWidth = icons[0].frames[0].getWidth();

      pins = new Turret[12];
      // Maps rack slot to turret sprite index: slots 0 and 1 share the first icon and slots 2 and
      // 3 the second.
      byte[] iconMapping = new byte[] { 0, 0, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
      for(int i = 0; i < 12; ++i) {
        pins[i] = new Turret(i);
        pins[i].spawn(rackX + i * pinWidth, laneY + 3, iconMapping[i]);
        // The static world link is set on every pass, so every Turret shares this screen.
        Turret.world = this;
      }
      // Slots 1 and 3 start turned to 90 degrees; loadLevel later sets slot 3 to 270.
      pins[1].angle = 90;
      pins[3].angle = 90;

      glowImage = Image.createImage("/res/glow0.png");
      arrowSprite = new Sprite(Image.createImage("/res/icons/arrow.png"), 60, 60);
      markerImage = Image.createImage("/res/pins/pin.png");

      menuButton = new Button(viewWidth - 59, viewHeight - 26, "/res/endscreen/menu0.png", "/res/endscreen/menu1.png");
      leftArrow = new Button(5, 280, "/res/leftarrow0.png", "/res/leftarrow1.png");
      rightArrow = new Button(viewWidth - 19, 280, "/res/rightarrow0.png", "/res/rightarrow1.png");
      // Buttons are centred by halving the view width minus the image width, for example (240 -
      // 114) >> 1 = 63.
      playAgainButton = new Button(viewWidth - 114 >> 1, 195, "/res/endscreen/playagain0.png", "/res/endscreen/playagain1.png");
      nextLevelButton = new Button(viewWidth - 109 >> 1, 195, "/res/endscreen/nextlevel0.png", "/res/endscreen/nextlevel1.png");
      endMenuButton = new Button(viewWidth - 56 >> 1, 235, "/res/endscreen/menu0.png", "/res/endscreen/menu1.png");

      effectSprites = new Sprite[3];
      effectSprites[0] = new Sprite(Image.createImage("/res/animations/ghost1.png"), 45, 42);
      effectSprites[1] = new Sprite(Image.createImage("/res/animations/ghost2.png"), 42, 40);
      effectSprites[2] = new Sprite(Image.createImage("/res/animations/blast.png"), 46, 40);
      ballShadowImage = Image.createImage("/res/ballshadow.png");

      fallImages = new Image[5];
      for(int t = 0; t < 5; ++t) {
        fallImages[t] = Image.createImage("/res/redball/fall" + t + ".png");
      }

      // The first call for an index only creates and realizes its player, so these calls preload
      // sounds without playing them.
      playSound(0);
      playSound(1);
      playSound(2);
      // The pause buttons use one image for both states, so rolloverImage alone shows the
      // highlight.
      resumeButton = new Button(35, 74, "/res/pause/resume0.png", "/res/pause/resume0.png");
      replayButton = new Button(140, 74, "/res/pause/replay0.png", "/res/pause/replay0.png");
      levelsButton = new Button(35, 174, "/res/pause/level0.png", "/res/pause/level0.png");
      homeButton = new Button(140, 174, "/res/pause/home0.png", "/res/pause/home0.png");
      rolloverImage = Image.createImage("/res/pause/rollover.png");

      pointerImage = Image.createImage("/res/pointer.png");
      transLine = Image.createImage("/res/transline50.png");
    } catch (Exception e) {
      // A missing asset is only logged, and every field assigned after it keeps its default value.
      System.out.println("image error :" + e);
      e.printStackTrace();
    }

  }

  /**
   * Starts at level canvas.levelToStart. levelScores has 15 slots indexed by level - 1, so the
   * level must be 1 to 15.
   */
  public final void start() {
    this.wasStarted = false;
    this.dirty = false;
    this.levelCount = 1;
    // Levels above 15 would index past this array in every score update.
    this.levelScores = new int[15];
    this.currentLevel = canvas.levelToStart;
    this.loadLevel();
    this.paused = false;
  }


  /**
   * Prepares the next shot on the same level, keeping placed turrets that were not hit and the
   * score so far.
   */
  private void resetShot() {
    this.effectActive = false;
    this.idleCount = 0;

    int i;
    for(i = 0; i < this.balls.length; ++i) {
      this.balls[i].active = false;
    }

    this.balls[0].active = true;
    this.balls[0].reset(106, 201, (byte)0);

    // Only inactive turrets, the ones fired by a ball, go back to their home rack slots; turrets
    // still placed on the map stay put.
    for(i = 0; i < 12; ++i) {
      if(!this.pins[i].active) {
        this.pins[i].moveTo(this.rackX + i * pinWidth, this.laneY + 6);
      }
    }

    // Rack turrets get their default facing back: slot 1 at 90 degrees and slots 2, 3 and 5 at
    // 270.
    if(this.pins[1].y >= this.laneY) {
      this.pins[1].angle = 90;
    }

    if(this.pins[2].y >= this.laneY) {
      this.pins[2].angle = 270;
    }

    if(this.pins[3].y >= this.laneY) {
      this.pins[3].angle = 270;
    }

    if(this.pins[5].y >= this.laneY) {
      this.pins[5].angle = 270;
    }

    this.aimAngle = 270;
    this.aiming = false;
    this.state = 0;
    this.balls[0].angle = 270;
    // Starting at slideTarget with direction -1 makes update slide the rack bar back up into view.
    this.slideOffset = this.slideTarget;
    this.slideDir = -1;
    this.cameraX = 20;
    this.pointerX = viewWidth >> 1;
    this.pointerY = viewHeight - 55;
    this.dragState = 0;
    // Clears any partial gesture so the next press starts a fresh one.
    this.inputMode = -1;
    this.showHint = false;
    this.showHint(3);
  }

  /**
   * Resets the whole level, moving all 12 turrets back to the rack, and then parses the level
   * file.
   */
  private void loadLevel() {
    this.effectActive = false;
    this.shotCount = 0;
    // Turret home slots are rebuilt from scratch, unlike resetShot, which moves only fired
    // turrets.
    this.tick = 25;
    this.idleCount = 0;

    int i;
    for(i = 0; i < this.balls.length; ++i) {
      this.balls[i].active = false;
    }

    this.balls[0].active = true;
    this.balls[0].reset(106, 201, (byte)0);

    for(i = 0; i < 12; ++i) {
      this.pins[i].targetX = this.rackX + i * pinWidth;
      this.pins[i].moveTo(this.rackX + i * pinWidth, this.laneY + 6);
    }

    this.pins[1].angle = 90;
    this.pins[2].angle = 270;
    this.pins[3].angle = 270;
    this.pins[5].angle = 270;
    this.aimAngle = 270;
    this.aiming = false;
    this.state = 0;
    this.cameraX = 20;
    int level = this.currentLevel;

    try {
      // parLimit comes from a fixed table indexed by level - 1; level 1 gets par 1.
      this.parLimit = (new int[] { 1, 2, 2, 1, 6, 4, 6, 8, 7, 5, 6, 7, 7, 6, 4, 6 })[level - 1];
      this.knockedCount = 0;
      // Level n reads data(n - 1).lvl, so level 1 reads data0.lvl; every value is read big-endian
      // through DataInputStream.
      InputStream in = this.getClass().getResourceAsStream("/res/level/data" + (level - 1) + ".lvl");
      DataInputStream data = new DataInputStream(in);
      // Tile map: column count, row count, then the tiles row by row
      short columns = data.readShort();
      // The column count is read first but the row count sizes the outer array, so the map is
      // stored rows by columns.
      this.mapTiles = new short[data.readShort()][columns];
      // Centres the map horizontally and clamps at 0 when it is wider than the view; 10 columns of
      // 24 pixels in a 240 view give 0.
      this.mapOriginX = (this.viewWidth - this.mapTiles[0].length * this.tileWidth) / 2;
      if(this.mapOriginX < 0) {
        this.mapOriginX = 0;
      }

      // Centres vertically in the height above the 30-pixel bottom bar, clamped the same way.
      this.mapOriginY = (this.viewHeight - 30 - this.mapTiles.length * this.tileHeight) / 2;
      if(this.mapOriginY < 0) {
        this.mapOriginY = 0;
      }

      System.out.println("mapY " + this.mapOriginY);
      this.mapWidth = this.mapTiles[0].length * this.tileWidth + 1;

      for(short row = 0; row < this.mapTiles.length; ++row) {
        for(short col = 0; col < this.mapTiles[row].length; ++col) {
          this.mapTiles[row][col] = data.readShort();
        }
      }

      // Obstacles: field count, entry count, then x, y and the remaining fields
      short obstacleFields = data.readShort();
      this.obstacles = new int[data.readShort()][obstacleFields];

      for(short n = 0; n < this.obstacles.length; ++n) {
        // File positions are relative to the map, so the origin is added here and later collision
        // code works in view space.
        this.obstacles[n][0] = data.readInt() + this.mapOriginX;
        this.obstacles[n][1] = data.readInt() + this.mapOriginY;

        for(short k = 2; k < this.obstacles[n].length; ++k) {
          this.obstacles[n][k] = data.readInt();
        }
      }

      // Targets: same layout as the obstacles
      short targetFields = data.readShort();
      this.targets = new int[data.readShort()][targetFields];

      for(short n = 0; n < this.targets.length; ++n) {
        this.targets[n][0] = data.readInt() + this.mapOriginX;
        this.targets[n][1] = data.readInt() + this.mapOriginY;

        for(short k = 2; k < this.targets[n].length; ++k) {
          this.targets[n][k] = data.readInt();
        }
      }

      // The ball start is also the centre of the 50 by 50 area that begins aiming in
      // pointerPressed.
      this.ballStartX = data.readInt() + this.mapOriginX;
      this.ballStartY = data.readInt() + this.mapOriginY;
      this.balls[0].reset(this.ballStartX, this.ballStartY, (byte)0);
      data.close();
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Points the ball at 270 and starts the rack bar sliding into view, as resetShot does.
    this.balls[0].angle = 270;
    this.slideOffset = this.slideTarget;
    this.slideDir = -1;
    this.turretHitCount = 0;
    this.pointerX = viewWidth >> 1;
    this.pointerY = viewHeight - 55;
    this.dragState = 0;
    this.inputMode = -1;
    this.showHint = false;
    this.showHint(3);
  }


  /**
   * The first call for an index only creates and realizes its player, without starting it. Later
   * calls start it unless it is already playing. Index 3 loops indefinitely, and the others play
   * once. With sound off, nothing is created.
   */
  private void playSound(int index) {
    // The player array is created lazily, so the constructor's playSound calls allocate it.
    if(this.players == null) {
      this.players = new Player[4];
    }

    try {
      // With sound off, the method returns before creating or starting any player.
      if(!canvas.menuScreen.soundEnabled) {
        return;
      }

      if(this.players[index] != null) {
        if(players[index].getState() != Player.STARTED) {
          // A loop count of -1 makes a player repeat without end; 1 plays once.
          this.players[index].setLoopCount(index == 3 ? -1 : 1);
          this.players[index].start();
        }

        return;
      }

      InputStream in = null;
      if(index == 0) {
        in = this.getClass().getResourceAsStream("/res/sounds/iconhit.wav");
      }

      this.players[index] = Manager.createPlayer(in, "audio/x-wav");
      if(players[index].getState() != Player.STARTED) {
        // Realizing at creation moves the resource loading out of the first play.
        this.players[index].realize();
      }
    } catch (Exception e) {
      System.out.println("Exception at playMusic");
    }
  }

  /**
   * Draws the pause menu for state 3, the end screen for state 2, and otherwise the map, turrets,
   * balls, rack and bottom bar.
   */
  public final void render(Graphics g) {
    // Clears the whole canvas so the area outside the centred view stays black.
    g.setColor(0);
    g.fillRect(0, 0, canvasWidth, canvasHeight);
    g.translate(offsetX, offsetY);
    g.setClip(0, 0, viewWidth, viewHeight);
    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.drawImage(background, -640, 0, Graphics.TOP | Graphics.LEFT);
    if (this.state == 3) {
      g.drawImage(canvas.menuScreen.levelBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      this.homeButton.paint(g);
      this.levelsButton.paint(g);
      this.replayButton.paint(g);
      this.resumeButton.paint(g);
      // Even menuIndex puts the highlight in the left column at x 35 and odd in the right at x
      // 140; below 2 is the top row at y 74, else y 174, so index 3 lands on the home button.
      g.drawImage(this.rolloverImage, 35 + (this.menuIndex % 2 == 0 ? 0 : 105), 74 + (this.menuIndex < 2 ? 0 : 100), Graphics.TOP | Graphics.LEFT);
    } else if (this.state == 2) {
      g.drawImage(canvas.menuScreen.levelBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.endscreenTexts[0], viewWidth - 100 >> 1, 44, Graphics.TOP | Graphics.LEFT);
      // Pads single-digit levels with a zero, so level 7 shows as 07.
      canvas.menuScreen.midlet.drawText((this.currentLevel < 10 ? "0" : "") + this.currentLevel, g, (viewWidth - 100 >> 1) + 75, 45, 2, 0);
      if (this.levelComplete) {
        // The last level shows a final message with no next-level button.
        if (this.currentLevel == canvas.menuScreen.maxLevel) {
          g.drawImage(this.endscreenTexts[4], viewWidth >> 1, 70, Graphics.TOP | Graphics.HCENTER);
        } else {
          g.drawImage(this.endscreenTexts[5], viewWidth >> 1, 70, Graphics.TOP | Graphics.HCENTER);
          this.nextLevelButton.paint(g);
        }
      } else {
        g.drawImage(this.endscreenTexts[6], viewWidth >> 1, 70, Graphics.TOP | Graphics.HCENTER);
        this.playAgainButton.paint(g);
      }

      g.drawImage(this.endscreenTexts[3], viewWidth >> 1, 95, Graphics.TOP | Graphics.HCENTER);
      // The stored best score goes first, then this run's score for the level.
      canvas.menuScreen.midlet.drawText("" + this.midlet.highScores[this.currentLevel - 1], g, viewWidth >> 1, 115, 2, 1);
      g.drawImage(this.endscreenTexts[2], viewWidth >> 1, 145, Graphics.TOP | Graphics.HCENTER);
      canvas.menuScreen.midlet.drawText("" + this.levelScores[this.currentLevel - 1], g, viewWidth >> 1, 165, 2, 1);
      this.endMenuButton.setPosition(viewWidth - 56 >> 1, 235);
      this.endMenuButton.paint(g);
      // The keypad highlight is drawn by painting the chosen button in its pressed state and
      // restoring it; a button already pressed by touch is left alone.
      switch (this.menuIndex) {
        case 0:
          if (!this.levelComplete) {
            if (this.playAgainButton.state == 0) {
              this.playAgainButton.state = 1;
              this.playAgainButton.paint(g);
              this.playAgainButton.state = 0;
            }
          } else if (this.currentLevel < canvas.menuScreen.maxLevel) {
            if (this.nextLevelButton.state == 0) {
              this.nextLevelButton.state = 1;
              this.nextLevelButton.paint(g);
              this.nextLevelButton.state = 0;
            }
          } else if (this.endMenuButton.state == 0) {
            this.endMenuButton.state = 1;
            this.endMenuButton.paint(g);
            this.endMenuButton.state = 0;
          }
          break;
        case 1:
          if (this.endMenuButton.state == 0) {
            this.endMenuButton.state = 1;
            this.endMenuButton.paint(g);
            this.endMenuButton.state = 0;
          }
          break;
        default:
          break;
      }
    } else {
      // Everything up to the matching translate below is drawn in map coordinates.
      g.translate(this.cameraX, 0);

      for(int row = 0; row < mapTiles.length; ++row) {
        for(int col = 0; col < mapTiles[row].length; ++col) {
          if (mapTiles[row][col] >= 0) {
            // A tile index outside tileImages is skipped silently.
            try {
              g.drawImage(tileImages[mapTiles[row][col]], this.mapOriginX + col * this.tileWidth, this.mapOriginY + row * this.tileHeight, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
            }
          }
        }
      }

      // Placed turret bases go first, so targets, balls and turret tops draw over them.
      for(int i = 0; i < 12; ++i) {
        if (pins[i].y < laneY) {
          pins[i].drawBase(g, this.selectedPin == i);
        }
      }

      for(byte t = 0; t < this.targets.length; ++t) {
        // Phases 0 to 5 still draw the target marker; later phases show nothing.
        if (this.targets[t][3] >= 0 && this.targets[t][3] < 6) {
          g.drawImage(this.markerImage, this.targets[t][0], this.targets[t][1] - 21, Graphics.TOP | Graphics.LEFT);
        }

        // Phases 3 to 5 show frames 0 to 2 of the effect sprite chosen at knock-down; -1 means
        // this target has no effect.
        if (this.targets[t][4] != -1 && this.targets[t][3] >= 3 && this.targets[t][3] < 6) {
          this.effectSprites[this.targets[t][4]].setFrame(this.targets[t][3] - 3);
          this.effectSprites[this.targets[t][4]].setPosition(this.targets[t][0], this.targets[t][1] - this.effectOffsets[this.targets[t][2]]);
          this.effectSprites[this.targets[t][4]].paint(g);
        }
      }

      for(int i = 0; i < balls.length; ++i) {
        if (balls[i] != null) {
          balls[i].draw(g);
        }
      }

      if (this.effectActive) {
        this.effectSprites[2].setFrame(this.effectFrame);
        this.effectSprites[2].paint(g);
      }

      // Drawn at -cameraX to cancel the map translation, so the rack bar and arrows stay fixed on
      // screen while slideOffset lowers them.
      g.drawImage(this.iconsImage, 0 - this.cameraX, viewHeight - 30 + this.slideOffset, Graphics.BOTTOM | Graphics.LEFT);
      this.leftArrow.setPosition(5 - this.cameraX, 260 + this.slideOffset);
      this.leftArrow.paint(g);
      this.rightArrow.setPosition(viewWidth - 19 - this.cameraX, 260 + this.slideOffset);
      this.rightArrow.paint(g);

      // Placed turrets draw across the whole map; rack turrets are clipped to the rack window,
      // placed at rackX on screen by subtracting cameraX, then the map clip is restored.
      for(int i = 0; i < 12; ++i) {
        if (this.pins[i].y < this.laneY) {
          g.setClip(-150, 0, this.mapWidth + this.mapWidth, viewHeight);
          this.pins[i].drawTurretAt(g, this.selectedPin == i);
        } else {
          g.setClip(this.rackX - this.cameraX, 0, (pinWidth << 2) - 5, viewHeight);
          this.pins[i].drawTurret(g);
          g.setClip(0, 0, this.mapWidth, viewHeight);
        }
      }

      g.setClip(0, 0, viewWidth - this.cameraX, viewHeight);
      if (this.aiming) {
        // Frame is the angle inside its quadrant in tens and the transform rotates by quadrant:
        // 270 gives frame 0 with the 270 rotation, 135 gives frame 4 with the 90 rotation.
        this.arrowSprite.setFrame(this.aimAngle % 90 / 10);
        this.arrowSprite.setTransform(arrowTransforms[this.aimAngle / 90]);
        this.arrowSprite.setPosition(this.ballStartX - 20, this.ballStartY - 18);
        this.arrowSprite.paint(g);
      }

      // Back to view coordinates for the hint, bottom bar and overlays.
      g.translate(-this.cameraX, 0);
      if (this.showHint && this.hintTimer > 0) {
        g.setClip(-150, 0, this.mapWidth + this.mapWidth, viewHeight);

        // The box, hintHeight high, is built from 5 px strips.
        for(int lineY = 0; lineY < this.hintHeight; lineY += 5) {
          g.drawImage(this.transLine, 0, lineY, Graphics.TOP | Graphics.LEFT);
        }

        g.setFont(TextUtil.smallBoldFont);
        g.setColor(0);
        TextUtil.drawWrappedText(this.hints[this.hintIndex], g, 5, 5, viewWidth - 10, Graphics.TOP | Graphics.LEFT);
      }

      g.setClip(0, 0, viewWidth, viewHeight);
      g.setColor(0);
      // The bottom bar is repainted last so nothing from the map shows through it.
      g.fillRect(0, viewHeight - 30, viewWidth, 30);
      this.menuButton.setPosition(viewWidth - 56, viewHeight - 28);
      this.menuButton.paint(g);
      if (this.paused) {
        g.setColor(16777215);
        g.setFont(TextUtil.mediumBoldFont);
        if (canvas.hasPointerEvents()) {
          TextUtil.drawWrappedText("TOUCH TO CONTINUE", g, 0, viewHeight >> 1, viewWidth, Graphics.HCENTER | Graphics.VCENTER);
        } else {
          TextUtil.drawWrappedText("PRESS '5' TO CONTINUE", g, 0, viewHeight >> 1, viewWidth, Graphics.HCENTER | Graphics.VCENTER);
        }
      } else if (!this.aiming && this.state == 0 && this.inputMode != 4) {
        g.translate(this.cameraX, 0);
        g.drawImage(this.pointerImage, this.pointerX, this.pointerY, Graphics.TOP | Graphics.LEFT);
        g.translate(-this.cameraX, 0);
      }
    }

  }

  public final void resume() {
    this.paused = false;
  }

  public final void pause() {
    this.paused = true;
  }

  /**
   * Key codes are the keypad digits: '5' confirms, and '4', '6', '2' and '8' move. The keypad
   * drives a cursor and replays presses, drags and releases through the pointer handlers at
   * pointerX + cameraX.
   */
  public final void keyPressed(int keyCode) {
    if (this.inputMode == 3 && this.step > 0 && this.selectedPin != -1) {
      this.pins[this.selectedPin].x = this.pointerX + this.cameraX - (this.pinWidth >> 1);
      this.pins[this.selectedPin].y = this.pointerY - (this.pinHeight >> 1);
    }

    // While paused, only '5' resumes in play; on the end screen and pause menu any key unpauses
    // and is then handled.
    if (this.paused && keyCode != Canvas.KEY_NUM5) {
      if (this.state != 3 && this.state != 2) {
        return;
      }

      this.paused = false;
    } else {
      this.paused = false;
    }

    // Any real key press counts toward hiding the hint and stops a fling in progress.
    if (keyCode != 0) {
      if (this.hintTimer > 0) {
        --this.hintTimer;
      }

      this.velocity = 0;
    }

    // Each press first slows the cursor by one above 4; map moves then add 2, so held presses
    // speed up by a net 1: 4, then 5, then 6.
    this.step -= this.step > 4 ? 1 : 0;
    // Cancel opens the pause menu only from state 0; in flight it is ignored.
    if (keyCode == this.canvas.cancelKey) {
      if (this.state == 0) {
        this.state = 3;
      }

      return;
    }
    if (keyCode == Canvas.KEY_NUM5) {
      // On the end screen, menuIndex 1 leaves to the menu; otherwise '5' replays a failed level or
      // advances a completed one unless it is the last.
      if (this.state == 2) {
        if (this.menuIndex == 1) {
          canvas.menuScreen.inGame = false;
          this.canvas.screenId = 0;
          canvas.menuScreen.setState(1);
        } else if (!this.levelComplete) {
          // A failed level was already reloaded when the shots ran out, so only its score needs
          // clearing.
          this.levelScores[this.currentLevel - 1] = 0;
          this.state = 0;
        } else if (this.currentLevel < canvas.menuScreen.maxLevel) {
          ++this.currentLevel;
          this.loadLevel();
          this.state = 0;
        }
      } else if (this.state == 3) {
        // Same mapping as the pause buttons: 3 home, 2 levels, 1 replay, 0 resume.
        if (this.menuIndex == 3) {
          this.state = 0;
          this.canvas.screenId = 0;
          canvas.menuScreen.setState(1);
        } else if (this.menuIndex == 2) {
          canvas.menuScreen.inGame = false;
          this.canvas.screenId = 0;
          canvas.menuScreen.setState(5);
          this.state = 0;
        } else if (this.menuIndex == 1) {
          this.loadLevel();
          this.state = 0;
        } else if (this.menuIndex == 0) {
          this.state = 0;
        }
      } else if (this.state != 1) {
        this.showHint = false;
        // A cursor over either rack arrow becomes an immediate tap, so arrows never start a drag.
        if (this.hitTest(this.pointerX + this.cameraX, this.pointerY, 0, this.laneY, 23, this.slideTarget) && this.dragState == 0) {
          this.pointerPressed(this.pointerX + this.cameraX, this.pointerY);
          this.pointerReleased(this.pointerX + this.cameraX, this.pointerY);
        } else if (this.hitTest(this.pointerX + this.cameraX, this.pointerY, viewWidth - 23, this.laneY, 23, this.slideTarget) && this.dragState == 0) {
          this.pointerPressed(this.pointerX + this.cameraX, this.pointerY);
          this.pointerReleased(this.pointerX + this.cameraX, this.pointerY);
        } else if (this.inputMode == 4 && this.selectedPin != -1) {
          this.showHint(2);
          this.selectedPin = -1;

          for(int i = 0; i < 12; ++i) {
            if (this.pins[i].y < this.laneY) {
              this.pins[i].renderMode = 0;
            }
          }

          this.dragState = 0;
          this.inputMode = -1;
        } else if (this.dragState == 0 && this.pointerX + this.cameraX > 0 && this.pointerX + this.cameraX < this.mapWidth) {
          System.out.println("pointerX " + this.pointerX);
          System.out.println("screenX " + (this.pointerX + this.cameraX));
          this.pointerPressed(this.pointerX + this.cameraX, this.pointerY);
          if (this.inputMode == 3 && this.pointerY >= this.laneY) {
            this.showHint(0);
          }

          this.dragState = 1;
          if (this.inputMode == 2) {
            this.inputMode = -1;
            this.dragState = 0;
          }
        } else if (this.dragState == 1) {
          this.dragState = 0;
          this.showHint = false;
          this.pointerHeld = false;
          this.pointerReleased(this.pointerX + this.cameraX, this.pointerY);
          if (this.selectedPin != -1 && this.pins[this.selectedPin].renderMode == 1) {
            this.inputMode = 4;
            this.showHint(1);
          }
        }
      }

      canvas.clearKey(keyCode);
      return;
    }
    if (keyCode == Canvas.KEY_NUM4) {
      if (this.state == 0) {
        if (this.inputMode == 4) {
          // Turns the selected turret 10 degrees toward 180 and wraps into 0 to 359: 350 becomes
          // 340, 10 becomes 20, and 180 stays.
          if (this.pins[this.selectedPin].angle <= 360 && this.pins[this.selectedPin].angle > 180) {
            this.pins[this.selectedPin].angle -= 10;
          } else if (this.pins[this.selectedPin].angle >= 0 && this.pins[this.selectedPin].angle < 180) {
            this.pins[this.selectedPin].angle += 10;
          }

          this.pins[this.selectedPin].angle = (short)((this.pins[this.selectedPin].angle + 360) % 360);
          return;
        }

        // The side is judged on balls[0].angle, which always mirrors aimAngle after each change.
        if (this.inputMode == 1) {
          if (this.balls[0].angle <= 360 && this.balls[0].angle > 180) {
            this.aimAngle -= 10;
          } else if (this.balls[0].angle >= 0 && this.balls[0].angle < 180) {
            this.aimAngle += 10;
          }

          this.aimAngle = (short)((this.aimAngle + 360) % 360);
          this.balls[0].angle = this.aimAngle;
          return;
        }

        // Above the rack the cursor moves by step and drags the camera with it while cameraX is
        // below 20; on the rack it moves a fixed 5 pixels.
        if (this.pointerY < this.laneY) {
          if (this.pointerX > 0) {
            this.pointerX -= this.step;
          }

          if (this.cameraX < 20) {
            this.cameraX += this.step;
          }

          this.step += this.step < 15 ? 2 : 0;
        } else if (this.pointerY >= this.laneY && this.pointerX + this.cameraX > 0) {
          this.pointerX -= 5;
        }

        if (this.dragState == 1) {
          this.pointerDragged(this.pointerX + this.cameraX, this.pointerY);
        }

        return;
      }

      // Left moves from the right column, indexes 1 and 3, to the left one.
      if (this.state == 3 && (this.menuIndex == 1 || this.menuIndex == 3)) {
        --this.menuIndex;
      }

      return;
    }
    if (keyCode == Canvas.KEY_NUM6) {
      if (this.state == 0) {
        if (this.inputMode == 4) {
          // Turns toward 0: 350 becomes 360 and wraps to 0, and 100 becomes 90.
          if (this.pins[this.selectedPin].angle >= 180 && this.pins[this.selectedPin].angle < 360) {
            this.pins[this.selectedPin].angle += 10;
          } else if (this.pins[this.selectedPin].angle < 180 && this.pins[this.selectedPin].angle > 0) {
            this.pins[this.selectedPin].angle -= 10;
          }

          this.pins[this.selectedPin].angle = (short)((this.pins[this.selectedPin].angle + 360) % 360);
          return;
        }

        if (this.inputMode == 1) {
          if (this.balls[0].angle >= 180 && this.balls[0].angle < 360) {
            this.aimAngle += 10;
          } else if (this.balls[0].angle < 180 && this.balls[0].angle > 0) {
            this.aimAngle -= 10;
          }

          this.aimAngle = (short)((this.aimAngle + 360) % 360);
          this.balls[0].angle = this.aimAngle;
          return;
        }

        if (this.pointerY < this.laneY) {
          System.out.println("pointerX " + this.pointerX + " mapWidth" + this.mapWidth);
          // Rightward movement stops 20 pixels short of the map edge or at screen x 225; the
          // camera scrolls once the cursor passes mid-view.
          if (this.pointerX < this.mapWidth - 20 && this.pointerX + this.cameraX < 225) {
            this.pointerX += this.step;
          }

          if (this.pointerX > viewWidth >> 1 && this.pointerX < this.mapWidth) {
            this.cameraX -= this.step;
          }

          this.step += this.step < 15 ? 2 : 0;
        } else if (this.pointerX + this.cameraX < 230) {
          this.pointerX += 5;
        }

        if (this.dragState == 1) {
          this.pointerDragged(this.pointerX + this.cameraX, this.pointerY);
        }

        return;
      }

      if (this.state == 3) {
        if (this.menuIndex == 0 || this.menuIndex == 2) {
          ++this.menuIndex;
        }

        return;
      }

      if (this.state == 2) {
        return;
      }
    } else {
      if (keyCode == Canvas.KEY_NUM2) {
        if (this.state == 0) {
          if (this.inputMode == 4) {
            // Turns toward 270: 100 becomes 110, 80 becomes 70, and 270 stays.
            if (this.pins[this.selectedPin].angle >= 90 && this.pins[this.selectedPin].angle < 270) {
              this.pins[this.selectedPin].angle += 10;
            } else if (this.pins[this.selectedPin].angle > 270 || this.pins[this.selectedPin].angle <= 90) {
              this.pins[this.selectedPin].angle -= 10;
            }

            this.pins[this.selectedPin].angle = (short)((this.pins[this.selectedPin].angle + 360) % 360);
            return;
          }

          // Unlike the horizontal keys, up and down aim the ball only while the virtual press is
          // held.
          if (this.inputMode == 1 && this.dragState == 1) {
            if (this.balls[0].angle >= 90 && this.balls[0].angle < 270) {
              this.aimAngle += 10;
            } else if (this.balls[0].angle > 270 || this.balls[0].angle <= 90) {
              this.aimAngle -= 10;
            }

            this.aimAngle = (short)((this.aimAngle + 360) % 360);
            this.balls[0].angle = this.aimAngle;
            return;
          }

          // The cursor moves 3 pixels per press and stops at the top edge.
          if (this.pointerY > 0) {
            this.pointerY -= 3;
          }

          if (this.dragState == 1) {
            this.pointerDragged(this.pointerX + this.cameraX, this.pointerY);
          }

          return;
        }

        if (this.state == 3) {
          if (this.menuIndex >= 2) {
            this.menuIndex -= 2;
          }

          return;
        }

        // Up and down toggle between the two end-screen buttons; the last level has no next
        // button, so the menu button stays selected.
        if (this.state == 2) {
          this.menuIndex = 1 - this.menuIndex;
          if (this.currentLevel == canvas.menuScreen.maxLevel) {
            this.menuIndex = 1;
          }

          canvas.clearKey(keyCode);
        }

        return;
      }

      if (keyCode == Canvas.KEY_NUM8) {
        if (this.state == 0) {
          if (this.inputMode == 4) {
            // Turns toward 90, mirroring the '2' key.
            if (this.pins[this.selectedPin].angle <= 270 && this.pins[this.selectedPin].angle > 90) {
              this.pins[this.selectedPin].angle -= 10;
            } else if (this.pins[this.selectedPin].angle > 270 || this.pins[this.selectedPin].angle < 90) {
              this.pins[this.selectedPin].angle += 10;
            }

            this.pins[this.selectedPin].angle = (short)((this.pins[this.selectedPin].angle + 360) % 360);
            return;
          }

          if (this.inputMode == 1 && this.dragState == 1) {
            if (this.balls[0].angle <= 270 && this.balls[0].angle > 90) {
              this.aimAngle -= 10;
            } else if (this.balls[0].angle > 270 || this.balls[0].angle < 90) {
              this.aimAngle += 10;
            }

            this.aimAngle = (short)((this.aimAngle + 360) % 360);
            this.balls[0].angle = this.aimAngle;
            return;
          }

          // Downward movement stops at y 310.
          if (this.pointerY < 310) {
            this.pointerY += 3;
          }

          if (this.dragState == 1) {
            this.pointerDragged(this.pointerX + this.cameraX, this.pointerY);
          }

          return;
        }

        if (this.state == 3) {
          if (this.menuIndex < 2) {
            this.menuIndex += 2;
          }

          return;
        }

        if (this.state == 2) {
          this.menuIndex = 1 - this.menuIndex;
          if (this.currentLevel == canvas.menuScreen.maxLevel) {
            this.menuIndex = 1;
          }

          canvas.clearKey(keyCode);
        }
      }

    }
  }

  /**
   * Runs once per frame while not paused: camera easing, rack bar slide, then in state 1 the ball
   * physics, hits, scoring and the end of the shot.
   */
  public final void update() {
    if (!this.paused) {
      ++this.tick;
      // Past the left limit the camera loses a fifth of its offset per frame and snaps to 20: 100
      // goes to 80, then 64, and so on.
      if (this.cameraX > 20) {
        this.velocity = 0;
        this.cameraX -= this.cameraX / 5;
        if (this.cameraX < 20) {
          this.cameraX = 20;
        }
      } else if (this.mapWidth > viewWidth && this.cameraX < viewWidth - this.mapWidth) {
        this.velocity = 0;
        this.cameraX -= (this.cameraX - (viewWidth - 20 - this.mapWidth)) / 5;
        if (Math.abs(this.cameraX - (viewWidth - 20 - this.mapWidth)) < 5) {
          this.cameraX = viewWidth - 20 - this.mapWidth;
        }
      } else if (Math.abs(this.velocity) > 0) {
        this.velocity -= this.velocity / 5;
        this.cameraX -= this.velocity / 5;
      }

      if (this.slideDir == 1) {
        // Moves a quarter of the remaining distance each frame and at least 1 pixel once under 4;
        // hiding from 0 toward 55 goes 13, then 23.
        int dist = Math.abs(this.slideTarget - this.slideOffset);
        this.slideOffset += this.slideDir * (dist / 4);
        if (this.slideOffset == this.slideTarget) {
          this.slideDir = 0;
        } else if (dist < 4) {
          this.slideOffset += this.slideDir;
        }
      } else if (this.slideDir == -1) {
        int dist = Math.abs(0 - this.slideOffset);
        this.slideOffset += this.slideDir * (dist / 4);
        if (this.slideOffset == 0) {
          this.slideDir = 0;
        } else if (dist < 4) {
          this.slideOffset += this.slideDir;
        }
      }

      // The shot stays busy while any ball moves, the blast plays or a target is still falling.
      if (this.state == 1) {
        boolean busy = false;
        this.lastScore = 0;

        for(int ballIndex = 0; ballIndex < this.balls.length; ++ballIndex) {
          if (this.balls[ballIndex].active) {
            this.balls[ballIndex].update();
            if (this.balls[ballIndex].speed > 0) {
              int phase = this.tick % 10;
              this.lastScore = this.balls[ballIndex].speed + (ballIndex + 1) * 10 + phase * 100;
              busy = true;
            }

            // Ball hitting a placed turret
            for(int p = 0; p < this.pins.length; ++p) {
              // The ball centre, 18 pixels into the ball image, is tested against each placed,
              // still-active turret.
              if (this.pins[p].active && this.pins[p].y < this.laneY && this.pins[p].contains(this.balls[ballIndex].ballX + 18, this.balls[ballIndex].ballY + 18, this.pinWidth)) {
                ++this.turretHitCount;
                this.playSound(0);
                // A turret fires only once; resetShot returns inactive turrets to the rack.
                this.pins[p].active = false;
                switch (this.pins[p].spriteIndex) {
                  case 0:
                  case 7:
                    this.balls[ballIndex].reset(this.pins[p].x + 14, this.pins[p].y + 14, (byte)0);
                    this.balls[ballIndex].angle = this.pins[p].angle;
                    // Speed grows with the sprite index, so index 0 gives 20 and index 7 gives 48.
                    this.balls[ballIndex].speed = 20 + (this.pins[p].spriteIndex << 2);
                    break;
                  case 1:
                    // Kind 3 launches at angle + 270 with mode 2; other kinds launch at angle +
                    // 90, each with value 75.
                    if (this.pins[p].kind == 3) {
                      this.balls[ballIndex].launch(this.pins[p].x + 14, this.pins[p].y + 14, 75, (this.pins[p].angle + 270) % 360, (byte)2);
                    } else {
                      this.balls[ballIndex].launch(this.pins[p].x + 14, this.pins[p].y + 14, 75, (this.pins[p].angle + 90) % 360, (byte)(this.pins[p].kind == 3 ? 2 : 1));
                    }

                    this.balls[ballIndex].speed = 20;
                    break;
                  case 2:
                    this.balls[ballIndex].setMotion(this.pins[p].x + 14, this.pins[p].y + 14, this.pins[p].angle, this.balls[ballIndex].width);
                    this.balls[ballIndex].speed = 20;

                    // The second ball heads the opposite way and takes the first inactive ball;
                    // with none free the split yields one ball.
                    for(int k = 0; k < this.balls.length; ++k) {
                      if (!this.balls[k].active) {
                        this.balls[k].setMotion(this.pins[p].x + 14, this.pins[p].y + 14, (this.pins[p].angle + 180) % 360, this.balls[ballIndex].width);
                        this.balls[k].speed = 20;
                        break;
                      }
                    }
                    break;
                  case 3: {
                    // Three balls leave 120 degrees apart: a turret at 0 sends them to 0, 120 and
                    // 240, using the first two inactive balls.
                    this.balls[ballIndex].setMotion(this.pins[p].x + 14, this.pins[p].y + 14, this.pins[p].angle, this.balls[ballIndex].width / 2 + 10);
                    this.balls[ballIndex].speed = 20;
                    int spawned = 0;

                    for(int k = 0; k < this.balls.length; ++k) {
                      if (!this.balls[k].active) {
                        int direction = (this.pins[p].angle + 120 + spawned * 120) % 360;
                        this.balls[k].setMotion(this.pins[p].x + 14, this.pins[p].y + 14, direction, this.balls[ballIndex].width / 2 + 10);
                        this.balls[k].speed = 20;
                        if (++spawned == 2) {
                          break;
                        }
                      }
                    }
                    break;
                  }
                  case 4:
                    this.balls[ballIndex].reset(this.pins[p].x + 14, this.pins[p].y + 14, (byte)0);
                    this.balls[ballIndex].angle = this.pins[p].angle;
                    this.balls[ballIndex].speed = 20;
                    // These turrets also get a fireDelay, 5 for index 4 and 10 for index 5, which
                    // Turret.update handles.
                    this.pins[p].fireDelay = 5;
                    break;
                  case 5:
                    this.balls[ballIndex].reset(this.pins[p].x + 14, this.pins[p].y + 14, (byte)0);
                    this.balls[ballIndex].angle = this.pins[p].angle;
                    this.balls[ballIndex].speed = 20;
                    this.pins[p].fireDelay = 10;
                    break;
                  case 6:
                  case 8:
                    this.balls[ballIndex].reset(this.pins[p].x + 14, this.pins[p].y + 14, (byte)3);
                    this.balls[ballIndex].angle = this.pins[p].angle;
                    this.balls[ballIndex].speed = 20;
                    break;
                  // The blast removes the ball and starts the blast animation at the turret; its
                  // knock-downs happen in the effect block below.
                  case 9:
                    this.effectActive = true;
                    this.effectFrame = 0;
                    this.balls[ballIndex].reset(this.pins[p].x + 14, this.pins[p].y + 14, (byte)0);
                    this.effectSprites[2].setPosition(this.pins[p].x, this.pins[p].y);
                    this.balls[ballIndex].angle = this.pins[p].angle;
                    this.balls[ballIndex].active = false;
                    break;
                  default:
                    break;
                }
              }
            }

            // Ball knocking down targets
            byte knocked = 0;

            for(int t = 0; t < this.targets.length; ++t) {
              // Only standing targets are tested, so each target counts toward knockedCount once.
              if (this.targets[t][3] == 0) {
                int targetY = this.targets[t][1] - 9;
                int angle = Ball.angleBetween(this.balls[ballIndex].ballX + 11, this.balls[ballIndex].ballY + 11, this.targets[t][0] + 6, targetY);
                int distance = Ball.rayDistance(this.balls[ballIndex].ballX + 11, this.balls[ballIndex].ballY + 11, this.targets[t][0] + 6, targetY, angle);
                // A target falls when the ball centre is within 21 pixels of it, and each one
                // slows the ball by 2.
                if (distance < 21) {
                  this.targets[t][3] = 1;
                  this.balls[ballIndex].speed -= 2;
                  int effect = (int)(System.currentTimeMillis() % 2L);
                  // The clock parity picks effect 0 or 1; the second, fourth and later knocks in
                  // one frame get no effect.
                  this.targets[t][4] = knocked % 2 == 0 ? effect : -1;
                  this.knockedCount++;
                  ++knocked;
                }
              }
            }

            if (knocked > 0) {
              try {
                // Any failure to vibrate is ignored.
                if (this.canvas.menuScreen.vibrateEnabled) {
                  this.midlet.display.vibrate(500);
                }
              } catch (Exception e) {
              }

              // Each target knocked by a ball adds 100 points.
              this.levelScores[this.currentLevel - 1] += knocked * 100;
            }
          }
        }

        for(int i = 0; i < this.balls.length; ++i) {
          // The camera target follows a moving ball right of mid-view, centring it: ballX 300 in a
          // 240 view gives -180; it stops updating once past the map's right limit.
          if (this.balls[i].active && this.balls[i].speed > 0 && this.balls[i].ballX > viewWidth / 2 && this.targetOffsetX > viewWidth - this.mapWidth) {
            this.targetOffsetX = viewWidth / 2 - this.balls[i].ballX;
          }
        }

        if (this.cameraX != this.targetOffsetX) {
          // Eases a third of the gap per frame and snaps when closer than 3 pixels.
          this.cameraX += (this.targetOffsetX - this.cameraX) / 3;
          if (Math.abs(this.cameraX - this.targetOffsetX) < 3) {
            this.cameraX = this.targetOffsetX;
          }
        }

        if (this.effectActive) {
          busy = true;
          ++this.effectFrame;
          if (this.effectFrame > 5) {
            this.effectFrame = 0;
            this.effectActive = false;
          }

          // The blast knocks down targets in range on its third frame
          if (this.effectFrame == 2) {
            int knocked = 0;

            for(int t = 0; t < this.targets.length; ++t) {
              if (this.targets[t][3] == 0) {
                int targetY = this.targets[t][1] - 13;
                int angle = Ball.angleBetween(this.effectSprites[2].getX() + 46, this.effectSprites[2].getY() + 40, this.targets[t][0] + 12, targetY);
                int distance = Ball.rayDistance(this.effectSprites[2].getX() + 46, this.effectSprites[2].getY() + 40, this.targets[t][0] + 12, targetY, angle);
                // The blast reaches any standing target within 100 pixels of its reference point.
                if (distance < 101) {
                  this.targets[t][3] = 1;
                  int effect = (int)(System.currentTimeMillis() % 2L);
                  this.targets[t][4] = knocked % 2 == 0 ? effect : -1;
                  this.knockedCount++;
                  ++knocked;
                }
              }
            }

            if (knocked > 0) {
              // Blast knock-downs add 25 points each.
              this.levelScores[this.currentLevel - 1] += knocked * 25;
            }
          }
        }

        for(int t = 0; t < this.targets.length; ++t) {
          // Falling targets advance every frame through phase 5 and every other frame after,
          // stopping at 14; 1 to 6 takes 5 frames, 6 to 14 about 16.
          if (this.targets[t][3] > 0 && this.targets[t][3] < 14) {
            busy = true;
            if (this.tick % 2 == 0 || this.targets[t][3] < 6) {
              ++this.targets[t][3];
            }
          }
        }

        if (!busy) {
          ++this.idleCount;
          // The shot ends once more than three idle frames have been counted since it began.
          if (this.idleCount > 3) {
            this.targetOffsetX = 0;
            ++this.shotCount;
            this.levelComplete = false;
            // knockedCount grows once per target, because only standing targets are tested, so
            // equality means all targets are down. Only a higher open-level count is stored.
            if (this.knockedCount == this.targets.length) {
              if (this.currentLevel + 1 > canvas.midlet.getLockedLevel()) {
                canvas.midlet.setLockedLevel((byte)(this.currentLevel + 1));
              }

              this.levelComplete = true;
              if (1 % 2 == 0 && this.currentLevel > 0) {
                midlet.vservDisplayable = this.canvas;
                Hashtable adParams = new Hashtable();
                adParams.put("adTitle", "");
                adParams.put("showAt", "mid");
                adParams.put("appId", "YOUR_APP_ID");
                adParams.put("categoryId ", "30");
                adParams.put("viewMandatory", "true");
                new AdLoader(this.midlet, adParams);
              }

              // On a clear, the accumulated points are replaced by a formula: 1000 per group of
              // three levels, 1000 per unused shot, plus 5000 adjusted by par minus hits when
              // positive. Level 4 cleared on the first shot with par 1 and 2 hits gives 2000 +
              // 2000 + 4000 = 8000.
              this.levelScores[this.currentLevel - 1] = 1000 * ((this.currentLevel + 2) / 3);
              this.levelScores[this.currentLevel - 1] += (3 - this.shotCount) * 1000;
              int bonus = 5000 + (this.parLimit - this.turretHitCount) * 1000;
              if (bonus > 0) {
                this.levelScores[this.currentLevel - 1] += bonus;
              }

              // On the last level the end screen starts on the menu button.
              this.menuIndex = this.currentLevel == canvas.menuScreen.maxLevel ? 1 : 0;
              this.state = 2;
            } else if (this.shotCount < 3) {
              this.resetShot();
            } else {
              this.menuIndex = 0;
              this.loadLevel();
              this.state = 2;
            }

            // The best score is saved whenever this run beats it, whether or not the level was
            // cleared.
            if (this.midlet.highScores[this.currentLevel - 1] < this.levelScores[this.currentLevel - 1]) {
              this.midlet.highScores[this.currentLevel - 1] = this.levelScores[this.currentLevel - 1];
              this.midlet.setHighScore();
            }

            // Every ball is cleared and ball 0 is put back at the level's start point for the next
            // shot.
            for(int i = 0; i < this.balls.length; ++i) {
              this.balls[i].active = false;
            }

            this.idleCount = 0;
            this.balls[0].active = true;
            this.balls[0].ballX = this.ballStartX;
            this.balls[0].ballY = this.ballStartY;
          }
        }
      }

      // Turrets update every unpaused frame, whatever the state, so rack slides and fire delays
      // keep running.
      for(int i = 0; i < this.pins.length; ++i) {
        this.pins[i].update();
      }

      this.tick = this.tick & 1023;
    }

  }


  /**
   * Decides what a press starts by where it lands: rack arrows, a rack turret, a placed turret,
   * the ball, or empty map for panning.
   */
  protected final void pointerPressed(int x, int y) {
    // While a keypad press is held, further presses are ignored until '5' releases it.
    if (this.state == 0 && this.dragState == 1) {
      return;
    }

    this.inputMode = -1;
    switch (this.state) {
      case 0:
        if (this.hitTest(x, y, 0, this.laneY, 23, this.slideTarget)) {
          this.arrowSide = 0;
          // The press is shown on the arrow just inside its corner, since the real point may be
          // anywhere in the 23-pixel strip.
          this.leftArrow.checkPress(this.leftArrow.x + 2, this.leftArrow.y + 2);
          return;
        }

        if (this.hitTest(x, y, viewWidth - 23, this.laneY, 23, this.slideTarget)) {
          this.arrowSide = 1;
          this.rightArrow.checkPress(this.rightArrow.x + 2, this.rightArrow.y + 2);
          return;
        }

        this.selectedPin = -1;
        if (y >= this.laneY) {
          for(int i = 0; i < 12; ++i) {
            // Rack turrets are drawn fixed on screen, so they are tested with the raw x and no
            // camera offset.
            if (this.pins[i].y >= this.laneY && this.pins[i].active && this.pins[i].contains(x, y, pinWidth)) {
              this.selectedPin = i;
              this.inputMode = 3;
              this.rotatingPin = false;
              break;
            }
          }

          // A press on the rack that picks no turret starts a swipe of the rack.
          if (this.selectedPin == -1) {
            this.dragStartX = x;
            this.inputMode = 5;
          }
        } else {
          for(int i = 0; i < 12; ++i) {
            // Placed turrets live in map space, so the camera offset is removed before testing.
            if (this.pins[i].active && this.pins[i].containsWithMargin(x - this.cameraX, y, pinWidth)) {
              // A placed turret that is not selected is picked up whole for moving.
              if (this.pins[i].renderMode == 0 && this.pins[i].contains(x - this.cameraX, y, pinWidth)) {
                this.selectedPin = i;
                this.pins[i].renderMode = -1;
                this.pins[this.selectedPin].x = x - (pinWidth >> 1);
                this.pins[this.selectedPin].y = y - (pinHeight >> 1);
                this.inputMode = 3;
                break;
              }

              // A selected turret moves when pressed near its centre half; a press elsewhere in
              // its margin starts rotation.
              if (this.pins[i].renderMode == 1) {
                this.selectedPin = i;
                if (this.pins[i].containsHalf(x - this.cameraX, y, pinWidth)) {
                  this.rotatingPin = false;
                  this.pins[i].renderMode = -1;
                  this.pins[this.selectedPin].x = x - (pinWidth >> 1);
                  this.pins[this.selectedPin].y = y - (pinHeight >> 1);
                  this.inputMode = 3;
                  break;
                }

                this.inputMode = 4;
                this.rotatingPin = true;
                break;
              }
            }
          }

          if (this.selectedPin == -1) {
            // A press within the 50 by 50 area from the ball start begins aiming and hides the
            // rack bar; any other empty press pans the map.
            if (this.hitTest(x - this.cameraX, y, this.ballStartX, this.ballStartY, 50, 50)) {
              this.aiming = true;
              this.slideDir = 1;
              this.inputMode = 1;
              this.showHint = false;
            } else {
              this.dragState = 0;
              this.dragStartX = x;
              this.inputMode = 2;
            }
          }

          // Every other placed turret drops its selected look, so only one shows rotation handles
          // at a time.
          for(int i = 0; i < 12; ++i) {
            if (this.selectedPin != i && this.pins[i].y < this.laneY) {
              this.pins[i].renderMode = 0;
            }
          }
        }

        this.menuButton.checkPress(x, y);
        return;
      case 1:
        return;
      case 2:
        this.endMenuButton.checkPress(x, y);

        if (this.levelComplete) {
          this.nextLevelButton.checkPress(x, y);
        } else {
          this.playAgainButton.checkPress(x, y);
        }
        return;
      case 3:
        // Pressing a pause button moves the keypad highlight to it too.
        if (this.homeButton.checkPress(x, y)) {
          this.menuIndex = 3;
        }

        if (this.levelsButton.checkPress(x, y)) {
          this.menuIndex = 2;
        }

        if (this.replayButton.checkPress(x, y)) {
          this.menuIndex = 1;
        }

        if (this.resumeButton.checkPress(x, y)) {
          this.menuIndex = 0;
        }
        break;
      default:
        break;
    }

  }

  /**
   * Hints appear only on levels 1 to 3 and hide after five key presses or drags. hintHeight is the
   * box height: lines times lineHeight, plus 6.
   */
  private void showHint(int index) {
    this.hintIndex = index;
    // The box height is lines times lineHeight plus 6: two lines of 10 pixels give 26.
    this.hintHeight = TextUtil.countLines(this.hints[this.hintIndex], TextUtil.smallBoldFont, viewWidth - 10) * TextUtil.lineHeight + 6;
    this.showHint = currentLevel <= 3;
    this.hintTimer = 5;
  }

  /**
   * Updates the gesture begun in pointerPressed; x arrives in screen space.
   */
  protected final void pointerDragged(int x, int y) {
    if (this.hintTimer > 0) {
      --this.hintTimer;
    }

    switch (this.state) {
      case 0:
        if (this.inputMode == 1) {
          // The aim points from the pointer toward the ball centre, so pulling the ball back aims
          // it forward like a slingshot.
          this.aimAngle = (short)Ball.angleBetween(x, y, this.ballStartX + this.cameraX + 18, this.ballStartY + 19);
          this.balls[0].angle = this.aimAngle;
          // Pulled more than 20 pixels from the rest centre, the ball is placed by setMotion 20
          // along the opposite heading; closer in, it sits under the pointer.
          if (Ball.rayDistance(this.ballStartX + this.cameraX + 18, this.ballStartY + 19, x, y, (180 + this.aimAngle) % 360) > 20) {
            this.balls[0].setMotion(this.ballStartX, this.ballStartY, (180 + this.aimAngle) % 360, 20);
            this.balls[0].angle = this.aimAngle;
            return;
          }

          this.balls[0].ballX = x - this.cameraX - 18;
          this.balls[0].ballY = y - 19;
          return;
        }

        if (this.inputMode == 3) {
          if (this.selectedPin != -1) {
            this.pins[this.selectedPin].x = x - (this.pinWidth >> 1);
            this.pins[this.selectedPin].y = y - (this.pinHeight >> 1);
            // pointerX is kept in map space so the keypad cursor stays on the dragged turret.
            this.pointerX = x - this.cameraX;
            this.pointerY = y;
          }
          break;
        }

        if (this.inputMode != 0) {
          if (this.inputMode == 4) {
            // Rotation takes map coordinates, matching the turret's stored position.
            this.pins[this.selectedPin].aimAt(x - this.cameraX, y);
            return;
          }

          if (this.inputMode == 5) {
            for(int i = 0; i < 12; ++i) {
              if (this.pins[i].y >= this.laneY) {
                // Only rack turrets follow the swipe; dragStartX then moves to this point, so each
                // event adds just its own delta.
                this.pins[i].x += x - this.dragStartX;
              }
            }
            this.dragStartX = x;
          }

          if (this.inputMode == 2 && this.dragState == 0) {
            // A pan moves the camera with the finger and keeps -5 times the last delta as fling
            // speed: a 6-pixel move leaves -30.
            this.velocity = (x - this.dragStartX) * -5;
            this.cameraX += x - this.dragStartX;
            this.dragStartX = x;
          }
        }
        break;
      default:
        break;
    }

  }


  /**
   * Finishes the gesture: scrolls the rack, fires the ball, drops a turret, snaps a rack swipe, or
   * acts on a menu button.
   */
  protected final void pointerReleased(int x, int y) {
    this.dragState = 0;
    // A release while paused only unpauses and does nothing else.
    if (this.paused) {
      this.paused = false;
      return;
    }

    System.out.println("isArrowPointer " + false + " inputmode " + this.inputMode);
    switch (this.state) {
      case 0:
        if (this.hitTest(x, y, 0, this.laneY, 23, this.slideTarget) && this.arrowSide == 0) {
          this.arrowSide = -1;
          this.leftArrow.checkRelease(this.leftArrow.x + 2, this.leftArrow.y + 2);

          // Scroll the rack by up to two slots
          for(int n = 0; n < 2; ++n) {
            // The left arrow shifts every slot right by one turret width, at most twice, while
            // slot 0 is still left of rackX; from three slots out it ends one slot out.
            if (this.pins[0].targetX < this.rackX) {
              for(int i = 0; i < 12; ++i) {
                this.pins[i].targetX += pinWidth;
                if (this.pins[i].y >= this.laneY) {
                  this.pins[i].moving = true;
                }
              }
            }
          }
          return;
        }

        if (this.hitTest(x, y, viewWidth - 23, this.laneY, 23, this.slideTarget) && this.arrowSide == 1) {
          this.arrowSide = -1;
          this.rightArrow.checkRelease(this.rightArrow.x + 2, this.rightArrow.y + 2);

          for(int n = 0; n < 2; ++n) {
            // The right arrow shifts slots left, at most twice, until slot 0 sits eight widths
            // left of rackX.
            if (this.rackX - this.pins[0].targetX < pinWidth << 3) {
              for(int i = 0; i < 12; ++i) {
                this.pins[i].targetX -= pinWidth;
                if (this.pins[i].y >= this.laneY) {
                  this.pins[i].moving = true;
                }
              }
            }
          }
          return;
        }

        if (this.menuButton.checkRelease(x, y)) {
          this.state = 3;
          return;
        }

        // Releasing the aim fires ball 0 at speed 20 and hands control to update by entering state
        // 1.
        if (this.inputMode == 1) {
          this.aiming = false;
          this.balls[0].markStart();
          this.balls[0].angle = this.aimAngle;
          this.balls[0].speed = 20;
          this.state = 1;
          this.inputMode = -1;
          break;
        }

        if (this.inputMode == 3) {
          // A turret whose top is within half its height above laneY counts as dropped back onto
          // the rack.
          if (this.pins[this.selectedPin].y >= this.laneY - (this.pinHeight >> 1)) {
            // Dropped back on the rack: keep it in the visible slots
            this.pins[this.selectedPin].x = x - (this.pinWidth >> 1);
            this.pins[this.selectedPin].y = y - (this.pinHeight >> 1);
            // The rack scrolls so the dropped turret's slot is visible; a slot beyond 6 is brought
            // to slot 5, so with width 30 and rackX 22 a target x of 262 shifts by 90 to 172.
            if (this.pins[this.selectedPin].targetX < this.rackX) {
              int shift = this.rackX - this.pins[this.selectedPin].targetX;

              for(int i = 0; i < 12; ++i) {
                this.pins[i].targetX += shift;
                if (this.pins[i].y >= this.laneY) {
                  this.pins[i].moving = true;
                }
              }
            } else if (this.pins[this.selectedPin].targetX > this.rackX + 6 * pinWidth) {
              int shift = this.pins[this.selectedPin].targetX - this.rackX - 5 * pinWidth;

              for(int i = 0; i < 12; ++i) {
                this.pins[i].targetX -= shift;
                if (this.pins[i].y >= this.laneY) {
                  this.pins[i].moving = true;
                }
              }
            }

            this.pins[this.selectedPin].setY(this.laneY + 6);
          } else {
            System.out.println("x " + x);
            // Placed turrets are stored in map space, so the camera offset is removed here.
            int mapX = x - this.cameraX;
            this.pins[this.selectedPin].x = mapX - (this.pinWidth >> 1);
            this.pins[this.selectedPin].y = y - (this.pinHeight >> 1);
            this.pins[this.selectedPin].renderMode = 1;

            // Push the placed turret out of any obstacle it overlaps
            for(byte o = 0; o < this.obstacles.length; ++o) {
              if (this.pins[this.selectedPin].intersects(this.obstacles[o])) {
                // Side code 1 moves the turret to the obstacle's lower edge (y plus field 3), 6 to
                // 50 pixels above its top, 2 to its right edge (x plus field 2), and 5 to 50
                // pixels left of it.
                if (this.obstacles[o][4] == 1) {
                  this.pins[this.selectedPin].y += this.obstacles[o][1] + this.obstacles[o][3] - this.pins[this.selectedPin].y;
                } else if (this.obstacles[o][4] == 6) {
                  this.pins[this.selectedPin].y -= this.pins[this.selectedPin].y + 50 - this.obstacles[o][1];
                } else if (this.obstacles[o][4] == 2) {
                  this.pins[this.selectedPin].x += this.obstacles[o][0] + this.obstacles[o][2] - this.pins[this.selectedPin].x;
                } else if (this.obstacles[o][4] == 5) {
                  this.pins[this.selectedPin].x -= this.pins[this.selectedPin].x + 50 - this.obstacles[o][0];
                }
              }
            }
          }

          // Rack turrets get their default facing back after any drop: slot 1 at 90 degrees, slots
          // 2, 3 and 5 at 270, the rest at 0.
          for(int i = 0; i < 12; ++i) {
            if (this.pins[i].y >= this.laneY) {
              if (i == 1) {
                this.pins[i].angle = 90;
              } else if (i != 2 && i != 3 && i != 5) {
                this.pins[i].angle = 0;
              } else {
                this.pins[i].angle = 270;
              }
            }
          }

          this.inputMode = -1;
          break;
        }

        if (this.inputMode == 5) {
          int shift = 0;

          for(int i = 0; i < 12; ++i) {
            if (this.pins[i].y >= this.laneY) {
              int offset = this.pins[i].x - this.pins[i].targetX;
              // The swipe snaps to whole slots, rounding away from zero by 50 pixels: with width
              // 30, an offset of 20 gives 60 and -10 gives -60.
              shift = (offset + (offset < 0 ? -50 : 50)) / pinWidth * pinWidth;
              break;
            }
          }

          for(int i = 0; i < 12; ++i) {
            this.pins[i].targetX += shift;
            if (this.pins[i].y >= this.laneY) {
              this.pins[i].moving = true;
            }
          }

          // The result is clamped so slot 0 never passes rackX on the right and never more than
          // six slots to its left.
          if (this.pins[0].targetX > this.rackX) {
            for(int i = 0; i < 12; ++i) {
              this.pins[i].targetX = this.rackX + pinWidth * i;
            }
            break;
          }

          if (this.rackX - this.pins[0].targetX > pinWidth * 6) {
            for(int i = 0; i < 12; ++i) {
              this.pins[i].targetX = this.rackX + pinWidth * (i - 6);
            }
          }
          break;
        }

        if (this.inputMode != 0 && this.rotatingPin && this.selectedPin != -1) {
          this.rotatingPin = false;
        }
        break;
      case 2:
        // Touch mirrors the '5' key here: menu leaves, play again clears the score of the already
        // reloaded level, next advances unless on the last level.
        if (this.endMenuButton.checkRelease(x, y)) {
          canvas.menuScreen.inGame = false;
          this.canvas.screenId = 0;
          canvas.menuScreen.setState(1);
        } else if (this.playAgainButton.checkRelease(x, y)) {
          this.levelScores[this.currentLevel - 1] = 0;
          this.state = 0;
        } else if (this.nextLevelButton.checkRelease(x, y) && this.currentLevel < canvas.menuScreen.maxLevel) {
          ++this.currentLevel;
          this.loadLevel();
          this.state = 0;
        }
        break;
      case 3:
        // Same outcomes as '5' in the pause menu, chosen by which button the release lands on.
        if (this.homeButton.checkRelease(x, y)) {
          this.canvas.screenId = 0;
          canvas.menuScreen.setState(1);
          this.state = 0;
        } else if (this.levelsButton.checkRelease(x, y)) {
          canvas.menuScreen.inGame = false;
          this.canvas.screenId = 0;
          canvas.menuScreen.setState(5);
          this.state = 0;
        } else if (this.replayButton.checkRelease(x, y)) {
          this.loadLevel();
          this.state = 0;
        } else if (this.resumeButton.checkRelease(x, y)) {
          this.state = 0;
        }
        break;
      default:
        break;
    }

    // Every release ends the gesture, including those that break out of the switch early.
    this.inputMode = -1;
  }

  /**
   * Bounds are strict, so edges miss: with a rectangle at x 0 and width 23, only x 1 to 22 hit.
   */
  private static boolean hitTest(int px, int py, int rx, int ry, int rw, int rh) {
    if (rx < px && rx + rw > px && ry < py && ry + rh > py) {
      return true;
    }

    return false;
  }

}
