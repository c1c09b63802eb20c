/*
 * Draws strings and single characters by reusing one font Sprite whose animFrame picks the glyph.
 * init must run before any drawing, and release drops the image.
 */
package BraveZa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer
{
	private static Sprite font;
	
	public static void init()
	{
		font = new Sprite(3,3,'5',3);
		if (font.image == null)
			try
			{
				font.image = Image.createImage("/font.png");
			}
			catch (Exception e)
			{
				
			}
		font.active = false;
		font.visible = false;
	}
	
	public static void release()
	{
		font.image = null;
		font = null;
		
	}
	
	
	
	public static void drawText(String text, int x, int y, Graphics graphics)
	{
		char c;
		int i;
		
		font.worldX = x<<8;
		font.worldY = y<<8;
		for (i=0;i<text.length();i++)
		{
			c = text.charAt(i);
			// The frame is the offset from space, so 'A' (65) gives frame 33. Each glyph then
			// moves right by 64 << 5 = 2048, which is 8 pixels.
			font.animFrame=c-' ';
			SpriteUtil.drawSprite(font, graphics);
			font.worldX+=64<<5;
		}
		
	}
	
	public static void drawChar(char c, int x, int y, Graphics graphics)
	{
		font.worldX = x<<8;
		font.worldY = y<<8;
		font.animFrame=c-' ';
		SpriteUtil.drawSprite(font, graphics);
	}	
	
	
}
