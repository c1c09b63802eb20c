/*
 * Runs a boss that sweeps between the screen sides with a column of 16-px segments hanging below
 * it. The segments call takeHit on contact with the player. The boss takes hits until it enters
 * the dying state, then throws random explosions for five seconds before moving to the next level.
 * update runs the sweep for the current state, moves the boss through Sprite.update, counts hits
 * and drags the segments along. paint draws the boss, with a short flash after each hit, draws the
 * segments and tests them against the player. The segments are hidden after each turn at an edge
 * and come back near the centre.
 */
package BraveZa;

import javax.microedition.lcdui.Graphics;

public class BossSprite extends Sprite {
    private int hitCount = 0;
    private boolean hitFlash = false;
    private boolean childrenActive = false;
    /**
     * Time the dying state began. runDeathEffect ends the fight 5000 ms after this.
     */
    private long stateStartTime;
    /**
     * Sum of frameDelta over the paints since the last hit. The flash ends once it passes 128.
     */
    private int flashTimer = 0;
    private int pendingCounter = 0;
    private final int leftState = 0;
    private final int rightState = 1;
    private final int dyingState = 2;
    private int childCount = 0;
    private Sprite[] children;

    public BossSprite(int x, int y, int flags1, int flags2, int initialState,
            int deathFlag) {
        super(6, 6, 2, 2);
        super.image = SpriteUtil.loadImage("/bossblueall.png");
        spriteType = 6;
        setHitBox(0, 0, 64, 64);
        worldX = 0;
        worldY = 0;
        velY = 0;
        velX = 0;
        hitCount = 0;
        active = true;
        hitFlash = false;
        childrenActive = true;
        // Gives one segment per 16 px of height below the first 56 px, plus one. A 208-px screen
        // gets 152 / 16 + 1 = 10 segments.
        childCount = (GameState.screenHeight - 56) / 16 + 1;
        children = new Sprite[childCount];
        for (int i = 0; i < childCount; i++) {
            children[i] = new Sprite(4, 4, 1, 2, 0, 128);
            children[i].setImage(super.image);
            children[i].setHitBox(0, 0, 16, 16);
            // 5888 is 23 px and 14336 is 56 px, and segment i sits i × 16 px lower. update
            // reapplies the same offsets.
            children[i].worldX = this.worldX + 5888;
            children[i].worldY = this.worldY + 14336 + (i << 4 << 8);
            children[i].active = true;
        }
        pendingCounter = 0;
        // Sprite state starts at -2, so this always succeeds; it also turns childrenActive off
        // until updateSweepRight turns it back on.
        setState(1);
        velY = 3840;
    }

    public void releaseResources() {
        if (children != null) {
            for (int i = 0; i < childCount; i++) {
                children[i] = null;
            }
            children = null;
        }
        System.gc();
    }

    public void update() {
        // Switch over current state and run the appropriate update method
        switch (state) {
        case leftState:
            updateSweepLeft();
            // velY is reset to 15 << 8 every frame and negated while worldX is below
            // (screenHeightFixed >> 1) - 32 px. The right state below negates it while worldX is
            // above that bound.
            velY = 3840;
            if (worldX < (GameState.screenHeightFixed >> 1) - 8192) {
                velY = -3840;
            }
            break;
        case rightState:
            updateSweepRight();
            velY = 3840;
            if (worldX > (GameState.screenHeightFixed >> 1) - 8192) {
                velY = -3840;
            }
            break;
        case dyingState:
            // Returns true when death sequence ends
            if (runDeathEffect()) {
                // Returning here skips Sprite.update, the hit counting and the segment loop once
                // the fight is over. releaseResources has set children to null by then, so
                // indexing it would throw.
                return;
            }
            break;
        }
        super.update();
        // While not dying, count hits from the player; after 40 hits
        // switch to the dying state
        if (state != dyingState) {
            // Each hit that checkHit reports starts a flash in paint and counts toward the dying
            // state.
            if (GameState.player.checkHit(this)) {
                hitFlash = true;
                flashTimer = 0;
                hitCount++;
                // The dying state begins once hitCount exceeds 40.
                if (hitCount > 40) {
                    setState(dyingState);
                }
            }
        }

        // Only active segments follow the boss, each at the same offsets the constructor used.
        if (childrenActive) {
            for (int i = 0; i < childCount; i++) {
                if (children[i].active) {
                    children[i].worldX = worldX + 5888;
                    children[i].worldY = worldY + 14336 + (i << 4 << 8);
                }
            }
        }
    }

    public void paint(Graphics graphics) {
        if (hitFlash) {
            int oldAnimFrame = animFrame;
            // Frame 1 is drawn during the flash and the real frame is restored afterwards, so the
            // animation driven by update is not disturbed.
            animFrame = 1;
            // The flash is timed by painting rather than by update, so it ends after about 128
            // units of frameDelta have passed across paints.
            flashTimer += GameState.frameDelta;
            if (flashTimer > 128) {
                flashTimer = 0;
                hitFlash = false;
            }
            SpriteUtil.drawSprite(this, graphics);

            animFrame = oldAnimFrame;
        } else {
            SpriteUtil.drawSprite(this, graphics);
        }
        if (childrenActive) {
            // While dying, segments are neither drawn nor tested. A contact calls takeHit but
            // leaves the segment active.
            if (state != dyingState) {
                for (int i = 0; i < childCount; i++) {
                    if (children[i].active) {
                        SpriteUtil.drawSprite(children[i], graphics);
                        if (!GameState.player.exploding
                                && SpriteUtil.collides(children[i],
                                        GameState.player)) {
                            GameState.player.takeHit();
                        }
                    }
                }
            }
        }
    }

    public boolean setState(int newState) {
        if (!super.setState(newState))
            return false;
        // Switches on the state just stored. Each sweep state hides the segments until
        // updateSweepLeft or updateSweepRight shows them again.
        switch (state) {
        case leftState:
            super.velX = -30 << 8;
            velY = 15 << 8;
            childrenActive = false;
            break;
        case rightState:
            super.velX = 30 << 8;
            velY = 15 << 8;
            childrenActive = false;
            break;
        case dyingState:
            // With both velocities at zero, the explosions stay around a fixed spot.
            stateStartTime = System.currentTimeMillis();
            super.velX = 0;
            velY = 0;
            break;
        }
        return true;
    }

    private void updateSweepLeft() {
        // At the left edge the boss is clamped to 1 px and turned around. Returning skips the
        // segment check for this frame.
        if (worldX < 1 << 8) {
            worldX = 1 << 8;
            setState(rightState);
            return;
        }
        // 9216 is 36 px, so segments return once worldX + 36 px is left of centre, for example
        // when worldX is below 52 px on a 176-px screen.
        if (worldX + 9216 < GameState.screenWidthFixed >> 1) {
            childrenActive = true;
        }
    }

    private void updateSweepRight() {
        // This limit keeps the 64-px boss fully on screen.
        if (worldX > GameState.screenWidthFixed - (64 << 8)) {
            worldX = GameState.screenWidthFixed - (64 << 8);
            setState(leftState);
            return;
        }
        // Segments return once the point 28 px inside the boss passes the centre.
        if (worldX + (28 << 8) > GameState.screenWidthFixed >> 1) {
            childrenActive = true;
        }
    }

    private boolean runDeathEffect() {
        // Each offset is the absolute value of nextInt() % 48, so 0 to 47 px. The four offsets are
        // paired differently for each explosion, spreading them within 48 px of (worldX, worldY).
        int offsetA = StageManager.random.nextInt() % 48;
        if (offsetA < 0) {
            offsetA = -offsetA;
        }
        int offsetB = StageManager.random.nextInt() % 48;
        if (offsetB < 0) {
            offsetB = -offsetB;
        }
        int offsetC = StageManager.random.nextInt() % 48;
        if (offsetC < 0) {
            offsetC = -offsetC;
        }
        int offsetD = StageManager.random.nextInt() % 48;
        if (offsetD < 0) {
            offsetD = -offsetD;
        }
        offsetA <<= 8;
        offsetB <<= 8;
        offsetC <<= 8;
        offsetD <<= 8;
        StageManager.spawnExplosion(null, worldX + offsetA, worldY + offsetD);
        StageManager.spawnExplosion(null, worldX + offsetB, worldY + offsetC);
        StageManager.spawnExplosion(null, worldX + offsetC, worldY + offsetB);
        StageManager.spawnExplosion(null, worldX + offsetD, worldY + offsetA);
        // Runs once per update while dying, spawning four explosions each time. After 5000 ms it
        // releases the segments, calls nextLevel and returns true so update stops.
        if (System.currentTimeMillis() - stateStartTime > 5000L) {
            releaseResources();
            StageManager.nextLevel();
            return true;
        }
        return false;
    }
}
