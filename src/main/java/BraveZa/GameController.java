package BraveZa;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Manages the interactions of logic and input / output
 *
 * Game modes: 0 menu loop, 2 level, 5 game over,
 * 6 high score form, 8 win
 */
public class GameController 
	implements Runnable,
	   			CommandListener 
{
	private MenuScreen menuScreen;
    private long timerStart=0;
	private StageManager stage;
	private PlayerShip player = null;
	public Canvas canvas;
	
	private boolean running = false;
	private long frameStart=0;
	
	private Game game = null;
	private Sprite entity=null;
	public boolean paused = false;
	
	private int lastScore;
	
	private Command pauseCommand;
	private Command resumeCommand;
	// 1 = back to the menu, 2 = exit the game
	private int pendingAction;	
	
	private HighScoreForm highScoreForm;
	
	public GameController(Game game, Canvas canvas, boolean fullCanvas)
	{
		this.game = game;
	
		this.canvas = canvas;	
		
		paused = false;		
		highScoreForm = null;
		
		 pendingAction = 0;
		
		if (!fullCanvas)
		{
			// When fullCanvas is true, no listener or commands are added here.
			canvas.setCommandListener(this);
			canvas.addCommand(new Command("Back",  Command.BACK, 1));
			pauseCommand = new Command("Pause", Command.SCREEN, 1);
			canvas.addCommand(pauseCommand);
		}
	}
	
	public void repaintNow()
	{
	    canvas.repaint();
	    canvas.serviceRepaints();
	}
	
	public void startGame()
	{
		GameState.setCanvasSize(canvas);
		GameState.display.setCurrent(canvas);

		GameState.gameMode = 0;
		this.menuScreen = new MenuScreen(this, 0);
		
		running = true;
		paused = false;

		//Start the game in its own thread
		Thread t = new Thread(this);
		// run() executes on this thread. Key and command callbacks reach it only through paused,
		// pendingAction and the GameState key bits.
		t.start();		
	}
	
	public void resetMenu()
	{
		GameState.gameMode = 0;
		this.menuScreen = new MenuScreen(this, 0);
		paused = false;		
	}
			
	public void disposeMenuScreen()
	{
		if (menuScreen != null)
		{
			this.menuScreen.releaseResources();
			this.menuScreen = null;
			System.gc();
		}		
	}
	
	public void showHighScores()
	{
		this.paused = true;
		GameState.gameMode = 6;
		highScoreForm = new HighScoreForm(this, lastScore);
		highScoreForm.loadScores();
		GameState.display.setCurrent(highScoreForm);		
	}
		
	public void returnToMenu()
	{
		// Throws away the current menu screen and builds a fresh one in mode 0.
		paused = true;		
		resetMenu();
	}
	
	/**
	 * Construct the map for the current gamemode, prepare sprites
	 */
	public void startLevel()
	{
		this.stage = new StageManager(this);
		this.player = new PlayerShip(5, 5, 5, 3, 3);
		this.player.setHitBox(8, 6, 23, 26);
		this.player.active = true;
		
		GameState.player = this.player;
		// Level mode only once stage and player exist, which paint in that mode draws.
		GameState.gameMode = 2;
		canvas.repaint();
		canvas.serviceRepaints();			 			
		stage.gotoLevel(0);
		canvas.repaint();
		canvas.serviceRepaints();					
	}
	
	// Callers leave level mode first; paint holds the same lock, so no paint draws a level that
	// is half disposed.
	public synchronized void disposeLevel()
	{
		if (this.stage != null)
		{
			// Each field is checked, so a repeat call does nothing for fields that are already
			// null.
			this.stage.dispose();
			this.stage=null;
		}
		if (this.player != null)
		{
			this.player.release();
			this.player=null;
		}
		System.gc();
	}

   
	public void beginGameOver( )
	{
		GameState.gameMode = 5;
		timerStart = System.currentTimeMillis();	
	}
	
	public void clearTimer()
	{
		timerStart = 0;
	}
	
	public void beginWin()
	{
		// The form after the win's game over places the score the player finished with.
		lastScore = player.getScore();
		timerStart = System.currentTimeMillis();
		GameState.gameMode = 8;
	}
	
	public void clearWinTimer()
	{
		timerStart=0;
	}	
	
	public void exitGame()
	{
	      this.running = false;
	      TextRenderer.release();
	      System.gc();
	      game.quitGame();
	}	
	
	/**
	 * Main game engine loop
	 */
	public void run()
	{
	    //Begin game loop
	    while (this.running)
	    {
	    	//Don't update when paused
	        if (this.paused)   
	        {
	            // While paused, nothing advances and pending actions wait. The loop only repaints,
	            // which draws the Paused message.
	            canvas.repaint();
	            canvas.serviceRepaints();
	            continue;
	        }

	        // check for pending actions
	        if (pendingAction == 1 )
	        {
	          // Actions are consumed at the top of a pass, between frames, so a level is never
	          // disposed in the middle of stage.update.
	          pendingAction = 0;
	          resetMenu();
	          disposeLevel();
	          continue;
	        }
				        			
			if (pendingAction == 2)
			{
				pendingAction = 0;
				exitGame();
				return;
			}
	
			//Main Menu
			if ((menuScreen != null) && (GameState.gameMode == 0))
		    {
				if (highScoreForm != null)
				{
					// On return from the high score form, drop the form, re-read the canvas size
					// and show the canvas again.
					highScoreForm.dispose();
					highScoreForm = null;
					GameState.setCanvasSize(canvas);
					GameState.display.setCurrent(canvas);
				}
				
				int status = menuScreen.updateScreen();
	
				// A status of 1 starts a level and -1 quits. Any other value stays on the menu.
				if (status == 1)
				{
					disposeMenuScreen();
					startLevel();
				}
				else
					if (status == -1)
					{
						exitGame();
						return;
					}
				canvas.repaint();
				canvas.serviceRepaints();
		    }
	        else
	  			  // update game over form timer
				  if (GameState.gameMode == 5)
				  {
					// Game over lasts 9000 ms before the high score form opens. The win screen
					// also lasts 9000 ms and then leads into game over.
					if (System.currentTimeMillis() - timerStart > 9000)
					{
						//Show the high score form (on time out)	
						System.out.println("Destroy Gameover");
						clearTimer();
						showHighScores();
					}
					
					canvas.repaint();
				    canvas.serviceRepaints();
					continue;
				  }
				  else
					// update Win form timer
  				    if (GameState.gameMode == 8)
				    {
  				    	if (System.currentTimeMillis() - timerStart > 9000)
					    {
  				    		clearWinTimer();
  				    		beginGameOver();
					    }
					   	canvas.repaint();
					    canvas.serviceRepaints();
					    continue;
				    }	
				    	else
						//Waiting for the user on the high score form
				        if (GameState.gameMode == 6)
				        {
				        	canvas.repaint();
						  	canvas.serviceRepaints();
				        	continue;
				        }
						else
				        {
				        	//Update the level and track the frame start time
							if (StageManager.levelReady)
							    frameStart = System.currentTimeMillis();

							// A false return resets frameStart after update, leaving that update's
							// time out of the next frameDelta.
							if (!stage.update())
							{
								frameStart = System.currentTimeMillis();	
							}
									        						        	
				            if (StageManager.levelReady) 
				            {
							     player.update();				
							
							     //Player out of lives
							     if (( !player.exploding)
							   		   && (player.getLives() < 1))
							     {
								    //Game Over!!!
								    lastScore = player.getScore();
								    // The score must be read before disposeLevel releases and
								    // nulls the player.
						  		  	beginGameOver();
								    disposeLevel();
						  		  	canvas.repaint();
						  		  	canvas.serviceRepaints();
						  		  	continue;
							     }					 
							  						     					
							     canvas.repaint();
							     canvas.serviceRepaints();
				              }
				        	
				              if (StageManager.levelReady)
				              {
				            	  // A pass alone can take under 4 ms, which gives frameDelta 0, so
				            	  // each level frame lasts at least 20 ms.
				            	  try
				            	  {
				            		  Thread.sleep(20);
				            	  }
				            	  catch (InterruptedException e)
				            	  {
				            	  }
				            	  long timerEnd = System.currentTimeMillis();

				            	  timerEnd -= frameStart;
				            	  // frameDelta = ms * 65536 / 256000, about ms * 0.256, so 256
				            	  // units is one second and 40 ms gives 10. The 500 ms cap limits
				            	  // one stall to 128.
				            	  timerEnd <<= 16;

				            	  if (timerEnd > 500L << 16)
				            	  {
				            		  timerEnd = 500L << 16;
				            	  }

				            	  if (timerEnd != 0L)
				            	     GameState.frameDelta = (timerEnd / 256000L);
				            	  else
				            		 GameState.frameDelta = 0L;
				              }
				         }
	         }
         }
    
    
	/**
	 * Main render call
	 * Renders either game loop / game over form or level
	 * Level is rendered via scheduler
	 */
	public synchronized void paint(Graphics graphics)
	{		
        //Do nothing when not running
		if (!this.running)
			return;	
        
		if (paused)
		{
			//Basic pause form    
	        int widthBy2 = GameState.screenWidth >> 1;
	        int heightBy2 = GameState.screenHeight >> 1;
	        
	        //Paused message
	 	    graphics.setColor(0x00FF0000);
	 	   
	        Font f = graphics.getFont();
	        
	        String s = "Paused";
	        
	        // Text is centered using half of Font.charsWidth and lifted 4 pixels.
	        graphics.drawString(s, widthBy2 - (f.charsWidth(s.toCharArray(), 0, s.length()) >> 1),
	        heightBy2-4, Graphics.TOP|Graphics.LEFT);    
	        return;
		}
		
		// Mode 6 draws nothing, because the high score form is showing. Any mode not listed draws
		// the level.
		if (GameState.gameMode == 0)
		{
			//Black
			graphics.setColor(0);
			graphics.fillRect(0,0,GameState.screenWidth, GameState.screenHeight);
				
			if (menuScreen != null)
				menuScreen.paint(graphics);			
		}
		else
			if (GameState.gameMode == 5)
			{
	            int widthBy2 = GameState.screenWidth >> 1;
	            int heightBy2 = GameState.screenHeight >> 1;
	              	  
	  		    //Black
	  		    graphics.setColor(0);
	  		 	graphics.fillRect(0,0,GameState.screenWidth, GameState.screenHeight);

	  		    	graphics.setColor(0x00FF0000);

	  		    	Font f = graphics.getFont();

	  		            String s = "Gameover...";

	  		            graphics.drawString(s, widthBy2 - (f.charsWidth(s.toCharArray(), 0, s.length()) >> 1),
	  		            heightBy2-4, Graphics.TOP|Graphics.LEFT);    
				
		  	}
			else
	  			   if (GameState.gameMode == 8)
			       {

	  			 	  int widthBy2 = GameState.screenWidth >> 1;
	  			 	  int heightBy2 = GameState.screenHeight >> 1;
	  			 	  	  
	  			   	  //Black
	  			 	  graphics.setColor(0);
	  			 	  graphics.fillRect(0,0,GameState.screenWidth, GameState.screenHeight);

	  			 	  graphics.setColor(0x00FF0000);

	  			 	 Font f = graphics.getFont();

	  			 	 String s = "Well Done!!!";

	  			 	 graphics.drawString(s, widthBy2 - (f.charsWidth(s.toCharArray(), 0, s.length()) >> 1),
	  			            heightBy2-4, Graphics.TOP|Graphics.LEFT);    
			      }
			      else
						   
				    if (GameState.gameMode == 6)
					{
				    	//Do nothing
					}
					else
				    {
				    	//Black background
				        graphics.setColor(0);
		  		        graphics.fillRect(0,0,GameState.screenWidth, GameState.screenHeight);
		  		        stage.render(graphics);
		  		    
		  		        if (StageManager.levelReady)
		  		          player.paint(graphics);
		  		        
		  		        TextRenderer.drawText("P1 "+this.player.getScore(), 0, 0, graphics);
		  		        // Lives are shown minus one, drawn 16 pixels from the right edge.
		  		        TextRenderer.drawText("x"+(this.player.getLives()-1), GameState.screenWidth - 16, 0, graphics);
				    }		
	}

	//Key input and methods
	
    protected void setPaused(boolean p)
    {
        if (p)
        {
            paused = true;
            return;
        }
        
        paused = false;	
	}

    /**
     * Check for back command
     */
    protected void requestBack()
    {
      // Back quits from the menu or game over and returns to the menu from modes 2 and 3. It is
      // ignored in other modes. It only sets pendingAction, and run() acts on it.
      if ((GameState.gameMode == 0) || (GameState.gameMode == 5))
      {
        pendingAction = 2;
        return;
      }

      if ((GameState.gameMode == 2) || (GameState.gameMode == 3))
      {
        pendingAction = 1;
        return;
      }
    }
    
    /**
     * Handle direct key input and notify the game state
     */
    protected void onKeyPressed(int key)
    {
        // Raw key codes are mapped to game actions before they reach GameState.
        GameState.keyDown(canvas.getGameAction(key));
	}

    /**
     * Handle direct key input and notify the game state
     */
 	protected void onKeyReleased(int key)
	{
 		GameState.keyUp(canvas.getGameAction(key));
	}

    public void commandAction(Command command, Displayable displayable)
    {
	/**
	 * Back key (quit from the menu or game over, back to menu from a level)
	 */
    if ( command.getLabel()== "Back")
    {
        requestBack();
        return;
     }
    
    if (command.getLabel() == "Pause")
    {
 	   // Pause swaps itself for a Resume command, and Resume swaps back, so only one of the two is
 	   // offered at a time.
 	   canvas.removeCommand(pauseCommand);
 	   pauseCommand = null;
 	   resumeCommand = new Command("Resume", Command.SCREEN, 1);	
 	   canvas.addCommand(resumeCommand);
        setPaused(true);
        return;
    }
    
    if (command.getLabel() == "Resume")
    {
 	  canvas.removeCommand(resumeCommand);
 	  pauseCommand = null;
 	  pauseCommand = new Command("Pause", Command.SCREEN , 1);
 	  canvas.addCommand(pauseCommand);
      setPaused(false);
      return;
    }
    return;
    }	
}
