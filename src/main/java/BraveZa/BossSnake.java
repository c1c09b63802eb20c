/*
 * The snake boss is a head sprite with eyes, a mouth and a column of body segments stacked above
 * it, all re-anchored to the head after each base update. update calls the helper for the current
 * state. Each helper changes state only through setState, which sets velY, positions and timers
 * for the state entered. Mouth hits are the only hits that count, and contact with the head costs
 * the player a hit. The cycle repeats, with every fourth sweep going straight back to ATTACK. Once
 * mouth hits move it to EXPLODING, explodeAndFinish drops the child sprites and advances the
 * level.
 */
package BraveZa;

import javax.microedition.lcdui.Graphics;

/**
 * States cycle: IDLE waits 1 s, ENTER drops at a random x and fires, then rises. ATTACK dives to
 * near the bottom, and SWEEP climbs back. More than 40 mouth hits start EXPLODING, which explodes
 * for 5 s and then starts the next level.
 */
public class BossSnake extends Sprite {
    /**
     * Length of bodySegments; the constructor fixes it from the screen height.
     */
    private int segmentCount = 0;
    /**
     * Completed sweeps; retreatOrRestart resets it to 0 at 4.
     */
    private int cycles = 0;
    /**
     * IDLE start time for the 1000 ms wait.
     */
    private long stateStartTime;
    /**
     * ENTER start time; the head holds at its lowest point until 3000 ms have passed.
     */
    private long phaseStartTime;
    /**
     * EXPLODING start time for the 5000 ms blast phase.
     */
    private long finishTime;
    /**
     * In ENTER, true while the head is still dropping to or holding at -4096, and false once it
     * has fired and is rising. IDLE and the fourth-sweep restart set it true again.
     */
    private boolean movingUp;
    private final int STATE_IDLE = 0;
    private final int STATE_ENTER = 1;
    private final int STATE_ATTACK = 2;
    private final int STATE_SWEEP = 3;
    private final int STATE_EXPLODING = 4;
    private Sprite[] bodySegments;
    private Sprite eyeLeft = null;
    private Sprite eyeRight = null;
    /**
     * 8.8 accumulator for the eye frame in ATTACK; its integer part is the frame.
     */
    private int eyeAnimAccum = 0;
    private Sprite mouth = null;
    /**
     * Set by a mouth hit and cleared in paint after flashTimer passes 128.
     */
    private boolean flashing = false;
    private int flashTimer = 0;
    private int mouthHitCount = 0;

    public BossSnake(int newWorldX, int newWorldY, int newState, int newTargetX, int newTargetY, int newDifficulty) {
        super(6, 6, 1, 2);
        super.image = SpriteUtil.loadImage("/bosssnakeall.png");
        spriteType = 7;
        setHitBox(17, 29, 48, 59);
        // The head starts horizontally centred, at half the width less 8192 (32 px), and 64 px
        // above the top.
        worldX = (GameState.screenWidthFixed >> 1) - 8192;
        worldY = -16384;
        velY = 0;
        velX = 0;
        active = true;
        // Subtraction binds before the shift. On a 208 px screen, (208 - 64 >> 4) + 1 is 144 / 16
        // + 1 = 10 segments.
        segmentCount = (GameState.screenHeight - 64 >> 4) + 1;
        bodySegments = new Sprite[segmentCount];
        for (int i = 0; i < segmentCount; ++i) {
            bodySegments[i] = new Sprite(5, 4, 1, 2, 64, 0);
            bodySegments[i].image = this.image;
            bodySegments[i].setHitBox(0, 0, 32, 16);
            bodySegments[i].worldX = (this.worldX + 5632);
            // Segment i hangs 15 px plus i times 16 px above the head top, so i = 2 sits 47 px
            // above. update repeats this layout every frame.
            bodySegments[i].worldY = (this.worldY - 3840 - ((i << 4) << 8));
            bodySegments[i].active = true;
            bodySegments[i].visible = true;
        }
        this.eyeLeft = new Sprite(4, 4, 2, 2, 80, 16);
        eyeLeft.image = this.image;
        eyeLeft.setHitBox(0, 0, 16, 16);
        eyeLeft.worldX = (this.worldX + 512);
        eyeLeft.worldY = (this.worldY + 4096);
        eyeLeft.active = true;
        eyeLeft.visible = true;
        this.eyeRight = new Sprite(4, 4, 2, 2, 80, 16);
        eyeRight.image = this.image;
        eyeRight.setHitBox(0, 0, 16, 16);
        eyeRight.worldX = (this.worldX + 9728);
        eyeRight.worldY = (this.worldY + 4096);
        eyeRight.active = true;
        eyeRight.visible = true;
        this.eyeAnimAccum = 0;
        // The mouth sits 26 px right and 51 px down from the head. Its 12 by 9 hitbox is the only
        // place mouth hits count.
        mouth = new Sprite(4, 4, 2, 2, 64, 16);
        mouth.image = super.image;
        mouth.setHitBox(0, 0, 12, 9);
        mouth.worldX = (this.worldX + 6656);
        mouth.worldY = (this.worldY + 13056);
        mouth.active = true;
        mouth.visible = true;
        cycles = 0;
        // IDLE parks the head above the top and starts the wait timer.
        setState(STATE_IDLE);
    }

    /**
     * Must run only after the boss is finished, because update and paint dereference these fields
     * without null checks.
     */
    private void releaseSegments() {
        if (bodySegments != null) {
            for (int i = 0; i < segmentCount; ++i) {
                bodySegments[i] = null;
            }
            bodySegments = null;
        }
        bodySegments = null;
        eyeLeft = null;
        eyeRight = null;
        mouth = null;
        System.gc();
    }

    public void update() {
        switch (this.state) {
            case STATE_IDLE: {
                this.checkEntryDelay();
                break;
            }
            case STATE_ENTER: {
                this.bobVertically();
                break;
            }
            case STATE_ATTACK: {
                this.checkReachedBottom();
                break;
            }
            case STATE_SWEEP: {
                this.retreatOrRestart();
                break;
            }
            case STATE_EXPLODING: {
                if (this.explodeAndFinish()) {
                    return;
                }
                break;
            }
        }
        // Children are placed after super.update, so in each frame they match the head's new
        // position.
        super.update();
        for (int i = 0; i < segmentCount; ++i) {
            bodySegments[i].worldX = (this.worldX + 5632);
            bodySegments[i].worldY = (this.worldY - 3840 - ((i << 4) << 8));
        }
        if (state == STATE_ATTACK) {
            // Each ATTACK update adds 8 × frameDelta to eyeAnimAccum. The eyes show frame 0, then
            // 1, and wrap to 0 once the integer part reaches 2. With frameDelta 32 that is 256 per
            // update, one frame step each update.
            eyeAnimAccum += (2048L * GameState.frameDelta) >> 8;
            eyeLeft.animFrame = eyeAnimAccum >> 8;
            if (eyeLeft.animFrame > 1) {
                eyeLeft.animFrame = 0;
                eyeAnimAccum = 0;
            }
            eyeRight.animFrame = eyeLeft.animFrame;
        }
        // The eyes sit 16 px below the head top, at 4 px and 38 px from its left.
        eyeLeft.worldX = worldX + 1024;
        eyeLeft.worldY = worldY + 4096;
        eyeRight.worldX = worldX + 9728;
        eyeRight.worldY = worldY + 4096;
        if (mouth.active) {
            mouth.worldX = worldX + 6656;
            mouth.worldY = worldY + 13056;
            // The mouth can only be hit while below the top edge. The 41st hit removes it and
            // starts EXPLODING.
            if (mouth.worldY > 0 && GameState.player.checkHit(mouth)) {
                flashing = true;
                flashTimer = 0;
                ++mouthHitCount;
                if (mouthHitCount > 40) {
                    mouth.active = false;
                    setState(STATE_EXPLODING);
                }
            }
        }
        // Contact with the head costs the player a hit in every state.
        GameState.player.checkHit(this);
        if (!GameState.player.exploding && SpriteUtil.collides(this, GameState.player)) {
            GameState.player.takeHit();
        }
    }

    public void paint(Graphics graphics) {
        SpriteUtil.drawSprite(this, graphics);
        // The head is always drawn. The body and eyes are drawn only in ATTACK, SWEEP and EXPLODING.
        if (this.state == STATE_ATTACK || this.state == STATE_SWEEP || state == STATE_EXPLODING) {
            for (int i = 0; i < segmentCount; ++i) {
                SpriteUtil.drawSprite(bodySegments[i], graphics);
            }
            SpriteUtil.drawSprite(eyeRight, graphics);
            SpriteUtil.drawSprite(eyeLeft, graphics);
            // Contact is tested again here in these states, so a touch can cost the player a hit
            // from paint as well as from update.
            if (!GameState.player.exploding && SpriteUtil.collides(this, GameState.player)) {
                if (!GameState.player.exploding) {
                    GameState.player.takeHit();
                }
            }
        }
        if (mouth.active) {
            // The mouth frame becomes 1 only for this draw and is restored afterwards. flashTimer
            // advances by frameDelta per paint.
            final int animFrame = mouth.animFrame;
            if (flashing) {
                mouth.animFrame = 1;
                flashTimer += GameState.frameDelta;
                if (flashTimer > 128) {
                    flashTimer = 0;
                    flashing = false;
                }
            }
            SpriteUtil.drawSprite(mouth, graphics);
            mouth.animFrame = animFrame;
        }
    }

    public boolean setState(int state) {
        if (!super.setState(state)) {
            return false;
        }
        switch (this.state) {
            case STATE_IDLE: {
                // IDLE parks the head 64 px above the top, stops it and restarts the wait timer.
                this.worldY = -16384;
                this.velY = 0;
                this.stateStartTime = System.currentTimeMillis();
                movingUp = true;
                break;
            }
            case STATE_ENTER: {
                // nextInt() % (screenWidth - 64) lies strictly between -(screenWidth - 64) and
                // screenWidth - 64. Its absolute value, in pixels, keeps a 64 px wide head on
                // screen. For a width of 176 px, x is 0 to 111 px.
                final int randomX = StageManager.random.nextInt() % (GameState.screenWidth - 64);
                if (randomX < 0) {
                    this.worldX = -randomX << 8;
                } else {
                    this.worldX = randomX << 8;
                }
                // Drops at 7680 and starts the 3000 ms hold clock.
                velY = 7680;
                phaseStartTime = System.currentTimeMillis();
                break;
            }
            case STATE_ATTACK: {
                // ATTACK restarts from 64 px above the top at 25600, faster than the ENTER drop.
                this.worldY = -16384;
                this.velY = 25600;
                break;
            }
            case STATE_SWEEP: {
                // SWEEP climbs at the same speed and resets both eyes to frame 0.
                this.velY = -25600;
                eyeAnimAccum = 0;
                eyeLeft.animFrame = 0;
                eyeRight.animFrame = 0;
                break;
            }
            case STATE_EXPLODING: {
                this.finishTime = System.currentTimeMillis();
                this.velY = 0;
                break;
            }
            default: {
                return true;
            }
        }
        return true;
    }

    private void checkEntryDelay() {
        if (System.currentTimeMillis() - stateStartTime > 1000L) {
            this.setState(STATE_ENTER);
        }
    }

    private void bobVertically() {
        if (movingUp) {
            // The head drops until worldY passes -4096 and is then clamped there on every update.
            // After 3000 ms it fires two secondary shots, 14 px and 38 px across and 29 px down,
            // with opposite third arguments, and rises at 15360.
            if (worldY > -4096) {
                worldY = -4096;
                if (System.currentTimeMillis() - phaseStartTime > 3000L) {
                    StageManager.fireSecondaryShot(this.worldX + 3584, this.worldY + 7424, -2048);
                    StageManager.fireSecondaryShot(this.worldX + 9728, this.worldY + 7424, 2048);
                    this.velY = -15360;
                    movingUp = false;
                }
            }
        } else if (worldY < -16384) {
            worldY = -16384;
            velY = 0;
            movingUp = true;
            setState(STATE_ATTACK);
        }
    }

    private void checkReachedBottom() {
        // ATTACK ends once the head top is more than 64 px past screenHeightFixed minus nothing
        // else, that is beyond screenHeightFixed - 16384.
        if (worldY > GameState.screenHeightFixed - 16384) {
            setState(STATE_SWEEP);
        }
    }

    private void retreatOrRestart() {
        // A sweep counts only when the climb passes 64 px above the top. Sweeps 1 to 3 return to
        // IDLE for a new random entry. The fourth resets the count to 0 and dives again at once
        // from the same x.
        if (worldY < -16384) {
            ++cycles;
            if (this.cycles == 4) {
                cycles = 0;
                this.worldY = -16384;
                this.velY = 0;
                movingUp = true;
                setState(STATE_ATTACK);
            } else {
                setState(STATE_IDLE);
            }
        }
    }

    private boolean explodeAndFinish() {
        // Random values 0 to 23 plus 16 give offsets of 16 to 39 px, so the crossed blasts stay in
        // a 24 px square starting 16 px into the head. For example, randB 7 gives cellB 23 and
        // offsetB 5888.
        int randA = StageManager.random.nextInt() % 24;
        if (randA < 0) {
            randA = -randA;
        }
        int randB = StageManager.random.nextInt() % 24;
        if (randB < 0) {
            randB = -randB;
        }
        int randC = StageManager.random.nextInt() % 24;
        if (randC < 0) {
            randC = -randC;
        }
        int randD = StageManager.random.nextInt() % 24;
        if (randD < 0) {
            randD = -randD;
        }
        final int cellA = randA + 16;
        final int cellB = randB + 16;
        final int cellC = randC + 16;
        final int cellD = randD + 16;
        final int offsetA = cellA << 8;
        final int offsetB = cellB << 8;
        final int offsetC = cellC << 8;
        final int offsetD = cellD << 8;
        StageManager.spawnExplosion(null, this.worldX + offsetA, this.worldY + offsetD);
        StageManager.spawnExplosion(null, this.worldX + offsetB, this.worldY + offsetC);
        StageManager.spawnExplosion(null, this.worldX + offsetC, this.worldY + offsetB);
        StageManager.spawnExplosion(null, this.worldX + offsetD, this.worldY + offsetA);
        // After 5000 ms in EXPLODING, returns true so update stops before touching the released
        // parts.
        if (System.currentTimeMillis() - finishTime > 5000L) {
            releaseSegments();
            active = false;
            StageManager.nextLevel();
            return true;
        }
        return false;
    }
}
