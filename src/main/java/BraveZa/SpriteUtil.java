package BraveZa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Miscellanous sprite methods
 *
 */
public class SpriteUtil 
{
	/**
	 * Draw a Sprite to the specified graphics
	 * Translates fixed point to integer for rendering
	 * @param s
	 * @param g
	 */
    public static void drawSprite(Sprite s, Graphics g)
    {	      
	    int offsetX, offsetY;
	    int worldX, worldY;
	      
	    worldX = s.worldX >> 8;
	    worldY = s.worldY >> 8;
	        
	    // The clip is one cell, 1 << widthShift pixels wide and 1 << heightShift pixels tall. It is
	    // still set when the method returns.
	    g.setClip(worldX, worldY, 1 << s.widthShift, 1 << s.heightShift);
	        
	    offsetX = worldX - s.baseX;
	    // Frames are stacked vertically, each 1 << heightShift pixels tall. The whole image is
	    // shifted up so the frame for animFrame lands in the clip.
	    offsetY = worldY - (s.animFrame << s.heightShift) - s.baseY;
	    g.drawImage(s.image, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
    }
      
    /**
     * Check for collision between the specified sources
     * @param src
     * @param target
     * @return true if sources collide
     */
    public static boolean collides(Sprite src, Sprite target)
    {
         int distX, distY;
         int halfWidth1, halfWidth2;
         int halfHeight1, halfHeight2;
         int srcCenterX, srcCenterY;

         // Half sizes come from hitWidth - hitX, so hitWidth acts as a right edge. With hitX 2 and
         // hitWidth 14, the half width is 6 and the center is at x + 8.
         halfWidth1 = (src.hitWidth - src.hitX) >> 1;
         halfHeight1 = (src.hitHeight - src.hitY) >> 1;

         halfWidth2 = (target.hitWidth - target.hitX) >> 1;
         halfHeight2 = (target.hitHeight - target.hitY) >> 1;

         srcCenterX = (src.worldX >> 8) + src.hitX + halfWidth1;
         srcCenterY = (src.worldY >> 8) + src.hitY + halfHeight1;
         
         distX = (target.worldX >> 8) + target.hitX + halfWidth2; 
         distY = (target.worldY >> 8) + target.hitY + halfHeight2;

         if ((distX -= srcCenterX) < 0)
        	 distX = -distX;

         if ((distY -= srcCenterY) < 0)
        	 distY = -distY;
         
         // The comparisons are strict, so boxes that only touch edges do not collide.
         if ((distX < halfWidth1 + halfWidth2) 
            && (distY < halfHeight1 + halfHeight2))
        	 return true;

         return false;
    }    
    
    /**
     * Load an Image resource from the specified file
     * @param f
     * @return the image, or null if it could not be loaded
     */
    public static Image loadImage(String f)
    {
    	// Any exception, including a missing resource, yields null, so callers must check the
    	// result.
    	Image image = null;

		try 
		{
		image = Image.createImage(f);
		}
		catch (Exception e)
		{
			image = null;
		}

      return image;
    }    
}
