package BraveZa;

/**
 * HomingEnemy: drops in, steers onto its resting position and can sweep
 * down off the screen to re-enter from the top.
 */
public class HomingEnemy extends Sprite {
	
	
	private int type = 0;
	
	
	private int dx;
	private int dy;
	
	private int animAccum = 0;
	
	
	private boolean passed = false;
	
	
	public HomingEnemy(int startX, int startY, int delayTime, int targetX, int targetY, int type) {
		
		super(4, 4, 7, 2);
		spriteType = 2;
		
		setHitBox(4, 5, 12, 12);
		
		this.worldX   = startX;
		this.worldY = startY;
		this.targetX = targetX;
		this.targetY    = targetY;
		this.velY = 0;
		this.velX = 0;
		// PlayerShip adds points to the score when this enemy is shot.
		points = 1000;
		this.type = type;
		animAccum = 0;
		
		setState(0);
	}
	
	
	public boolean setState(int state) {
		if (!super.setState(state)) return false;
		
		
		switch (state) {
			
			
			case 0:												// Dropping state
				animAccum    = 0;
				animFrame  = 0;
				velX = 0;
				velY = 60 << 8;									// descend initially
			break;
			
			case 3:												// search/steer state
				velX = 0;
				velY = 0;
			break;
			
			case 4:												// rest state
				velY = 0;
				velX = 0;
				animFrame  = 6;
				animAccum     = 6 << 8;
			break;
			
			case 5:												
				passed = false;
				velX = -10 << 8;
				velY = 80 << 8;
			break;
			
			case 6:												
				 passed = false;
				velX = 10 << 8;
				velY = 80 << 8;
			break;
		}
		
		return true;
	}
	
	private void updateDiving() {
		
		
		// Once below mid-screen, the enemy brakes by 96 per frameDelta unit (24576 >> 8). Starting
		// from 60 << 8, it switches to homing after about 240 units, when velY passes -30 << 8.
		if (worldY > (GameState.screenHeightFixed >> 1)) {
			
			
			advanceFrame();
			
			
			velY -= (24576L * GameState.frameDelta) >> 8;
			
			
			if (velY < (-30 << 8)) setState(3);
		}
	}

	
	private void updateHoming() {
		
		advanceFrame();
		steerToward();

		
		// The enemy never ends up above its resting row: a position above targetY is pulled down
		// to it.
		if (worldY < targetY) {
			worldY = targetY;
			velY = 0;
		}
	}
	
	private void steerToward() {
		
		// These values are four times the gap in fixed point. Scaled by frameDelta >> 8, each
		// update closes frameDelta/64 of the gap, e.g. a quarter at frameDelta 16.
		dx = (((targetX - worldX) << 8) >> 6);
		dy = (((targetY - worldY) << 8) >> 6);

		worldY += ((dy * GameState.frameDelta) >> 8);
		worldX += ((dx * GameState.frameDelta) >> 8);

		// 0x0400 is 4 pixels either side of targetX. The enemy settles only once it is also not
		// below targetY.
		if ((worldX > (targetX - 0x0400)) && (worldX < (targetX + 0x0400))) {

			if (worldY > targetY) return;
      
			// Close enough to the target: snap into place and rest
			settle();
			setState(4);
		}
	}

	private void settle() {
		
		worldX = targetX;
		worldY = targetY;
		velX = 0;
		velY = 0;
	}

	private void advanceFrame() {
		
		if (animFrame > 6) {
			animFrame = 6;
		} else {
			animAccum += (2048L * GameState.frameDelta) >> 8;
			animFrame = animAccum >> 8;
			if (animFrame > 6) {
				animFrame = 6;
			}
		}
	}

	private void rewindFrame() {
		
		if (animFrame < 0) {
			animFrame = 0;
		} else {
			animAccum -= (4096L * GameState.frameDelta) >> 8;
			animFrame = animAccum >> 8;
			if (animFrame < 0) {
				animFrame = 0;

			}
		}
	}
	
	private void updateCharge() {
		
		// Leaving the bottom wraps the enemy to 16 pixels above the top. It then falls straight
		// down at targetX until it passes targetY and rests.
		if (worldY > GameState.screenHeightFixed) {
			
			velY = 60 << 8;
			worldY = -16 << 8;
			animFrame = 6;
			animAccum = 6 << 8;
			worldX = targetX;
			passed = true;
		}

		if (passed) {
			
			worldX = targetX;
			velY = 60 << 8;				
			animFrame = 6;
			animAccum = 6 << 8;
			if (worldY > targetY) {
				
				velY = 0;
				velX = 0;
				worldY = targetY;
				worldX = targetX;
				
				setState(4);
				
			}

		}
	}
	
	private void updateMovement() {
		
		// rewindFrame runs first, so the wrap in updateCharge can restore frame 6.
		rewindFrame();
		updateCharge();
	}
	
	public void update() {
		
		
		// Contact with the player only counts while moving, so resting state 4 never collides. No
		// hit is taken while the player's explosion plays.
		if (((state == 0) || (state == 3) || (state == 5) || (state == 6)) && !GameState.player.exploding) {
			
			
			if (SpriteUtil.collides(this, GameState.player)) {
				
				
				StageManager.spawnExplosion(this, worldX, worldY);
				if (!GameState.player.exploding) {
					
					GameState.player.takeHit();
					active = false;
					return;
				}
			}
		}
		
		switch (state) {
			
			
			case 0: updateDiving();
			break;
			
			case 3: updateHoming();
			break;
			
			case 4: settle();
			break;
			
			case 5: updateMovement();
			break;
			
			case 6:	updateMovement();
			break;
		}
		
		super.update();
	}
}
