package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image button: images[0] is drawn idle (state 0) and images[1] pressed (state 1).
 */
public final class Button
{
  Image[] images = new Image[2];
  int x;
  int y;
  int state = 0;

  public Button(int x, int y, String image0, String image1) throws IOException
  {
    this.x = x;
    this.y = y;
    images[0] = Image.createImage(image0);
    images[1] = Image.createImage(image1);
  }

  public final void paint(Graphics g)
  {
    g.drawImage(images[state], x, y, Graphics.TOP | Graphics.LEFT);
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  private boolean contains(int px, int py)
  {
    return px >= x && px < x + images[0].getWidth() && py >= y && py < y + images[0].getHeight();
  }

  /**
   * A point inside the button presses it.
   */
  public final boolean checkPress(int px, int py)
  {
    if(contains(px, py))
    {
      state = 1;
      return true;
    }
    return false;
  }

  /**
   * True only when the button was pressed and the point is inside it. The button is idle again
   * either way, so of two buttons at one place only the pressed one reports the release.
   */
  public final boolean checkRelease(int px, int py)
  {
    boolean released = state == 1 && contains(px, py);
    state = 0;
    return released;
  }
}
