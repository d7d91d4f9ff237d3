package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font. The sheet holds 8x10 glyph cells, 16 a row, in code order: code = character - 32,
 * so digit d is code 16 + d and 'A' is code 33. Labels are the strings of TEXTS, drawn glyph by
 * glyph; their widths come from the table, so both sheets share them.
 */
public final class ImageBank
{
   private static final int GLYPH_WIDTH = 8;
   private static final int GLYPH_HEIGHT = 10;
   /**
    * Indexed by the ids the screens pass. Id 33 is the help text, which drawScrollText wraps to the
    * screen width. Unused ids are empty.
    */
   private static final String[] TEXTS =
   {
      "ENABLE SOUND?", // 0
      "ON", // 1
      "OFF", // 2
      "SELECT", // 3
      "DIGITS", // 4
      "LETTERS", // 5
      "MUSIC", // 6
      "DO YOU WANT", // 7
      "TO QUIT?", // 8
      "YES", // 9
      "NO", // 10
      ".", // 11
      "..", // 12
      "...", // 13
      "LOADING", // 14
      "PRESS # TO SKIP", // 15
      "MENU", // 16
      "ENTER DIGIT", // 17
      "PRESS 0 FOR HINT", // 18
      "", // 19
      "SAVING", // 20
      "TIME", // 21
      "CONTINUE", // 22
      "NEW PUZZLE", // 23
      "SOLUTION", // 24
      "RESTART", // 25
      "SAVE & QUIT", // 26
      "WRONG CELL", // 27
      "", // 28
      "PRESS * TO", // 29
      "CONTINUE", // 30
      "BACK", // 31
      "EXIT", // 32
      "FILL THE GRID SO THAT EVERY ROW, EVERY COLUMN AND EVERY 3X3 BOX HOLDS EACH DIGIT" // 33
         + " FROM 1 TO 9 ONCE. MOVE THE CURSOR WITH THE ARROW KEYS AND PRESS FIRE TO TURN A"
         + " CELL, THEN KEY 1 TO 9 TO FILL IT. PRESS * TO CLEAR A CELL AND 0 TO SEE THE DIGITS"
         + " THAT STILL FIT. THE LEFT KEY TAKES YOU BACK TO THE MAIN MENU AND THE RIGHT KEY"
         + " OPENS THE GAME MENU.",
      "", // 34
      "", // 35
      "", // 36
      "", // 37
      "", // 38
      "", // 39
      "", // 40
      "", // 41
      "", // 42
      "CONGRATULATIONS!", // 43
      "ENTER LETTER", // 44
      "HELP", // 45
      "START" // 46
   };
   private int screenWidth;
   private String sheetName;
   private Image sheet;

   public ImageBank(int screenWidth, String sheetName)
   {
      this.screenWidth = screenWidth;
      this.sheetName = sheetName;
   }

   public final void load()
   {
      try
      {
         this.sheet = Image.createImage(this.sheetName);
      }
      catch (Exception e)
      {
         System.out.println(new StringBuffer().append("font ").append(this.sheetName).append(e).toString());
      }
   }

   public static int textWidth(int id)
   {
      return TEXTS[id].length() * GLYPH_WIDTH;
   }

   public final void drawText(Graphics g, int id, int x, int y)
   {
      this.drawString(g, TEXTS[id], x, y);
   }

   public final void drawGlyph(Graphics g, int code, int x, int y)
   {
      g.drawRegion(this.sheet, code % 16 * GLYPH_WIDTH, code / 16 * GLYPH_HEIGHT, GLYPH_WIDTH, GLYPH_HEIGHT, 0, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public final void drawChars(Graphics g, byte[] codes, int x, int y, int n)
   {
      for (int i = 0; i < n; i++)
      {
         this.drawGlyph(g, codes[i], x + i * GLYPH_WIDTH, y);
      }
   }

   // mm:ss, with minutes and seconds padded to two digits; 125 shows as 02:05
   public final void drawTime(Graphics g, int seconds, int x, int y)
   {
      int min = seconds / 60;
      int sec = seconds % 60;
      StringBuffer time = new StringBuffer();
      if (min < 10)
      {
         time.append('0');
      }
      time.append(min).append(':');
      if (sec < 10)
      {
         time.append('0');
      }
      time.append(sec);
      this.drawString(g, time.toString(), x, y);
   }

   public final void drawCount(Graphics g, int n, int x, int y)
   {
      this.drawString(g, String.valueOf(n), x, y);
   }

   /**
    * Draws text id in lines of lineHeight, wrapped at spaces to fit between x and the same margin
    * on the right, clipped to top..bottom and moved up by scroll lines. The caller's clip is put
    * back afterwards. Returns true once the last line shows whole above bottom.
    */
   public final boolean drawScrollText(Graphics g, int id, int x, int top, int bottom, int scroll, int lineHeight)
   {
      String text = TEXTS[id];
      int perLine = (this.screenWidth - (x << 1)) / GLYPH_WIDTH;
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.clipRect(0, top, this.screenWidth, bottom - top);
      int y = top - scroll * lineHeight;
      int start = 0;
      while (start < text.length())
      {
         int end = start + perLine;
         if (end >= text.length())
         {
            end = text.length();
         }
         else if (text.lastIndexOf(' ', end) > start)
         {
            end = text.lastIndexOf(' ', end);
         }
         if (y + GLYPH_HEIGHT > top && y < bottom)
         {
            this.drawString(g, text.substring(start, end), x, y);
         }
         // The space a line breaks at is not drawn at the start of the next one.
         start = end;
         while (start < text.length() && text.charAt(start) == ' ')
         {
            start++;
         }
         y += lineHeight;
      }
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      return y - lineHeight + GLYPH_HEIGHT <= bottom;
   }

   private void drawString(Graphics g, String s, int x, int y)
   {
      for (int i = 0; i < s.length(); i++)
      {
         this.drawGlyph(g, s.charAt(i) - 32, x + i * GLYPH_WIDTH, y);
      }
   }
}
