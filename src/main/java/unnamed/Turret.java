/*
 * Represents a turret that glides sideways into place, then fires a burst of balls from the shared
 * ball pool as its fire counter runs down, and draws itself turned to its aim angle. All shared
 * state, including balls, icons, camera and lane position, comes from the static world reference,
 * which must be set before update or any draw call. aimAt sets the angle that both firing and
 * drawing use. moveTo and setY start the glide that update carries out. The contains variants and
 * intersects give point and rectangle hit tests.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Turret: a turret on the rack or the field (drawing, update, collisions, firing)
public final class Turret {
    int kind;
    int x;
    int y;
    /** Whether it is active. */
    boolean active = false;
    /** Sprite. */
    int spriteIndex = 0;
    /**
     * A shot goes out whenever the decremented value is a multiple of 5, so starting at 12 fires
     * at 10, 5 and 0: three shots.
     */
    int fireDelay = 0; // fire counter: a shot on every fifth tick until it reaches zero
    /**
     * Kept in 0..359 by aimAt; 135 degrees draws quadrant 1 with frame (135 % 90) / 10 = 4.
     */
    short angle = 0; // rotation angle in degrees
    int renderMode = -1; // how it is drawn: 0 - image, 1 - sprite
    /**
     * Indexed by angle / 90, so for angles 0..359 only the first four entries are read; the value
     * goes to transformFrame.
     */
    private static int[] DIRECTION_FRAMES = {0, 5, 3, 6, 1, 7, 2, 4};

    // The tables are built but used nowhere
    static {
        // Sine table by degree, 0..90 (scale 16384)
        short[] sinTable = {0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563, 2845, 3126, 3406,
				  3686, 3964, 4240, 4516, 4790, 5063, 5334, 5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 
				  7692, 7943, 8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311, 10531, 10749, 
				  10963, 11174, 11381, 11585, 11786, 11982, 12176, 12365, 12551, 12733, 12911, 13085, 13255, 
				  13421, 13583, 13741, 13894, 14044, 14189, 14330, 14466, 14598, 14726, 14849, 14968, 15082, 
				  15191, 15296, 15396, 15491, 15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083, 16135, 
				  16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382, 16384};

		// Tangent table by degree, 0..45 (scale 1024)
        short[] tanTable = { 0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294, 313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717, 744, 772, 800, 829, 859, 890, 922, 955, 989, 1024};
    }
    
    boolean moving;
    int targetX;
    static GameScreen world;
    public Turret(int type) {
      x=0;y=0;spriteIndex=0; angle=0;renderMode=-1;
      active=true;
      kind=type;
    }

    public final void update() {
      // Glide smoothly toward targetX.
      if (moving && y >= world.laneY) {
        // Each tick closes a fifth of the gap, but with a gap under 5 the division adds 0; the
        // one-unit step below is what lets x reach targetX, and the tick where they match clears
        // moving.
        x += (targetX - x) / 5;
        if (x == targetX) {
          moving = false;
        } else if (Math.abs(targetX - x) < 5) {
          x+=x<targetX?1:-1;
        }
      }else if (fireDelay>0) {
        fireDelay--;
        if (fireDelay % 5==0) {
        // Find a free ball to launch.
          for (int j = 0; j < world.balls.length; j++) {
            if (!world.balls[j].active) {
              // Balls start at x+14, y+14 with the turret's angle and speed 19; if no ball is
              // free, the shot is dropped.
              world.balls[j].reset((x + 14), (y + 14), (byte) 0);
              world.balls[j].angle = angle;
              world.balls[j].speed = 19;
              break;
            }
          }
        }
      }  
    }
	
	// draw
    public final void drawTurret(Graphics g) {
			   
      if (active) {
          if (kind == 3){
            // Kind 3 always draws icon 10 and ignores spriteIndex.
            world.icons[10].frameIndex = (angle % 90) / 10;
            world.icons[10].transformFrame(DIRECTION_FRAMES[angle / 90]);
            world.icons[10].positionFrame(x - world.cameraX, y + world.slideOffset);
            world.icons[10].drawFrame(g); 
          } else {
            world.icons[spriteIndex].frameIndex = (angle % 90) / 10;
            world.icons[spriteIndex].transformFrame(DIRECTION_FRAMES[angle / 90]);
            world.icons[spriteIndex].positionFrame(x - world.cameraX, y + world.slideOffset);
            world.icons[spriteIndex].drawFrame(g);
          }
        }
    }
    
    public final void drawBase(Graphics g, boolean isOnSlide) {
        if (active) {
            int drawX = (x - ((world.inputMode == 3 && isOnSlide) ? world.cameraX : 0));
            // renderMode -1, set by the constructor and moveTo, draws no base.
            if (renderMode == 0) {
					g.drawImage(world.glowImage, drawX, y, Graphics.TOP | Graphics.LEFT);
            } else if (renderMode == 1) {
              world.glowSprite.setPosition(drawX, y);
              world.glowSprite.paint(g);
            }
        }
    }


    public final void drawTurretAt(Graphics g, boolean slide) {
        if (active) {
            // Unlike drawTurret, this adds no slideOffset and subtracts cameraX only in input mode
            // 3 with slide set.
            int drawX = (x - ((world.inputMode == 3 && slide) ? world.cameraX : 0));
            if (kind == 3){
              world.icons[10].frameIndex = (angle % 90) / 10;
              world.icons[10].transformFrame(DIRECTION_FRAMES[angle / 90]);
              world.icons[10].positionFrame(drawX, y);
              world.icons[10].drawFrame(g); 
            } else {
              world.icons[spriteIndex].frameIndex = (angle % 90) / 10;
              world.icons[spriteIndex].transformFrame(DIRECTION_FRAMES[angle / 90]);
              world.icons[spriteIndex].positionFrame(drawX, y);
              world.icons[spriteIndex].drawFrame(g);
            }
        }
    }

	// collide section
	public final boolean contains(int x0, int y0, int r) {
        // Inequalities are strict, so a point on the edge of the r by r square is outside.
        if (x0 > x && x0 < (x + r) && y0 > y && y0 < (y + r)) {
            return true;
        }
        return false;
    }


    public final boolean containsWithMargin(int x0, int y0, int margin) {
        // The box starts 5 left of and above the turret and spans margin+10; margin 20 covers x-5
        // to x+25, exclusive.
        int size = margin + 10;
        int x1 = x - 5;
        int y1 = y - 5;
        if ((x0 > x1 && x0 < (x1 + size)) && (y0 > y1 && y0 < (y1 + size))) {
            return true;
        }
        return false;
    }

    public final boolean containsHalf(int x0, int y0, int size) {
        // A box of side size/2 inset by size/4; size 60 covers x+15 to x+45, exclusive.
        int halfSize = size / 2;
        int x1 = x + halfSize / 2;
        int y1 = y + halfSize / 2;
        if ((x0 > x1 && x0 < (x1 + halfSize)) && (y0 > y1 && y0 < (y1 + halfSize))) {
          return true;
        }
        return false;
    }
    
    public final boolean intersects(int[] rect) {
      // A fixed 30 by 30 box at x+10, y+10, tested against rect given as {x, y, width, height}.
      int a1 = x + 10;
      int b1 = y + 10;
      int a2 = 30;
      int b2 = 30;
      if ((a1 + a2) > rect[0] && a1 < (rect[0] + rect[2]) &&
        (b1 + b2) > rect[1] && b1 < (rect[1] + rect[3])) {
        return true;
      }
      return a1 < (rect[0] + rect[2]) && rect[0] < (a1 + a2)
					&& b1 < (rect[1] + rect[3]) && rect[1] < (b1 + b2);
    }
    
    public final void spawn(int x, int y, byte kind) {
        active = true;
        // targetX equals x, so a glide already running ends on the next update.
        targetX = x;
        this.x = x;
        this.y = y;
        spriteIndex = kind;
        angle = 0;
    }
	
	// target
    public final void aimAt(int targetX, int targetY) {
        // Aims from x+30, y+30; adding 720 before the modulo keeps results down to -720
        // non-negative, which the DIRECTION_FRAMES lookup needs.
        angle = (short) (720 + Ball.angleBetween(x + 30, y + 30, targetX, targetY));
        angle = (short) (angle % 360);
    }

    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        active = true;
        // The base is hidden and the angle reset, and a glide toward the current targetX begins.
        renderMode = -1;
        angle = 0;
        moving = true;
    }
    
    public final void setY(int y) {
        this.y = y;
        moving = true;
    }

}
