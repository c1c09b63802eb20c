/*
 * Runs the enemy side of each level. It builds the level's enemies from a static table, brings
 * them into the formation row by row, sends settled enemies on dives, moves enemy shots,
 * explosions and pickups, and draws all of it. Every field is static and works together with
 * GameState (sway, mode, frame time, player). The constructor allocates the pools and loads the
 * shared images, so it must run first. Each frame a caller runs update() and then render(). While
 * levelReady is false, update() builds the level named by levelIndex and render() shows a banner
 * instead. nextLevel() and gotoLevel() step through levelTable, and its null entry starts the win
 * screen.
 */
package BraveZa;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All instances share one set of enemies, pools and level progress. Building a new instance resets
 * that shared state, and the instance methods act on it just as the static ones do.
 */
public class StageManager {

    // ── state ────────────────────────────────────────────────────────────────

    private static int waveIndex;

    /** Total columns of enemies per formation row */
    private static int columnCount = 0;

    /** Number of formation rows */
    public static int rowCount = 0;

    /** Total enemy slots (columnCount * rowCount) */
    public static int enemyCount = 0;

    /** All enemy sprites */
    public static Sprite[] enemies;

    /** Game controller back-reference */
    private static GameController callback;

    /** Shared bitmaps (indices 0-16) */
    public static Image[] images;

    /**
     * Set to true once every active enemy has reached state 4;
     * consumed by update() to send enemies on random attack dives.
     */
    private static boolean attackReady = false;

    /** Current level index */
    private static int levelIndex = 0;

    /** Random source for pickup drops and attack dives */
    public static Random random;

    /** Horizontal movement direction: true = rightward */
    private static boolean movingRight = true;

    /** Level data ready flag */
    public static boolean levelReady = false;

    private static boolean paused = false;

    // ── per-level projectile pools ────────────────────────────────────────────

    /** Enemy bullets (fast) */
    private static Sprite[] enemyBullets;

    /** Enemy bullets (slow, drawn in boss levels) */
    private static Sprite[] secondaryShots;

    /** Enemy laser beams */
    private static Sprite[] laserShots;

    /** Explosion animation pool */
    private static Sprite[] explosions;
    /** Sprite that each explosion hides once it has started */
    private static Sprite[] explosionSources;

    // ── pickups ───────────────────────────────────────────────────────────────

    /** Shield pickup drop */
    private static Sprite shieldPickup = null;
    /**
     * This is the falling shield pickup's animation timer, with 8 fraction bits. update() adds 16
     * * frameDelta and shows frame shieldTimer >> 8, restarting from 0 once that frame passes 1.
     * spawnExplosion zeroes it when a new shield drops.
     */
    private static int shieldTimer = 0;

    /** Double-fire pickup drop */
    private static Sprite doubleFirePickup = null;

    /** Index of the formation row currently entering */
    public static int currentRow;

    /** True once the last formation row has entered */
    private static boolean rowsDone = false;

    // ── formation anchor positions (Q24.8 fixed-point) ───────────────────────
    public static final int xLeftQuarter  = (GameState.screenWidth >> 2) - 8 << 8;
    /**
     * The minus binds before the shift, so each anchor is (pixels - 8) << 8. On a 176-pixel-wide
     * screen xCenter is (88 - 8) << 8 = 20480 and xLeftQuarter is (44 - 8) << 8 = 9216.
     */
    public static final int xCenter       = (GameState.screenWidth >> 1) - 8 << 8;
    public static final int xRightQuarter = (GameState.screenWidth >> 2) * 3 - 8 << 8;
    /**
     * This anchor sits 16 pixels past the right edge. Type 5 rows that start here use direction 1
     * and stack further right column by column, while rows starting at -4096 (16 pixels left of
     * the screen) use direction 0.
     */
    public static final int xRightEdge    = GameState.screenWidth + 16 << 8;
    public static final int yTopQuarter   = (GameState.screenHeight >> 2) - 8 << 8;
    public static final int yCenter       = (GameState.screenHeight >> 1) - 8 << 8;
    public static final int yBottomQuarter= (GameState.screenHeight >> 2) * 3 - 8 << 8;
    public static final int yBottomEdge   = GameState.screenHeight + 16 << 8;

    // ── level layout tables ───────────────────────────────────────────────────
    // Each row of five: { joinFlag, enemyType, posX, posY, direction }
    // A row whose joinFlag is 1 enters without waiting for the row before it.

    private static final int[] waveLayoutA = {
        -1, 0, xLeftQuarter,  -4096, 2, 0, 0,
        xRightQuarter, -4096, 1, 0, 0,
        xLeftQuarter, -4096, 2, 0, 0,
        xRightQuarter, -4096, 1, 0, 0,
        xLeftQuarter, -4096, 2, 0, 0,
        xRightQuarter, -4096, 1
    };

    /**
     * Layout B uses type 1 (Enemy) in all six rows, and rows 2 and 5 carry joinFlag 1. In every
     * wave table a posY of -4096 puts the row 16 pixels above the top edge. The leading -1 is row
     * 0's joinFlag, which update() never reads, and only the first rowCount rows are used.
     */
    private static final int[] waveLayoutB = {
        -1, 1, xCenter, -4096, 2, 0, 1,
        xLeftQuarter, -4096, 2, 1, 1,
        xRightQuarter, -4096, 1, 0, 1,
        xCenter, -4096, 1, 0, 1,
        xLeftQuarter, -4096, 2, 1, 1,
        xRightQuarter, -4096, 1
    };

    /**
     * Layout C has six rows of type 3 (DiveEnemy). buildLevel ignores posX, posY and direction for
     * this type, so the zeros and ones here only keep the five-value stride.
     */
    private static final int[] waveLayoutC = {
        -1, 3, 0, 0, 1, 0,
        3, 0, 0, 1, 0, 3, 0, 0, 1, 0,
        3, 0, 0, 1, 0, 3, 0, 0, 1, 0, 3, 0, 0, 1
    };

    /**
     * Layout D has six rows of type 2 (HomingEnemy), all with direction 0, cycling through centre,
     * left and right quarters; rows 2 and 5 join without waiting.
     */
    private static final int[] waveLayoutD = {
        -1, 2, xCenter, -4096, 0, 0, 2,
        xLeftQuarter, -4096, 0, 1, 2,
        xRightQuarter, -4096, 0, 0, 2,
        xCenter, -4096, 0, 0, 2,
        xLeftQuarter, -4096, 0, 1, 2,
        xRightQuarter, -4096, 0
    };

    /**
     * Layout E is type 4 (WaveEnemy) throughout. Row 3 starts from the left quarter with direction
     * 0 and joins without waiting; the other rows use direction 1.
     */
    private static final int[] waveLayoutE = {
        -1, 4, xCenter, -4096, 1, 0, 4,
        xCenter, -4096, 1, 0, 4,
        xRightQuarter, -4096, 1, 1, 4,
        xLeftQuarter, -4096, 0, 0, 4,
        xCenter, -4096, 1, 0, 4,
        xCenter, -4096, 1
    };

    /**
     * Layout F has type 5 (AttackerEnemy) rows at half screen height. They alternate between x =
     * -4096 with direction 0 and xRightEdge with direction 1, and row 3 joins without waiting.
     */
    private static final int[] waveLayoutF = {
        -1, 5, -4096, yCenter, 0, 0, 5,
        xRightEdge, yCenter, 1, 0, 5,
        -4096, yCenter, 0, 1, 5,
        xRightEdge, yCenter, 1, 0, 5,
        -4096, yCenter, 0, 0, 5,
        xRightEdge, yCenter, 1
    };

    /**
     * In layout G rows 0-1 are type 1 and rows 2-5 are type 0; only row 5 joins without waiting.
     */
    private static final int[] waveLayoutG = {
        -1, 1, xCenter, -4096, 2, 0, 1,
        xCenter, -4096, 1, 0, 0,
        xLeftQuarter, -4096, 2, 0, 0,
        xRightQuarter, -4096, 1, 0, 0,
        xLeftQuarter, -4096, 2, 1, 0,
        xRightQuarter, -4096, 1
    };

    /**
     * Layout H mixes types. Row 1 is type 3, whose zero position fields are ignored, rows 0, 2 and
     * 3 are type 2, and rows 4 and 5 are type 0. Rows 3 and 5 join without waiting.
     */
    private static final int[] waveLayoutH = {
        -1, 2, xCenter, -4096, 0, 0, 3,
        0, 0, 1, 0, 2,
        xLeftQuarter, -4096, 0, 1, 2,
        xRightQuarter, -4096, 0, 0, 0,
        xRightQuarter, -4096, 1, 1, 0,
        xLeftQuarter, -4096, 2
    };

    private static final int[] waveLayoutI = {
        -1, 5, -4096, yCenter, 0, 0, 5,
        xRightEdge, yCenter, 1, 0, 4,
        xRightQuarter, -4096, 1, 1, 4,
        xLeftQuarter, -4096, 0, 0, 2,
        xCenter, -4096, 0, 0, 2,
        xCenter, -4096, 0
    };

    // Boss entries: { 2, bossType }
    private static final int[] bossSevenLayout = { 2, 7 };
    /**
     * Element 0 equal to 2 marks a boss table, since wave tables start with -1. Element 1 is the
     * boss type that buildLevel and render switch on: 6 is BossSprite, 7 is BossSnake and 8 is
     * BossBall.
     */
    private static final int[] bossSixLayout   = { 2, 6 };
    private static final int[] bossEightLayout = { 2, 8 };

    /** Master level table.  Index = level number; null = end of game → win. */
    private static final int[][] levelTable = {
        waveLayoutA,   // Level 1
        waveLayoutB,   // Level 2
        waveLayoutG,   // Level 3
        waveLayoutD,   // Level 4
        bossSevenLayout, // Level 5 – boss
        waveLayoutC,   // Level 6
        waveLayoutH,   // Level 7
        waveLayoutE,   // Level 8
        waveLayoutF,   // Level 9
        bossEightLayout, // Level 10 – boss
        waveLayoutI,   // Level 11
        waveLayoutG,   // Level 12
        waveLayoutH,   // Level 13
        waveLayoutA,   // Level 14
        bossSixLayout, // Level 15 – boss
        null           // end of game → win screen
    };

    // ── constructor ───────────────────────────────────────────────────────────

    public StageManager(GameController ctrl) {
        // These fields are static, so building a new instance resets progress to level 0 for
        // everyone. levelReady false makes the first update() build level 0.
        StageManager.callback   = ctrl;
        StageManager.waveIndex  = 0;
        StageManager.levelIndex = 0;
        StageManager.movingRight = true;
        StageManager.levelReady  = false;
        StageManager.paused      = false;
        shieldTimer    = 0;
        StageManager.rowsDone   = false;

        // Formation size comes from the screen in 16-pixel cells. A 176 x 208 screen gives 11 - 2
        // = 9 columns and 104 >> 4 = 6 rows, so 54 enemy slots.
        StageManager.columnCount = (GameState.screenWidth >> 4) - 2;
        StageManager.rowCount    = GameState.screenHeight >> 1 >> 4;
        // The cap matches the six rows in each wave table. buildLevel reads rowCount rows of five
        // values, so more than six would read past a table's 30 values.
        if (StageManager.rowCount > 6) StageManager.rowCount = 6;

        // Slots 0-5 hold the six enemy types' images, which buildLevel fills lazily. Slots 11, 12,
        // 13, 15 and 16 hold the shot, laser, explosion and pickup images loaded below.
        StageManager.images = new Image[17];
        for (int i = 0; i < 17; i++) StageManager.images[i] = null;

        StageManager.enemyCount = StageManager.columnCount * StageManager.rowCount;
        // There is one slot per formation cell, filled row by row by buildLevel.
        StageManager.enemies    = new Sprite[StageManager.enemyCount];
        // The seed comes from the clock, so drops and dives differ from run to run.
        StageManager.random     = new Random(System.currentTimeMillis());

        // bullets
        if (StageManager.images[11] == null)
            StageManager.images[11] = SpriteUtil.loadImage("/bullets.png");

        // These are four fast enemy bullets reused by fireEnemyBullet; a bullet can be fired only
        // while its active flag is false.
        enemyBullets = new Sprite[4];
        for (int i = 0; i < 4; i++) {
            enemyBullets[i] = new Sprite(3, 3, 1, 3);
            enemyBullets[i].spriteType = 11;
            enemyBullets[i].setImage(StageManager.images[11]);
            enemyBullets[i].setHitBox(0, 0, 8, 8);
            enemyBullets[i].active   = false;
            enemyBullets[i].velY     = 32800;
            // velY is twice the 16400 used by secondary shots and lasers. fireEnemyBullet sets
            // only velX, so this velY is the one each shot starts with.
            enemyBullets[i].animFrame = 3;
        }

        // Two slower shots share the bullet image but use animFrame 2. updateSecondaryShots moves
        // them in every mode, while render draws them only when gameMode is 3.
        secondaryShots = new Sprite[2];
        for (int i = 0; i < 2; i++) {
            secondaryShots[i] = new Sprite(3, 3, 1, 3);
            secondaryShots[i].spriteType = 11;
            secondaryShots[i].setImage(StageManager.images[11]);
            secondaryShots[i].setHitBox(0, 0, 8, 8);
            secondaryShots[i].active    = false;
            secondaryShots[i].velY      = 16400;
            secondaryShots[i].animFrame = 2;
        }

        // laser beams
        if (StageManager.images[12] == null)
            StageManager.images[12] = SpriteUtil.loadImage("/greenlaser.png");

        // Four laser beams use their own image and a narrow 6 x 16 hit box that starts 2 pixels
        // in; updateLasers cycles their animFrame.
        laserShots = new Sprite[4];
        for (int i = 0; i < 4; i++) {
            laserShots[i] = new Sprite(3, 4, 1, 3);
            laserShots[i].spriteType = 11;
            laserShots[i].setImage(StageManager.images[12]);
            laserShots[i].setHitBox(2, 0, 6, 16);
            laserShots[i].active    = false;
            laserShots[i].velY      = 16400;
            laserShots[i].animFrame = 0;
        }

        // explosions
        if (StageManager.images[13] == null)
            StageManager.images[13] = SpriteUtil.loadImage("/expfire.png");

        // explosionSources[i] pairs with explosions[i]. It holds the sprite that explosion will
        // hide, or null once that sprite is hidden.
        explosions       = new Sprite[4];
        explosionSources = new Sprite[4];
        for (int i = 0; i < 4; i++) {
            explosions[i]       = new Sprite(4, 4, 9, 3);
            explosions[i].spriteType = 0;
            explosions[i].setImage(StageManager.images[13]);
            explosions[i].active = false;
            explosionSources[i]  = null;
        }

        // shield pickup
        if (StageManager.images[15] == null)
            StageManager.images[15] = SpriteUtil.loadImage("/shieldpickup.png");
        // Both pickups fall with velY 15360 and no sideways motion; spawnExplosion places them and
        // switches them on.
        shieldPickup = new Sprite(4, 4, 2, 3);
        shieldPickup.setImage(StageManager.images[15]);
        shieldPickup.velX = 0;
        shieldPickup.velY = 15360;
        shieldPickup.setHitBox(0, 0, 16, 16);
        shieldTimer = 0;

        // double-fire pickup
        if (StageManager.images[16] == null)
            StageManager.images[16] = SpriteUtil.loadImage("/dblfirepickup.png");
        doubleFirePickup = new Sprite(4, 4, 0, 3);
        doubleFirePickup.setImage(StageManager.images[16]);
        doubleFirePickup.velX = 0;
        doubleFirePickup.velY = 15360;
        doubleFirePickup.setHitBox(0, 0, 16, 16);
    }

    // ── level transition screen ───────────────────────────────────────────────

    private void drawLevelBanner(Graphics g) {
        // The whole screen is filled black before the text, so nothing from the last frame shows
        // under the banner.
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        // The null end-of-game entry leaves just the black screen.
        if (levelTable[levelIndex] != null) {
            // A boss table, marked by element 0 equal to 2, gets the boss warning instead of the
            // level number.
            if (levelTable[levelIndex][0] == 2) {
                // boss level
                Font f = g.getFont();
                String s = "Boss Approaching!";
                g.setColor(16711680);
                // The text is centred horizontally: on a 176-pixel screen a 120-pixel string
                // starts at x = 88 - 60 = 28. With TOP anchoring its top edge sits at mid-height.
                // setColor takes 0xRRGGBB, so this is 0xFF0000 (red) and the level text below uses
                // 0x00FF00 (green).
                g.drawString(s,
                    (GameState.screenWidth >> 1) - (f.charsWidth(s.toCharArray(), 0, s.length()) >> 1),
                    GameState.screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
            } else {
                Font f = g.getFont();
                // levelIndex is zero-based, so index 0 shows as Level 1.
                String s = "Loading Level " + (levelIndex + 1) + "...";
                g.setColor(65280);
                g.drawString(s,
                    (GameState.screenWidth >> 1) - (f.charsWidth(s.toCharArray(), 0, s.length()) >> 1),
                    GameState.screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // ── deactivate all live objects ───────────────────────────────────────────

    private static void deactivateAll() {
        // Every pool is null-checked because dispose may have dropped them. Enemy slots may be
        // null after clearImages, or on boss levels, where only slot 0 is filled.
        if (enemyBullets != null)
            for (int i = 0; i < 4; i++)
                if (enemyBullets[i] != null) enemyBullets[i].active = false;

        if (secondaryShots != null)
            for (int i = 0; i < 2; i++)
                if (secondaryShots[i] != null) secondaryShots[i].active = false;

        if (laserShots != null)
            for (int i = 0; i < 4; i++)
                if (laserShots[i] != null) laserShots[i].active = false;

        if (explosions != null)
            for (int i = 0; i < 4; i++)
                if (explosions[i] != null) explosions[i].active = false;

        if (enemies != null)
            for (int i = 0; i < StageManager.enemyCount; i++)
                if (enemies[i] != null) enemies[i].active = false;
    }

    // ── level progression ─────────────────────────────────────────────────────

    public static void nextLevel() {
        // Unlike gotoLevel, this rebuilds the next level at once through reloadLevel, which also
        // sets levelReady back to true.
        StageManager.levelIndex++;
        StageManager.levelReady = false;
        // levelTable ends with a null entry at index 15. Stepping there after the last boss hands
        // over to the win screen and builds nothing.
        if (levelTable[StageManager.levelIndex] == null)
            callback.beginWin();
        else {
            // The repaint is requested while levelReady is false, so a paint at this point shows
            // the loading banner rather than the level.
            StageManager.callback.repaintNow();
            reloadLevel();
        }
    }

    /** Jump directly to a level index. */
    public void gotoLevel(int idx) {
        // Building is left to update(). Because levelReady is false, its next call runs
        // reloadLevel, and render draws the banner until then.
        StageManager.levelIndex = idx;
        StageManager.levelReady = false;
        if (levelTable[StageManager.levelIndex] == null)
            callback.beginWin();
        else
            StageManager.callback.repaintNow();
    }

    /**
     * Shots, explosions and enemies are switched off first, so nothing from the old level stays
     * live while the new one is built.
     */
    private static void reloadLevel() {
        deactivateAll();
        buildLevel(StageManager.levelIndex);
    }

    // ── buildLevel ────────────────────────────────────────────────────────────

    private static void buildLevel(int levelIdx) {
        // In wave mode update() sways the formation by GameState.swayOffset at GameState.swaySpeed,
        // so both restart at 0 for each level.
        StageManager.attackReady = false;
        GameState.swayOffset     = 0;
        GameState.swaySpeed      = 0;
        // Each wave index covers four levels: indices 0-3 give 0, 4-7 give 1, and 14 gives 3. It
        // goes to every enemy's constructor and sets how many enemies one dive round can send.
        StageManager.waveIndex   = levelIdx / 4;

        // Level 0 keeps the images the constructor loaded. Later levels first drop every image
        // slot and enemy reference, then reload enemy images lazily below.
        if (levelIdx > 0) clearImages();
        StageManager.levelIndex = levelIdx;
        int[] data = levelTable[levelIdx];

        // i_slot is the next enemy slot to fill, and i_entry is the offset of the current row's
        // joinFlag. i_end = rowCount * 5 stops after rowCount rows; for six rows that is 30, the
        // whole table.
        int i_slot         = 0;
        int i_entry        = 0;
        int i_end          = StageManager.rowCount * 5;

        if (data[0] == 2) {
            // ── boss level ──────────────────────────────────────────────────
            GameState.gameMode = 3;
            // Only slot 0 gets the boss, chosen by element 1; an unknown boss type leaves slot 0
            // as it was.
            switch (data[1]) {
                case 6: StageManager.enemies[0] = new BossSprite(0,0,0,0,0,0); break;
                case 7: StageManager.enemies[0] = new BossSnake(0,0,0,0,0,0);  break;
                case 8: StageManager.enemies[0] = new BossBall(0,0,0,0,0,0);   break;
                default: break;
            }
            // Boss levels set neither rowsDone nor currentRow. update() takes the gameMode 3
            // branch and touches only slot 0.
            StageManager.levelReady = true;
        } else {
            // ── normal wave level ────────────────────────────────────────────
            GameState.gameMode = 2;

            // Each row fills columnCount consecutive slots, so row r owns slots r * columnCount up
            // to the next row's start. update() relies on this when it switches on and checks a
            // row. Every row type must be 0-5, since update() reads every slot without a null
            // check.
            while (i_entry < i_end) {
                switch (data[i_entry + 1]) {

                    case 0:
                        // The image loads only when its slot is empty, so several rows of one type
                        // share one image; clearImages empties the slots between levels.
                        if (StageManager.images[0] == null)
                            StageManager.images[0] = SpriteUtil.loadImage("/enemybasic.png");
                        for (int c = 0; c < StageManager.columnCount; c++) {
                            // Column c starts c * 16 pixels above the table position, so a row
                            // comes in one enemy at a time. The fourth and fifth arguments are (c
                            // + 1) * 16 and row * 16 pixels in fixed point. Example: row 1
                            // (i_entry 5), column 2 gives posY - 8192, then 12288 and 4096.
                            StageManager.enemies[i_slot] = new ShooterEnemy(
                                data[i_entry+2],
                                data[i_entry+3] - (c << 4 << 8),
                                data[i_entry+4],
                                (c + 1) << 4 << 8,
                                (i_entry / 5) << 4 << 8,
                                waveIndex);
                            if (StageManager.enemies[i_slot] != null)
                                StageManager.enemies[i_slot].image = StageManager.images[0];
                            i_slot++;
                        }
                        break;

                    case 1:
                        if (StageManager.images[1] == null)
                            StageManager.images[1] = SpriteUtil.loadImage("/enemybasicp.png");
                        for (int c = 0; c < StageManager.columnCount; c++) {
                            StageManager.enemies[i_slot] = new Enemy(
                                data[i_entry+2],
                                data[i_entry+3] - (c << 4 << 8),
                                data[i_entry+4],
                                (c + 1) << 4 << 8,
                                (i_entry / 5) << 4 << 8,
                                waveIndex);
                            if (StageManager.enemies[i_slot] != null)
                                StageManager.enemies[i_slot].image = StageManager.images[1];
                            i_slot++;
                        }
                        break;

                    case 2:
                        if (StageManager.images[2] == null)
                            StageManager.images[2] = SpriteUtil.loadImage("/enemyscreamer.png");
                        for (int c = 0; c < StageManager.columnCount; c++) {
                            StageManager.enemies[i_slot] = new HomingEnemy(
                                data[i_entry+2],
                                data[i_entry+3] - (c << 4 << 8),
                                data[i_entry+4],
                                (c + 1) << 4 << 8,
                                (i_entry / 5) << 4 << 8,
                                waveIndex);
                            if (StageManager.enemies[i_slot] != null)
                                StageManager.enemies[i_slot].image = StageManager.images[2];
                            i_slot++;
                        }
                        break;

                    case 3:
                        if (StageManager.images[3] == null)
                            StageManager.images[3] = SpriteUtil.loadImage("/enemyufo.png");
                        for (int c = 0; c < StageManager.columnCount; c++) {
                            // Type 3 ignores the table's position and direction. Columns start 16
                            // pixels apart from x = 16 at half screen height, and the third
                            // argument c << 6 (0, 64, 128, ...) differs per column.
                            StageManager.enemies[i_slot] = new DiveEnemy(
                                (16 + (c << 4)) << 8,
                                GameState.screenHeightFixed >> 1,
                                c << 6,
                                (c + 1) << 4 << 8,
                                (i_entry / 5) << 4 << 8,
                                waveIndex);
                            if (StageManager.enemies[i_slot] != null)
                                StageManager.enemies[i_slot].image = StageManager.images[3];
                            i_slot++;
                        }
                        break;

                    case 4:
                        if (StageManager.images[4] == null)
                            StageManager.images[4] = SpriteUtil.loadImage("/enemyfan.png");
                        for (int c = 0; c < StageManager.columnCount; c++) {
                            StageManager.enemies[i_slot] = new WaveEnemy(
                                data[i_entry+2],
                                data[i_entry+3] - (c << 4 << 8),
                                data[i_entry+4],
                                (c + 1) << 4 << 8,
                                (i_entry / 5) << 4 << 8,
                                waveIndex);
                            if (StageManager.enemies[i_slot] != null)
                                StageManager.enemies[i_slot].image = StageManager.images[4];
                            i_slot++;
                        }
                        break;

                    case 5:
                        if (StageManager.images[5] == null)
                            StageManager.images[5] = SpriteUtil.loadImage("/enemyoccy.png");
                        for (int c = 0; c < StageManager.columnCount; c++) {
                            // Direction 0 rows come from the left, so each column starts 16 pixels
                            // further left plus an extra 16 (-4096); other directions come from
                            // the right and stack further right. Example: column 1 of a row at x =
                            // -4096 starts at -4096 - 4096 - 4096 = -12288, 48 pixels left of the
                            // screen.
                            if (data[i_entry+4] == 0)
                                StageManager.enemies[i_slot] = new AttackerEnemy(
                                    data[i_entry+2] - (c << 4 << 8) - 4096,
                                    data[i_entry+3],
                                    data[i_entry+4],
                                    (c + 1) << 4 << 8,
                                    (i_entry / 5) << 4 << 8,
                                    waveIndex);
                            else
                                StageManager.enemies[i_slot] = new AttackerEnemy(
                                    data[i_entry+2] + (c << 4 << 8),
                                    data[i_entry+3],
                                    data[i_entry+4],
                                    (c + 1) << 4 << 8,
                                    (i_entry / 5) << 4 << 8,
                                    waveIndex);
                            if (StageManager.enemies[i_slot] != null)
                                StageManager.enemies[i_slot].image = StageManager.images[5];
                            i_slot++;
                        }
                        break;

                    default:
                        break;
                }
                // The offset advances one five-value row even for an unknown type, which fills no
                // slots.
                i_entry += 5;
            }

            StageManager.levelReady = true;
            StageManager.rowsDone   = false;
            // Only row 0 is switched on here. update() switches on later rows as the earlier ones
            // settle, and currentRow tracks the row being waited on.
            StageManager.currentRow = 0;

            // activate first row
            for (int c = 0; c < StageManager.columnCount; c++)
                StageManager.enemies[c].active = true;
        }
    }

    /**
     * Also nulls every enemy slot, so the enemies array must be refilled before update() reads it.
     */
    private static void clearImages() {
        for (int i = 0; i < 17; i++) StageManager.images[i] = null;
        clearEnemies();
    }

    // ── fire methods ──────────────────────────────────────────────────────────

    public static void fireEnemyBullet(int worldX, int worldY, int vel) {
        // Takes the first idle bullet of four; with all four in flight the shot is dropped without
        // effect. The spawn point moves by 2048 - 1024 = 1024, which is 4 pixels right and down.
        // vel becomes the sideways speed, while velY keeps its pool value.
        Sprite[] bullets = enemyBullets;
        int i = 0;
        while (i < 4) {
            if (!bullets[i].active) {
                bullets[i].active = true;
                bullets[i].worldX = worldX + 2048 - 1024;
                bullets[i].worldY = worldY + 2048 - 1024;
                bullets[i].velX   = vel;
                break;
            }
            i++;
        }
    }

    /**
     * Works like fireEnemyBullet, over the two slow shots.
     */
    public static void fireSecondaryShot(int worldX, int worldY, int vel) {
        Sprite[] shots = secondaryShots;
        int i = 0;
        while (i < 2) {
            if (!shots[i].active) {
                shots[i].active = true;
                shots[i].worldX = worldX + 2048 - 1024;
                shots[i].worldY = worldY + 2048 - 1024;
                shots[i].velX   = vel;
                break;
            }
            i++;
        }
    }

    // ── per-frame projectile updates ──────────────────────────────────────────

    private void updateEnemyBullets() {
        // Moves each live bullet, tests it against the player, and frees it on a hit or once it
        // passes the bottom of the screen.
        Sprite[] bullets = enemyBullets;
        for (int i = 0; i < 4; i++) {
            if (bullets[i].active) {
                // While player.exploding is true, shots pass through the player. A hit calls
                // takeHit() on the player and frees the shot; a missed shot is freed only when
                // it passes the bottom of the screen.
                bullets[i].update();
                // bullet hits the player
                if (!GameState.player.exploding &&
                    SpriteUtil.collides(bullets[i], GameState.player)) {
                    GameState.player.takeHit();
                    bullets[i].active = false;
                }
                if (bullets[i].worldY > GameState.screenHeightFixed)
                    bullets[i].active = false;
            }
        }
    }

    /**
     * Follows the same flow as updateEnemyBullets for the two slow shots. It also runs in wave
     * levels, where render does not draw them.
     */
    private void updateSecondaryShots() {
        Sprite[] shots = secondaryShots;
        for (int i = 0; i < 2; i++) {
            if (shots[i].active) {
                shots[i].update();
                if (!GameState.player.exploding &&
                    SpriteUtil.collides(shots[i], GameState.player)) {
                    GameState.player.takeHit();
                    shots[i].active = false;
                }
                if (shots[i].worldY > GameState.screenHeightFixed)
                    shots[i].active = false;
            }
        }
    }

    private void updateLasers() {
        Sprite[] beams = laserShots;
        for (int i = 0; i < 4; i++) {
            if (beams[i].active) {
                // cycle beam animation frames 0-5
                if (++beams[i].animFrame > 5) beams[i].animFrame = 0;
                // The frame advances before the move, so a beam shows frames 1 to 5 and then 0, in
                // turn.
                beams[i].update();
                if (!GameState.player.exploding &&
                    SpriteUtil.collides(beams[i], GameState.player)) {
                    GameState.player.takeHit();
                    beams[i].active = false;
                }
                // The frame is reset so a reused beam starts its cycle at 0.
                if (beams[i].worldY > GameState.screenHeightFixed) {
                    beams[i].active   = false;
                    beams[i].animFrame = 0;
                }
            }
        }
    }

    // ── explosion system ──────────────────────────────────────────────────────

    public static void spawnExplosion(Sprite source, int worldX, int worldY) {
        // Claims the first idle explosion of four and records source so updateExplosions can hide
        // it. With all four busy the call does nothing and makes no pickup roll.
        Sprite[] fx   = explosions;
        Sprite[] srcs = explosionSources;
        int i = 0;
        while (i < 4) {
            if (!fx[i].active) {
                fx[i].active    = true;
                fx[i].worldX    = worldX;
                fx[i].worldY    = worldY;
                fx[i].animFrame = 0;
                // spriteType doubles as the explosion's animation timer, counted in 1/256 frames,
                // so it must restart at 0.
                fx[i].spriteType = 0;
                srcs[i]          = source;

                // Only sources whose spriteType is below 6 can drop a pickup, and none drops while
                // a shield is already falling.
                if (source != null && source.spriteType < 6 && !shieldPickup.active) {
                    // 1 % chance to drop shield
                    int shieldRoll = StageManager.random.nextInt() % 100;
                    // nextInt() % 100 lies in -99..99, so its absolute value is below 1 only for
                    // 0, a chance of about 1 in 100. A drop resets shieldTimer so its animation
                    // starts at frame 0.
                    if ((shieldRoll < 0 ? -shieldRoll : shieldRoll) < 1) {
                        shieldPickup.active = true;
                        shieldPickup.worldX = worldX;
                        shieldPickup.worldY = worldY;
                        shieldTimer = 0;
                    } else {
                        // otherwise a 1 in 90 chance to drop double-fire
                        int doubleFireRoll = StageManager.random.nextInt() % 90;
                        // This roll is tried only when the shield roll fails, so its chance is
                        // about 99/100 * 1/90. A double-fire pickup that is already falling is
                        // moved to this spot.
                        if ((doubleFireRoll < 0 ? -doubleFireRoll : doubleFireRoll) < 1) {
                            doubleFirePickup.active = true;
                            doubleFirePickup.worldX = worldX;
                            doubleFirePickup.worldY = worldY;
                        }
                    }
                }
                // The loop stops after one slot, so each call starts at most one explosion.
                break;
            }
            i++;
        }
    }

    /**
     * Called from update() each frame; it advances live explosions by frame time and ends them
     * after their last frame.
     */
    public static void updateExplosions() {
        for (int i = 0; i < 4; i++) {
            if (explosions[i].active) {
                // advance animation with elapsed time
                explosions[i].spriteType += 4096L * GameState.frameDelta >> 8;
                // 4096 * frameDelta >> 8 is 16 * frameDelta. With frameDelta 16 the timer gains
                // 256, one frame per call: frames 1 to 8 show on the first eight calls, and the
                // ninth call reaches 9 and ends the explosion.
                explosions[i].animFrame = explosions[i].spriteType >> 8;
                if (explosions[i].animFrame > 8) {
                    explosions[i].active = false;
                } else {
                    // hide the exploded sprite while the explosion covers it
                    if (explosionSources[i] != null && explosions[i].animFrame < 5) {
                        // This happens only while the frame is below 5, and only once. The source
                        // is switched off and the link dropped, so the sprite vanishes under the
                        // explosion's early frames.
                        explosionSources[i].active = false;
                        explosionSources[i] = null;
                    }
                }
            }
        }
    }

    // ── main game loop ────────────────────────────────────────────────────────

    public boolean update() {
        // On the first call after a level change, this builds the level for levelIndex, which sets
        // levelReady, and returns false without moving anything this frame.
        if (!StageManager.levelReady) {
            reloadLevel();
            GameState.swayOffset = 0;
            GameState.swaySpeed = 0;
            return false;
        }

        // ── boss mode ────────────────────────────────────────────────────────
        if (GameState.gameMode == 3) {
            // In boss levels only slot 0 is updated; rows, dives and the cleared check below
            // belong to wave levels.
            if (StageManager.enemies[0].active)
                StageManager.enemies[0].update();

        } else {
            // ── wave mode: compute formation scroll timer ────────────────────
            if (StageManager.movingRight) {
                // The sway bounces GameState.swayOffset between -4096 and 4096 (±16 pixels) at
                // swaySpeed * frameDelta >> 8 per call. With frameDelta 16 that is 64 per call, so
                // 64 calls from 0 to an edge.
                GameState.swaySpeed = 1024;
                GameState.swayOffset += GameState.swaySpeed * GameState.frameDelta >> 8;
                // Overshoot is clamped to the edge and the direction flips, so a large frameDelta
                // cannot push the sway past ±4096.
                if (GameState.swayOffset >= 4096) {
                    StageManager.movingRight = false;
                    GameState.swayOffset     = 4096;
                }
            } else {
                GameState.swaySpeed  = -1024;
                GameState.swayOffset += GameState.swaySpeed * GameState.frameDelta >> 8;
                if (GameState.swayOffset <= -4096) {
                    StageManager.movingRight = true;
                    GameState.swayOffset     = -4096;
                }
            }

            if (!StageManager.rowsDone) {
                // ── check if current formation row has settled ───────────────
                int firstSlot = StageManager.currentRow * StageManager.columnCount;
                int lastSlot  = firstSlot + StageManager.columnCount;
                boolean rowAllDown = true;
                int[] data = levelTable[StageManager.levelIndex];

                // The current row is waited on only if a further row exists and that row's
                // joinFlag is not 1. Otherwise rowAllDown stays true and the next row starts at
                // once: in layout B, with row 1 current, row 2 (flag 1) is switched on at the next
                // call. On the last row this sets rowsDone on the call after that row was switched
                // on.
                if (StageManager.currentRow + 1 != StageManager.rowCount
                        && data[(StageManager.currentRow + 1) * 5] != 1) {
                    for (int s = firstSlot; s < lastSlot; s++) {
                        // A killed (inactive) enemy does not hold its row back; only live ones not
                        // yet in state 4 do.
                        if (StageManager.enemies[s].active && StageManager.enemies[s].state != 4) {
                            rowAllDown = false;
                            break;
                        }
                    }
                }

                if (rowAllDown) {
                    // advance to next row
                    StageManager.currentRow++;
                    // Past the last row the formation is complete. currentRow returns to 0 and the
                    // dive logic below takes over.
                    if (StageManager.currentRow == StageManager.rowCount) {
                        StageManager.rowsDone   = true;
                        StageManager.currentRow = 0;
                    } else {
                        firstSlot = StageManager.currentRow * StageManager.columnCount;
                        lastSlot  = firstSlot + StageManager.columnCount;
                        for (int s = firstSlot; s < lastSlot; s++)
                            StageManager.enemies[s].active = true;
                    }
                }
            } else {
                // ── all rows entered — send random attackers ─────────────────
                if (!StageManager.attackReady) {
                    // Dives go out only when every live enemy is in state 4, so a new round waits
                    // until no live enemy is outside that state.
                    boolean clear = true;
                    for (int s = 0; s < StageManager.enemyCount; s++)
                        if (StageManager.enemies[s].active && StageManager.enemies[s].state != 4) {
                            clear = false;
                            break;
                        }
                    if (clear) StageManager.attackReady = true;

                } else if (!GameState.player.exploding) {
                    // dispatch a random number of attackers, at most min(waveIndex + 2, columnCount)
                    int pool = waveIndex + 2;
                    // A round sends 1 to pool enemies. With waveIndex 1, pool is 3, the absolute
                    // value of nextInt() % 3 is 0-2, and iter becomes 1-3. While the player is
                    // exploding, attackReady stays true and the round goes out after the explosion
                    // ends.
                    if (pool > StageManager.columnCount) pool = StageManager.columnCount;
                    int roll = StageManager.random.nextInt() % pool;
                    int iter = roll < 0 ? -roll : roll;
                    iter++;

                    for (int t = 0; t < iter; t++) {
                        // Each pick is an independent random slot in 0..enemyCount-1, so the same
                        // slot can be drawn more than once in a round.
                        int rnd = StageManager.random.nextInt() % StageManager.enemyCount;
                        if (rnd < 0) rnd = -rnd;
                        // Enemies whose worldX plus 16 pixels lies left of mid-screen get state 6,
                        // the rest get state 5; render draws both states in its top pass.
                        if (StageManager.enemies[rnd].worldX + 4096 <
                                GameState.screenWidthFixed >> 1)
                            StageManager.enemies[rnd].setState(6);
                        else
                            StageManager.enemies[rnd].setState(5);
                    }
                    // Cleared so the next round waits for every live enemy to settle again.
                    StageManager.attackReady = false;
                }
            }

            // ── update all active enemy entities ─────────────────────────────
            boolean anyAlive = false;
            for (int s = 0; s < StageManager.enemyCount; s++) {
                // Every slot, active or not, takes the same sway step, so rows switched on later
                // are already in line with the formation. This uses the swaySpeed sign set above
                // for this frame.
                StageManager.enemies[s].targetX += GameState.swaySpeed * GameState.frameDelta >> 8;
                // Only active slots update, and any one of them keeps the level running.
                if (StageManager.enemies[s].active) {
                    StageManager.enemies[s].update();
                    anyAlive = true;
                }
            }

            // level cleared?
            if (StageManager.rowsDone && !anyAlive) {
                // With every row entered and no enemy left, all shots, explosions and pickups are
                // cleared and the player is reset. gotoLevel then leaves the next build to the
                // following update() call, and returning false skips the shared updates.
                for (int k = 0; k < 4; k++) enemyBullets[k].active = false;
                for (int k = 0; k < 2; k++) secondaryShots[k].active = false;
                for (int k = 0; k < 4; k++) laserShots[k].active = false;
                for (int k = 0; k < 4; k++) explosions[k].active = false;
                shieldPickup.active       = false;
                doubleFirePickup.active   = false;
                GameState.player.reset();
                gotoLevel(StageManager.levelIndex + 1);
                return false;
            }
        }

        // ── shared updates ───────────────────────────────────────────────────
        updateEnemyBullets();
        // Shots, lasers, explosions and pickups run in both modes, after the enemies have moved
        // this frame.
        updateLasers();
        updateSecondaryShots();
        updateExplosions();

        // shield pickup
        if (shieldPickup.active) {
            shieldPickup.update();
            // This uses the same timer scheme as explosions. With frameDelta 16 the timer reaches
            // 256 (frame 1) on one call and 512 (frame 2, wrapped to 0) on the next, so the shield
            // alternates frames 1 and 0.
            shieldTimer += 4096L * GameState.frameDelta >> 8;
            shieldPickup.animFrame = shieldTimer >> 8;
            if (shieldPickup.animFrame > 1) {
                shieldPickup.animFrame = 0;
                shieldTimer = 0;
            }
            // As with shots, the pickup cannot be collected while player.exploding is true.
            if (!GameState.player.exploding &&
                SpriteUtil.collides(shieldPickup, GameState.player)) {
                // Collecting ends the pickup and gives the player the shield; a pickup that
                // reaches the bottom uncollected is simply removed.
                shieldPickup.active = false;
                GameState.player.activateShield();
            } else if (shieldPickup.worldY > GameState.screenHeightFixed) {
                shieldPickup.active = false;
            }
        }

        // double-fire pickup
        if (doubleFirePickup.active) {
            doubleFirePickup.update();
            if (!GameState.player.exploding &&
                SpriteUtil.collides(doubleFirePickup, GameState.player)) {
                // Works like the shield pickup but grants double shots and has no animation timer.
                doubleFirePickup.active = false;
                GameState.player.activateDoubleShot();
            } else if (doubleFirePickup.worldY > GameState.screenHeightFixed) {
                doubleFirePickup.active = false;
            }
        }

        // true means the level was already built and this frame was played.
        return true;
    }

    // ── render ────────────────────────────────────────────────────────────────

    public void render(Graphics g) {
        // During a level change only the banner is drawn.
        if (!StageManager.levelReady) {
            drawLevelBanner(g);
            return;
        }

        // enemy bullets and lasers (below enemies in draw order)
        for (int k = 0; k < 4; k++)
            if (enemyBullets[k].active) SpriteUtil.drawSprite(enemyBullets[k], g);
        // Draw order sets the layering: shots and lasers first, then enemies, explosions, slow
        // shots, and pickups on top.
        for (int k = 0; k < 4; k++)
            if (laserShots[k].active) SpriteUtil.drawSprite(laserShots[k], g);

        // enemies / boss
        if (GameState.gameMode == 3) {
            // The boss is cast to its class by the same type number buildLevel used, so the table
            // entry and the object in slot 0 must agree.
            if (StageManager.enemies[0].active && StageManager.enemies[0].visible) {
                switch (levelTable[StageManager.levelIndex][1]) {
                    case 6: ((BossSprite) StageManager.enemies[0]).paint(g); break;
                    case 7: ((BossSnake)  StageManager.enemies[0]).paint(g); break;
                    case 8: ((BossBall)   StageManager.enemies[0]).paint(g); break;
                    default: break;
                }
            }
        } else {
            // two-pass: non-attackers first, then attackers on top
            for (int k = 0; k < StageManager.enemyCount; k++)
                if (StageManager.enemies[k].active && StageManager.enemies[k].visible
                        && StageManager.enemies[k].state != 5
                        && StageManager.enemies[k].state != 6)
                    SpriteUtil.drawSprite(StageManager.enemies[k], g);

            // The second pass draws diving enemies (states 5 and 6) above the formation.
            for (int k = 0; k < StageManager.enemyCount; k++)
                if (StageManager.enemies[k].active && StageManager.enemies[k].visible
                        && (StageManager.enemies[k].state == 5
                        || StageManager.enemies[k].state == 6))
                    SpriteUtil.drawSprite(StageManager.enemies[k], g);
        }

        // enemy explosions above enemies
        for (int k = 0; k < 4; k++)
            if (explosions[k].active) SpriteUtil.drawSprite(explosions[k], g);

        // slow shots are only drawn in boss levels
        if (GameState.gameMode == 3)
            for (int k = 0; k < 2; k++)
                if (secondaryShots[k].active)
                    SpriteUtil.drawSprite(secondaryShots[k], g);

        // pickups on top
        if (shieldPickup.active)     SpriteUtil.drawSprite(shieldPickup, g);
        if (doubleFirePickup.active) SpriteUtil.drawSprite(doubleFirePickup, g);
    }

    // ── dispose ───────────────────────────────────────────────────────────────

    public void dispose() {
        // Releases everything. clearImages empties the images and enemy slots, then every pool and
        // pickup is dropped and a collection is requested. Afterwards update and render would find
        // null arrays, so a new StageManager must be built before they run again.
        clearImages();
        for (int k = 0; k < 4; k++) enemyBullets[k] = null;
        enemyBullets = null;
        for (int k = 0; k < 2; k++) secondaryShots[k] = null;
        secondaryShots = null;
        for (int k = 0; k < 4; k++) laserShots[k] = null;
        laserShots = null;
        for (int k = 0; k < 4; k++) explosions[k] = null;
        explosions = null;
        clearEnemies();
        StageManager.enemies = null;
        shieldPickup      = null;
        doubleFirePickup  = null;
        StageManager.images      = null;
        System.gc();
    }

    /**
     * Nulls each enemy slot but keeps the array itself; it does nothing when enemies is null.
     */
    private static void clearEnemies() {
        if (StageManager.enemies != null) {
            for (int k = 0; k < StageManager.enemyCount; k++)
                if (StageManager.enemies[k] != null)
                    StageManager.enemies[k] = null;
        }
        // System.gc() only requests a collection; the platform decides when memory is actually
        // reclaimed.
        System.gc();
    }
}
