/*
 * An enemy that falls at 15360 until it passes rowCount × 16 px, then, depending on mode, sweeps
 * into a left or right charge whose velocity comes from the sine and cosine tables. Each charge
 * update may switch it into a zigzag run. Otherwise, once phase crosses 32768, it climbs and homes
 * to (targetX, targetY). A zigzag run turns, flies sideways, fires through fireVolley, leaves the
 * bottom and wraps back in above targetX. These paths lead to state 4, where reset holds the enemy
 * at its target.
 */
package BraveZa;

public class ShooterEnemy
        extends Sprite {
    /**
     * mode 1 picks the left charge (state 1); any other value picks the right charge (state 2).
     */
    private int mode = 0;
    /**
     * 8.8 angle: phase >> 8 is the table index, so 65280 is index 255 and 32512 is index 127.
     */
    private int phase = 0;
    /**
     * Set once a zigzag run has wrapped from the bottom; from then on checkFall steers it down
     * onto the target.
     */
    private boolean wrapped = false;
    private int difficulty = 0;
    /**
     * Counts updates spent past the firing lines in fireVolley. Only the value 1, and also 2 above
     * difficulty 3, fires a bullet, so 99 means no shots.
     */
    private int shotsFired = 0;
    private int targetDx;
    private int targetDy;

    public ShooterEnemy(int newWorldX, int newWorldY, int newMode, int newTargetX, int newTargetY, int newDifficulty) {
        super(4, 4, 8, 2);
        spriteType = 0;
        setHitBox(1, 5, 15, 14);
        this.worldX = newWorldX;
        this.worldY = newWorldY;
        this.targetX = newTargetX;
        this.targetY = newTargetY;
        this.velY = 15360;
        this.velX = 0;
        this.points = 100;
        this.mode = newMode;
        this.difficulty = newDifficulty;
        setState(0);
    }

    /**
     * If the base refuses, nothing is reset. State 1 starts phase at index 255, and state 2 keeps
     * the current phase (0 from its initializer). State 3 climbs at 15360. States 5 and 6 start at
     * index 127 with no shots fired.
     */
    public boolean setState(int newState) {
        if (!super.setState(newState)) {
            return false;
        }
        switch (newState) {
            case 0: {
                break;
            }
            case 1: {
                this.velX = 0;
                this.velY = 0;
                this.phase = 65280;
                break;
            }
            case 2: {
                this.velX = 0;
                this.velY = 0;
                break;
            }
            case 3: {
                this.velX = 0;
                this.velY = -15360;
                break;
            }
            case 4: {
                this.velY = 0;
                this.velX = 0;
                break;
            }
            case 5: {
                this.wrapped = false;
                this.velY = 0;
                this.velX = 0;
                this.phase = 32512;
                this.shotsFired = 0;
                break;
            }
            case 6: {
                this.wrapped = false;
                this.velY = 0;
                this.velX = 0;
                this.phase = 32512;
                this.shotsFired = 0;
            }
        }
        return true;
    }

    private void engageIfClose() {
        // (worldY + 4096) >> 8 is the pixel 16 px below worldY. With rowCount 5, the enemy engages
        // once worldY passes 64 px.
        if ((this.worldY + 4096 >> 8) > (StageManager.rowCount << 4)) {
            if (mode == 1) {
                setState(1);
            } else {
                setState(2);
            }
        }
    }

    // velocity from the sine/cosine tables at the given angle index
    private void setSpeedIndex(int index) {
        velX = GameState.sinTable[index] << 6;
        velY = GameState.cosTable[index] << 6;
    }

    /**
     * Odds are 700, 500, 250 or 100. nextInt() % odds is 0 about once in odds calls, so higher
     * difficulty switches to a zigzag sooner.
     */
    private boolean rollFire() {
        int odds = 0;
        if (difficulty == 0) {
            odds = 700;
        } else if (difficulty == 1) {
            odds = 500;
        } else if (difficulty == 2) {
            odds = 250;
        } else if (difficulty >= 3) {
            odds = 100;
        }
        if (StageManager.random.nextInt() % odds == 0) {
            return true;
        }
        return false;
    }

    private void homeIn() {
        // targetDx is 4 times the x gap and targetDy equals the y gap. Each update moves by those
        // times frameDelta / 256, so with frameDelta 32 the y gap shrinks by an eighth per update.
        // Arriving within 1024 (4 px) of targetX with worldY at or under targetY in value snaps
        // the enemy there and holds it.
        targetDx = ((targetX - worldX) << 8) >> 6;
        targetDy = ((targetY - worldY) << 8) >> 8;
        worldY += (targetDy * GameState.frameDelta) >> 8;
        worldX += (targetDx * GameState.frameDelta) >> 8;
        if (worldX > targetX - 1024 && worldX < targetX + 1024 && worldY <= targetY) {
            reset();
            setState(4);
        }
    }

    private void chargeLeft() {
        // A successful roll switches to the opposite-side zigzag. Below difficulty 2, shotsFired
        // is set to 99 after setState has reset it, so fireVolley never counts 1 and the run fires
        // nothing.
        if (rollFire()) {
            setState(6);
            if (difficulty < 2) {
                shotsFired = 99;
            }
            return;
        }
        // Here phase is at least 32768, so the index runs from 255 down to 128. Phase falls by 128
        // × frameDelta per update, and recovery begins once it drops below 32768.
        setSpeedIndex(this.phase >> 8);
        if (this.phase > 1280) {
            if (this.phase > 57344) {
                animFrame = 1;
            } else if (this.phase > 49152) {
                animFrame = 2;
            } else if (this.phase > 40960) {
                animFrame = 3;
            } else {
                animFrame = 7;
            }
        }
        this.phase -= (32768L * GameState.frameDelta) >> 8;
        if (this.phase < 32768) {
            velY = 0;
            setState(3);
        }
    }

    private void chargeRight() {
        if (rollFire()) {
            setState(5);
            if (difficulty < 2) {
                shotsFired = 99;
            }
            return;
        }
        // The index rises from 0, and recovery begins once phase passes 32768.
        setSpeedIndex(this.phase >> 8);
        if (this.phase > 1280) {
            if (this.phase < 8192) {
                animFrame = 4;
            } else if (this.phase < 16384) {
                animFrame = 5;
            } else if (this.phase < 24576) {
                animFrame = 6;
            } else {
                animFrame = 7;
            }
        }
        this.phase += (32768L * GameState.frameDelta) >> 8;
        if (this.phase > 32768) {
            velY = 0;
            setState(3);
        }
    }

    private void recover() {
        animFrame = 7;
        homeIn();
        // Stops the climb at targetY: worldY may not drop below targetY in value while velY
        // carries the enemy up.
        if (worldY < targetY) {
            worldY = targetY;
            velY = 0;
        }
    }

    private void reset() {
        worldX = targetX;
        worldY = targetY;
        velX = 0;
        velY = 0;
    }

    private void fireVolley() {
        // Up to difficulty 3, one bullet fires when the enemy first passes a quarter of
        // screenHeightFixed. Above 3, one bullet fires 32 px before that line and a second 32 px
        // past it. The counter keeps rising on every update past a line, so each firing value
        // occurs only once.
        if (difficulty <= 3) {
            if (worldY > GameState.screenHeightFixed >> 2) {
                ++shotsFired;
                if (shotsFired == 1) {
                    StageManager.fireEnemyBullet(worldX, worldY, 0);
                }
            }
        } else if (shotsFired == 0) {
            if (worldY > -8192 + (GameState.screenHeightFixed >> 2)) {
                ++shotsFired;
                if (shotsFired == 1) {
                    StageManager.fireEnemyBullet(worldX, worldY, 0);
                }
            }
        } else if (worldY > 8192 + (GameState.screenHeightFixed >> 2)) {
            ++shotsFired;
            if (shotsFired == 2) {
                StageManager.fireEnemyBullet(worldX, worldY, 0);
            }
        }
    }

    private void checkFall() {
        // Same wrap as a dive: re-enter 16 px above the top at targetX, then land at targetY and
        // hold.
        if (worldY > GameState.screenHeightFixed) {
            velY = 15360;
            worldY = -4096;
            animFrame = 7;
            worldX = targetX;
            wrapped = true;
        }
        if (wrapped) {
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

    private void zigzagLeft() {
        // Phase rises from 32512 by 256 × frameDelta per update, and the < 65536 test keeps the
        // index at 255 or below. velX is negated to mirror zigzagRight. After the turn the enemy
        // flies left at 15360, keeps the velY from the last table value, and fires.
        if (phase < 65536) {
            setSpeedIndex(phase >> 8);
            velX = -velX;
            if (phase < 40960) {
                animFrame = 6;
            } else if (phase < 50176) {
                animFrame = 5;
            } else if (phase < 58368) {
                animFrame = 4;
            } else {
                animFrame = 1;
            }
            phase += (65536L * GameState.frameDelta) >> 8;
        } else {
            fireVolley();
            velX = -15360;
        }
        checkFall();
    }

    private void zigzagRight() {
        if (phase < 65536) {
            setSpeedIndex(phase >> 8);
            if (phase < 40960) {
                animFrame = 3;
            } else if (phase < 50176) {
                animFrame = 2;
            } else if (phase < 58368) {
                animFrame = 1;
            } else {
                animFrame = 4;
            }
            phase += (65536L * GameState.frameDelta) >> 8;
        } else {
            fireVolley();
            velX = 15360;
        }
        checkFall();
    }

    public void update() {
        // Contact in any state except 0 and 4 explodes this enemy, costs the player a hit and
        // deactivates the enemy.
        if ((state == 1 || state == 2 || state == 3 || state == 5 || state == 6) && !GameState.player.exploding && SpriteUtil.collides(this, GameState.player)) {
            StageManager.spawnExplosion(this, worldX, worldY);
            if (!GameState.player.exploding) {
                GameState.player.takeHit();
                active = false;
                return;
            }
        }
        switch (state) {
            case 0: {
                engageIfClose();
                break;
            }
            case 1: {
                chargeLeft();
                break;
            }
            case 2: {
                chargeRight();
                break;
            }
            case 3: {
                recover();
                break;
            }
            case 4: {
                // State 4 re-snaps on every update, holding the enemy at its target.
                reset();
                break;
            }
            case 5: {
                zigzagLeft();
                break;
            }
            case 6: {
                zigzagRight();
            }
        }
        super.update();
    }
}
