/*
 * Moves an enemy that enters from a side, swoops at its target while firing two shots, and then
 * rests on that target. setState sets the velocities and counters for each state. update checks
 * for contact with the player, advances the animation, runs the handler for the current state and
 * then lets Sprite.update apply velX and velY. Positions and speeds are 8-bit fixed point, so 16
 * << 8 is 16 pixels.
 */
package BraveZa;

/**
 * Enemy states: 0 and 1 cross the screen, 3 arcs toward (targetX, targetY) while firing, 4 rests
 * there, 5 and 6 rise off screen and re-enter.
 */
public class AttackerEnemy extends Sprite {

    private boolean engaged = false;
    /**
     * Chooses when in the arc the two shots are fired: one timing is used for 0 or 1 and another
     * for any larger value.
     */
    private int mode = 0;
    private int pauseTimer = 0;
    /**
     * Horizontal speed toward targetX during the attack. It is recomputed every frame from the
     * distance that remains.
     */
    private int aimVelocity;
    /**
     * Speed added to worldY during the attack. It starts at 12556 and drops every frame, so worldY
     * first grows and later shrinks.
     */
    private int verticalSpeed;
    private int animTimer = 0;
    /**
     * Counts the shots fired in the current attack (0, 1 or 2). Each of the two fire points checks
     * it, so each one fires only once.
     */
    private int shotsFired = 0;

    public AttackerEnemy(int worldXStart, int worldYStart, int initialState,
            int targetX, int targetY, int mode) {
        super(4, 4, 5, 2);
        spriteType = 5;
        setHitBox(1, 2, 15, 14);
        worldX = worldXStart;
        worldY = worldYStart;
        this.targetX = targetX;
        this.targetY = targetY;
        velY = 0;
        velX = 0;
        shotsFired = 0;

        points = 700;
        this.mode = mode;
        // Sprite.state starts at -2, so any other initialState runs its setup in setState.
        setState(initialState);
    }

    /**
     * Returns false and changes nothing when newState equals the current state, so a repeated call
     * does not restart the arc or the animation.
     */
    public boolean setState(int newState) {
        if (!super.setState(newState))
            return false;
        switch (newState) {
            case 0:
                // 7680 is 30 << 8.
                velX = 7680;
                velY = 0;
                engaged = false;
                break;
            case 1:
                velX = -7680;
                velY = 0;
                engaged = false;
                break;
            case 3:
                velX = 0;
                velY = 0;
                // Frame 3 and animTimer 768 (3 << 8) start in step, because update derives the
                // frame as animTimer >> 8.
                animFrame = 3;
                animTimer = 768;
                verticalSpeed = 12556;
                shotsFired = 0;
                break;
            case 4:
                velY = 0;
                velX = 0;
                animFrame = 0;
                animTimer = 0;
                break;
            case 5:
                engaged = false;
                // Both exit states rise straight up at -15360 until respawnLeft or respawnRight
                // find worldY more than 16 px above the top.
                velY = -60 << 8;
                velX = 0;
                pauseTimer = 0;
                break;
            case 6:
                engaged = false;
                velY = -60 << 8;
                velX = 0;
                pauseTimer = 0;
                break;
        }
        return true;
    }

    private void approachFromLeft() {
        // Moving right, the attack starts once worldX is past a point 32 px left of centre. On a
        // 176-px screen that point is 88 - 32 = 56 px.
        if (worldX > (GameState.screenWidthFixed >> 1) - (32 << 8)) {
            setState(3);
        }
    }

    private void approachFromRight() {
        // Moving left, the attack starts once worldX is less than 16 px right of centre.
        if (worldX < (GameState.screenWidthFixed >> 1) + (16 << 8)) {
            setState(3);
        }
    }

    private void attack() {
        fireAndMove();
        // targetY is a floor: worldY is never left below it.
        if (worldY < targetY) {
            worldY = targetY;
            velY = 0;
        }
    }

    private void fireAndMove() {
        boolean moveLeft = false;

        // Shifting left by 8 and right by 7 doubles the distance. Being 32 px away (8192) gives
        // 16384, so the enemy slows as it closes in.
        aimVelocity = ((targetX - worldX) << 8) >> 7;
        // Gravity-like pull scaled by frameDelta. The clamp below caps the rising speed at -23040.
        verticalSpeed -= (16384L * GameState.frameDelta) >> 8;
        if (verticalSpeed < -(90 << 8)) {
            verticalSpeed = -(90 << 8);
        }
        if (mode <= 1) {
            // Modes 0 and 1 fire the first shot when verticalSpeed turns negative at the top of
            // the arc, and the second once it falls below -8000.
            if (verticalSpeed < 0 && shotsFired == 0) {
                shotsFired++;
                // Fire!
                StageManager.fireEnemyBullet(worldX, worldY, 0);
            }
            if (verticalSpeed < -8000 && shotsFired == 1) {
                shotsFired++;
                // Fire!
                StageManager.fireEnemyBullet(worldX, worldY, 0);
            }
        } else {
            // Other modes fire the first shot while verticalSpeed is still positive, and the
            // second when it is between -8000 and 0.
            if (verticalSpeed > 0 && shotsFired == 0) {
                shotsFired++;
                // Fire!
                StageManager.fireEnemyBullet(worldX, worldY, 0);
            }
            if (verticalSpeed < 0 && verticalSpeed > -8000 && shotsFired == 1) {
                shotsFired++;
                // Fire!
                StageManager.fireEnemyBullet(worldX, worldY, 0);
            }
        }
        // Movement happens here because state 3 leaves velX and velY at zero, so Sprite.update
        // adds nothing during the attack.
        worldY += (verticalSpeed * GameState.frameDelta) >> 8;
        worldX += (aimVelocity * GameState.frameDelta) >> 8;

        // Within 4 px of targetX and at or below targetY, the enemy snaps onto the target and
        // rests.
        if (worldX > targetX - (4 << 8) && worldX < targetX + (4 << 8)
                && worldY <= targetY) {
            returnHome();
            setState(4);
        }
    }

    private void returnHome() {
        worldX = targetX;
        worldY = targetY;
        velX = 0;
        velY = 0;
    }

    private void respawnRight() {
        // Once more than 16 px above the top, the enemy re-enters 16 px beyond the right edge, 4
        // px below mid-height, and crosses leftward in state 1.
        if (worldY < -(16 << 8)) {
            worldY = (GameState.screenHeightFixed >> 1) + (4 << 8);
            worldX = GameState.screenWidthFixed + (16 << 8);
            setState(1);
        }
    }

    private void respawnLeft() {
        // This mirrors respawnRight: the enemy re-enters 16 px left of the screen and crosses
        // rightward in state 0.
        if (worldY < -(16 << 8)) {
            worldY = (GameState.screenHeightFixed >> 1) + (4 << 8);
            worldX = -(16 << 8);
            setState(0);
        }
    }

    public void update() {
        // Contact during the attack, while the player is not exploding, explodes this enemy, calls
        // takeHit and deactivates it.
        if (state == 3) {
            if (!GameState.player.exploding
                    && SpriteUtil.collides(this, GameState.player)) {
                StageManager.spawnExplosion(this, worldX, worldY);
                if (!GameState.player.exploding) {
                    GameState.player.takeHit();
                    active = false;
                    return;
                }
            }
        }

        // Switch animation frame
        if (state > 2 && state != 4) {
            if (state == 3) {
                animTimer += (512L * GameState.frameDelta) >> 8;
                animFrame = animTimer >> 8;
                if (animFrame > 4) {
                    animFrame = 3;
                    animTimer = 768;
                }
            }
        } else {
            // States 0 to 2 and 4 cycle frames 0, 1 and 2. animTimer gains 8 × frameDelta per
            // frame and wraps to 0 when its frame would be 3 (768).
            animTimer += (2048L * GameState.frameDelta) >> 8;
            animFrame = animTimer >> 8;
            if (animFrame > 2) {
                animFrame = 0;
                animTimer = 0;
            }
        }

        // Switch over current state to figure out what to do
        switch (state) {
            case 0:
                approachFromLeft();
                break;
            case 1:
                approachFromRight();
                break;
            case 3:
                attack();
                break;
            case 4:
                // Pins the enemy on its target every frame while it rests.
                returnHome();
                break;
            case 5:
                respawnRight();
                break;
            case 6:
                respawnLeft();
                break;
        }
        // Applies velX and velY, which are both zero in states 3 and 4.
        super.update();
    }
}
