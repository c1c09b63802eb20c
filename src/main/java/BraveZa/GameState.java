/*
 * Holds game-wide state as static fields shared by the controller, the screens and the sprites:
 * the display, the screen size in pixels and in 8.8 fixed point, the current game mode, the
 * player, the key bits and the frame timing. keyDown and keyUp turn game actions into the keyState
 * bitmask and record releases in keyPressedBits. The sine and cosine tables give 256-step
 * direction values that Enemy turns into velocities.
 */
package BraveZa;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public class GameState	
{
	/**
	 * GameController calls setCurrent on this to switch between the game canvas and the high score
	 * form.
	 */
	public static Display display;
	public static boolean colorDisplay = false;
	public static boolean sfxEnabled = true;
	public static boolean musicEnabled  = true;
	public static boolean autofire = false;
	public static int colorCount = 0;
	public static boolean inputLocked = false;
	
	/**
	 * Pixel width shifted left by 8, matching the fixed-point worldX and worldY of sprites;
	 * setCanvasSize fills both forms.
	 */
	public static int screenWidthFixed;
	public static int screenWidth;
	
	/**
	 * Enemy compares worldY with this to detect leaving the bottom; for example, a 208-pixel
	 * canvas gives 208 << 8 = 53248.
	 */
	public static int screenHeightFixed;
	public static int screenHeight;
		
	/**
	 * Reference to the game class
	 * Used to provide access to game resources and methods
	 */
	public static Game game;
	/**
	 * Set by GameController.startLevel; Enemy reads it for its contact test and to call takeHit.
	 */
	public static PlayerShip player;
	
	/**
	 * Bits of the directions and buttons held now; keyUp also records each release in
	 * keyPressedBits, which nothing here clears.
	 */
	public static int keyState = 0;
	public static int keyPressedBits = 0;
	/**
	 * GameController's loop and paint use this to pick the screen: 0 menu, 2 level, 5 game over, 6
	 * high score form, 8 win.
	 */
	public static int gameMode = 0;
	
	/**
	 * Scaled time taken by the last frame
	 * Used to scale movement
	 */
	public static long frameDelta = 0;
	
	public static int swaySpeed = 0;
	public static int swayOffset = 0;
	
	/**
	 * Private, so the class is used only through its static members.
	 */
	private GameState()
	{
		
	}

    public static void setGame(Game g)
    {
        game = g;
    }
    
    public static void setDisplay(Display d)
    {
    	display = d;        
        // Dereferences d at once, so d must be non-null and this must run before colorDisplay or
        // colorCount are read.
        colorDisplay = display.isColor();
        colorCount = display.numColors();    	
    }
    
    public static void setCanvasSize(Canvas c)
    {
        // Reads the size at the time of the call, so GameController calls this again when it
        // returns to the canvas from the high score form.
        screenWidthFixed = c.getWidth() << 8;
        screenHeightFixed = c.getHeight() << 8;
        screenWidth = c.getWidth();
        screenHeight = c.getHeight();        
    }

	/**
	 * Pressed the key
	 * Key bits: 1 left, 2 right, 4 up, 8 down, 0x10 fire, 0x20 game A
	 * @param key
	 */
	public static void keyDown(int key)
	{		
    	switch(key)
    	{
	    	case Canvas.LEFT:
	    	case Canvas.KEY_NUM4:
				       // Left and right exclude each other: a press clears the opposite bit, so
				       // the latest press wins. Up and down work the same way.
				       keyState &= ~2;
	    			   keyState |= 1;
	                   break;
	    	case Canvas.RIGHT:
	    	case Canvas.KEY_NUM6:	    	                        
				       keyState &= ~1;
	    			   keyState |= 2;
	                   break;
	    	case Canvas.UP:
				       keyState &= ~8;
	    			   keyState |= 4;
	    			   break;
	    	case Canvas.DOWN:
	    			   keyState &= ~4;
	    			   keyState |= 8;
	                   break;
	    	case Canvas.KEY_NUM5:
	    	case Canvas.FIRE:
					   // Fire and game A only set their own bits and clear no others.
					   keyState |= 0x10;
					   break;
					
	    	case Canvas.GAME_A:
	    			   keyState |= 0x20;
	    			   break;
	    	default:
    	}
	}
	
	/**
	 * Released the key
	 * @param key
	 */
	public static void keyUp(int key)
	{
	    switch (key)
	    {
	    	case Canvas.LEFT:
	    	case Canvas.KEY_NUM4:
			   // Clears only this key's held bit and records the release, so releasing left after
			   // pressing right leaves right set.
			   keyState &= ~1;
	    	   keyPressedBits |= 1;
	    	   break;
	    	case Canvas.RIGHT:
	    	case Canvas.KEY_NUM6:
		       keyState &= ~2;
	    	   keyPressedBits |= 2;
	           break;
	    	case Canvas.UP:
		       keyState &= ~4;
	    	   keyPressedBits |= 4;
	    	   break;
	    	case Canvas.DOWN:
	    	   keyState &= ~8;
	    	   keyPressedBits |= 8;
	           break;
	    	case Canvas.KEY_NUM5:
	    	case Canvas.FIRE:
				  keyState &= ~0x10;
				  keyPressedBits |= 0x10;
			   break;
			case Canvas.GAME_A:
		          keyState &= ~0x20;
		          keyPressedBits |= 0x20;
		           break;
	    	default:
	    }		
	}	

	/**
	 * 256 entries for one full turn, indexed 0 to 255 and scaled so 256 is one; entry 64 is 0, a
	 * quarter turn. Enemy.setSpeedIndex indexes with phase >> 8 and shifts left by 6, so index 0
	 * gives velY 256 << 6 = 16384.
	 */
	public static final int cosTable[] =
		     { 256, 255, 255, 255, 254, 254, 253, 252, 251, 249,
		       248, 246, 244, 243, 241, 238, 236, 234, 231, 228,
		       225, 222, 219, 216, 212, 209, 205, 201, 197, 193,
		       189, 185, 181, 176, 171, 167, 162, 157, 152, 147,
		       142, 137, 131, 126, 120, 115, 109, 103,  98,  92,
		        86,  80,  74,  68,  62,  56,  50,  43,  37,  31,
		        25,  19,  12,   6,   0,  -6, -12, -18, -24, -31,
		       -37, -43, -49, -55, -61, -68, -74, -80, -86, -91,
		       -97,-103,-109,-114,-120,-125,-131,-136,-141,-147,
		      -152,-157,-162,-166,-171,-176,-180,-185,-189,-193,
		      -197,-201,-205,-209,-212,-216,-219,-222,-225,-228,
		      -231,-233,-236,-238,-240,-242,-244,-246,-248,-249,
		      -251,-252,-253,-254,-254,-255,-255,-255,-255,-255,
		      -255,-255,-254,-254,-253,-252,-251,-249,-248,-246,
		      -245,-243,-241,-239,-236,-234,-231,-228,-225,-222,
		      -219,-216,-213,-209,-205,-202,-198,-194,-190,-185,
		      -181,-176,-172,-167,-162,-157,-152,-147,-142,-137,
		      -132,-126,-121,-115,-109,-104, -98, -92, -86, -80,
		       -74, -68, -62, -56, -50, -44, -38, -31, -25, -19,
		       -13,  -6,   0,   5,  11,  18,  24,  30,  36,  43,
		        49,  55,  61,  67,  73,  79,  85,  91,  97, 103,
		       108, 114, 120, 125, 131, 136, 141, 146, 151, 156,
		       161, 166, 171, 176, 180, 184, 189, 193, 197, 201,
		       205, 208, 212, 215, 219, 222, 225, 228, 231, 233,
		       236, 238, 240, 242, 244, 246, 248, 249, 250, 252,
		       253, 253, 254, 255, 255, 255 };

		  /**
		   * Same 256-step layout as cosTable, peaking at 255 around the quarter turn; an index
		   * outside 0 to 255 throws.
		   */
		  public static final int sinTable[] =
		     { 0,   6,  12,  18,  25,  31,  37,  43,  49,  56,
		       62,  68,  74,  80,  86,  92,  97, 103, 109, 115,
		      120, 126, 131, 136, 142, 147, 152, 157, 162, 167,
		      171, 176, 180, 185, 189, 193, 197, 201, 205, 209,
		      212, 216, 219, 222, 225, 228, 231, 233, 236, 238,
		      240, 243, 244, 246, 248, 249, 251, 252, 253, 254,
		      254, 255, 255, 255, 255, 255, 255, 255, 254, 254,
		      253, 252, 251, 249, 248, 246, 245, 243, 241, 238,
		      236, 234, 231, 228, 225, 222, 219, 216, 213, 209,
		      205, 201, 198, 194, 189, 185, 181, 176, 172, 167,
		      162, 157, 152, 147, 142, 137, 131, 126, 120, 115,
		      109, 104,  98,  92,  86,  80,  74,  68,  62,  56,
		       50,  44,  37,  31,  25,  19,  12,   6,   0,  -5,
		      -12, -18, -24, -30, -37, -43, -49, -55, -61, -67,
		      -73, -79, -85, -91, -97,-103,-109,-114,-120,-125,
		     -131,-136,-141,-147,-152,-157,-162,-166,-171,-176,
		     -180,-185,-189,-193,-197,-201,-205,-208,-212,-215,
		     -219,-222,-225,-228,-231,-233,-236,-238,-240,-242,
		     -244,-246,-248,-249,-250,-252,-253,-254,-254,-255,
		     -255,-255,-255,-255,-255,-255,-254,-254,-253,-252,
		     -251,-249,-248,-246,-245,-243,-241,-239,-236,-234,
		     -231,-228,-226,-223,-219,-216,-213,-209,-206,-202,
		     -198,-194,-190,-185,-181,-177,-172,-167,-162,-158,
		     -153,-148,-142,-137,-132,-126,-121,-115,-110,-104,
		      -98, -92, -86, -81, -75, -69, -62, -56, -50, -44,
		      -38, -32, -25, -19, -13, -7 };
	    
    
}
