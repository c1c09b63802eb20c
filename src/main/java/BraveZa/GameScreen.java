package BraveZa;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Implements the actual game input and rendering output
 * Delegates event handlers and repaint events to the
 * game controller.
 * 
 *
 */
class GameScreen 
	extends Canvas
	implements GameView
{
	/**
	 * This stays null until setController is called, and every handler below dereferences it.
	 */
	private GameController controller = null;

	public void setController(GameController controller)
	{
		this.controller = controller;
	}
	
	
	/**
	 * Hiding the canvas pauses the controller. showMenu switching to the form also triggers this.
	 */
	public void hideNotify()
	{
		controller.setPaused(true);
	}

	public void keyPressed(int keyCode)
	{
		this.controller.onKeyPressed(keyCode);
	}

	public void keyReleased(int keyCode)
	{
		this.controller.onKeyReleased(keyCode);	
	}

	/**
	 * Renders the currently selected game canvan
	 */
	public void paint(Graphics graphics)
	{
		controller.paint(graphics);
	}
	
}
