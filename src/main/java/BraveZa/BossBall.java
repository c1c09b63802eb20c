/*
 * A boss that slides left and right, turning at each wall or when the player presses the other
 * direction key. On screens taller than 127 px it also bounces between the top and 16384 (64 px)
 * short of screenHeightFixed. Each update handles input, the wall turn, the base update and then
 * hits. Player shots first wear down the core, then the hatch that replaces it, which fires
 * volleys and flashes when struck. Past 40 hits setState enters EXPLODING, and explodeAndFinish
 * spawns blasts for 5 s before calling StageManager.nextLevel. The core and hatch are re-anchored
 * to the body each update.
 */
package BraveZa;

import javax.microedition.lcdui.Graphics;

public class BossBall extends Sprite {
    private int hitCount = 0;
    /**
     * Set when EXPLODING begins; explodeAndFinish measures its 5000 ms from here.
     */
    private long stateStartTime = 0L;
    /**
     * Cleared by a direction switch and set again only on an update with neither key held, so
     * holding a key switches direction once, even after a wall bounce turns the boss back.
     */
    private boolean canSwitch = true;
    /**
     * Sums frameDelta once the core is gone; each time it passes 512 the four-bullet volley fires
     * and it restarts at 0.
     */
    private int bubbleTimer = 0;
    private final int STATE_LEFT = 0;
    private final int STATE_RIGHT = 1;
    private final int STATE_EXPLODING = 2;
    /**
     * Core and hatch share the boss image and are repositioned from the body each update. Core
     * hits count while the core is active; hatch hits count only after the core is switched off.
     */
    private Sprite core;
    private Sprite hatch;
    /**
     * Set by a hatch hit and cleared in paint once flashTimer passes 128.
     */
    private boolean flashing = false;
    private int flashTimer = 0;

    public BossBall(int newWorldX, int newWorldY, int newState, int newTargetX, int newTargetY, int newDifficulty) {
        super(6, 6, 1, 2);
        super.image = SpriteUtil.loadImage("/bossballall.png");
        spriteType = 6;
        setHitBox(2, 5, 61, 47);
        this.worldX = 0;
        this.worldY = 0;
        // Only taller screens start the boss moving down at 7680. Shorter ones keep velY 0, and
        // update skips the vertical bounce for them too.
        if (GameState.screenHeight > 127) {
            this.velY = 7680;
        } else {
            velY = 0;
        }
        this.velX = 0;
        hitCount = 0;
        stateStartTime = 0L;
        active = true;
        canSwitch = true;
        core = new Sprite(6, 6, 4, 2, 64, 0);
        this.core.image = this.image;
        core.setHitBox(3, 15, 60, 41);
        this.core.worldX = this.worldX;
        // The core sits 23 px (5888 >> 8) below the body top. The hatch sits 26 px right and 42 px
        // down and stays inactive until the twelfth core hit.
        this.core.worldY = this.worldY + 5888;
        this.core.active = true;
        this.hatch = new Sprite(4, 3, 2, 2, 0, 64);
        hatch.image = super.image;
        hatch.setHitBox(0, 0, 15, 8);
        this.hatch.worldX = this.worldX + 6656;
        this.hatch.worldY = this.worldY + 10752;
        this.hatch.active = false;
        // Starts the boss moving right at 7680.
        this.setState(STATE_RIGHT);
    }

    /**
     * Only requests garbage collection; explodeAndFinish calls it just before the next level.
     */
    public void releaseMemory() {
        System.gc();
    }

    public void update() {
        // While exploding there is no input or vertical bounce; only the explosion branch of the
        // switch runs.
        if (state != STATE_EXPLODING) {
            if (GameState.screenHeight > 127) {
                // Only the edge the boss is heading toward is tested. Rising past 0 or falling
                // past the limit clamps worldY there and reverses velY.
                if (velY < 0) {
                    if (worldY < 0) {
                        velY = 7680;
                        worldY = 0;
                    }
                } else if (worldY > GameState.screenHeightFixed - 16384) {
                    velY = -7680;
                    worldY = GameState.screenHeightFixed - 16384;
                }
            }
            // Direction keys are ignored while the player is exploding.
            if (!GameState.player.exploding) {
                if ((GameState.keyState & 0x1) == 0x1) { //RIGHT
                    if (state != STATE_RIGHT && canSwitch) {
                        canSwitch = false;
                        setState(STATE_RIGHT);
                        // Returning skips the wall checks, the base update and the hit tests for
                        // this update; the new velX takes effect on the next one.
                        return;
                    }
                } else if ((GameState.keyState & 0x2) == 0x2) { //LEFT
                    if (state != STATE_LEFT && canSwitch) {
                        canSwitch = false;
                        setState(STATE_LEFT);
                        return;
                    }
                } else {
                    canSwitch = true;
                }
            }
        }
        // Wall turns are checked against the position from the last update, before super.update
        // runs.
        switch (state) {
            case STATE_LEFT:
                bounceOffLeftWall();
                break;
            case STATE_RIGHT:
                bounceOffRightWall();
                break;
            case STATE_EXPLODING:
                // A true result means nextLevel has already been called, so nothing more of this
                // boss runs.
                if (explodeAndFinish()) {
                    return;
                }
                break;
        }
        super.update();
        if (this.state != STATE_EXPLODING) {
            if (core.active) {
                if (GameState.player.checkHit(core)) {
                    ++hitCount;
                    // hitCount counts core hits. Hits 3, 6 and 9 advance the damage frame, and
                    // hit 12 swaps the core for the hatch. The count carries on, so the hatch
                    // takes 29 more hits to pass 40.
                    if (hitCount == 12) {
                        hatch.active = true;
                        core.active = false;
                    }
                    if (hitCount == 3) {
                        core.animFrame = 1;
                    } else if (hitCount == 6) {
                        core.animFrame = 2;
                    } else if (hitCount == 9) {
                        core.animFrame = 3;
                    }
                }
            } else if (hatch.active && GameState.player.checkHit(hatch)) {
                ++hitCount;
                if (hitCount > 40) {
                    setState(STATE_EXPLODING);
                    return;
                }
                flashing = true;
                flashTimer = 0;
            }
            if (this.core.active) {
                this.core.worldX = this.worldX;
                this.core.worldY = this.worldY + 5888;
            } else {
                // Volley bullets leave from 5, 16, 39 and 51 px across the body and 44 or 42 px
                // down, with the outer pair slightly lower.
                this.bubbleTimer += GameState.frameDelta;
                if (bubbleTimer > 512) {
                    this.bubbleTimer = 0;
                    StageManager.fireEnemyBullet(this.worldX + 1280, this.worldY + 11264, 0);
                    StageManager.fireEnemyBullet(this.worldX + 4096, this.worldY + 10752, 0);
                    StageManager.fireEnemyBullet(this.worldX + 9984, this.worldY + 10752, 0);
                    StageManager.fireEnemyBullet(this.worldX + 13056, this.worldY + 11264, 0);
                }
            }
            if (hatch.active) {
                hatch.worldX = worldX + 6656;
                hatch.worldY = worldY + 10752;
            }
            GameState.player.checkHit(this);
            // Touching the body costs the player a hit unless the player is already exploding.
            if (!GameState.player.exploding && SpriteUtil.collides(this, GameState.player)) {
                if (!GameState.player.exploding) {
                    GameState.player.takeHit();
                }
            }
        }
    }

    /**
     * Draws the body first, then the hatch, then the core. The hatch frame becomes 1 only for this
     * draw and is then restored. flashTimer advances here, so the flash length is counted in
     * frameDelta per paint call.
     */
    public void paint(Graphics graphics) {
        SpriteUtil.drawSprite(this, graphics);
        if (this.hatch.active) {
            int animFrame = this.hatch.animFrame;
            if (flashing) {
                this.hatch.animFrame = 1;
                flashTimer += GameState.frameDelta;
                if (flashTimer > 128) {
                    flashTimer = 0;
                    flashing = false;
                }

            }
            SpriteUtil.drawSprite(this.hatch, graphics);
            this.hatch.animFrame = animFrame;
        }
        if (core.active) {
            SpriteUtil.drawSprite(core, graphics);
        }
    }

    /**
     * If the base setState refuses the change, velocities and timers stay as they were and false
     * is returned.
     */
    public boolean setState(int state) {
        if (!super.setState(state)) {
            return false;
        }
        switch (this.state) {
            case STATE_LEFT:
                this.velX = -7680;
                break;
            case STATE_RIGHT:
                this.velX = 7680;
                break;
            case STATE_EXPLODING:
                // Starts the explosion clock; the boss stops moving.
                this.stateStartTime = System.currentTimeMillis();
                this.velX = 0;
                this.velY = 0;
                break;
            default:
                return true;
        }
        return true;
    }

    private void bounceOffLeftWall() {
        if (this.worldX < 0) {
            this.worldX = 0;
            setState(STATE_RIGHT);
        }
    }

    private void bounceOffRightWall() {
        // The right limit is 64 px short of screenWidthFixed. Crossing it clamps the boss there
        // and turns it left.
        if (worldX > GameState.screenWidthFixed - 16384) {
            worldX = GameState.screenWidthFixed - 16384;
            setState(STATE_LEFT);
        }
    }

    private boolean explodeAndFinish() {
        // Each of the four random values is nextInt() % 48 made non-negative, giving 0 to 47.
        // Shifted by 8 they become 0 to 47 px offsets. The pairs are crossed (A with D, B with C),
        // so the blasts land in a 48 by 48 px square from the body's top-left. For example, randA
        // 10 and randD 3 put the first blast 10 px right and 3 px down.
        int randA = StageManager.random.nextInt() % 48;
        if (randA < 0) {
            randA = -randA;
        }
        int randB = StageManager.random.nextInt() % 48;
        if (randB < 0) {
            randB = -randB;
        }
        int randC = StageManager.random.nextInt() % 48;
        if (randC < 0) {
            randC = -randC;
        }
        int randD = StageManager.random.nextInt() % 48;
        if (randD < 0) {
            randD = -randD;
        }
        final int offsetA = randA << 8;
        final int offsetB = randB << 8;
        final int offsetC = randC << 8;
        final int offsetD = randD << 8;
        StageManager.spawnExplosion(null, this.worldX + offsetA, this.worldY + offsetD);
        StageManager.spawnExplosion(null, this.worldX + offsetB, this.worldY + offsetC);
        StageManager.spawnExplosion(null, this.worldX + offsetC, this.worldY + offsetB);
        StageManager.spawnExplosion(null, this.worldX + offsetD, this.worldY + offsetA);
        // After 5000 ms of EXPLODING, this returns true so that update stops.
        if (System.currentTimeMillis() - stateStartTime > 5000L) {
            releaseMemory();
            StageManager.nextLevel();
            return true;
        }
        return false;
    }
}
