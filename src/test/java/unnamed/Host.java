package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the host starts it, and drives its
 * canvas. Each test class runs in its own JVM, so each gets a fresh host and memory RMS.
 */
final class Host
{
  interface Condition
  {
    boolean holds() throws Exception;
  }

  static BowlingWizardMidlet midlet;
  static BowlingGameCanvas canvas;
  /** The host's input to the started MIDlet's display, kept, since another MIDlet made later takes over the bridge */
  private static DisplayAccess input;

  static void start(String... deviceArguments) throws Exception
  {
    String[] arguments = new String[deviceArguments.length + 3];
    arguments[0] = "--appclassloader";
    arguments[1] = "system";
    System.arraycopy(deviceArguments, 0, arguments, 2, deviceArguments.length);
    arguments[arguments.length - 1] = "unnamed.BowlingWizardMidlet";
    Headless.main(arguments);
    midlet = (BowlingWizardMidlet) MIDletBridge.getCurrentMIDlet();
    waitUntil(new Condition() { public boolean holds() { return midlet.display.getCurrent() != null; } });
    canvas = (BowlingGameCanvas) midlet.display.getCurrent();
    input = MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** The game's own 240x320 portrait screen, waited on until the splash has given way to the menu. */
  static void startPortrait() throws Exception
  {
    start("--resizableDevice", "240", "320");
    waitForMenu();
  }

  static void waitForMenu() throws Exception
  {
    waitUntil(new Condition() { public boolean holds() { return canvas.menuScreen.state == 1; } });
  }

  static void waitUntil(Condition condition) throws Exception
  {
    long end = System.currentTimeMillis() + 20000;
    while(!condition.holds())
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(5);
    }
  }

  static void frames(int count) throws Exception
  {
    final int last = canvas.frameCount + count;
    waitUntil(new Condition() { public boolean holds() { return canvas.frameCount >= last; } });
  }

  /**
   * Input goes through the host's event queue, as the device delivers it, so it never runs in
   * the middle of a paint. Each call returns once the event thread has handled it.
   */
  static void press(int x, int y) throws Exception
  {
    input.pointerPressed(x, y);
    handled();
  }

  static void dragTo(int x, int y) throws Exception
  {
    input.pointerDragged(x, y);
    handled();
  }

  static void release(int x, int y) throws Exception
  {
    input.pointerReleased(x, y);
    handled();
  }

  private static void handled() throws Exception
  {
    final CountDownLatch done = new CountDownLatch(1);
    midlet.display.callSerially(new Runnable() { public void run() { done.countDown(); } });
    assertTrue("timed out", done.await(20, TimeUnit.SECONDS));
  }

  static void tap(int x, int y) throws Exception
  {
    press(x, y);
    release(x, y);
    frames(2);
  }

  static void drag(int x0, int y0, int x1, int y1) throws Exception
  {
    press(x0, y0);
    for(int i = 1; i <= 10; i++)
    {
      dragTo(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
    }
    release(x1, y1);
    frames(2);
  }

  /** A key held over the given number of frames, as the canvas's keyPressed and keyReleased see it. */
  static void hold(int code, int count) throws Exception
  {
    input.keyPressed(code);
    handled();
    frames(count);
    input.keyReleased(code);
    handled();
    frames(2);
  }

  static void key(int code) throws Exception
  {
    hold(code, 2);
  }

  /** The level select's cell of a level, 1-based, while the grid is unscrolled. */
  static void tapLevel(int level) throws Exception
  {
    MenuScreen menu = canvas.menuScreen;
    tap(menu.gridX + ((level - 1) % menu.gridColumns) * menu.cellWidth + 10, menu.gridY + ((level - 1) / menu.gridColumns) * menu.cellHeight + 10);
  }

  static void waitForLevel() throws Exception
  {
    waitUntil(new Condition() { public boolean holds() { return canvas.screenId == 1; } });
  }

  /** From the main menu: Play, then the level's cell, until the level is on screen. */
  static GameScreen playLevel(int level) throws Exception
  {
    tap(120, 150);
    tapLevel(level);
    waitForLevel();
    return canvas.gameScreen;
  }

  /** Back on the main menu, as GameScreen leaves a level for it. */
  static void toMainMenu()
  {
    canvas.screenId = 0;
    canvas.menuScreen.setState(1);
  }

  /** A shot's drag: pressed on the ball, then moved 60 px behind it, so that it flies at the angle. */
  static int[] aimDrag(GameScreen game, int angle) throws Exception
  {
    int x = ((Integer) field(game, "ballStartX")).intValue() + game.cameraX;
    int y = ((Integer) field(game, "ballStartY")).intValue();
    double back = Math.toRadians(angle + 180);
    return new int[] { x + 5, y + 5, x + 18 + (int) Math.round(60 * Math.cos(back)), y + 19 + (int) Math.round(60 * Math.sin(back)) };
  }

  static Object field(Object object, String name) throws Exception
  {
    Field field = object.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(object);
  }

  static void setField(Object object, String name, Object value) throws Exception
  {
    Field field = object.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(object, value);
  }

  static int state(GameScreen game) throws Exception
  {
    return ((Integer) field(game, "state")).intValue();
  }
}
