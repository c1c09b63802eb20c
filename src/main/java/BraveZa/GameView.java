package BraveZa;

/**
 *
 * Interface that MUST be implemented by the game canvas / view
 * 
 *
 */
interface GameView
{	
	
	/**
	 * The controller must be set before any event reaches the view.
	 */
	public void setController(GameController controller);
	
}
