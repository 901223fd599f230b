package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The menu screens that BowlingGameCanvas paints and feeds with input: state 0 is the splash, 1
 * the main menu, 2 options, 3 help, 4 about and 5 the level select.
 */
public final class MenuScreen
{
  private static final String MENU_BACKGROUND = "/res/menu/menubg.png";

  BowlingGameCanvas canvas;
  BowlingWizardMidlet midlet;
  private Assets assets;
  Font font;
  int state = 0;
  int screenWidth;
  int screenHeight;

  Image logoImage;
  Image menuBgImage;
  Image menuLogoImage;
  Image aboutLogoImage;
  Image levelBgImage;
  Image loadingImage;
  Image upArrowImage;
  Image downArrowImage;
  Image levelButtonSelectedImage;
  Image levelButtonNormalImage;
  Image[] iconImages;

  Button continueButton;
  Button playButton;
  Button optionButton;
  Button helpButton;
  Button aboutButton;
  Button exitButton;
  Button homeButton;
  Button soundOnButton;
  Button soundOffButton;
  Button vibrateOnButton;
  Button vibrateOffButton;

  String[] iconNames = { "Direction", "Parabola", "2 Split", "3 Split", "2 Balls", "3 Balls", "Catapult", "Rocket", "Fly", "Bomb" };
  String helpText = "Take a turret from the rack at the bottom, drop it on the field and turn it. Then drag back from the ball to aim and let go to shoot. Knock every target down within three shots. Keypad: 2, 4, 6 and 8 move, 5 picks, drops and fires.";
  // The help content runs from y=40 to the foot of the last icon, laid out from y=210, 50 px apart.
  int scrollOffset = 0;
  int scrollMax;
  // Where the last help press or drag was, so a drag scrolls by the distance since then.
  int helpDragY;

  // 0 is Continue, 1 Play, 2 Options, 3 Help, 4 About and 5 Exit.
  int menuIndex = 1;
  // 0 is sound and 1 vibration.
  int selectedOption = 0;
  boolean soundEnabled = true;
  boolean vibrateEnabled;
  // Set once a level has been started: the main menu then shows Continue.
  boolean showContinue = false;
  // A level is in progress that Continue goes back to.
  boolean inGame = false;
  // Above 0 while the loading image shows; the canvas starts the level when it counts down to 1.
  int loadingCountdown = 0;

  int maxLevel = 15;
  int selectedLevel = 0;
  // The level a tap picked, or -1.
  int tappedLevel = -1;
  // Where the last level select press or drag was, so a drag scrolls by the distance since then.
  int levelDragY;
  // Levels below this count are open.
  int lockedLevelCount = 3;
  int gridColumns = 3;
  byte gridRows = 5;
  int cellWidth = 70;
  int cellHeight = 60;
  int gridX = 25;
  int gridOriginY = 60;
  int gridY = 60;
  int gridWidth = 190;
  // The grid window shows a little over three of the five rows, so the rest are scrolled in.
  int gridHeight = 200;

  public MenuScreen(BowlingGameCanvas canvas, Assets assets)
  {
    this.canvas = canvas;
    this.assets = assets;
    midlet = canvas.midlet;
    screenWidth = canvas.screenWidth;
    screenHeight = canvas.screenHeight;
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    vibrateEnabled = assets.vibrateEnabled;
  }

  public final void loadImages()
  {
    try
    {
      logoImage = Image.createImage("/res/menu/logo.png");
      menuBgImage = Image.createImage(MENU_BACKGROUND);
      menuLogoImage = Image.createImage("/res/menu/menulogo.png");
      aboutLogoImage = Image.createImage("/res/menu/aboutlogo.png");
      levelBgImage = Image.createImage("/res/menu/levelbg.png");
      loadingImage = Image.createImage("/res/menu/loading.png");
      upArrowImage = Image.createImage("/res/menu/uparrow.png");
      downArrowImage = Image.createImage("/res/menu/downarrow.png");
      levelButtonSelectedImage = Image.createImage("/res/menu/level1.png");
      levelButtonNormalImage = Image.createImage("/res/menu/level0.png");

      continueButton = new Button(60, 100, "/res/menu/continue0.png", "/res/menu/continue1.png");
      playButton = new Button(60, 135, "/res/menu/play0.png", "/res/menu/play1.png");
      optionButton = new Button(60, 170, "/res/menu/options0.png", "/res/menu/options1.png");
      helpButton = new Button(60, 205, "/res/menu/help0.png", "/res/menu/help1.png");
      aboutButton = new Button(60, 240, "/res/menu/about0.png", "/res/menu/about1.png");
      exitButton = new Button(60, 275, "/res/menu/exit0.png", "/res/menu/exit1.png");
      homeButton = new Button(4, 292, "/res/menu/home0.png", "/res/menu/home1.png");
      soundOnButton = new Button(60, 100, "/res/menu/soundon0.png", "/res/menu/soundon1.png");
      soundOffButton = new Button(60, 100, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png");
      vibrateOnButton = new Button(60, 160, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png");
      vibrateOffButton = new Button(60, 160, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png");

      String[] kinds = { "direction", "parabola", "2split", "3split", "2balls", "3balls", "catapult", "rocket", "fly", "bomb" };
      iconImages = new Image[kinds.length];
      for(int i = 0; i < kinds.length; i++)
      {
        iconImages[i] = Image.createImage("/res/icons/" + kinds[i] + "/010001.png");
      }
      scrollMax = 210 + iconImages.length * 50 - 40;
    }
    catch(Exception e)
    {
      System.out.println("image error :" + e);
      e.printStackTrace();
    }
  }

  /**
   * The splash drops the menu background, so it is loaded again here. Entering the level select
   * reads the open-level count and puts the grid back at its origin with no pick pending.
   */
  public final void setState(int newState)
  {
    state = newState;
    try
    {
      if(menuBgImage == null)
      {
        menuBgImage = Image.createImage(MENU_BACKGROUND);
      }
    }
    catch(Exception e)
    {
      System.out.println("image error :" + e);
    }
    if(state == 5)
    {
      lockedLevelCount = midlet.getLockedLevel();
      gridY = gridOriginY;
      tappedLevel = -1;
      loadingCountdown = 0;
    }
  }

  private void openMenuItem(int index)
  {
    switch(index)
    {
      case 0:
        if(inGame)
        {
          canvas.screenId = 1;
          break;
        }
        // With no level in progress, Continue opens the level select as Play does.
      case 1:
        setState(5);
        break;
      case 5:
        midlet.exit();
        break;
      default:
        setState(index);
        break;
    }
  }

  private void toggleOption(int option)
  {
    if(option == 0)
    {
      soundEnabled = !soundEnabled;
    }
    else
    {
      vibrateEnabled = !vibrateEnabled;
      assets.vibrateEnabled = vibrateEnabled;
      if(vibrateEnabled)
      {
        midlet.vibrate();
      }
    }
  }

  private void startLevel(int level)
  {
    selectedLevel = level;
    inGame = true;
    loadingCountdown = 3;
  }

  /**
   * The offset is clamped to the range 0 to scrollMax - 260, the same bounds paint uses for the
   * arrows.
   */
  final void scrollHelp(int distance)
  {
    scrollOffset = Math.max(0, Math.min(scrollMax - 260, scrollOffset + distance));
  }

  /**
   * Moves the level selection and scrolls the grid so the selected row stays in view.
   */
  private void moveSelection(int level)
  {
    if(level < 0 || level >= maxLevel)
    {
      return;
    }
    selectedLevel = level;
    int rowY = (level / gridColumns) * cellHeight;
    if(gridY + rowY < gridOriginY)
    {
      gridY = gridOriginY - rowY;
    }
    else if(gridY + rowY + levelButtonSelectedImage.getHeight() > gridOriginY + gridHeight)
    {
      gridY = gridOriginY + gridHeight - levelButtonSelectedImage.getHeight() - rowY;
    }
  }

  /**
   * Takes each key once, 0 when there is none. 2, 8, 4 and 6 are up, down, left and right, 5 fire,
   * and the canvas's selectKey and cancelKey the two soft keys.
   */
  public final void handleKeyPressed(int key)
  {
    if(key == 0 || state == 0)
    {
      return;
    }
    if(key == canvas.cancelKey && state != 1)
    {
      setState(1);
      return;
    }
    boolean fire = key == Canvas.KEY_NUM5 || key == canvas.selectKey;
    switch(state)
    {
      case 1:
        if(key == Canvas.KEY_NUM2 && menuIndex > (showContinue ? 0 : 1))
        {
          menuIndex--;
        }
        else if(key == Canvas.KEY_NUM8 && menuIndex < 5)
        {
          menuIndex++;
        }
        else if(fire)
        {
          openMenuItem(menuIndex);
        }
        break;
      case 2:
        if(key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8)
        {
          selectedOption = key == Canvas.KEY_NUM2 ? 0 : 1;
        }
        else if(fire)
        {
          toggleOption(selectedOption);
        }
        break;
      case 3:
        if(key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8)
        {
          scrollHelp(key == Canvas.KEY_NUM2 ? -10 : 10);
        }
        break;
      case 5:
        if(key == Canvas.KEY_NUM2)
        {
          moveSelection(selectedLevel - gridColumns);
        }
        else if(key == Canvas.KEY_NUM8)
        {
          moveSelection(selectedLevel + gridColumns);
        }
        else if(key == Canvas.KEY_NUM4 && selectedLevel % gridColumns > 0)
        {
          moveSelection(selectedLevel - 1);
        }
        else if(key == Canvas.KEY_NUM6 && selectedLevel % gridColumns < gridColumns - 1)
        {
          moveSelection(selectedLevel + 1);
        }
        else if(fire && selectedLevel < lockedLevelCount)
        {
          startLevel(selectedLevel);
        }
        break;
    }
  }

  /**
   * Called on pointer release: acts on the button that the press recorded.
   */
  public final void handlePointerReleased(int x, int y)
  {
    switch(state)
    {
      case 1:
        if(showContinue && continueButton.checkRelease(x, y))
        {
          openMenuItem(0);
        }
        else if(playButton.checkRelease(x, y))
        {
          openMenuItem(1);
        }
        else if(optionButton.checkRelease(x, y))
        {
          openMenuItem(2);
        }
        else if(helpButton.checkRelease(x, y))
        {
          openMenuItem(3);
        }
        else if(aboutButton.checkRelease(x, y))
        {
          openMenuItem(4);
        }
        else if(exitButton.checkRelease(x, y))
        {
          openMenuItem(5);
        }
        break;
      case 2:
        if((soundEnabled ? soundOnButton : soundOffButton).checkRelease(x, y))
        {
          toggleOption(0);
        }
        else if((vibrateEnabled ? vibrateOnButton : vibrateOffButton).checkRelease(x, y))
        {
          toggleOption(1);
        }
        else if(homeButton.checkRelease(x, y))
        {
          setState(1);
        }
        break;
      case 3:
      case 4:
        if(homeButton.checkRelease(x, y))
        {
          setState(1);
        }
        break;
      case 5:
        if(homeButton.checkRelease(x, y))
        {
          setState(1);
        }
        else if(tappedLevel != -1)
        {
          startLevel(tappedLevel);
        }
        break;
    }
  }
}
