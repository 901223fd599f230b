/*
 * Loads nine sprite frames named path plus 10001 to 10009 with ".png", and applies transforms,
 * positions and painting to the frame chosen by frameIndex. A failed image load prints the error
 * and leaves that frame and later ones null, so the other methods then fail on those indexes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteAnimation 
{
	Sprite frames[] = new Sprite[9];
	int frameIndex = 0;
	
	public SpriteAnimation(final String path)
	{		
		try 
		{
			for(int i=0; i<9; i++)
			{
				frames[i] = new Sprite(Image.createImage(path+(i+10001)+".png"));
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Exceptions from an empty or out-of-range frame are printed along with the index.
	 */
	public final void transformFrame(final int transform)
	{
		try 
		{
			frames[frameIndex].setTransform(transform);
		}catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("frame index "+frameIndex);
		}
	
	}
	
	public final void positionFrame(final int x, final int y)
	{
		frames[frameIndex].setPosition(x, y);
	}
	
	public final void drawFrame(final Graphics g)
	{
		frames[frameIndex].paint(g);
	}
	
}
