package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 8-13 through the canvas while the host runs its loop: setting up a shot, shooting, the end
 * of a level, the pause menu, an interruption and Continue.
 */
public class PlayJobsTest
{
  private static MenuScreen menu;

  @BeforeClass
  public static void startHost() throws Exception
  {
    Host.startPortrait();
    menu = Host.canvas.menuScreen;
  }

  @Before
  public void backToMainMenu()
  {
    Host.toMainMenu();
  }

  private static Turret pin(GameScreen game, int index) throws Exception
  {
    return ((Turret[]) Host.field(game, "pins"))[index];
  }

  private static int[][] targets(GameScreen game) throws Exception
  {
    return (int[][]) Host.field(game, "targets");
  }

  private static int levelScore(GameScreen game) throws Exception
  {
    return ((int[]) Host.field(game, "levelScores"))[((Integer) Host.field(game, "currentLevel")).intValue() - 1];
  }

  /** Drags back from the ball so that it flies at the given angle, and waits for the shot to end. */
  private static void shoot(final GameScreen game, int angle) throws Exception
  {
    int[] drag = Host.aimDrag(game, angle);
    Host.press(drag[0], drag[1]);
    Host.dragTo(drag[2], drag[3]);
    Host.release(drag[2], drag[3]);
    assertEquals(1, Host.state(game));
    assertEquals(angle, game.balls[0].angle, 2);
    Host.waitUntil(new Host.Condition() { public boolean holds() throws Exception { return Host.state(game) != 1; } });
    // The frame that ends the shot finishes before the state is read.
    Host.frames(1);
  }

  private static void waitForGlide(final Turret turret) throws Exception
  {
    Host.waitUntil(new Host.Condition() { public boolean holds() { return turret.x == turret.targetX; } });
  }

  @Test
  public void setUpShotByTouch() throws Exception
  {
    GameScreen game = Host.playLevel(1);
    assertTrue(((Boolean) Host.field(game, "showHint")).booleanValue());
    Turret direction = pin(game, 0);
    Host.drag(42, 261, 150, 120);
    assertEquals(110, direction.x);
    assertEquals(105, direction.y);
    assertEquals(1, direction.renderMode);

    // Dragged from its margin, a placed turret turns toward the pointer.
    Host.drag(132, 108, 230, 108);
    assertEquals(Ball.angleBetween(140, 135, 210, 108), direction.angle);
    assertEquals(110, direction.x);

    // Dropped over the top wall, a turret is pushed below it.
    Turret second = pin(game, 1);
    Host.drag(82, 261, 150, 50);
    assertEquals(110, second.x);
    assertEquals(55, second.y);

    // Dropped on the rack, it goes back to its slot.
    Host.drag(145, 75, 140, 265);
    assertEquals(game.laneY + 6, second.y);
    waitForGlide(second);
    assertEquals(62, second.x);

    // A drag on the field pans the camera, which eases back.
    Host.press(60, 180);
    Host.dragTo(90, 180);
    assertEquals(50, game.cameraX);
    Host.release(90, 180);
    Host.waitUntil(new Host.Condition() { public boolean holds() { return Host.canvas.gameScreen.cameraX == 20; } });

    // A swipe on the rack moves it by whole slots.
    Host.drag(100, 285, 10 + 20, 285);
    assertEquals(62 - 120, second.targetX);
    waitForGlide(second);
    assertEquals(62 - 120, second.x);
    assertEquals(110, direction.x);
  }

  @Test
  public void setUpShotByKeypad() throws Exception
  {
    GameScreen game = Host.playLevel(2);
    // The cursor starts on the rack over turret 2: 5 picks it, 2 carries it up, 5 drops it.
    Turret parabola = pin(game, 2);
    Host.key(53);
    assertEquals(3, game.inputMode);
    Host.hold(50, 30);
    Host.key(53);
    assertTrue(parabola.y < game.laneY);
    assertEquals(1, parabola.renderMode);
    assertEquals(4, game.inputMode);

    short angle = parabola.angle;
    Host.key(52);
    assertTrue(parabola.angle != angle);
    Host.key(53);
    assertEquals(0, parabola.renderMode);
    assertEquals(-1, game.inputMode);
  }

  @Test
  public void shootKnocksDownTheTargetsOnItsWay() throws Exception
  {
    GameScreen game = Host.playLevel(2);
    shoot(game, 282);
    assertEquals(0, Host.state(game));
    assertEquals(0, targets(game)[0][3]);
    assertTrue(targets(game)[1][3] > 0);
    assertEquals(100, levelScore(game));
    assertEquals(1, ((Byte) Host.field(game, "shotCount")).intValue());
  }

  @Test
  public void endOfLevel() throws Exception
  {
    Host.midlet.getLockedLevel();
    Host.midlet.setLockedLevel((byte) 3);
    GameScreen game = Host.playLevel(3);
    shoot(game, 270);
    assertEquals(2, Host.state(game));
    assertTrue(((Boolean) Host.field(game, "levelComplete")).booleanValue());
    // 1000 for levels 1-3, 2000 for two unused shots, 5000 and 2000 for no turret under a par of 2
    assertEquals(10000, levelScore(game));
    assertEquals(4, Host.midlet.getLockedLevel());
    assertEquals(10000, Host.midlet.highScores[2]);
    assertEquals(10000, new BowlingWizardMidlet().highScores[2]);

    Host.tap(120, 210);
    assertEquals(0, Host.state(game));
    assertEquals(4, ((Integer) Host.field(game, "currentLevel")).intValue());

    // Three shots without a win end on the lost screen, where Play again and Menu act by touch and keys.
    for(int i = 0; i < 3; i++)
    {
      shoot(game, 90);
    }
    assertEquals(2, Host.state(game));
    assertFalse(((Boolean) Host.field(game, "levelComplete")).booleanValue());
    Host.key(53);
    assertEquals(0, Host.state(game));
    for(int i = 0; i < 3; i++)
    {
      shoot(game, 90);
    }
    Host.tap(120, 210);
    assertEquals(0, Host.state(game));
    for(int i = 0; i < 3; i++)
    {
      shoot(game, 90);
    }
    Host.key(56);
    Host.key(53);
    assertEquals(0, Host.canvas.screenId);
    assertEquals(1, menu.state);
    assertFalse(menu.inGame);
  }

  @Test
  public void pauseMenuByTouchAndKeys() throws Exception
  {
    final GameScreen game = Host.playLevel(1);
    Host.tap(210, 302);
    assertEquals(3, Host.state(game));
    Host.key(54);
    Host.key(56);
    assertEquals(3, ((Integer) Host.field(game, "menuIndex")).intValue());
    Host.key(52);
    Host.key(50);
    assertEquals(0, ((Integer) Host.field(game, "menuIndex")).intValue());
    Host.key(53);
    assertEquals(0, Host.state(game));

    Host.key(-7);
    assertEquals(3, Host.state(game));
    Host.tap(172, 106);
    assertEquals(0, Host.state(game));
    Host.key(-7);
    Host.tap(67, 106);
    assertEquals(0, Host.state(game));

    Host.key(-7);
    Host.tap(67, 206);
    assertEquals(0, Host.canvas.screenId);
    assertEquals(5, menu.state);
    assertFalse(menu.inGame);

    Host.tapLevel(1);
    Host.waitForLevel();
    Host.key(-7);
    Host.tap(172, 206);
    assertEquals(0, Host.canvas.screenId);
    assertEquals(1, menu.state);
    assertTrue(menu.inGame);
  }

  @Test
  public void interruptionStopsTheLevelUntilATouchOrFive() throws Exception
  {
    final GameScreen game = Host.playLevel(1);
    Host.canvas.hideNotify();
    assertTrue(((Boolean) Host.field(game, "paused")).booleanValue());
    int tick = ((Integer) Host.field(game, "tick")).intValue();
    Host.frames(5);
    assertEquals(tick, ((Integer) Host.field(game, "tick")).intValue());

    Host.tap(120, 100);
    assertFalse(((Boolean) Host.field(game, "paused")).booleanValue());
    Host.frames(2);
    assertTrue(tick != ((Integer) Host.field(game, "tick")).intValue());

    Host.canvas.hideNotify();
    Host.key(53);
    assertFalse(((Boolean) Host.field(game, "paused")).booleanValue());
  }

  @Test
  public void continueGoesBackIntoTheSameLevel() throws Exception
  {
    GameScreen game = Host.playLevel(2);
    Host.drag(42, 261, 150, 120);
    Host.tap(210, 302);
    Host.tap(172, 206);
    assertEquals(1, menu.state);

    Host.tap(120, 115);
    assertEquals(1, Host.canvas.screenId);
    assertTrue(game == Host.canvas.gameScreen);
    assertEquals(2, ((Integer) Host.field(game, "currentLevel")).intValue());
    assertEquals(110, pin(game, 0).x);
    assertEquals(105, pin(game, 0).y);
  }
}
