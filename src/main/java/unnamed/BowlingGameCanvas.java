/*
 * Runs a game on a Canvas that works only at a width of 240. A loop thread, started by the
 * constructor, runs about every 35 ms: it feeds input to the active screen, advances that screen's
 * state and asks for a repaint. screenId picks between the menu (0) and the game screen (1). paint
 * and the key and pointer handlers all switch on it, and for the menu they also switch on
 * menu.state and read or write MenuScreen fields directly. keyPressed reduces key events to one
 * logical code in pendingKey under the canvas lock, and the loop then hands that code on. The menu
 * starts the game through a loading countdown, after which GameScreen is created once and reused.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BowlingGameCanvas extends Canvas implements Runnable
{
  //<editor-fold defaultstate="collapsed" desc="Fields">

  BowlingWizardMidlet midlet;
  /**
   * Static, so the first canvas builds one Assets instance and any later canvas shares it.
   */
  static Assets assets;
  MenuScreen menuScreen;
  GameScreen gameScreen;
  private Thread loopThread;
  private long frameStart;
  /**
   * 0 while the menu is active and 1 while the game screen is active; only the loading countdown
   * in run sets it to 1.
   */
  int screenId;
  int screenWidth;
  int screenHeight;
  /**
   * Logical key code written by keyPressed. It is cleared by keyReleased, by clearKey or by the
   * menu's read in run; 0 means no key.
   */
  int pendingKey = 0;
  /**
   * Frames since the loop started; the splash in menu state 0 is timed from it.
   */
  int frameCount;
  /**
   * Logical codes stored in pendingKey for the two command keys; keyPressed maps several raw codes
   * onto each one.
   */
  int selectKey = 6;
  int cancelKey = 7;
  /**
   * Level number, 1-based, set just before gameScreen.start() is called.
   */
  int levelToStart;
  //</editor-fold>

  public BowlingGameCanvas(BowlingWizardMidlet midlet)
  {
    // The size is fixed at 240x320 rather than read from the Canvas; paint and keyPressed check
    // getWidth() against 240 and do nothing useful at any other width.
    setFullScreenMode(true);
    this.midlet = midlet;
    screenWidth = 240;
    screenHeight = 320;
    if(this.menuScreen == null)
    {
      if(assets == null)
      {
        assets = new Assets();

      }
      menuScreen = new MenuScreen(this, assets);
    }
    // Images are loaded before the thread starts, so the loop's first frame already has the menu
    // images.
    menuScreen.loadImages();
    loopThread = new Thread(this);
    loopThread.start();
  }

  //<editor-fold defaultstate="collapsed" desc="Game Loop">
  public final void run()
  {
    // The loop runs only while loopThread still refers to this thread, so assigning another thread
    // or null to the field ends it after the current frame.
    Thread thread = Thread.currentThread();
    while(thread == loopThread)
    {
      frameStart = System.currentTimeMillis();
      try
      {
        frameCount++;//ticks

        //<editor-fold defaultstate="collapsed" desc="Update">
        switch(screenId)
        {
          case 0:
            // The menu gets each key once, because pendingKey is taken and cleared in one step,
            // so a key pressed meanwhile is kept for the next frame.
            int key;
            synchronized(this)
            {
              key = pendingKey;
              pendingKey = 0;
            }
            menuScreen.handleKeyPressed(key);
            break;
          case 1:
            // Unlike the menu path, the key is passed without the lock and without clearing it, so
            // the game sees the same code every frame until keyReleased or clearKey resets it.
            gameScreen.keyPressed(pendingKey);
            break;
        }
        switch(screenId)
        {
          case 0:
            MenuScreen menu = menuScreen;
            switch(menu.state)
            {
              case 0:
                // At about 35 ms per frame, the splash lasts at least 60 frames, roughly 2.1 s.
                // paint shows the logo for the first 39 frames and the menu background after that.
                // Both image references are dropped before the move to state 1.
                if(frameCount > 60)
                {
                  menu.logoImage = null;
                  menu.menuBgImage = null;
                  menu.setState(1);
                }
                break;
              case 5:
                // loadingCountdown counts down once per frame while paint draws the loading image,
                // so that image is on screen before start runs. The level starts when the count
                // reaches 1.
                if(menu.loadingCountdown > 0)
                {
                  menu.loadingCountdown--;
                  if(menu.loadingCountdown == 1)
                  {
                    // levelToStart is 1-based: selectedLevel 0 gives level 1.
                    levelToStart = menu.selectedLevel + 1;
                    // GameScreen is created only on the first start and reused for later levels.
                    // Setting showContinue makes the main menu draw and test the Continue button.
                    if(gameScreen == null)
                    {
                      gameScreen = new GameScreen(midlet, this);
                    }
                    gameScreen.start();
                    menu.showContinue = true;
                    screenId = 1;
                    // Resetting to 0 makes the state 5 branch of paint draw the level grid instead
                    // of the loading image when the menu is shown again.
                    menu.loadingCountdown = 0;
                  }

                }
                break;
            }
            break;
          case 1:
            gameScreen.update();
            break;
        }
        //</editor-fold>

        repaint();
        // frameStart now holds the frame's elapsed time. Example: 10 ms of work leads to a 25 ms
        // sleep; a frame of 35 ms or more gets no sleep at all.
        frameStart = System.currentTimeMillis() - frameStart;
        if(frameStart < 35L)
        {
          Thread.sleep(35L - frameStart);
        }
      }
      catch(Exception exception)
      {
        // Any exception, including an interrupt during the sleep, is printed and the loop goes on
        // with the next frame.
        exception.printStackTrace();
      }
    }
  }
  //</editor-fold>

  public final void paint(Graphics g)
  {
    // Any width other than 240 gets only a message, which covers the landscape case.
    if(getWidth() != 240)
    {
      g.setClip(0, 0, getWidth(), getHeight());
      g.setColor(0xffffff);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0);
      g.setFont(TextUtil.smallBoldFont);
      TextUtil.drawWrappedText("Landscape view is not supported. Please switch back to Portrait view", g, 10, getHeight() / 2, getWidth() - 20, Graphics.HCENTER | Graphics.VCENTER);
    }
    else
    {
      switch(screenId)
      {
        case 0:
          MenuScreen menu = menuScreen;
          g.setFont(menu.font);
          switch(menu.state)
          {
            case 0:
              if(frameCount < 40)
              {
                g.setColor(0xffffff);
                g.fillRect(0, 0, menu.screenWidth, menu.screenHeight);
                g.drawImage(menu.logoImage, menu.screenWidth >> 1, menu.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
              }
              else
              {
                g.drawImage(menu.menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              }
              break;
            case 1:
              g.drawImage(menu.menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              g.drawImage(menu.menuLogoImage, menu.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);

              if(menu.showContinue)
              {
                menu.continueButton.paint(g);
              }
              menu.playButton.paint(g);
              menu.optionButton.paint(g);
              menu.helpButton.paint(g);
              menu.aboutButton.paint(g);
              menu.exitButton.paint(g);
              // The selected entry is painted again with state 1 and then set back to 0, so it
              // looks highlighted for this frame only. The check on state 0 leaves a button that
              // is already in another state unchanged. Entry 0 is highlighted only while Continue
              // is shown.
              switch(menu.menuIndex)//outline menu selection
              {
                case 0:
                  if((menu.showContinue) && (menu.continueButton.state == 0))
                  {
                    menu.continueButton.state = 1;
                    menu.continueButton.paint(g);
                    menu.continueButton.state = 0;
                  }
                  break;
                case 1:
                  if((menu.playButton.state == 0))
                  {
                    menu.playButton.state = 1;
                    menu.playButton.paint(g);
                    menu.playButton.state = 0;
                  }
                  break;
                case 2:
                  if((menu.optionButton.state == 0))
                  {
                    menu.optionButton.state = 1;
                    menu.optionButton.paint(g);
                    menu.optionButton.state = 0;
                  }
                  break;
                case 3:
                  if((menu.helpButton.state == 0))
                  {
                    menu.helpButton.state = 1;
                    menu.helpButton.paint(g);
                    menu.helpButton.state = 0;
                  }
                  break;
                case 4:
                  if((menu.aboutButton.state == 0))
                  {
                    menu.aboutButton.state = 1;
                    menu.aboutButton.paint(g);
                    menu.aboutButton.state = 0;
                  }
                  break;
                case 5:
                  if((menu.exitButton.state == 0))
                  {
                    menu.exitButton.state = 1;
                    menu.exitButton.paint(g);
                    menu.exitButton.state = 0;
                  }
                  break;
              }

              break;
            case 2:
              g.drawImage(menu.menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              // The options title reuses the first image of the options button.
              g.drawImage(menu.optionButton.images[0], menu.screenWidth >> 1, 38, Graphics.HCENTER | Graphics.VCENTER);
              if(menu.soundEnabled)
              {
                menu.soundOnButton.paint(g);
              }
              else
              {
                menu.soundOffButton.paint(g);
              }
              if(menu.vibrateEnabled)
              {
                menu.vibrateOnButton.paint(g);
              }
              else
              {
                menu.vibrateOffButton.paint(g);
              }

              // For the selected option, only the button now showing (on or off) is highlighted,
              // using the same temporary state swap as the main menu.
              if(menu.selectedOption == 0)
              {
                if(menu.soundEnabled)
                {
                  if(menu.soundOnButton.state == 0)
                  {
                    menu.soundOnButton.state = 1;
                    menu.soundOnButton.paint(g);
                    menu.soundOnButton.state = 0;
                  }
                }
                else
                {
                  if(menu.soundOffButton.state == 0)
                  {
                    menu.soundOffButton.state = 1;
                    menu.soundOffButton.paint(g);
                    menu.soundOffButton.state = 0;
                  }
                }
              }
              else if(menu.selectedOption == 1)
              {
                if(menu.vibrateEnabled)
                {
                  if(menu.vibrateOnButton.state == 0)
                  {
                    menu.vibrateOnButton.state = 1;
                    menu.vibrateOnButton.paint(g);
                    menu.vibrateOnButton.state = 0;
                  }
                }
                else
                {
                  if(menu.vibrateOffButton.state == 0)
                  {
                    menu.vibrateOffButton.state = 1;
                    menu.vibrateOffButton.paint(g);
                    menu.vibrateOffButton.state = 0;
                  }
                }
              }
              menu.homeButton.paint(g);
              break;
            case 3:
              g.drawImage(menu.menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              g.drawImage(menu.helpButton.images[0], menu.screenWidth >> 1, 23, Graphics.HCENTER | Graphics.VCENTER);
              if(menu.scrollOffset > 0)
              {
                // The up arrow shows as soon as the help text has scrolled at all.
                g.drawImage(menu.upArrowImage, menu.screenWidth >> 1, menu.screenHeight - 18, Graphics.HCENTER | Graphics.VCENTER);
              }
              // The text area is 260 px high, from y=40 to y=300. scrollMax - 260 is the furthest
              // offset, and scrollHelp clamps to the same bound.
              if(menu.scrollOffset < menu.scrollMax - 260)
              {
                g.drawImage(menu.downArrowImage, menu.screenWidth >> 1, menu.screenHeight - 9, Graphics.HCENTER | Graphics.VCENTER);
              }
              menu.homeButton.paint(g);
              g.setColor(0xffffff);
              // Text and icons are clipped to the scroll area, so anything moved above y=40 or
              // below y=300 is hidden.
              g.setClip(0, 40, menu.screenWidth, 260);
              g.setFont(TextUtil.smallBoldFont);
              TextUtil.drawWrappedText(menu.helpText, g, 15, 40 - menu.scrollOffset, menu.screenWidth - 30, 0);
              // Icons start at y=210 and sit 50 px apart, with each name 13 px lower at x=75, and
              // all are shifted up by scrollOffset. Example: icon 2 at scrollOffset 100 is drawn
              // at 210 + 100 - 100 = 210.
              for(int i = 0; i < menu.iconImages.length; i++)
              {
                g.drawImage(menu.iconImages[i], 15, 210 + i * 50 - menu.scrollOffset, Graphics.TOP | Graphics.LEFT);
                TextUtil.drawWrappedText(menu.iconNames[i], g, 75, 223 + i * 50 - menu.scrollOffset, menu.screenWidth - 30, 0);
              }
              break;
            case 4:
              g.drawImage(menu.menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              if(menu.aboutLogoImage != null)
              {
                g.drawImage(menu.aboutLogoImage, menu.screenWidth >> 1, menu.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
              }
              menu.homeButton.paint(g);
              break;
            case 5:
              g.fillRect(0, menu.screenHeight - 50, menu.screenWidth, menu.screenHeight);
              g.drawImage(menu.menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              g.drawImage(menu.levelBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              if(menu.loadingCountdown != 0)
              {
                g.setColor(0xffffff);
                g.drawImage(menu.loadingImage, menu.screenWidth >> 1, (menu.screenHeight >> 1) + 10, Graphics.HCENTER | Graphics.BOTTOM);
              }
              else
              {
                // The clip keeps scrolled cells inside the grid area plus a 2 px margin.
                g.setClip(menu.gridX - 2, menu.gridOriginY - 2, menu.gridWidth + 4, menu.gridHeight + 4);
                for(byte j = 0; j < menu.gridRows; j++)
                {
                  for(byte k = 0; k < menu.gridColumns; k++)
                  {
                    // Setting j to gridRows ends both loops once maxLevel cells have been drawn.
                    if((j * menu.gridColumns) + k >= menu.maxLevel)
                    {
                      j = menu.gridRows;
                      break;
                    }
                    // Cells are numbered row by row: the index is j * gridColumns + k and the
                    // label is index + 1. Example: with 4 columns, row 1, column 2 is index 6 and
                    // shows "7".
                    if(menu.selectedLevel == (j * menu.gridColumns) + k)
                    {
                      g.drawImage(menu.levelButtonSelectedImage, menu.gridX + (k * menu.cellWidth), menu.gridY + (j * menu.cellHeight), Graphics.LEFT | Graphics.TOP);
                    }
                    else
                    {
                      g.drawImage(menu.levelButtonNormalImage, menu.gridX + (k * menu.cellWidth), menu.gridY + (j * menu.cellHeight), Graphics.LEFT | Graphics.TOP);
                    }
                    // Cells at or beyond lockedLevelCount use text style 0 and the rest use style
                    // 1; pointerPressed does not let a tap select those same cells.
                    if((j * menu.gridColumns) + k >= menu.lockedLevelCount)
                    {
                      menu.midlet.drawText("" + ((j * menu.gridColumns) + k + 1), g, menu.gridX + (k * menu.cellWidth) + (menu.levelButtonSelectedImage.getWidth() >> 1), menu.gridY + (j * menu.cellHeight) + 14, 0, Graphics.HCENTER);
                    }
                    else
                    {
                      menu.midlet.drawText("" + ((j * menu.gridColumns) + k + 1), g, menu.gridX + (k * menu.cellWidth) + (menu.levelButtonSelectedImage.getWidth() >> 1), menu.gridY + (j * menu.cellHeight) + 14, 1, Graphics.HCENTER);
                    }
                  }
                }
                g.setClip(0, 0, menu.screenWidth, menu.screenHeight);

                // The up arrow shows when the grid is scrolled away from its origin or when the
                // selection is past the first row.
                if((menu.gridY < menu.gridOriginY) || (menu.selectedLevel > menu.gridColumns - 1))
                {
                  g.drawImage(menu.upArrowImage, menu.screenWidth >> 1, menu.screenHeight - 18, Graphics.HCENTER | Graphics.VCENTER);
                }
                // The bound is the lowest gridY that pointerDragged allows. Example: gridOriginY
                // 60, 6 rows of cellHeight 60, gridHeight 200 and a 50 px high button give 60 -
                // (360 - 200) + (60 - 50) = -90, so gridY ranges from -90 to 60.
                if(menu.gridY > menu.gridOriginY - ((menu.gridRows * menu.cellHeight) - menu.gridHeight) + (menu.cellHeight - menu.levelButtonSelectedImage.getHeight()))
                {
                  g.drawImage(menu.downArrowImage, menu.screenWidth >> 1, menu.screenHeight - 9, Graphics.HCENTER | Graphics.VCENTER);
                }
              }
              menu.homeButton.paint(g);
          }
          break;
        case 1:
          gameScreen.render(g);
          break;
      }
    }
  }

  /**
   * Keys are ignored unless the width is 240. The for loop runs only once, and each break acts as
   * an early exit once a raw code has matched. Codes whose absolute value is 6 or 21 become
   * selectKey, and 7 or 22 become cancelKey. Each digit, star and pound key accepts its own
   * constant plus two further raw codes.
   */
  protected final synchronized void keyPressed(int keyCode)
  {
    if(getWidth() == 240)
    {
      for(;;)
      {
        if((Math.abs(keyCode) == 6) || (Math.abs(keyCode) == 21))
        {
          pendingKey = selectKey;
          break;
        }
        if((Math.abs(keyCode) == 7) || (Math.abs(keyCode) == 22))
        {
          pendingKey = cancelKey;
          break;
        }
        if((keyCode == KEY_NUM1) || (keyCode == 114) || (keyCode == 82))
        {
          pendingKey = KEY_NUM1;
          break;
        }
        if((keyCode == KEY_NUM2) || (keyCode == 116) || (keyCode == 84))
        {
          pendingKey = KEY_NUM2;
          break;
        }
        if((keyCode == KEY_NUM3) || (keyCode == 121) || (keyCode == 89))
        {
          pendingKey = KEY_NUM3;
          break;
        }
        if((keyCode == KEY_NUM4) || (keyCode == 102) || (keyCode == 70))
        {
          pendingKey = KEY_NUM4;
          break;
        }
        if((keyCode == KEY_NUM5) || (keyCode == 103) || (keyCode == 71))
        {
          pendingKey = KEY_NUM5;
          break;
        }
        if((keyCode == KEY_NUM6) || (keyCode == 104) || (keyCode == 72))
        {
          pendingKey = KEY_NUM6;
          break;
        }
        if((keyCode == KEY_NUM7) || (keyCode == 118) || (keyCode == 86))
        {
          pendingKey = KEY_NUM7;
          break;
        }
        if((keyCode == KEY_NUM8) || (keyCode == 98) || (keyCode == 66))
        {
          pendingKey = KEY_NUM8;
          break;
        }
        if((keyCode == KEY_NUM9) || (keyCode == 110) || (keyCode == 78))
        {
          pendingKey = KEY_NUM9;
          break;
        }
        if((keyCode == KEY_STAR) || (keyCode == 117) || (keyCode == 85))
        {
          pendingKey = KEY_STAR;
          break;
        }
        if((keyCode == KEY_POUND) || (keyCode == 106) || (keyCode == 74))
        {
          pendingKey = KEY_POUND;
          break;
        }

        // Codes matched above never reach this switch. Other codes are mapped through their game
        // action to a digit and handled again; the recursive call re-enters the same lock, which
        // Java allows, and stores the digit. Example: a code whose action is UP ends as pendingKey
        // = KEY_NUM2. A code with none of the listed actions leaves pendingKey unchanged.
        switch(getGameAction(keyCode))
        {
          case Canvas.UP:
            keyPressed(KEY_NUM2);
            return;
          case Canvas.RIGHT:
            keyPressed(KEY_NUM6);
            return;
          case Canvas.LEFT:
            keyPressed(KEY_NUM4);
            return;
          case Canvas.DOWN:
            keyPressed(KEY_NUM8);
            return;
          case Canvas.FIRE:
            keyPressed(KEY_NUM5);
            return;

        }

        break;

      }

    }

  }

  protected final void hideNotify()
  {
    // Only the game screen is paused when the canvas is hidden; the menu has no pause step.
    if(screenId == 1)
    {
      gameScreen.pause();
    }
  }

  /**
   * Clears pendingKey only while it still holds the handled key, so a key pressed meanwhile is
   * kept.
   */
  final synchronized void clearKey(int key)
  {
    if(pendingKey == key)
    {
      pendingKey = 0;
    }
  }

  /**
   * Any release clears pendingKey, whichever key was released, so a held key stays in pendingKey
   * until a release arrives.
   */
  protected final synchronized void keyReleased(int keyCode)
  {
    pendingKey = 0;
  }

  protected final void keyRepeated(int keyCode)
  {
  }

  protected final void pointerPressed(int x, int y)
  {
    // Presses are routed by screen and then by menu state; menu state 0, the splash, ignores them.
    switch(screenId)
    {
      case 0:
        MenuScreen menu = menuScreen;
        boolean flag = false;
        switch(menu.state)
        {
          case 0://didn't finish showing logo
            break;
          case 1:
            // Buttons are tried in drawing order, and the first checkPress that returns true stops
            // the chain. menuIndex is then set to that button's index, the same numbering paint
            // uses for the highlight.
            if(menu.showContinue)
            {
              flag = menu.continueButton.checkPress(x, y);
              if(flag)
              {
                menu.menuIndex = 0;//highlight continue
              }
            }
            if(!flag)
            {
              flag = menu.playButton.checkPress(x, y);
              if(!flag)
              {
                flag = menu.optionButton.checkPress(x, y);
                if(!flag)
                {
                  flag = menu.helpButton.checkPress(x, y);
                  if(!flag)
                  {
                    flag = menu.aboutButton.checkPress(x, y);
                    if(!flag)
                    {
                      flag = menu.exitButton.checkPress(x, y);
   
                      if(flag)
                      {
                        menu.menuIndex = 5;
                      }
                     
                    }
                    else
                    {
                      menu.menuIndex = 4;//highlight about
                    }

                  }
                  else
                  {
                    menu.menuIndex = 3;//highlight help
                  }

                }
                else
                {
                  menu.menuIndex = 2;//highlight options
                }

              }
              else
              {
                menu.menuIndex = 1;//highlight play
              }

            }
            break;
          case 2://Options
            if(menu.soundEnabled)
            {
              flag = menu.soundOnButton.checkPress(x, y);
              if(flag)
              {
                menu.selectedOption = 0;//highlight sound
              }
            }
            else
            {
              flag = menu.soundOffButton.checkPress(x, y);

              if(flag)
              {
                menu.selectedOption = 0;//highlight sound
              }

            }
            // flag is overwritten by the vibration check, so the home button is tried whenever the
            // vibration button was not hit.
            if(menu.vibrateEnabled)
            {
              flag = menu.vibrateOnButton.checkPress(x, y);
              if(flag)
              {
                menu.selectedOption = 1;//highlight vibration
              }

            }
            else
            {
              flag = menu.vibrateOffButton.checkPress(x, y);
             
              if(flag)
              {
                menu.selectedOption = 1;//highlight vibration
              }
            }

            if(!flag)//button not already handled
            {
              menu.homeButton.checkPress(x, y);
              break;
            }
            break;
          case 4://About
            menu.homeButton.checkPress(x, y);
            break;
          case 5://LevelSel
            // Each press clears tappedLevel and records y as the start of a possible drag.
            menu.tappedLevel = -1;//cancel level chooser
            menu.levelDragY = y;
            flag = menu.homeButton.checkPress(x, y);//check for home
            if(!flag)
            {
              if(!flag && (x > menu.gridX) && (x < menu.gridX + menu.gridWidth) && (y > menu.gridOriginY) && (y < menu.gridOriginY + menu.gridHeight))
              {
                // Only cells below lockedLevelCount are tested. A y inside a row's button band
                // selects that row's first cell, and an x inside a button in that row then selects
                // the exact cell and sets tappedLevel. The break leaves only the column loop, so
                // later rows are still tested. Example: with 4 columns, a press on row 2, column 3
                // gives selectedLevel and tappedLevel 11.
                for(byte k = 0; k < menu.gridRows; k++)
                {
                  for(byte l = 0; l < menu.gridColumns; l++)
                  {
                    if((k * menu.gridColumns) + l >= menu.lockedLevelCount)
                    {//rest is locked
                      k = menu.gridRows;
                      break;
                    }
                    if((y > menu.gridY + (k * menu.cellHeight)) && (y < menu.gridY + (k * menu.cellHeight) + menu.levelButtonSelectedImage.getHeight()))
                    {
                      //In the right row
                      menu.selectedLevel = k * menu.gridColumns;//set the first
                      if((x > menu.gridX + (l * menu.cellWidth)) && (x < menu.gridX + (l * menu.cellWidth) + menu.levelButtonSelectedImage.getWidth()))
                      {
                        menu.selectedLevel = (k * menu.gridColumns) + l;//go directly to that position tile
                        menu.tappedLevel = menu.selectedLevel;
                        break;//Exit buttons loop
                      }

                    }
                  }
                }
              }

            }
            break;
          case 3://HELP
            // Records the press position so pointerDragged can scroll the help text by the
            // difference.
            menu.helpDragY = y;
            flag = menu.homeButton.checkPress(x, y);
            break;
        }

        break;
      case 1:
        gameScreen.pointerPressed(x, y);
        break;
    }

  }

  protected final void pointerReleased(int x, int y)
  {
    switch(screenId)
    {
      case 0:
        menuScreen.handlePointerReleased(x, y);
        break;
      case 1:
        gameScreen.pointerReleased(x, y);
        break;
    }

  }

  protected final void pointerDragged(int x, int y)
  {
    switch(screenId)
    {
      case 0:
        MenuScreen menu = menuScreen;
        if(menu.state == 3)
        {
          // Moving the finger up by 10 px, so that y falls, passes +10 to scrollHelp.
          menu.scrollHelp(menu.helpDragY - y);//Scroll in reverse
          menu.helpDragY = y;

        }
        else if(menu.state == 5) //level select
        {
          //indication of a hit
          if((x > menu.gridX) && (x < menu.gridX + menu.gridWidth) && (y > menu.gridOriginY) && (y < menu.gridOriginY + menu.gridHeight))
          {
            // The grid follows the finger, and gridY is then clamped between the lower bound that
            // paint's down arrow uses and gridOriginY.
            menu.gridY += y - menu.levelDragY;
            // Only a move of more than 2 px in one event resets tappedLevel to -1; smaller jitter
            // leaves the pressed cell set.
            if(Math.abs(y - menu.levelDragY) > 2)
            {
              menu.tappedLevel = -1;
            }

            if(menu.gridY > menu.gridOriginY)
            {
              menu.gridY = menu.gridOriginY;
            }
            else
            {
              if(menu.gridY < menu.gridOriginY - ((menu.gridRows * menu.cellHeight) - menu.gridHeight) + (menu.cellHeight - menu.levelButtonSelectedImage.getHeight()))
              {
                menu.gridY = menu.gridOriginY - ((menu.gridRows * menu.cellHeight) - menu.gridHeight) + (menu.cellHeight - menu.levelButtonSelectedImage.getHeight());
              }

            }

          }
          // This runs even when the drag is outside the grid, so coming back into the grid does
          // not add the distance moved outside it.
          menu.levelDragY = y;
        }

        break;
      case 1:
        gameScreen.pointerDragged(x, y);
        break;
    }
  }

}
