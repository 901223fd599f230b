/*
 * Checks the game's ball, obstacle and turret rules on a second GameScreen built from the shared
 * Host's canvas, stepping update by hand instead of through the host's loop. The host starts once
 * for the class, and before each test every pooled ball is deactivated so balls left by an earlier
 * test neither move nor collide. Helpers place a pooled ball, load a level through levelToStart
 * and start, fire a shot by pointer press, drag and release, run frames while the state is 1, and
 * move a pin read by reflection. All tests share the one static game, so each sets its own
 * obstacles or loads a level first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that shots rest on, on a GameScreen built as the canvas builds it and stepped frame by
 * frame here: the host's loop drives only the canvas's own GameScreen, which these tests never start.
 */
public class RulesTest
{
  /**
   * Shared by every test, so anything a test changes stays for the next one.
   */
  private static GameScreen game;

  @BeforeClass
  public static void startHost() throws Exception
  {
    // The host must be started first, since the constructor below takes its midlet and canvas.
    Host.startPortrait();
    game = new GameScreen(Host.midlet, Host.canvas);
  }

  @Before
  public void noBallMoves()
  {
    // Only active balls are counted by activeBalls and the turret test, so clearing them keeps
    // counts to what the test itself fires.
    for(int i = 0; i < game.balls.length; i++)
    {
      game.balls[i].active = false;
    }
  }

  private static Ball ball(int index, int x, int y, int angle, int speed)
  {
    // Reuses a ball from the game's own pool rather than making one.
    Ball ball = game.balls[index];
    ball.reset(x, y, (byte) 0);
    // Angle and speed are written after reset, so the test's values are the last ones assigned.
    ball.angle = angle;
    ball.speed = speed;
    return ball;
  }

  private static void load(int level)
  {
    // start runs with this field set to the wanted level.
    Host.canvas.levelToStart = level;
    game.start();
  }

  /** Drags back from the ball start and releases, so the ball flies at the angle. */
  private static void fire(int angle) throws Exception
  {
    // The four ints are the press point followed by the drag and release point.
    int[] drag = Host.aimDrag(game, angle);
    game.pointerPressed(drag[0], drag[1]);
    game.pointerDragged(drag[2], drag[3]);
    game.pointerReleased(drag[2], drag[3]);
    // State 1 is the shot in progress; finishShot steps frames while it holds.
    assertEquals(1, Host.state(game));
  }

  private static void finishShot() throws Exception
  {
    // The 1000-frame cap ends a shot that never settles, leaving the asserts after it to fail
    // instead of looping forever.
    for(int frame = 0; frame < 1000 && Host.state(game) == 1; frame++)
    {
      game.update();
    }
  }

  private static Turret placePin(int index, int x, int y, int angle) throws Exception
  {
    // The index chooses which rack turret is moved, matching a row of the effects table below.
    Turret pin = ((Turret[]) Host.field(game, "pins"))[index];
    pin.x = x;
    pin.y = y;
    pin.angle = (short) angle;
    pin.renderMode = 0;
    return pin;
  }

  @Test
  public void eachOfTheFifteenLevelsLoads() throws Exception
  {
    for(int level = 1; level <= 15; level++)
    {
      load(level);
      short[][] map = (short[][]) Host.field(game, "mapTiles");
      int[][] targets = (int[][]) Host.field(game, "targets");
      int mapWidth = ((Integer) Host.field(game, "mapWidth")).intValue();
      assertTrue(map.length > 2 && map[0].length > 2);
      assertTrue(game.obstacles.length >= 4);
      assertTrue(targets.length > 0);
      for(int t = 0; t < targets.length; t++)
      {
        // Column 3 of every target starts at zero; the blast test shows it growing when a target
        // is knocked.
        assertEquals(0, targets[t][3]);
      }
      Ball start = game.balls[0];
      // The start ball must lie inside the map's width and above the lane, and not at x 106.
      assertTrue("level " + level, start.ballX != 106 && start.ballX > 0 && start.ballX < mapWidth && start.ballY > 0 && start.ballY < game.laneY);
    }
  }

  @Test
  public void rectangleEdgesTurnBackOnlyTheBallsComingAtThem()
  {
    // code, ball x and y before the step, heading in, heading out, x and y after, a heading that leaves
    int[][] cases = {
        { 1, 110, 141, 270, 90, 110, 140, 90 },
        { 6, 110, 77, 90, 270, 110, 78, 270 },
        { 2, 141, 110, 180, 0, 140, 110, 0 },
        { 5, 77, 110, 0, 180, 76, 110, 180 },
    };
    // In case 1 the ball at (110,141) heads 270 into the edge of the box spanning 100 to 140, so
    // it turns to 90 and ends at y 140; the second ball sits at the centre heading away from that
    // edge and keeps its heading.
    for(int c = 0; c < cases.length; c++)
    {
      int[] edge = cases[c];
      // In these tests each row reads x, y, width, height and kind.
      game.obstacles = new int[][] { { 100, 100, 40, 40, edge[0] } };
      Ball ball = ball(0, edge[1], edge[2], edge[3], 4);
      ball.update();
      assertEquals("code " + edge[0], edge[4], ball.angle);
      assertEquals("code " + edge[0], edge[5], ball.ballX);
      assertEquals("code " + edge[0], edge[6], ball.ballY);

      ball = ball(0, 110, 110, edge[7], 4);
      ball.update();
      assertEquals("code " + edge[0], edge[7], ball.angle);
    }
  }

  @Test
  public void aHoleSwallowsARollingBallButNotAFastCatapultBall()
  {
    // A 60 by 60 hole of kind 35 surrounds the ball at (120,130).
    game.obstacles = new int[][] { { 100, 100, 60, 60, 35 } };
    Ball ball = ball(0, 120, 130, 270, 4);
    for(int frame = 0; frame < 6; frame++)
    {
      ball.update();
    }
    assertFalse(ball.active);

    // State 3 with speed 20 is the catapult case; the loop runs until the ball's y plus 22 reaches
    // the hole's top at 100, and it must still be active and above speed 15.
    ball.reset(120, 130, (byte) 3);
    ball.angle = 270;
    ball.speed = 20;
    while(ball.ballY + 22 > 100)
    {
      ball.update();
    }
    assertTrue(ball.active);
    assertTrue(ball.speed > 15);
  }

  @Test
  public void curvedWallTurnsBackABallInItsSector()
  {
    game.obstacles = new int[][] { { 120, 120, 60, 2, 42 } };
    Ball ball = ball(0, 109, 109, 225, 20);
    // Steps until the heading changes, at most 10 frames.
    for(int frame = 0; frame < 10 && ball.angle == 225; frame++)
    {
      ball.update();
    }
    assertEquals(45, ball.angle);
    // Halved by the wall, less 2 for the collision
    assertEquals(8, ball.speed);

    // Outside its sector the wall lets the ball through.
    ball = ball(0, 109, 109, 45, 20);
    ball.update();
    ball.update();
    ball.update();
    assertEquals(45, ball.angle);
  }

  @Test
  public void straightWallsTurnTheBallAQuarterAnticlockwise() throws Exception
  {
    // Runs for kinds 52 and 54 only.
    for(int kind = 52; kind <= 54; kind += 2)
    {
      game.obstacles = new int[][] { { 100, 200, 200, 100, kind } };
      Ball ball = ball(0, 60, 139, 0, 20);
      while(ball.angle == 0 && ball.ballX < 200)
      {
        ball.update();
      }
      assertEquals(270, ball.angle);
      assertTrue(ball.ballX + 11 < 150);

      // A ball on a parabola's arc steps back from the wall where it hit it.
      ball.launch(70, 139, 75, 0, (byte) 1);
      ball.speed = 20;
      // Steps while the ball is on its arc (state 1); each frame's move must stay under 12 in x
      // plus y, so the ball steps back at the wall rather than jumping through.
      for(int x = ball.ballX, y = ball.ballY; ((Byte) Host.field(ball, "state")).byteValue() == 1; x = ball.ballX, y = ball.ballY)
      {
        ball.update();
        assertTrue("kind " + kind, Math.abs(ball.ballX - x) + Math.abs(ball.ballY - y) < 12);
      }
      // Halved by the wall, less 2 for the collision
      assertEquals(7, ball.speed);
    }
  }

  @Test
  public void aMovingBallPushesAnotherAlongTheLineOfTheirCentres()
  {
    game.obstacles = new int[0][5];
    Ball resting = ball(1, 125, 100, 90, 0);
    Ball moving = ball(0, 100, 100, 0, 10);
    moving.update();
    // The resting ball lies 25 to the right of the moving one, so it takes heading 0 and the full
    // speed 10, while the moving ball turns back to 180.
    assertEquals(0, resting.angle);
    assertEquals(10, resting.speed);
    assertEquals(180, moving.angle);
    resting.update();
    assertTrue(resting.ballX > 125);
  }

  @Test
  public void angleBetweenAndRayDistanceInEachQuadrant()
  {
    // Angles count from the x axis toward positive y, so (0,10) gives 90 and (0,-10) gives 270.
    int[][] points = { { 10, 0, 0 }, { 10, 10, 45 }, { 0, 10, 90 }, { -10, 10, 135 }, { -10, 0, 180 }, { -10, -10, 225 }, { 0, -10, 270 }, { 10, -10, 315 } };
    for(int p = 0; p < points.length; p++)
    {
      assertEquals(points[p][2], Ball.angleBetween(50, 50, 50 + points[p][0], 50 + points[p][1]));
      // Points lie three times as far out; the tolerance of 15 covers diagonals, where 30 times
      // the square root of 2 gives about 42, as checked exactly below.
      assertEquals(30, Ball.rayDistance(50, 50, 50 + 3 * points[p][0], 50 + 3 * points[p][1], points[p][2]), 15);
    }
    assertEquals(30, Ball.rayDistance(50, 50, 80, 50, 0));
    assertEquals(30, Ball.rayDistance(50, 50, 50, 80, 90));
    assertEquals(30, Ball.rayDistance(50, 50, 20, 50, 180));
    assertEquals(30, Ball.rayDistance(50, 50, 50, 20, 270));
    assertEquals(42, Ball.rayDistance(50, 50, 80, 80, 45));
  }

  @Test
  public void turretFiresItsDelayedBallsAndGlidesToItsSlot()
  {
    // With delays 5 and 10, twelve frames fire one ball and then two, each at the turret's heading
    // 45 and speed 19.
    for(int delay = 5; delay <= 10; delay += 5)
    {
      noBallMoves();
      Turret turret = new Turret(6);
      turret.x = 100;
      turret.y = 100;
      turret.angle = 45;
      turret.fireDelay = delay;
      for(int frame = 0; frame < 12; frame++)
      {
        turret.update();
      }
      int fired = 0;
      for(int i = 0; i < game.balls.length; i++)
      {
        if(game.balls[i].active)
        {
          fired++;
          assertEquals(45, game.balls[i].angle);
          assertEquals(19, game.balls[i].speed);
        }
      }
      assertEquals(delay / 5, fired);
    }

    Turret turret = new Turret(0);
    // Twenty frames are enough to glide from x 0 to the slot at 12 and stop moving.
    turret.moveTo(0, game.laneY + 6);
    turret.targetX = 12;
    for(int frame = 0; frame < 20; frame++)
    {
      turret.update();
    }
    assertEquals(12, turret.x);
    assertFalse(turret.moving);
  }

  private static int activeBalls(int angle)
  {
    int count = 0;
    for(int i = 0; i < game.balls.length; i++)
    {
      count += game.balls[i].active && game.balls[i].angle == angle ? 1 : 0;
    }
    return count;
  }

  @Test
  public void eachTurretKindActsOnTheBallThatHitsIt() throws Exception
  {
    // per rack turret: the hitting ball's speed, its Ball state, the fire delay, and balls at 30, 150, 210 and 270
    int[][] effects = {
        { 20, 0, 0, 1, 0, 0, 0 }, { 20, 0, 0, 1, 0, 0, 0 }, // direction
        { 20, 1, 0, 0, 0, 0, 1 }, { 20, 2, 0, 0, 0, 0, 1 }, // parabola and its flipped kind, on their arcs
        { 20, 0, 0, 1, 0, 1, 0 }, { 20, 0, 0, 1, 1, 0, 1 }, // 2 and 3 split
        { 20, 0, 4, 1, 0, 0, 0 }, { 20, 0, 9, 1, 0, 0, 0 }, // 2 and 3 balls: 5 and 10, less the hit's frame
        { 20, 3, 0, 1, 0, 0, 0 }, { 48, 0, 0, 1, 0, 0, 0 }, // catapult, rocket
        { 20, 3, 0, 1, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0 }, // fly, bomb
    };
    // One pass per rack turret, reloading level 1 each time so earlier hits don't carry over.
    for(int index = 0; index < 12; index++)
    {
      load(1);
      // Placed on the path of the ball fired straight at 270.
      Turret turret = placePin(index, 90, 140, 30);
      fire(270);
      for(int frame = 0; frame < 20 && turret.active; frame++)
      {
        game.update();
      }
      assertFalse(turret.active);
      Ball ball = game.balls[0];
      int[] effect = effects[index];
      String kind = "turret " + index;
      // An inactive ball counts as speed 0, which the bomb row expects.
      assertEquals(kind, effect[0], ball.active ? ball.speed : 0);
      assertEquals(kind, effect[1], ((Byte) Host.field(ball, "state")).byteValue());
      assertEquals(kind, effect[2], turret.fireDelay);
      assertEquals(kind, effect[3], activeBalls(30));
      assertEquals(kind, effect[4], activeBalls(150));
      assertEquals(kind, effect[5], activeBalls(210));
      assertEquals(kind, effect[6], activeBalls(270));
      // Only the bomb, index 11, leaves effectActive set.
      assertEquals(kind, index == 11, ((Boolean) Host.field(game, "effectActive")).booleanValue());
      if(index == 2 || index == 3)
      {
        // The arc ends where it heads a quarter turn from the turret: clockwise, or back for the flipped kind.
        assertEquals(kind, index == 2 ? 120 : 300, ((Integer) Host.field(ball, "targetAngle")).intValue());
      }
    }
  }

  @Test
  public void aBlastKnocksTheTargetsInRangeForTwentyFiveEach() throws Exception
  {
    load(1);
    // The first target lies near the pin and the second far from it, so only the first is knocked,
    // and one knock scores 25.
    Host.setField(game, "targets", new int[][] { { 180, 150, 0, 0, -1 }, { 40, 60, 0, 0, -1 } });
    placePin(11, 90, 140, 0);
    fire(270);
    finishShot();
    int[][] targets = (int[][]) Host.field(game, "targets");
    assertTrue(targets[0][3] > 0);
    assertEquals(0, targets[1][3]);
    assertEquals(25, ((int[]) Host.field(game, "levelScores"))[0]);
  }

  @Test
  public void aParabolaTurretAt300SendsTheBallOutOfItsCurve() throws Exception
  {
    load(1);
    Turret parabola = placePin(2, 60, 140, 300);
    fire(Ball.angleBetween(110, 211, 80, 160));
    Ball ball = game.balls[0];
    for(int frame = 0; frame < 100 && parabola.active; frame++)
    {
      game.update();
    }
    assertFalse(parabola.active);
    for(int frame = 0; frame < 100 && ((Byte) Host.field(ball, "state")).byteValue() == 1; frame++)
    {
      game.update();
    }
    assertEquals(0, ((Byte) Host.field(ball, "state")).byteValue());
    // Once the arc ends the ball is back in state 0, with arcAngle within 4 of 30.
    assertEquals(30, ((Integer) Host.field(ball, "arcAngle")).intValue(), 4);
  }

  @Test
  public void winningALowerLevelLeavesTheHigherLevelsOpen() throws Exception
  {
    Host.midlet.getLockedLevel();
    // With level 9 unlocked, winning level 3 must leave the value at 9 rather than lower it.
    Host.midlet.setLockedLevel((byte) 9);
    load(3);
    fire(270);
    finishShot();
    assertTrue(((Boolean) Host.field(game, "levelComplete")).booleanValue());
    assertEquals(9, Host.midlet.getLockedLevel());
  }
}
