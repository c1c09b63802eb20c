package BraveZa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// PlayerShip
// The player-controlled ship. Supports single or double shots, an optional shield,
// respawn invulnerability blinking, and score/life management.
public class PlayerShip extends Sprite {

	// Explosion sprite played when the ship is hit.
	private Sprite explosion     = null;
	// Optional shield sprite around the ship.
	private Sprite shield        = null;
	// Whether the shield is currently active.
	private boolean shieldActive = false;
	
	/**
	 * Counts hits absorbed by the shield. The second hit removes it.
	 */
	private int shieldHits = 0;
	
	// Lives remaining.
	private int lives;
	
	private int score = 0;
	
	private int baseSpeed = 0;
	
	
	/**
	 * Time each key has been held, in frameDelta units, capped at 128. It decays after release to
	 * ease the ship to a stop.
	 */
	private int leftHold  = 0;
	private int rightHold = 0;

	// True while the hit explosion animation is playing.
	public boolean exploding = false;

	private boolean respawning = false;
	
	private long lastBlinkTime = 0L;
	
	private int blinkCount = 0;
	
	// how many player-fired shots can be on-screen at any time
	private final int maxShots = 2;

	// pool of player shot sprites
	private Sprite[] shots;
	
	private long lastFireTime = 0;
	
	/**
	 * Score threshold for an extra life. It doubles each time it is passed: 10000, 20000, 40000.
	 */
	private int nextLifeScore;
	
	// when set, two shots are fired at once instead of one
	private boolean doubleShot;
	
	
	public PlayerShip(int widthShift, int heightShift, int ignored, int animRate, int lives) {
		
		// Call Sprite constructor
		super(widthShift, heightShift, ignored, animRate);

		this.lives = lives;
		
		// define ship type constant
		spriteType = 9;

		// load ship image
		try {
			super.image = Image.createImage("/player1.png");
		} catch (Exception e) {}
		
		// initialize explosion sprite
		explosion = new Sprite(5, 5, 19, 3);
		try {
			explosion.image = Image.createImage("/explaser.png");
		} catch (Exception e) {}

		// initialize shield sprite
		shield = new Sprite(5, 5, 1, 3);
		try {
			shield.image = Image.createImage("/shield.png");
		} catch (Exception e) {}
		shieldActive = false;
		
		// allocate player shot sprite pool
		shots = new Sprite[maxShots];
		for (int i = 0; i < maxShots; i++) {
			
			shots[i] = new Sprite(3, 3, 1, 3);
			shots[i].spriteType = 10; // mark as player-shot type
			// StageManager.images must already hold index 11 when the ship is constructed.
			shots[i].setImage(StageManager.images[11]);
			shots[i].setHitBox(0, 0, 8, 8);
			shots[i].active = false;
			shots[i].velY = -2600 * 12; // vertical velocity in fixed-point units
		}
		
		score = 0;
		nextLifeScore = 10000;
		
		// base horizontal speed added while moving
		baseSpeed = 40 << 8;
		
		// Must come after explosion and shots are allocated, since reset touches both.
		reset();
		
	}
	
	// Activate the shield around the ship.
	public void activateShield() {
		
		if (shieldActive) return;
		shieldActive = true;
		shieldHits   = 0;
		shield.worldX   = worldX;
		shield.worldY = worldY;
	}
	
	// Fire two shots at once from now on.
	public void activateDoubleShot() {
		
		doubleShot = true;
	}
	
	// Reset ship position, state and shot pool, and start the respawn blinking.
	public void reset() {
		
		leftHold = 0;
		rightHold = 0;
		animFrame = 0;
		velX = 0;
		velY = 0;
		explosion.active = false;
		exploding = false;
		
		// recycle all player shots
		for (int i = 0; i < maxShots; i++) {
			shots[i].active = false;
		}
		
		// place ship at bottom-center of screen and start respawn blink
		worldX   = ((GameState.screenWidth  >> 1) - ((1 << widthShift) >> 1))   << 8;
		worldY = (GameState.screenHeight - (1 << heightShift)) << 8;
		respawning = true;
		blinkCount = 0;
		lastBlinkTime = System.currentTimeMillis();
	}
	
	public int getLives() {
		
		return lives;
	}
	
	public int getScore() {
		
		return score;
	}

	// Called when the ship is hit. An active shield absorbs the hit and breaks on the second one;
	// otherwise a life is lost, all shots are cleared and the explosion starts.
	public void takeHit() {
		
		if (respawning) return;
		
		if (shieldActive) {
			
			// The first absorbed hit sets the count to 1, and the second exceeds 1 and drops the
			// shield. In either case no life is lost.
			shieldHits++;
			
			if (shieldHits > 1) {
				
				shieldActive = false;
				shieldHits = 0;
			}
			
			return;
		}
		
		// Double-shot mode is lost along with the life.
		doubleShot = false;
		
		lives--;
		
		// clear all shots so they don't continue while the explosion plays
		for (int i = 0; i < maxShots; i++) {
			
			shots[i].active = false;
		}
		
		explosion.animFrame  = 0;
		// explosion.spriteType doubles as the explosion's fixed-point frame accumulator in update,
		// so it must start at 0.
		explosion.spriteType = 0;
		explosion.active     = true;
		explosion.worldX     = worldX + (2 << 8);
		explosion.worldY     = worldY;
		exploding            = true;
	}

	// Spawn a player shot (or two in double-shot mode). If full, does nothing.
	private void fireShots() {
		
		if (!doubleShot) {
			
			for (int i = 0; i < maxShots; i++) {
				
				// The first free slot takes the shot.
				if (shots[i].active) {
				
				} else {
					
					shots[i].active = true;
					shots[i].worldX = worldX + (13 << 8);
					shots[i].worldY = worldY;
					break;
				}
			}
		} else {
			
			// Double shots go out only when both slots are free.
			if (shots[0].active || shots[1].active) {
				// a shot is still in flight
			} else {
				
			    shots[0].active = true;
				shots[1].active = true;
				shots[0].worldX = worldX + (19 << 8);
				shots[0].worldY = worldY;
				shots[1].worldX = worldX + (7  << 8);
				shots[1].worldY = worldY;
			}
		}
	}
	
	
	// Return true if any player shot hits the provided target sprite. Marks the shot inactive and awards points.
	public boolean checkHit(Sprite target) {
		
		for (int i = 0; i < maxShots; i++) {
			
			if (!shots[i].active) {
				// skip inactive
			} else {
				
				if (SpriteUtil.collides( shots[i], target)) {
					
					shots[i].active = false;
					// One hit grants at most one life, and the threshold still doubles when lives
					// are capped at 9.
					score += target.points;
					if (score > nextLifeScore) {
						
						lives++;
						if (lives > 9) lives = 9;
						nextLifeScore = nextLifeScore * 2;
					}
					return true;
				}
			}
		} 
		
		return false;
	}
	
	// Update player shots and check for collisions/off-screen.
	private void updateShots() {
		
		// In gameMode 3, shots move but never hit enemies.
		if (GameState.gameMode != 3) {
			
			
			for (int i = 0; i < maxShots; i++) {
				
				if (!shots[i].active) {
					
				} else {
					
					shots[i].update();
					
					Sprite enemy;
					
					for (int j = 0; j < StageManager.enemyCount; j++) {
						
						enemy = StageManager.enemies[j];
						
						if (enemy == null) continue;
						
						if (enemy.active) {
							
							
							// A spriteType 3 enemy below frame 8 cannot be hit, so shots pass
							// through it.
							if ((enemy.spriteType == 3) && (enemy.animFrame < 8)) {
								
								
								
							} else {
							
								if (SpriteUtil.collides( shots[i], enemy)) {
									
									
									shots[i].active = false;
									
									StageManager.spawnExplosion(enemy, enemy.worldX, enemy.worldY);
									
									score += enemy.points;

									if (score > nextLifeScore) {
										
										lives++;
										if (lives > 9) lives = 9;
										nextLifeScore = nextLifeScore * 2;
									}
									
									// A shot destroys at most one enemy.
									break;
								}
							}
						}
					}
					
					
					if (shots[i].worldY < 0) shots[i].active = false;
				}
			}
		} else {
			
			for (int i = 0; i < maxShots; i++) {
				
				if (!shots[i].active) {
					
				} else {
					
					shots[i].update();
					
					if (shots[i].worldY < 0) shots[i].active = false;
				}
			}
		}
	}

	public void update() {
		
		long currentTime = System.currentTimeMillis();
		
		int steering = 0;
		
		if (respawning) {
		
			// Visibility toggles at most every 100 ms. After 21 toggles (over 2.1 s) the ship
			// stays visible and can be hit again.
			if ((currentTime - lastBlinkTime) > 100) {
				
				lastBlinkTime = currentTime;
				
				if (visible) {
					
					visible = false;
				} else {
					
					visible = true;
				}
				
				blinkCount++;
				
				if (blinkCount > 20) {
					
					visible = true;
					respawning = false;
					blinkCount = 0;
				}
			}
		} else {
			
			// Only reached when not respawning. While the explosion runs, input, movement and shot
			// updates are all skipped.
			if (exploding) {
			
				
				explosion.spriteType += (5064L * GameState.frameDelta) >> 8;
				explosion.animFrame = explosion.spriteType >> 8;
				// Ends once the accumulator reaches 20 << 8 (5120), which takes about 259
				// frameDelta units at roughly 19.8 per unit.
				if (explosion.animFrame > 19) {
					
					exploding = false;
					reset();
				}
				return;
			}
		}
		
		// With autofire on, the fire key is not read and a shot is attempted every 300 ms.
		if (!GameState.autofire) {
			if ((GameState.keyState & 0x10) == 16) {
				
				currentTime = System.currentTimeMillis();
				if ((currentTime - lastFireTime) > 300) {
					lastFireTime = currentTime;
					fireShots();
				}
			}
		} else {
			
			currentTime = System.currentTimeMillis();
			if ((currentTime - lastFireTime) > 300) {
				lastFireTime = currentTime;
				fireShots();
			}
		}
		

		// Bit 1 steers left and bit 2 right, and speed ramps with hold time. leftHold 64 gives
		// -(64 << 6) - 10240 = -14336, and at the 128 cap it jumps to -16384 - 10240 = -26624.
		if ((GameState.keyState & 1) == 1) {
			
			steering = 1;
			
			
			rightHold = 0;
			leftHold += GameState.frameDelta;
			if (leftHold < 128) {
				
				velX = -(leftHold << 6) - baseSpeed;
				if (leftHold < 64) {
					
					animFrame = 1;
				} else {
					
					animFrame = 2;
				}
			} else {
				
				leftHold = 128;
				velX  = -16384 - baseSpeed;
			}
		}

		if ((GameState.keyState & 2) == 2) {
			
			steering = 1;
			
			
			leftHold = 0;
			rightHold += GameState.frameDelta;
			if (rightHold < 128) {
				
				velX = (rightHold << 6) + baseSpeed;
				if (rightHold < 64) {
					
					animFrame = 3;
				} else {
					
					animFrame = 4;
				}
			} else {
				
				rightHold = 128;
				velX  = 16384 + baseSpeed;
			}
		}
		
		// With neither key held, the last direction's hold decays by frameDelta and the lean
		// animation unwinds. Once both holds reach 0 or below, they and velX are zeroed.
		if (steering == 0) {
			if (rightHold > 0) {
				
				rightHold -= GameState.frameDelta;
				velX = (rightHold << 6) + baseSpeed;
				if (rightHold > 64) {
					
					animFrame = 4;
				} else if (rightHold > 32) {
					
					animFrame = 3;
				} else {
					
					animFrame = 0;
				}
			}
			
			if (leftHold > 0) {
				
				leftHold -= GameState.frameDelta;
				velX = -(leftHold << 6) - baseSpeed;
				if (leftHold > 64) {
					
				    animFrame = 2;
				} else if (leftHold > 32) {
					
					animFrame = 1;
				} else {
					
					animFrame = 0;
				}
			}
			
			if ((leftHold <= 0) && (rightHold <= 0)) {
				
				velX = 0;
				rightHold  = 0;
				leftHold = 0;
				animFrame  = 0;
			}
		}
	
		// Velocity is applied here, before the shield follows the ship and the edge clamp runs.
		super.update();
		
		if (shieldActive) {
			shield.worldX = worldX;
			shield.worldY = worldY;
		}
		
		
		// 8 << 10 is 32 pixels in fixed point, so the ship stops 32 pixels short of the right
		// edge.
		if (worldX > (GameState.screenWidthFixed - (8 << 10))) {
			worldX = GameState.screenWidthFixed - (8 << 10);
		} else if (worldX < 0) {
			worldX = 0;
		}
		
		updateShots();
	}

	
	// Paint the ship and any active shots, explosion or shield
	public void paint(Graphics g) {
		
		// While blinking invisible, the shots and shield are hidden too.
		if (!this.visible) return;
		
		
		for (int i = 0; i < maxShots; i++) {
			if (shots[i].active) {
			
				SpriteUtil.drawSprite( shots[i],  g);
			}
		}
		
		// while exploding, the ship itself is drawn only during the first frames
		if (exploding) {
			
			
			if (explosion.animFrame < 5) SpriteUtil.drawSprite(this, g);
			SpriteUtil.drawSprite(explosion, g);
		} else {
			
			SpriteUtil.drawSprite(this, g);
		}
		
		
		if (shieldActive) SpriteUtil.drawSprite(shield, g);
	}
	
	
	// Release resources (images and references)
	public void release() {
		
		// After release, update and paint must not be called, because shots and explosion are null.
		image = null;
		explosion.image = null;
		shield.image = null;
		
		for (int i = 0; i < maxShots; i++) {
			shots[i] = null;
		}
		
		shots = null;
		explosion = null;
		
		System.gc();
	}
}
