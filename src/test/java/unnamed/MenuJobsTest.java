/*
 * Drives the menu through the headless host with taps at button coordinates and keypad codes, then
 * reads MenuScreen fields or single painted pixels. Each test starts from the main menu, but
 * settings a test changes carry over, since one host serves the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 1-5 and 7: the splash, the main menu, options, help, about and the level select. The tests
 * share one host and run by name, so the level select, which starts a level, runs after the main
 * menu's check that Continue is missing before any level.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest
{
  private static int stateAtStart;
  private static boolean logoAtStart;
  private static int frameAtMenu;
  private static MenuScreen menu;

  @BeforeClass
  public static void startHost() throws Exception
  {
    Host.start("--resizableDevice", "240", "320");
    menu = Host.canvas.menuScreen;
    stateAtStart = menu.state;
    logoAtStart = menu.logoImage != null;
    Host.waitForMenu();
    frameAtMenu = Host.canvas.frameCount;
  }

  @Before
  public void backToMainMenu()
  {
    Host.toMainMenu();
  }

  /**
   * Paints a whole frame into an offscreen 240x320 image and returns one pixel's RGB without
   * alpha.
   */
  private static int pixel(int x, int y)
  {
    Image screen = Image.createImage(240, 320);
    Host.canvas.paint(screen.getGraphics());
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  @Test
  public void startShowsTheSplashThenTheMainMenuAfterSixtyFrames()
  {
    assertEquals(0, stateAtStart);
    assertTrue(logoAtStart);
    // The splash hands over to the main menu between frames 61 and 69.
    assertTrue("menu at frame " + frameAtMenu, frameAtMenu > 60 && frameAtMenu < 70);
    assertNull(menu.logoImage);
    assertNotNull(menu.menuBgImage);
  }

  @Test
  public void beforeAnyLevelTheMainMenuOpensItemsByTouchAndByKeys() throws Exception
  {
    // 120, 185 lies on the Options button at y 170; -7 then acts as the cancel key, back to the
    // main menu.
    Host.tap(120, 185);
    assertEquals(2, menu.state);
    Host.key(-7);
    assertEquals(1, menu.state);

    // Continue is neither shown nor reachable before a level has been started.
    Host.tap(120, 115);
    assertEquals(1, menu.state);
    // Without Continue, 50 (key 2) can't move above Play at index 1; two presses of 56 (key 8)
    // reach Help.
    menu.menuIndex = 1;
    Host.key(50);
    assertEquals(1, menu.menuIndex);
    Host.key(56);
    Host.key(56);
    assertEquals(3, menu.menuIndex);
    Host.key(53);
    assertEquals(3, menu.state);
    // Back from Help, menuIndex is still 3, so one 8 reaches About and -6 opens it as the select
    // key; six 2s then stop at Play.
    Host.key(-7);
    Host.key(56);
    Host.key(-6);
    assertEquals(4, menu.state);
    Host.key(-7);
    for(int i = 0; i < 6; i++)
    {
      Host.key(50);
    }
    Host.key(53);
    assertEquals(5, menu.state);
  }

  @Test
  public void optionsToggleSoundAndVibrationByTouchAndKeys() throws Exception
  {
    Host.tap(120, 185);
    // Taps the sound button at y 100 to turn sound off; key 5 toggles the still selected sound
    // option back on.
    Host.tap(120, 120);
    assertFalse(menu.soundEnabled);
    Host.key(53);
    assertTrue(menu.soundEnabled);

    Host.key(56);
    assertEquals(1, menu.selectedOption);
    Host.key(53);
    assertFalse(menu.vibrateEnabled);
    assertFalse(Host.canvas.assets.vibrateEnabled);

    // Turning vibration back on makes the MIDlet vibrate, which shows up as printed output,
    // captured around the tap.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try
    {
      Host.tap(120, 180);
    }
    finally
    {
      System.setOut(out);
    }
    assertTrue(menu.vibrateEnabled);
    assertTrue(Host.canvas.assets.vibrateEnabled);
    assertTrue(printed.toString().indexOf("startVibra 100 1000") >= 0);

    Host.tap(20, 300);
    assertEquals(1, menu.state);
  }

  @Test
  public void helpScrollsWithinItsContentAndShowsWhereMoreIs() throws Exception
  {
    Host.tap(120, 220);
    assertEquals(3, menu.state);
    assertEquals(0, menu.scrollOffset);
    // At offset 0 the pixel at y 313 is white while at y 304 it matches the pixel at x 200; at the
    // bottom of the help the two swap.
    assertEquals(0xffffff, pixel(120, 313));
    assertEquals(pixel(200, 304), pixel(120, 304));

    // A drag scrolls by its length: 280 to 60 gives 220. scrollMax is 210 + 10 * 50 - 40 = 670, so
    // offsets stop at 410.
    Host.drag(120, 280, 120, 60);
    assertEquals(220, menu.scrollOffset);
    Host.drag(120, 280, 120, -2000);
    assertEquals(menu.scrollMax - 260, menu.scrollOffset);
    assertEquals(0xffffff, pixel(120, 304));
    assertEquals(pixel(200, 313), pixel(120, 313));
    Host.key(56);
    assertEquals(menu.scrollMax - 260, menu.scrollOffset);
    Host.key(50);
    assertEquals(menu.scrollMax - 270, menu.scrollOffset);

    Host.drag(120, 60, 120, 2000);
    assertEquals(0, menu.scrollOffset);
    Host.key(50);
    assertEquals(0, menu.scrollOffset);
    Host.tap(20, 300);
    assertEquals(1, menu.state);
  }

  @Test
  public void aboutGoesBackHome() throws Exception
  {
    Host.tap(120, 255);
    assertEquals(4, menu.state);
    Host.tap(20, 300);
    assertEquals(1, menu.state);
  }

  @Test
  public void levelSelectStartsOnlyOpenLevels() throws Exception
  {
    Host.tap(120, 150);
    assertEquals(5, menu.state);
    // A fresh record store opens the first three levels, so level 4 (index 3) can neither be
    // tapped nor fired.
    assertEquals(3, menu.lockedLevelCount);

    Host.tapLevel(4);
    assertEquals(0, menu.loadingCountdown);
    menu.selectedLevel = 0;
    Host.key(56);
    assertEquals(3, menu.selectedLevel);
    Host.key(53);
    assertEquals(0, menu.loadingCountdown);

    Host.drag(120, 250, 120, 70);
    assertEquals(menu.gridOriginY - 100 + 10, menu.gridY);
    assertEquals(-1, menu.tappedLevel);
    Host.drag(120, 70, 120, 250);
    assertEquals(menu.gridOriginY, menu.gridY);
    // From index 3 the downs reach 6, 9 and 12; the fourth, to 15, is past maxLevel and ignored.
    // Row 4 lies 240 px down, so the grid scrolls to where the drag stopped.
    for(int i = 0; i < 4; i++)
    {
      Host.key(56);
    }
    assertEquals(12, menu.selectedLevel);
    assertEquals(menu.gridOriginY - 100 + 10, menu.gridY);
    Host.key(54);
    assertEquals(13, menu.selectedLevel);

    menu.setState(5);
    Host.tapLevel(2);
    assertTrue(menu.loadingCountdown > 0);
    Host.waitForLevel();
    GameScreen game = Host.canvas.gameScreen;
    assertEquals(2, ((Integer) Host.field(game, "currentLevel")).intValue());
    assertTrue(menu.inGame);
    assertTrue(menu.showContinue);

    // Back on the level select, key 5 on index 0 starts level 1 in the same GameScreen object.
    Host.canvas.screenId = 0;
    menu.setState(5);
    menu.selectedLevel = 0;
    Host.key(53);
    Host.waitForLevel();
    assertTrue(game == Host.canvas.gameScreen);
    assertEquals(1, ((Integer) Host.field(game, "currentLevel")).intValue());
  }
}
