package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job 6: Exit in the main menu destroys the MIDlet. */
public class ExitTest
{
  @Test
  public void exitDestroysTheMidlet() throws Exception
  {
    Host.startPortrait();
    Host.press(120, 290);
    // The release ends the MIDlet, and the host's event queue with it, so it goes to the canvas itself.
    Host.canvas.pointerReleased(120, 290);
    assertEquals(5, Host.canvas.menuScreen.menuIndex);
    Field destroyed = MIDlet.class.getDeclaredField("destroyed");
    destroyed.setAccessible(true);
    assertTrue(((Boolean) destroyed.get(Host.midlet)).booleanValue());
  }
}
