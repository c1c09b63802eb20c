/*
 * update checks contact first, then in state 3 advances the animation that chase waits on, runs
 * the helper for the current state, and ends with the base update. Helpers change state only
 * through setState, which resets that state's velocity and counters. The entry swings hand over to
 * state 3 once the enemy is below rowCount rows of 16 px. chase fires once, and then
 * moveTowardTarget homes in and lands. The circling states fire at random, and dive wraps the
 * enemy from the bottom back to targetX so that it lands in state 4.
 */
package BraveZa;

/**
 * Enemy run by a state number: 0 and 1 swing in along a sine/cosine arc, 3 homes to (targetX,
 * targetY), 4 holds there, and 5 and 6 circle while firing. Positions and velocities are 8.8 fixed
 * point, so value >> 8 is pixels.
 */
public class WaveEnemy extends Sprite {
    private int difficulty = 0;
    private int targetDx;
    private int targetDy;
    /**
     * Set once a circling enemy has wrapped from the bottom; dive then forces it straight down at
     * targetX.
     */
    private boolean diving = false;
    /**
     * 8.8 angle. angle >> 8 is the table index, kept within 0 to 255 by the wraps at 0 and 65280.
     */
    private int angle;
    /**
     * The swing states fly straight down until the first update with worldY above 0 in value, and
     * only then start curving.
     */
    private boolean started = false;
    /**
     * 8.8 frame accumulator: animFrame is animAccum >> 8.
     */
    private int animAccum = 0;
    /**
     * Set in chase when its single shot is fired; homing runs only after that.
     */
    private boolean engaged = false;

    public WaveEnemy(int newWorldX, int newWorldY, int newState, int newTargetX, int newTargetY, int newDifficulty) {
        super(4, 4, 12, 2);
        spriteType = 2;
        setHitBox(3, 3, 12, 12);
        this.worldX = newWorldX;
        this.worldY = newWorldY;
        this.targetX = newTargetX;
        this.targetY = newTargetY;
        this.velY = 0;
        this.velX = 0;
        this.points = 500;
        this.animFrame = 0;
        this.animAccum = 0;
        this.difficulty = newDifficulty;
        setState(newState);
    }

    public boolean setState(int newState) {

        if (!super.setState(newState)) {
            return false;
        }
        switch (newState) {
            case 0:
                velX = 0;
                // 2560 << 2 is 10240, the straight fall speed used until the swing starts.
                velY = 2560 << 2;
                angle = 0;
                started = false;
                animFrame = 0;
                animAccum = 0;
                break;
            case 1:
                velX = 0;
                velY = 2560 << 2;
                angle = 0;
                started = false;
                animFrame = 0;
                animAccum = 0;
                break;
            case 3:
                // Clearing engaged lets chase fire exactly once in this state.
                engaged = false;
                velX = 0;
                velY = 0;
                break;
            case 4:
                velY = 0;
                velX = 0;
                break;
            case 5:
                // The circle starts at angle index 0, not yet wrapped.
                diving = false;
                velX = 0;
                velY = 0;
                angle = 0;
                break;
            case 6:
                diving = false;
                velX = 0;
                velY = 0;
                angle = 0;
                break;
        }
        return true;
    }

    // velocity from the sine/cosine tables at the given angle index
    private void setSpeedIndex(int index) {
        velX = GameState.sinTable[index] << 6;
        velY = GameState.cosTable[index] << 6;
    }

    private void swingLeft() {
        if (!started && worldY > 0) {
            started = true;
        }
        if (started) {
            setSpeedIndex(angle >> 8);
            // The angle falls by 256 × frameDelta per update, and dropping below 0 wraps it to
            // index 255.
            angle -= (65536L * GameState.frameDelta) >> 8;
            if (angle < 0) {
                angle = 65280;
            }
            // setSpeedIndex overwrites velY every frame, so this adds a fixed downward bias of 10.0
            // rather than an accumulating one.
            velY += 2560;
        }
        // With rowCount 6, the enemy hands over to state 3 once worldY passes 96 px.
        if (worldY >> 8 > StageManager.rowCount << 4) {
            setState(3);
        }
    }

    private void swingRight() {
        if (!started && worldY > 0) {
            started = true;
        }
        if (started) {
            setSpeedIndex(angle >> 8);
            // The angle rises and wraps back to 0 after index 255.
            angle += (65536L * GameState.frameDelta) >> 8;
            if (angle > 65280) {
                angle = 0;
            }
            velY += 2560;
        }
        if (worldY >> 8 > StageManager.rowCount << 4) {
            setState(3);
        }
    }

    private void chase() {
        // animFrame passes 5 once animAccum reaches 1536. At 8 × frameDelta per update, with
        // frameDelta 32 that takes six updates from 0, and then the single bullet fires.
        if (!engaged && animFrame > 5) {
            engaged = true;
            StageManager.fireEnemyBullet(worldX, worldY, 0);
        }
        if (engaged) {
            moveTowardTarget();
            // Keeps worldY from going below targetY in value.
            if (worldY < targetY) {
                worldY = targetY;
                velY = 0;
            }
        }
    }

    private void moveTowardTarget() {
        // Both gaps are doubled. For example, 32 px away in x (8192) gives targetDx 16384, and
        // frameDelta 32 then moves 2048 (8 px), a quarter of the gap.
        targetDx = ((targetX - worldX) << 8) >> 7;
        targetDy = ((targetY - worldY) << 8) >> 7;
        worldY += (targetDy * GameState.frameDelta) >> 8;
        worldX += (targetDx * GameState.frameDelta) >> 8;
        // Within 1024 (4 px) of targetX and not below targetY in value: snap and hold. land() runs
        // before setState(4).
        if (worldX > targetX - 1024 && worldX < targetX + 1024 && worldY <= targetY) {
            land();
            setState(4);
        }
    }

    private void land() {
        // Winds animFrame back toward 0 through animAccum, then pins the enemy at the target.
        if (animFrame > 0) {
            // Falls by 8 × frameDelta per update in state 4, so the frame counts down over several
            // updates.
            animAccum -= (2048L * GameState.frameDelta) >> 8;
            animFrame = animAccum >> 8;
            if (animFrame < 0) {
                animFrame = 0;
                animAccum = 0;
            }
        }
        worldX = targetX;
        worldY = targetY;
        velX = 0;
        velY = 0;
    }

    private void dive() {
        // Once it leaves the bottom, it re-enters 16 px above the top at targetX and falls until
        // it reaches targetY.
        if (worldY > GameState.screenHeightFixed) {
            velY = 15360;
            worldY = -4096;
            worldX = targetX;
            diving = true;
            animFrame = 0;
            animAccum = 0;
        }
        if (diving) {
            worldX = targetX;
            velY = 15360;
            if (worldY > targetY) {
                velY = 0;
                velX = 0;
                worldY = targetY;
                worldX = targetX;
                setState(4);
            }
        }
    }

    private void fireAtRandom() {
        // random is 0 to 9999, so the shot chance per update is 0.5%, 1%, 3% or 6% for difficulty
        // below 3, below 6, below 9, and higher.
        int random = StageManager.random.nextInt() % 10000;
        if (random < 0) {
            random = -random;
        }
        if (difficulty < 3) {
            if (random < 50) {
                StageManager.fireEnemyBullet(worldX, worldY, 0);
            }
        } else if (difficulty < 6) {
            if (random < 100) {
                StageManager.fireEnemyBullet(worldX, worldY, 0);
            }
        } else if (difficulty < 9) {
            if (random < 300) {
                StageManager.fireEnemyBullet(worldX, worldY, 0);
            }
        } else if (random < 600) {
            StageManager.fireEnemyBullet(worldX, worldY, 0);
        }
    }

    private void circleLeft() {
        // Past frame 11, animAccum restarts at 1024 (frame 4), so the animation loops over frames
        // 4 to 11.
        animAccum += (2048L * GameState.frameDelta) >> 8;
        animFrame = animAccum >> 8;
        if (animFrame > 11) {
            animFrame = 11;
            animAccum = 1024;
        }
        setSpeedIndex(angle >> 8);
        angle -= (65536L * GameState.frameDelta) >> 8;
        if (angle < 0) {
            angle = 65280;
        }
        // This bias is twice the swing's, so the circle drifts downward until dive catches it past
        // the bottom.
        velY += 5120;
        fireAtRandom();
        dive();
    }

    private void circleRight() {
        animAccum += (2048L * GameState.frameDelta) >> 8;
        animFrame = animAccum >> 8;
        if (animFrame > 11) {
            animFrame = 11;
            animAccum = 1024;
        }
        setSpeedIndex(angle >> 8);
        angle += (65536L * GameState.frameDelta) >> 8;
        if (angle > 65280) {
            angle = 0;
        }
        velY += 5120;
        fireAtRandom();
        dive();
    }

    public void update() {
        // Contact in states 0, 1, 3, 5 and 6 explodes this enemy, costs the player a hit and
        // deactivates the enemy.
        if ((state == 0 || state == 1 || state == 3 || state == 5 || state == 6) && !GameState.player.exploding && SpriteUtil.collides(this, GameState.player)) {
            StageManager.spawnExplosion(this, worldX, worldY);
            if (!GameState.player.exploding) {
                GameState.player.takeHit();
                active = false;
                return;
            }
        }
        // The frame is pinned at 11 for this step, and animAccum restarts at 1024 so the next step
        // shows frame 4.
        if (state == 3) {
            animAccum += (2048L * GameState.frameDelta) >> 8;
            animFrame = animAccum >> 8;
            if (animFrame > 11) {
                animFrame = 11;
                animAccum = 1024;
            }
        }
        switch (state) {
            case 0:
                swingRight();
                break;
            case 1:
                swingLeft();
                break;
            case 2:
            // State 2 has no helper here, and setState sets nothing for it, so only the base
            // update runs.
            default:
                break;
            case 3:
                chase();
                break;
            case 4:
                // land runs on every update in state 4, winding the frame down and pinning the
                // enemy to its target.
                land();
                break;
            case 5:
                circleLeft();
                break;
            case 6:
                circleRight();
                break;
        }
        super.update();
    }
}
