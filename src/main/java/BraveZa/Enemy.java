package BraveZa;

/**
 * Enemy sprite
 * State determines method of operation for updating
 *
 * States:
 * 0: Approach until inside the play area
 * 1: Swoop descent to the left
 * 2: Swoop descent to the right
 * 3: Settle into the target position
 * 4: Hold position and fire pulses
 * 5: Dive across to the left
 * 6: Dive across to the right
 * 
 */
public class Enemy extends Sprite
{
	private int pattern;
	private int phase;
	private boolean wrapped;
	private int firePatternDifficulty;
	private int shots;
	private int xInc, yInc;	
	private boolean gettingStronger;
	private int pulseTimer;
	
	/**
	 * Construct an enemy at specified world coords and move pattern
	 * @param xPos - Starting x position
	 * @param yPos - Starting y position
	 * @param pattern - AI program
	 * @param targetX - Final X location
	 * @param targetY - Final Y location (when on move pattern complete)
	 * @param firePatternDifficulty - How the firing pattern works (selects rate)
	 */
	public Enemy(int xPos, int yPos, int pattern, int targetX, int targetY, int firePatternDifficulty)
	{
		super(4,4,10,2);
		super.spriteType = 1;
		
		this.pattern = 0;
		this.phase = 0;
		this.wrapped = false;
		this.firePatternDifficulty = 0;
		this.shots = 0;
		this.gettingStronger	= false;
		setHitBox(2,5,14,14);
		
		this.worldX = xPos;
		this.worldY = yPos;
		this.targetX = targetX;
		this.targetY = targetY;
		// 15360 is 60 << 8 in world units. State 3 uses the same magnitude upward.
		this.velY = 15360;
		this.velX = 0;
		this.points = 200;
		this.pattern = pattern;
		this.firePatternDifficulty = firePatternDifficulty;
		
		setState(0);		
	}
	
	public boolean setState(int state)
	{
		// When Sprite rejects the state, none of the per-state setup below runs.
		if (!super.setState(state))
			return false;
			
		switch(state)
		{
			case 0:
				this.animFrame = 0;
				break;
			case 1:
				this.velX = 0;
				this.velY = 0;
				// This starts the state 1 sweep at table index 255, and swoopLeft counts it down to
				// 0x8000. State 2 keeps whatever phase holds (0 after construction), and swoopRight
				// counts it up to 0x8000.
				this.phase = 0xFF00;
				break;
			case 2:
				this.velX = 0;
				this.velY = 0;
				break;
			case 3: 
				this.velX = 0;
				this.velY = -15360;
				break;
			case 4:
				this.animFrame = 7;
				this.gettingStronger = false;
				pickPulseTimer();
				this.velY = 0;
				this.velX = 0;
				break;
			case 5: 
				this.wrapped = false;
				this.velY = 0;
				this.velX = 0;
				// Dive sweeps start at index 127 and run until phase reaches 0x10000. shots is
				// reset so fireIfInView can fire again.
				this.phase = 0x7F00;
				this.shots = 0;
				break;
			case 6: 
				this.wrapped = false;
				this.velY = 0;
				this.velX = 0;
				this.phase = 0x7F00;
				this.shots = 0;
				break;
			default:
				break;
		}			
		return true;
	}
	
	
	/**
	 * Wait in the wings
	 */
	private void approach()
	{  
		// Leaves state 0 once the bottom edge, 16 pixels below worldY, passes rowCount * 16
		// pixels.
		if (((worldY + (16 << 8)) >> 8) > (StageManager.rowCount << 4))
		{
			if (this.pattern == 1)
				setState(1);
			else 
				setState(2);
		}
	}
	
	/**
	 * Set the sprite velocity using the trig tables for current speed
	 * @param speed
	 */
	private void setSpeedIndex(int speed)
	{
		// Table values are shifted left 6, so an entry of 256 gives 16384. speed must be 0 to 255.
		this.velX = GameState.sinTable[speed] << 6;
		this.velY = GameState.cosTable[speed] << 6;
	}
	
	/**
	 * Perform a 'is time to leave' random decision
	 * Which is based on the difficulty mode and random value
	 * @return
	 */
	private boolean rollChance()
	{
		boolean result = false;
		int amount = 0;
		
		if (firePatternDifficulty == 0)
			amount = 700;
		
		if (firePatternDifficulty == 1)
			amount = 500;
		
		if (firePatternDifficulty == 2)
			amount = 250;
		
		// firePatternDifficulty must not be negative, or amount stays 0 and the modulo throws
		// ArithmeticException. A negative remainder still matches when it is 0, so the odds are
		// about 1 in amount per call.
		if (firePatternDifficulty >= 3)
			amount = 100;	
			
		
		if (StageManager.random.nextInt() % amount == 0)
			result = true;
		
		return result;
	}
	
	/**
	 * State 1
	 * Perform whirly bird descent pattern left
	 */
	private void swoopLeft()
	{		
		if (rollChance())
		{
			setState(6);
			// Lower difficulties break away with shots at 99, so ++shots in fireIfInView never
			// equals 1 and no shot is fired.
			if (this.firePatternDifficulty < 2)
				shots = 99;
			return;
		}
		
		setSpeedIndex(phase >> 8);
		if (phase > 0x0500)
		{
			if (phase > 0xE000)
				this.animFrame = 1;
			else if (phase > 0xC000)
				this.animFrame = 2;
			else if (phase > 0xA000)
				this.animFrame = 3;
			else
				this.animFrame = 7;
		}
		// Phase drops 0x80 per frameDelta unit. At 256 units per second, the sweep from 0xFF00 to
		// 0x8000 takes about a second.
		phase -= (0x8000 * GameState.frameDelta) >> 8;
		if (phase < 0x8000)
		{
			this.velY = 0;
			setState(3);
		}
	}

	/**
	 * State 2
	 * Perform whirly bird descent pattern right
	 */
	private void swoopRight()
	{
		if (rollChance())
		{
			setState(5);
			if (this.firePatternDifficulty < 2)
				shots = 99;
			return;
		}
		
		setSpeedIndex(phase >> 8);
		if (phase > 0x0500)
		{
			if (phase < 0x2000)				
				this.animFrame = 4;
			else if (phase < 0x4000)
				this.animFrame = 5;
			else if (phase < 0x6000)
				this.animFrame = 6;
			else
				this.animFrame = 7;			
		}
		phase += (0x8000 * GameState.frameDelta) >> 8;
		if (phase > 0x8000)
		{
			this.velY = 0;
			setState(3);
		}
	}
	
	/**
	 * State 3
	 * Wait for stable position
	 * Slide into place (if in incorrect position)
	 */
	private void settle()
	{
		this.animFrame = 7;
		homeIn();
		// The clamp keeps worldY from rising above targetY.
		if (this.worldY < targetY)
		{
			this.worldY = targetY;
			this.velY = 0;
		}  	
	}
	
	/**
	 * Move towards the current target position
	 */
	private void homeIn()
	{
		// x closes dx * 4 * frameDelta / 256 per frame, so frameDelta 12 covers about a fifth of
		// the gap. y uses dy unscaled and closes about a twentieth.
		xInc  = ((this.targetX - this.worldX) << 8) >> 6;
		yInc = ((this.targetY - this.worldY) << 8) >> 8 ;
		
		this.worldY += (yInc * GameState.frameDelta) >> 8;
		this.worldX += (xInc * GameState.frameDelta) >> 8;
		
		// Holds once within 4 pixels of targetX and at or above targetY.
		if ((worldX > targetX - (4<<8)) && (worldX < targetX + (4<<8)) && (worldY <= targetY))
		{			
		    setState(4);   			
		}  			
	}
	
	/**
	 * Set the gun pulse timer (how often we are going to shoot)
	 */
	private void pickPulseTimer()
	{
		if (firePatternDifficulty <= 2)
		{
			int a=StageManager.random.nextInt() % 60;
			if (a<0)
				a=-a;
			// + binds tighter than <<, so this is (10 + a) << 8. That gives 2560 to 17664 here,
			// and 2560 to 9984 and 2560 to 6144 in the branches below.
			pulseTimer = 10+a<<8;			
		}
		else
			if (firePatternDifficulty <= 4)
			{
				int a=StageManager.random.nextInt() % 30;
				if (a<0)
					a=-a;			
				pulseTimer = 10+a<<8;			 
			}
			else
			{
				int a=StageManager.random.nextInt() % 15;
				if (a<0)
					a=-a;	
				pulseTimer = 10+a<<8;
			}				
				
			
		
		
		
		
	}
	
	/**
	 * State 4
	 * Hold position and fire periodically
	 */
	private void pulse()
	{
	    this.worldX = targetX;
	    this.worldY = targetY;
	    this.velX = 0;
	    this.velY = 0;

	    // There are two phases. Counting down below 0 shows frame 9 and starts charging. Charging
	    // counts up, fires once past 128 (frame 8 guards against a repeat), and past 256 picks a
	    // new wait.
	    if (gettingStronger)
	    {
	      pulseTimer += GameState.frameDelta ;
	      if ((animFrame != 8) && (pulseTimer > (128)))
	      {
	        animFrame = 8;
	        StageManager.fireEnemyBullet(worldX, worldY,0);
	      }

	      if (pulseTimer > (256))
	      {
	    	pickPulseTimer();
	        gettingStronger = false;
	        animFrame = 7;
	      }
	    }
	    else
	    {
	      pulseTimer -= GameState.frameDelta;

	      if (pulseTimer < 0)
	      {
	        animFrame = 9;
	        gettingStronger = true;
	        pulseTimer = 0;
	      }
	    }					
	}
	
	/**
	 * Check position and fire depending on firing mode
	 */
	private void fireIfInView()
	{
		int threshold  = (GameState.screenHeightFixed >> 2);
		
		// Difficulty 3 or less fires once on crossing a quarter of the screen height. Higher
		// difficulties fire 32 pixels above that line and again 32 pixels below it. ++shots keeps
		// counting, so each equality matches only once.
		if ( firePatternDifficulty <= 3)
		{
			if (worldY > threshold)
				if (++shots == 1)
						StageManager.fireEnemyBullet(worldX, worldY,0);
		}
		else if (shots==0)
		{
			if (worldY > (threshold - (32<<8)))
				if (++shots == 1)
					StageManager.fireEnemyBullet(worldX, worldY,0);
		}
		else if (worldY > (threshold + (32<<8)))
			if (++shots == 2)
				StageManager.fireEnemyBullet(worldX, worldY,0);			
	}
	
	/**
	 * Detect wrap around when we hit bottom of screen
	 */
	private void wrap()
	{
		// Past the bottom, the enemy reappears 16 pixels above the top at targetX and falls. The
		// second block then snaps it to targetY and returns it to state 4.
		if (this.worldY > GameState.screenHeightFixed)
		{
			this.velY = 15360;
			this.worldY = -16<<8;
			this.animFrame = 7;
			this.worldX = targetX;
			this.wrapped = true;
		}
		
		if (this.wrapped)
		{
			this.worldX = targetX;
			this.velY = 15360;

			if (this.worldY > this.targetY)
			{
				this.velY = 0;
				this.velX = 0;
				this.worldY = targetY;
				this.worldX = targetX;
				setState(4);					
			}				 				
		}					 				
	}
	
	/**
	 * Dive pattern from right to left
	 */
	private void diveLeft()
	{				
		if (phase < 0x10000)
		{			
			setSpeedIndex(phase >> 8);
			// The curve is mirrored horizontally here. diveRight uses the same sweep unmirrored.
			this.velX = -this.velX;
			
			if (phase < 0xA000)
				this.animFrame = 6;
			else if (phase < 0xC400)
				this.animFrame = 5;
			else if (phase < 0xE400)
				this.animFrame = 4;
			else
				this.animFrame = 1;
						
		    // Phase rises 0x100 per frameDelta unit, so going from 0x7F00 to 0x10000 takes about
		    // half a second.
		    phase += (0x10000 * GameState.frameDelta) >> 8;					
		}
		else
		{
			fireIfInView();

			// velY keeps the value from the last curve step.
			this.velX = -15360;
        }

		wrap();
	}
	
	/**
	 * Dive pattern from left to right
	 */
	private void diveRight()
	{
		if (phase < 0x10000)
		{		
			setSpeedIndex(phase >> 8);
			if (phase < 0xA000)
				this.animFrame = 3;
			else if (phase < 0xC400)
				this.animFrame = 2;
			else if (phase < 0xE400)
				this.animFrame = 1;
			else
				this.animFrame = 4;
						
			phase += (0x10000 * GameState.frameDelta) >> 8;					
		}
		else
		{
			fireIfInView();
			this.velX = 15360;	
		}
					
		wrap();
	}
	
	/**
	 * Contact only counts in states 1, 2, 3, 5 and 6, and only while the player is not exploding.
	 * A hit removes this enemy and skips Sprite.update.
	 */
	public void update()
	{
		//Check for collision against player			
		if (((state == 1) || (state == 2) || (state == 3) || (state==5) || (state==6))
		    && (!GameState.player.exploding)
		    && (SpriteUtil.collides(this, GameState.player)))
		{
			StageManager.spawnExplosion(this, this.worldX, this.worldY);
			if (!GameState.player.exploding)
			{
				GameState.player.takeHit();
				this.active = false;
				return;
			}			
		}
			
		switch (this.state)
		{
			case 0: approach(); 
					break;
			
			case 1: swoopLeft();
					break;
					
			case 2: swoopRight();
					break;
					
			case 3: settle();
					break;
					
			case 4: pulse();
					break;
					
			case 5: diveLeft();
					break;
			case 6: diveRight();
					break;
			default:
					break;
		} 		
	
		// This runs after the state step, so Sprite.update sees the velocities and state set
		// above.
		super.update();
	}
}
