/*
 * Moves one ball across the playfield with fixed-point trigonometry, bouncing it off the obstacles
 * and other balls held by the shared GameScreen. launch, reset or setMotion sets up a path, update
 * advances it once per frame in 2-pixel steps and calls handleCollisions after each step, and draw
 * paints the result. In straight motion the position is recomputed from a start point plus a
 * distance along angle, so each change of direction is followed by markStart to move that start
 * point to the current spot. The GameScreen is held in a static field, so every ball uses the one
 * passed to the latest constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Ball 
{
	/**
	 * Top-left corner used for drawing; collision code adds half of width and height to get the
	 * centre.
	 */
	int ballX,ballY;

	int width;
	private int height;

	/**
	 * Direction of travel in degrees: 0 moves right, and 90 moves down the screen, because a
	 * positive sine is added to y.
	 */
	int angle;

	/**
	 * Pixels covered per update, walked in 2-pixel steps; update lowers it by one every sixth
	 * frame.
	 */
	int speed;

	/**
	 * Origin that straight motion is measured from; in the curving states it is instead the centre
	 * of the arc.
	 */
	private int startX, startY;
	/**
	 * distance is the distance from the start point, or the arc's radius while curving; arcAngle
	 * is the ball's bearing from the arc centre and targetAngle the bearing at which the curve
	 * ends.
	 */
	private int distance, arcAngle, targetAngle;

	private boolean animating = false;

	/**
	 * frameCount counts moving frames since the last markStart and paces the slowdown; animStep
	 * indexes fallImages while animating.
	 */
	private int frameCount, animStep;

	private byte state;

	boolean active;

	private static GameScreen game;

	public Ball(final GameScreen game)
	{
		Ball.game = game;
	}

	// sine of 0..90 degrees, 14-bit fixed point
	private static short[] sineTable = {0,286,572,857,1143,1428,1713,1997,2280,2563,
		2845,3126,3406,3686,3964,4240,4516,4790,5063,5334,5604,5872,6138,6402,6664,
		6924,7182,7438,7692,7943,8192,8438,8682,8923,9162,9397,9630,9860,10087,
		10311,10531,10749,10963,11174,11381,11585,11786,11982,12176,12365,12551,12733,
		12911,13085,13255,13421,13583,13741,13894,14044,14189,14330,14466,14598,14726,
		14849,14968,15082,15191,15296,15396,15491,15582,15668,15749,15826,15897,15964,
		16026,16083,16135,16182,16225,16262,16294,16322,16344,16362,16374,16382,16384};

	// tangent of 0..45 degrees, 10-bit fixed point
	private static short[] tangentTable = {0,18,36,54,72,90,108,126,144,162,181,199,
		218,236,255,274,294,313,333,353,373,393,414,435,456,477,499,522,544,568,591,
		615,640,665,691,717,744,772,800,829,859,890,922,955,989,1024};

	/**
	 * Folds any angle into 0..360, then mirrors it into the 0..90 table. Example: -30 becomes -30
	 * % 360 + 360 = 330, which is in the fourth quadrant, so the result is -sineTable[30] = -8192,
	 * i.e. -0.5 in 14-bit fixed point. Cosine is taken elsewhere as sineOf(90 - a).
	 */
	private static int sineOf(int deg)
	{
		if(deg<0)
			deg=deg%360+360;
		else if(deg>360)
			deg%=360;

		//1st quadrant
		if(deg<91)
			return sineTable[deg];
		//2nd quadrant
		else if(deg<181)
			return sineTable[180-deg];
		//3rd quadrant
		else if(deg<271)
			return -1*sineTable[deg-180];
		else
			return -1*sineTable[360-deg];
	}

	/**
	 * Places the arc centre 37 px from (x, y) along angle and sets arcAngle to the opposite
	 * bearing, which puts the ball back on (x, y) on a circle of radius 37. Example: angle 0 gives
	 * startX = x + ((37 * 16384) >> 14) = x + 37 and arcAngle 180. Speed is left at 0, so update
	 * does not move the ball until speed is set.
	 */
	public final void launch(final int x, final int y, final int firePower, final int angle, final byte type)
	{
		state = type;
		ballX = x;
		ballY = y;
		distance = 37;
		startX = ballX + ((distance * sineOf(90 - angle))>>14);
		startY = ballY + ((distance * sineOf(angle))>>14);
		arcAngle = (angle + 180)%360;
		targetAngle = angle;
		speed = 0;
		active = true;
	}

	/**
	 * Puts a stationary 22 x 22 ball at (x, y) and makes that spot the origin of its next straight
	 * move.
	 */
	public final void reset(final int x, final int y, final byte type) 
	{
		ballX = x;
		ballY = y;
		state = type;
		speed = 0;
		width = 22;
		height = 22;
		active = true;
		animStep = 3;
		markStart();
	}

	/**
	 * Puts a stationary ball distance pixels from (x, y) along angle, in straight state 0.
	 */
	public final void setMotion(final int x, final int y, final int angle, final int distance)
	{
		state = 0;
		width = 22;
		height = 22;
		this.angle = angle;
		ballX = x + ((distance * sineOf(90 - this.angle))>>14);
		ballY = y + ((distance * sineOf(this.angle))>>14);
		speed = 0;
		active = true;
		markStart();
	}

	/**
	 * One frame: either advances the fall animation or moves the ball speed pixels in steps of 2,
	 * checking for collisions after every step.
	 */
	public final void update() 
	{
		if(animating)
		{
			// A falling ball counts animStep up from 0; when it would pass 4, after five frames,
			// the ball stops and is deactivated.
			speed = 1;
			if(++animStep > 4)
			{
				animating = false;
				speed = 0;
				active = false;
				return;
			}

		}
		else if(speed > 0)
		{
			++frameCount;

			// Each speed band drops speed by one on every sixth frame, so a ball at speed 12 needs
			// 72 frames to stop unless something else changes it.
			if(speed > 5)
			{
				if(frameCount % 6 == 0)
				{
					speed--;
				}
			}
			else if(speed > 2)
			{
				if(frameCount % 6 == 0)
				{
					speed--;
				}
			}
			else
			{
				if(frameCount % 6 == 0)
				{
					speed--;
				}
			}

			// Example: speed 5 gives i = 2, 4, 6, so three 2-pixel steps; prevDistance keeps each
			// step measured from where this frame began.
			int i = 0;
			int prevDistance = distance;

			while(i<speed)
			{
				i += 2;

				// states 1 and 2 curve along an arc, 0 and 3 move straight
				if(state == 0 || state == 3)
				{
					distance = prevDistance + i;
					ballX = startX + ((distance * sineOf(90 - angle))>>14);
					ballY = startY + ((distance * sineOf(angle))>>14);
				}
				else if(state == 1)
				{
					// Moves the ball one degree further around the arc per step, and takes the new
					// direction of travel from the chord between the old and new positions.
					arcAngle = (arcAngle + 1)%360;
					System.out.println("ballArcAngle "+arcAngle);

					final int prevX = ballX;
					final int prevY = ballY;

					ballX = startX + ((distance * sineOf(90 - arcAngle))>>14);
					ballY = startY + ((distance * sineOf(arcAngle))>>14);

					angle = angleBetween(prevX, prevY, ballX, ballY);

					// The curve ends within 4 degrees of targetAngle; the ball then moves straight
					// from its current spot at speed 5.
					if(Math.abs(targetAngle - arcAngle) <= 4)
					{
						state = 0;
						speed = 5;
						markStart();
						break;
					}
				}
				else if(state == 2)
				{
					arcAngle = (arcAngle + 359)%360;
					System.out.println("ballArcAngle "+arcAngle);

					final int prevX = ballX;
					final int prevY = ballY;

					ballX = startX + ((distance * sineOf(90 - arcAngle))>>14);
					ballY = startY + ((distance * sineOf(arcAngle))>>14);

					angle = angleBetween(prevX, prevY, ballX, ballY);

					if(Math.abs(targetAngle - arcAngle) <= 4)
					{
						state = 0;
						speed = 5;
						markStart();
						break;
					}
				}

				if(speed > 0)
				{
					// A hit restarts the path from the current spot in straight state 0 and ends
					// this frame's steps. Speed then drops by 2: for example 7 becomes 5, 2
					// becomes 1 and 1 becomes 0.
					if(handleCollisions())
					{
						state = 0;
						markStart();
						speed -= 2;
						if(speed < 0)
							speed = 0;
						else if(speed <= 0)
							speed = 1;

						break;
					}
				}
				else
				{
					speed = 0;
					frameCount = 0;
					markStart();
				}
			}

			// A state-3 ball faster than 15 keeps animStep unchanged; handleCollisions does not
			// let it enter the type-35 area, and draw gives it a shadow.
			if(state == 3 && speed > 15)
				return;

			// Example: i = 6 adds 6/4 + 1 = 2 to animStep, which wraps within 0..9.
			animStep += (i/4)+1;
			animStep %= 10;
		}		
	}

	/**
	 * Tests the ball against each obstacle row (x, y, width or radius, height or sub-type, kind),
	 * adjusting position, angle and speed on a hit. Only if no obstacle was hit does it test the
	 * other active balls, and there it handles just the first overlapping ball. Returns true on
	 * any hit.
	 */
	private final boolean handleCollisions()
	{
		boolean collision = false;
		byte i = 0;

		// obstacle rows hold x, y, width, height and edge type
		for(; i<game.obstacles.length; i++)
		{
			// Kind 42 treats x, y as a circle centre, entry 2 as its radius and entry 3 as a
			// sub-type choosing which range of bearings from the centre can bounce the ball.
			if(game.obstacles[i][4] == 42)
			{
				switch(game.obstacles[i][3])
				{
					case 1:
					case 2:
					case 3:
					case 6:
					case 7:
					case 8:
					{
						int angleBottomLimit=0, angleTopLimit=0;

						if(game.obstacles[i][3] == 1)
						{
							angleBottomLimit=180;
							angleTopLimit=360;
						}
						else if(game.obstacles[i][3] == 2)
						{
							angleBottomLimit=180;
							angleTopLimit=270;
						}
						else if(game.obstacles[i][3] == 3)
						{
							angleBottomLimit=270;
							angleTopLimit=360;
						}
						else if(game.obstacles[i][3] == 6)
						{
							angleBottomLimit=0;
							angleTopLimit=180;
						}
						else if(game.obstacles[i][3] == 7)
						{
							angleBottomLimit=0;
							angleTopLimit=90;
						}
						else if(game.obstacles[i][3] == 8)
						{
							angleBottomLimit=90;
							angleTopLimit=180;
						}

						int bearing, rayDistance;
						// Bearing from the circle centre to the ball's centre.
						bearing = angleBetween(game.obstacles[i][0],game.obstacles[i][1],
								ballX+(width>>1),ballY+(height>>1));

						if(bearing >= angleBottomLimit && bearing <= angleTopLimit)
						{

							rayDistance=rayDistance(game.obstacles[i][0],game.obstacles[i][1],
									ballX+(width>>1),ballY+(height>>1),bearing);

							// A hit needs the ball's centre between radius minus half the ball's
							// width and the radius. The ball's centre is then set 3 px further
							// inside the radius along the same bearing; without a hit, the switch
							// is left and the loop moves on to the next row.
							if(rayDistance>game.obstacles[i][2]-(width>>1) && 
									rayDistance < game.obstacles[i][2])
							{
								ballX = game.obstacles[i][0] + (((game.obstacles[i][2] -
										(width>>1) - 3) * sineOf(90 - bearing))>>14);

								ballY = game.obstacles[i][1] + (((game.obstacles[i][2] -
										(height>>1) - 3) * sineOf(bearing))>>14);
							}
							else
								break;


							// The new angle points back from the bearing, offset by the old
							// difference capped at 84 degrees. Example: angle 10, bearing 200
							// gives a difference of 190, folded to 170 and capped at 84; since the
							// bearing is not below 90, the angle becomes (200 + 180 - 84) % 360 =
							// 296.
							int angleDiff = 0;

							if((angleDiff = Math.abs(this.angle - bearing)) < 180)
							{
								if(angleDiff > 84)
									angleDiff = 84;

								if(bearing > angle){
									if(bearing > angle){
										this.angle = (bearing - 180 + angleDiff)%360;
									}
								}
								else
									this.angle = (bearing + 180 - angleDiff)%360;
							}
							else
							{
								angleDiff = 360 - angleDiff;

								if(angleDiff > 84)
									angleDiff = 84;
								if(bearing < 90 && this.angle >= 270)
									this.angle = (bearing - 180 + angleDiff)%360;
								else this.angle = (bearing + 180 - angleDiff)%360;
							}

							if(this.angle < 0)
								this.angle = 360 + this.angle;

							// Halves speed, rounding up: 9 becomes 9 - 4 = 5.
							speed -= (speed >> 1);

							// ballX/ballY held the centre after the push, so this turns them back
							// into the top-left corner.
							ballX -= width>>1;
							ballY -= height>>1;
							markStart();
							collision = true;
						}

						break;
					}

				}
			}
			else if(game.obstacles[i][4] == 52)
			{
				// Kinds 52 and 54 treat the row as a segment from (x, y) to (entry 2, entry 3). A
				// hit steps the ball back 2 px along its path and turns it by 270 degrees, so
				// angle 30 becomes 300.
				if(crossesPath(game.obstacles[i][0], game.obstacles[i][1],
						game.obstacles[i][2], game.obstacles[i][3],
						ballX+(width>>1),ballY + (width>>1)))
				{
					// A curving ball's start and distance are its arc's centre and radius, so its
					// path is restarted here before the step back.
					if(state == 1 || state == 2)
						markStart();
					ballX = startX + (((distance - 2) * sineOf(90 - angle))>>14);
				ballY = startY + (((distance - 2) * sineOf(angle))>>14);
				angle = (angle + 270)%360;
				collision = true;

				speed -= (speed >> 1);
				break;
			}
			}
			else if(game.obstacles[i][4] == 54)
			{
				if(crossesPath(game.obstacles[i][0], game.obstacles[i][1],
						game.obstacles[i][2], game.obstacles[i][3],
						ballX+(width>>1),ballY + (width>>1)))
				{
					if(state == 1 || state == 2)
						markStart();
					ballX = startX + (((distance - 2) * sineOf(90 - angle))>>14);
				ballY = startY + (((distance - 2) * sineOf(angle))>>14);
				angle = (angle + 270)%360;
				collision = true;
				speed -= (speed >> 1);
				break;
			}
			}
			else
			{
				// Other kinds use a box overlap test, and the kind picks which side bounces; each
				// side reacts only when the ball is moving toward it.
				if((ballX + width) > game.obstacles[i][0] &&
						ballX < (game.obstacles[i][0]+game.obstacles[i][2]) &&
						(ballY + height) > game.obstacles[i][1] &&
						ballY < (game.obstacles[i][1]+game.obstacles[i][3]))
				{
					switch(game.obstacles[i][4])
					{
						// Moving up (angle 180..360): the ball is placed at the box's bottom edge
						// and its vertical direction is mirrored, so 300 becomes 60.
						case 1:
						{
							if(angle > 180 && angle < 360)
							{
								ballY=game.obstacles[i][1]+game.obstacles[i][3];
								angle=360-angle;
								collision=true;
							}
							break;
						}

						// Moving left: the ball is placed at the right edge and mirrored
						// horizontally; 540 - angle keeps results in range, so 200 becomes 340.
						case 2:
						{
							if(angle > 90 && angle < 270)
							{
								ballX=game.obstacles[i][0]+game.obstacles[i][2];
								angle = angle > 180 ? 540-angle : 180-angle;
								collision=true;
							}
							break;
						}

						// Moving right: the ball is placed 2 px left of the box, so 30 becomes 150
						// and 300 becomes 240.
						case 5:
						{
							if((angle > 270 && angle <= 360)||(angle >= 0 && angle < 90))
							{
								ballX=game.obstacles[i][0]-width-2;
								angle = angle < 90 ? 180-angle : 540-angle;
								collision=true;
							}
							break;
						}

						// Moving down (0..180): the ball is placed on the box's top edge and 45
						// becomes 315.
						case 6:
						{
							if(angle >= 0 && angle <=180)
							{
								ballY=game.obstacles[i][1]-height;
								angle=360-angle;
								collision=true;
							}
							break;
						}

						case 35:
						{

							// The ball must overlap a box shrunk by 12 px on the left and 10 px on
							// the other sides before it starts the fall animation.
							if((ballX + width) > (game.obstacles[i][0]+12) &&
									ballX < (game.obstacles[i][0]+game.obstacles[i][2]-10) &&
									(ballY + height) > (game.obstacles[i][1]+10) &&
									ballY < (game.obstacles[i][1]+game.obstacles[i][3]-10) &&
									(state != 3 || speed <= 15))
							{
								animating = true;
								animStep = 0;
								collision = true;
							}
							break;
						}

					}

					if(collision)
					{
						speed -= speed >> 1;
						break;
					}

				}
			}
		}

		if(!collision)
		{
			final int middleX = ballX + (width>>1), middleY = ballY + (height>>1);

			for(i=0; i<game.balls.length; i++) 
			{
				if(game.balls[i] != this && game.balls[i].active)
				{
					final int ballMiddleX = game.balls[i].ballX + (game.balls[i].width>>1),
					ballMiddleY = game.balls[i].ballY + (game.balls[i].height>>1);

					// Compares squared centre distance minus width with width squared. With width
					// 22 the balls touch once the squared distance is at most 484 + 22 = 506,
					// about 22.5 px.
					if((((middleX - ballMiddleX) * (middleX - ballMiddleX)) + 
							((middleY - ballMiddleY) * (middleY - ballMiddleY)) - width) <= (width * width))
					{
						// The faster ball, or this one when speeds are equal, sends the other off
						// along the line between their centres and deflects itself off that line
						// with the same 84-degree cap used for curved edges.
						if(speed >= game.balls[i].speed){
							game.balls[i].angle = angleBetween(middleX, middleY, ballMiddleX, ballMiddleY);
							int angleDiff = 0;

							if((angleDiff = Math.abs(angle - game.balls[i].angle)) < 180)
							{
								if(angleDiff > 84)
									angleDiff = 84;

								if(game.balls[i].angle > angle){
									if(game.balls[i].angle > angle){
										angle = (game.balls[i].angle - 180 + angleDiff)%360;
									}
								}
								else
									angle = (game.balls[i].angle + 180 - angleDiff)%360;
							}
							else
							{
								angleDiff = 360 - angleDiff;

								if(angleDiff > 84)
									angleDiff = 84;

								if(game.balls[i].angle < 90 && angle >= 270)
									angle = (game.balls[i].angle - 180 + angleDiff)%360;
								else
									angle = (game.balls[i].angle + 180 - angleDiff)%360;
							}

							if(angle < 0)
								angle = 360 + angle;
						}
						else  if(game.balls[i].speed > speed){
							angle = angleBetween(ballMiddleX, ballMiddleY, middleX, middleY);
							int angleDiff = 0;

							if((angleDiff = Math.abs(angle - game.balls[i].angle)) < 180)
							{
								if(angleDiff > 84)
									angleDiff = 84;

								if(angle > game.balls[i].angle){
									if(angle > game.balls[i].angle){
										game.balls[i].angle = (angle - 180 + angleDiff)%360;
									}
								}
								else
									game.balls[i].angle = (angle + 180 - angleDiff)%360;
							}
							else
							{
								angleDiff = 360 - angleDiff;

								if(angleDiff > 84)
									angleDiff = 84;

								if(angle < 90 && game.balls[i].angle >= 270)
									game.balls[i].angle = (angle - 180 + angleDiff)%360;
								else
									game.balls[i].angle = (angle + 180 - angleDiff)%360;
							}

							if(game.balls[i].angle < 0)
								game.balls[i].angle = 360 + game.balls[i].angle;
						}

						// nearly head-on collision
						if(Math.abs((Math.abs(angle - game.balls[i].angle)) - 180) < 5)
						{
							// When one ball is still, the moving ball's speed goes to it and the
							// mover keeps 1, since s - (s - 1) = 1. Otherwise both get the same
							// share of the faster speed: half above 4, minus 2 above 2, else minus
							// 1.
							if(speed <= 0){
								speed = game.balls[i].speed;
								game.balls[i].speed = game.balls[i].speed -  (game.balls[i].speed - 1);
							}
							else if(game.balls[i].speed	<= 0){
								game.balls[i].speed = speed;
								speed -=  (speed - 1);
							}
							else if(speed > game.balls[i].speed)
							{
								if(speed > 4){
									game.balls[i].speed = speed >> 1;
									speed =	speed  >> 1;
								}
								else if(speed > 2)
								{
									game.balls[i].speed = speed - 2;
									speed =	speed -  2;
								}
								else{
									game.balls[i].speed = speed - 1;
									speed =	speed - 1;
								}
							}
							else if(game.balls[i].speed > speed)
							{
								if(game.balls[i].speed > 4){
									speed = game.balls[i].speed >> 1;
									game.balls[i].speed = game.balls[i].speed  >> 1;
								}
								else if(game.balls[i].speed > 2)
								{
									speed = game.balls[i].speed - 2;
									game.balls[i].speed = game.balls[i].speed -  2;
								}
								else{
									speed = game.balls[i].speed - 1;
									game.balls[i].speed = game.balls[i].speed - 1;
								}
							}
						}
						else
						{
							// At a glancing contact the faster ball shares its speed in the same
							// bands, except that speed 1 passes wholly to the other ball, whose
							// frameCount is raised to 18 if below 10.
							if(speed > game.balls[i].speed)
							{
								if(speed > 4){
									game.balls[i].speed = speed >> 1;
									speed = speed >> 1;
								}
								else if(speed > 2)
								{
									game.balls[i].speed = speed - 2;
									speed =	speed -  2;
								}else if(speed == 1){
									game.balls[i].speed = 1;
									game.balls[i].frameCount = game.balls[i].frameCount < 10 ? 18 : game.balls[i].frameCount;
									speed = 0; 

								}else{
									game.balls[i].speed = speed - 1;
									speed =	speed - 1;
								}
							}
							else if(game.balls[i].speed > speed)
							{
								if(game.balls[i].speed > 4){
									speed = game.balls[i].speed >> 1;
									game.balls[i].speed = game.balls[i].speed  >> 1;
								}
								else if(game.balls[i].speed > 2)
								{
									speed = game.balls[i].speed - 2;
									game.balls[i].speed = game.balls[i].speed -  2;
								}else if(game.balls[i].speed == 1){
									speed = 1;
									frameCount = frameCount < 10 ? 18 : frameCount;
									game.balls[i].speed = 0;

								}else{
									speed = game.balls[i].speed - 1;
									game.balls[i].speed = game.balls[i].speed -  1;
								}
							}

						}

						// Both balls' paths are restarted, because the other ball's angle or speed
						// may have changed too.
						markStart();
						game.balls[i].markStart();

						return true;
					}
				}
			}
		}

		return collision;
	}

	/**
	 * Makes the current corner the origin of straight motion and restarts the slowdown count; any
	 * change of angle needs this first, or the next step would be measured along the new angle
	 * from the old origin.
	 */
	public final void markStart()
	{
		startX = ballX;
		startY = ballY;
		frameCount = 0;
		distance = 0;
	}

	/**
	 * A falling ball shows fallImages[animStep] in place of the ball image; a fast state-3 ball
	 * adds a shadow shifted right by half its speed.
	 */
	public final void draw(final Graphics g) 
	{
		if(active)
		{
			if(animating && animStep < 5)
			{
				g.drawImage(game.fallImages[animStep], ballX, ballY, Graphics.TOP | Graphics.LEFT);
				return;
			}

			if(state == 3 && speed > 15)
				g.drawImage(game.ballShadowImage, ballX + (width>>1) + (speed >> 1), ballY+(height>>1), Graphics.HCENTER | Graphics.VCENTER);

			g.drawImage(game.ballImage[0], ballX, ballY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Returns the direction from a to b in whole degrees, 0 to 360, with y growing downward. It
	 * looks up the ratio of the smaller to the larger offset, in 10-bit fixed point, in the
	 * tangent table, then mirrors the result into the right octant and quadrant. Example: from
	 * (0,0) to (10,5) the ratio is (5 << 10) / 10 = 512, the first table entry of at least 512 is
	 * 522 at index 27, so the result is 27; to (-10,-5) it becomes 180 - 27 = 153 and then 360 -
	 * 153 = 207.
	 */
	public static final int angleBetween(final int ax,final int ay,final int bx,final int by)
	{
		int angle = 0;
		final int aDifX = Math.abs(bx - ax), aDifY = Math.abs(by - ay);
		int tanAngle = 0;

		// A zero offset leaves the ratio at 0: a purely vertical pair then yields 90 after the
		// octant swap, and equal points yield 0.
		if(aDifX != 0 && aDifY != 0)
			tanAngle = aDifX >= aDifY ? (aDifY<<10)/aDifX : (aDifX<<10)/aDifY;

		switch(tanAngle)
		{
			case 0:
			{
				break;
			}
			case 1024:
			{
				angle = 45;
				break;
			}
			default:
			{
				int arrayIndex = 0;

				// Starts the scan near the answer; the scan always ends, because the ratio never
				// exceeds 1024, the value at index 45.
				if(tanAngle < 181)
					arrayIndex = 1;
				else if(tanAngle < 353)
					arrayIndex = 10;
				else if(tanAngle < 544)
					arrayIndex = 19;
				else if(tanAngle < 772)
					arrayIndex = 28;
				else
					arrayIndex = 37;

				for(; true; arrayIndex++)
				{
					if(tanAngle <= tangentTable[arrayIndex])
					{
						angle = arrayIndex;
						break;
					}
				}

				break;
			}
		}

		angle = aDifX >= aDifY ? angle : (90-angle);

		if(bx < ax)
		{
			angle = 180 - angle;
		}

		if(by < ay)
		{
			angle = 360 - angle;
		}

		return angle;
	}

	/**
	 * Distance from s to e along angle, taken as the x offset over the cosine for angles within 45
	 * degrees of 0 or 180, and as the y offset over the sine otherwise, so the divisor stays at
	 * least about 0.7 in magnitude. Example: e 30 px right of s at angle 0 gives (30 << 14) /
	 * 16384 = 30.
	 */
	public static final int rayDistance(final int sX, final int sY, final int eX, final int eY, final int angle) 
	{
		final int side = ((angle + 45) % 360) / 90;

		if(side == 0 || side == 2)
		{
			return Math.abs(((eX - sX)<<14)/sineOf(90 - angle));
		}
		else
		{
			return Math.abs(((eY - sY)<<14)/sineOf(angle));
		}
	}

	/**
	 * True when point p lies within 10 degrees of the line from o toward (x, y) and nearer to o
	 * than (x, y) is; when p is outside that wedge, the same test is made from the (x, y) end
	 * toward o.
	 */
	private static boolean crossesPath(final int oX, final int oY, final int x, final int y, final int pX, final int pY)
	{
		final int idealAngle = angleBetween(oX, oY, x, y);
		final int pointAngle = angleBetween(oX, oY, pX, pY);

		if(Math.abs(idealAngle - pointAngle) < 11)
		{
			final int idealDist = rayDistance(oX, oY, x, y, idealAngle);
			final int angleDist = rayDistance(oX, oY, pX, pY, pointAngle);
			if(angleDist < idealDist) return true;
		}
		else
		{
			int changedIdealAngle = (180 + idealAngle) % 360;

			final int changedPointAngle = angleBetween(x, y, pX, pY);

			if(Math.abs(changedIdealAngle - changedPointAngle) < 11)
			{
				final int idealDist = rayDistance(x, y, oX, oY, changedIdealAngle);
				final int angleDist = rayDistance(x, y, pX, pY, changedPointAngle);

				if(angleDist < idealDist)
				{
					return true;
				}
			}
		}

		return false;
	}
}
