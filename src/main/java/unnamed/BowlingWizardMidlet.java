/*
 * MIDlet that loads the saved scores, shows the game canvas and offers the canvas text drawing,
 * vibration, and saving of scores and level progress. Scores live as one record of fifteen
 * big-endian ints in the STARSCORE record store, and level progress as a one-byte record in
 * LOCKEDLEVEL. getHighScores runs in the constructor and creates the score record on first start,
 * which setHighScore needs because it only overwrites record 1.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class BowlingWizardMidlet extends MIDlet 
{
	/**
	 * Fifteen values, filled by getHighScores and written back whole by setHighScore.
	 */
	int highScores[];
	private BowlingGameCanvas canvas;
	Display display;
	Displayable vservDisplayable;

	public BowlingWizardMidlet() 
	{
		getHighScores();
		System.out.println("highscore "+highScores[0]);
		getHighScores();
		System.out.println("highscore "+highScores[0]);
		canvas = new BowlingGameCanvas(this);
		display = Display.getDisplay(this);
	}

	public void startApp()
	{
		display.setCurrent(canvas);

	}

	public void pauseApp() 
	{
		 
	}

	public void destroyApp(boolean unconditional) 
	{
		
	}

	public void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Draws the numbers on the level buttons and the end screen: style 0 a locked level's number,
	 * 1 an open level's, 2 the end screen's level and scores. anchor is 0 (left) or HCENTER, and
	 * y is the text's top.
	 */
	public void drawText(String text, Graphics g, int x, int y, int style, int anchor)
	{
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, style == 2 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM));
		g.setColor(style == 0 ? 0x808080 : (style == 1 ? 0xffffff : 0xffff00));
		g.drawString(text, x, y, (anchor == 0 ? Graphics.LEFT : anchor) | Graphics.TOP);
	}

	public void vibrate() 
	{
		// Does nothing while the canvas assets have vibration switched off.
		if(canvas.assets.vibrateEnabled)
		{
			try 
			{
				// falls back to the standard vibration when the Nokia API is missing
				Class.forName("com.nokia.mid.ui.DeviceControl");
				DeviceControl.startVibra(100, 1000);
	

			}catch(Exception e)
			{
				display.vibrate(300);

			}


		}

	}

	/**
	 * On first start it writes a record of 15 zero ints (60 bytes) and leaves highScores all zero;
	 * later it reads the 15 ints back from record 1. Errors are printed and the array keeps
	 * whatever was read before the failure.
	 */
	public void getHighScores()
	{
		RecordStore rs;

		try 
		{
			rs = RecordStore.openRecordStore("STARSCORE", true);

			highScores = new int [15];

			if (rs.getNumRecords() == 0)
			{
				ByteArrayOutputStream outputBytes = new ByteArrayOutputStream(4 * 15);
				DataOutputStream outStream = new DataOutputStream(outputBytes);

				for (int i = 0; i < 15; i++)  
				{
					outStream.writeInt(0);
				}

				byte[] records = outputBytes.toByteArray();

				outStream.close();
				outputBytes.close();
				rs.addRecord(records, 0, records.length);
			}


			else
			{
				System.out.println("readig highscore...");
				byte[] records = rs.getRecord(1);

				DataInputStream inStream = new DataInputStream(new ByteArrayInputStream(records, 0, records.length));

				for(int i=0; i<15; i++)
				{   
					highScores[i]=inStream.readInt();
				}

				inStream.close();
			}	
			rs.closeRecordStore();

		}
		catch(Exception e)
		{
			System.out.println(" ERROR  :" + e);
		}

	}
	
		/**
		 * Returns the stored byte, or 3 after creating the record on first start, or 0 if the
		 * store cannot be read.
		 */
		public byte getLockedLevel()
		{
			RecordStore rs;
			try
			{
				
				rs = RecordStore.openRecordStore("LOCKEDLEVEL", true);
				if(rs.getNumRecords() == 0)
				{
					byte data[] = {3};
					rs.addRecord(data, 0, data.length);
					rs.closeRecordStore();
					return 3;
				}
				else
				{
					byte[] records = rs.getRecord(1);
					rs.closeRecordStore();
					return records[0];
				}
			}
			
					catch(Exception e)
					{
						System.out.println(" ERROR  :" + e);
						return 0;
					}
			
		}
		
		/**
		 * setRecord needs record 1 to exist, so getLockedLevel must have run first. Otherwise the
		 * error is printed and nothing is saved.
		 */
		public void setLockedLevel(byte level)
		{
			RecordStore rs;
			
			try
			{
				rs = RecordStore.openRecordStore("LOCKEDLEVEL", true);
				byte data[] = {level};
				rs.setRecord(1, data, 0, data.length);
				rs.closeRecordStore();
			}
			catch(Exception e)
			{
				System.out.println(" ERROR  :" + e);
			}
			
		}

	/**
	 * Writes all 15 highScores entries over record 1 as 60 bytes; errors are printed and nothing
	 * else happens.
	 */
	public void setHighScore() 
	{
		RecordStore rs;

		try
		{
			rs = RecordStore.openRecordStore("STARSCORE", true);

			ByteArrayOutputStream outputBytes = new ByteArrayOutputStream(4 * 15);
			DataOutputStream dataOut = new DataOutputStream(outputBytes);

			for(int i=0; i<15; i++) 
			{
				dataOut.writeInt(highScores[i]);
			}

			dataOut.flush();
			dataOut.close();

			byte[] dataArray = outputBytes.toByteArray();   
			outputBytes.close();

			rs.setRecord(1, dataArray, 0, dataArray.length);
			rs.closeRecordStore();
		}
		catch(Exception e) 
		{
			System.out.println(" ERROR  :" + e);
		}

	}




}
