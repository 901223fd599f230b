package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 14: on the host's default device, whose screen is not 240 px wide, only the notice shows. */
public class LandscapeTest
{
  @Test
  public void aScreenNot240WideShowsOnlyTheNoticeAndIgnoresKeys() throws Exception
  {
    Host.start();
    int width = Host.canvas.getWidth();
    int height = Host.canvas.getHeight();
    assertTrue(width != 240);
    Host.waitForMenu();

    Image screen = Image.createImage(width, height);
    Host.canvas.paint(screen.getGraphics());
    int[] pixels = new int[width * height];
    screen.getRGB(pixels, 0, width, 0, 0, width, height);
    int text = 0;
    for(int i = 0; i < pixels.length; i++)
    {
      int colour = pixels[i] & 0xffffff;
      // White paper and the notice's dark text, nothing of the menu
      assertTrue(colour == 0xffffff || (colour & 0xff) == ((colour >> 8) & 0xff));
      text += colour != 0xffffff ? 1 : 0;
    }
    assertTrue(text > 0);

    Host.canvas.keyPressed(56);
    Host.canvas.keyPressed(-6);
    assertEquals(0, Host.canvas.pendingKey);
  }
}
