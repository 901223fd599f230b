// Stand-in for the ad service's loader: an ad service is not rebuilt here, so it shows no ad and
// puts the MIDlet's vservDisplayable back on the display.
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AdLoader
{
	public AdLoader(MIDlet midlet, Hashtable parameters)
	{
		Display.getDisplay(midlet).setCurrent(((BowlingWizardMidlet) midlet).vservDisplayable);
	}
}
