/*
 * Drives an enemy through a state machine keyed by the inherited state. State 0 waits out a delay,
 * animates in and may fire. State 3 pauses, then re-forms at its target, and state 4 holds it
 * there. States 5 and 6 share a phase-driven cycle that teleports, fires and returns. Animation
 * frames 0 to 11 come from a fixed-point accumulator shifted right by 8.
 */
package BraveZa;

// Enemy that materialises after a delay, can reappear at a random spot on the lower
// half of the screen to fire, and then returns to its resting position
public class DiveEnemy extends Sprite {
   
	private int shots = 0;
	private int bombCooldown = 0;
	private int animAccum = 0;
	private int delayTimer;
	private boolean returning = false;
	private int waitTime = 0;
	private int phase = 0;
	
	public DiveEnemy(int startX, int startY, int delayTime, int targetX, int targetY, int shotLimit) {
		
		super(4, 4, 12, 2);
		visible = false;
		spriteType = 3;
		
		setHitBox(2, 5, 14, 13);
		
		worldX   = startX;
		worldY = startY;
		this.targetX = targetX;
		this.targetY    = targetY;
		animFrame  = 0;
		velY = 0;
		velX = 0;
		points = 400;
		// The limit is only tested for being at least 2 in updateDropping, which decides whether
		// the enemy fires as it finishes appearing.
		shots = shotLimit;
		delayTimer = delayTime;
		animAccum = 0;
		
		setState(0);
	}

	
	/**
	 * Per-state fields are reset only when the base Sprite accepts the change. States 3 and 4 set
	 * animAccum to 2816, which is 11 << 8, so the accumulator agrees with frame 11 and the next
	 * reverse animation starts from the last frame.
	 */
	public boolean setState(int state) {
		
		if (!super.setState(state)) return false;
		
		switch (state) {
		
			case 0:											
				animAccum = 0;
				animFrame = 0;
				velX = 0;
				velY = 0;
				break;
							
			case 3:											
				animAccum = 2816;
				animFrame = 11;
				waitTime = 0;
				returning = false;
				break;
						
			case 4:											
				animFrame = 11;
				animAccum = 2816;
				break;
			
			case 5:
				phase = 0;
				returning = false;										
				break;
			
			case 6:
				phase = 0;
				returning = false;
				break;
		}
		
		return true;
	}

	
	private void updateDropping() {
		
		if (delayTimer < 0) {
			
			
			visible = true;
			
			
			// Adds 8 accumulator units per frameDelta unit; e.g. frameDelta 32 adds (2048 * 32) >>
			// 8 = 256, exactly one animation frame.
			animAccum += (2048L * GameState.frameDelta) >> 8;
			animFrame = animAccum >> 8;
			
			
			// Frame 12 is reached once animAccum passes 3071.
			if (animFrame > 11) {
				
				
				if (shots >= 2) StageManager.fireEnemyBullet(worldX, worldY, 0);
				
				
				setState(3);
			}
			
		} else {
			
			
			// The enemy stays invisible until the timer goes negative, so a delayTime of 0 appears
			// on the second update.
			delayTimer -= GameState.frameDelta;
		}
	}

	
	private void updateRecovering() {
		
		// Holds frame 11 until waitTime exceeds 512. It then animates down to frame 0, jumps to
		// the target and animates back up before entering state 4.
		if (waitTime > 512) {
			if (!returning) {
				
				
				animAccum -= (2048L * GameState.frameDelta) >> 8;
				animFrame = animAccum >> 8;
				
				
				if (animFrame < 0) {
					
					
					animFrame = 0;
					returning = true;
				}
			} else {

				
				worldX = targetX;
				worldY = targetY;
				
				
				animAccum += (2048L * GameState.frameDelta) >> 8;
				animFrame = animAccum >> 8;
				
				
				if (animFrame > 11) {
					
					
					animFrame = 11;				
					setState(4);
					returning = false;		
				}
			}
		} else {
			
			waitTime += GameState.frameDelta;
		}
	}

	
	private void resetPosition() {
		
		worldX = targetX;
		worldY = targetY;
		velX = 0;
		velY = 0;
	}

	
	private void updateDescent() {
		
		if (phase == 0) {
			
			
			worldX = targetX;
			worldY = targetY;
			
			
			animAccum -= (2048L * GameState.frameDelta) >> 8;
			animFrame = animAccum >> 8;
			
			
			if (animFrame < 0) {
				
				
				animFrame = 0;
				
				
				// nextInt() % n lies between -(n - 1) and n - 1, so negating gives 0 to n - 1;
				// e.g. a 176-pixel-wide screen gives x from 0 to 159.
				int spawnX = StageManager.random.nextInt() % (GameState.screenWidth - 16);
				if (spawnX < 0) spawnX = -spawnX;
				
				
				int spawnY = StageManager.random.nextInt() % ((GameState.screenHeight >> 1) - 48);
				if (spawnY < 0) spawnY = -spawnY;
				
				
				worldX = spawnX << 8;
				// Adding half of screenHeightFixed puts the new position below the vertical
				// midpoint.
				worldY = (spawnY << 8) + (GameState.screenHeightFixed >> 1);
				phase = 1;
			}
			
		} else if (phase == 1) {
		
			
			animAccum += (2048L * GameState.frameDelta) >> 8;
			animFrame = animAccum >> 8;
			
			
			if (animFrame > 11) {
				
				
				animFrame = 11;
				animAccum = 2816;
				
				
				StageManager.fireEnemyBullet(worldX, worldY, 0);
				phase = 2;			
			}

		} else if (phase == 2) {
			
			
			animAccum -= (2048L * GameState.frameDelta) >> 8;
			animFrame = animAccum >> 8;
		
			
			if (animFrame < 0) {
				
				
				animFrame = 0;
				phase = 3;				
			}
		} else if (phase == 3) {
			
			
			worldX = targetX;
			worldY = targetY;
			
			
			animAccum += (2048L * GameState.frameDelta) >> 8;
			animFrame = animAccum >> 8;
			
			
			if (animFrame > 11) {
				
				
				animFrame = 11;	
				setState(4);
				returning = false;
			}
		}
	}

	
	private void updateStrike() {
		
		updateDescent();
	}

	
	private void updateBombRun() {
		
		updateDescent();
	}

	
	/**
	 * States 1 and 2 have no handler here, so only the base update runs for them.
	 */
	public void update() {
		
		switch (state) {
			
			case 0: updateDropping();
			break;
			
			case 3: updateRecovering();
			break;
			
			case 4: resetPosition();
			break;
			
			case 5: updateStrike();
			break;
			
			case 6: updateBombRun();
			break;
		}
		
		super.update();
	}
}
