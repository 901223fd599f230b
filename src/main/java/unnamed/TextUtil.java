/*
 * Breaks text at spaces into lines no wider than a pixel width, then counts or draws them one font
 * height apart; drawWrappedText wraps with the graphics' current font, so countLines matches it
 * only when given that same font.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word-wrapped text. MIDP's drawString takes no VCENTER for text, so drawWrappedText reads the
 * anchor itself: HCENTER centres each line in the width and VCENTER centres the block on y; 0 and
 * TOP | LEFT draw from x, y.
 */
public final class TextUtil
{
  static Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  static Font mediumBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  static int lineHeight = smallBoldFont.getHeight();

  /**
   * Greedy: a word joins the current line if the joined text fits, else the line is flushed and
   * the word starts a new one, so a word wider than width is never split. Empty text still yields
   * one empty line.
   */
  private static Vector wrap(String text, Font font, int width)
  {
    Vector lines = new Vector();
    String line = "";
    int start = 0;
    while(start < text.length())
    {
      int end = text.indexOf(' ', start);
      if(end < 0)
      {
        end = text.length();
      }
      String word = text.substring(start, end);
      start = end + 1;
      if(line.length() > 0 && font.stringWidth(line + " " + word) > width)
      {
        lines.addElement(line);
        line = word;
      }
      else
      {
        line = line.length() > 0 ? line + " " + word : word;
      }
    }
    lines.addElement(line);
    return lines;
  }

  public static int countLines(String text, Font font, int width)
  {
    return wrap(text, font, width).size();
  }

  public static void drawWrappedText(String text, Graphics g, int x, int y, int width, int anchor)
  {
    Font font = g.getFont();
    Vector lines = wrap(text, font, width);
    if((anchor & Graphics.VCENTER) != 0)
    {
      // Lifts the block by half its height: three lines of a 12 px font start 18 px above y.
      y -= lines.size() * font.getHeight() / 2;
    }
    for(int i = 0; i < lines.size(); i++)
    {
      if((anchor & Graphics.HCENTER) != 0)
      {
        g.drawString((String) lines.elementAt(i), x + width / 2, y + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
      }
      else
      {
        g.drawString((String) lines.elementAt(i), x, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
      }
    }
  }
}
