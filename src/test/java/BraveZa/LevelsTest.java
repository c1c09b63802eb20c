/*
 * Moves through the level sequence, both by clearing waves and by jumping with gotoLevel inside
 * paused. Level indexes start at 0, so levels 5, 10 and 15 are indexes 4, 9 and 14; these boss
 * levels put the game in mode 3, and ordinary levels in mode 2. Boss fights are won by putting
 * player shots on a hit box through hitUntil.
 */
package BraveZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelsTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    /**
     * mouthHitCount is private to the snake, so it is read by reflection.
     */
    private static int mouthHits(BossSnake snake) throws Exception {
        return ((Integer) GameHarness.get(snake, "mouthHitCount")).intValue();
    }

    @Test
    public void clearedWavesLoadTheNextLevelsUpToTheSnakeWhichDiesOnThe41stHit() throws Exception {
        GameHarness.freshLevel();
        GameHarness.clearWave();
        assertEquals(1, GameHarness.levelIndex());
        assertTrue(StageManager.enemies[0] instanceof Enemy);
        GameHarness.clearWave();
        GameHarness.clearWave();
        GameHarness.clearWave();
        assertEquals(4, GameHarness.levelIndex());
        assertEquals(3, GameState.gameMode);
        BossSnake snake = (BossSnake) StageManager.enemies[0];

        // Nine lives give the ship room to survive enemy fire for as long as the mouth needs to be
        // hit.
        GameHarness.set(GameHarness.player(), "lives", Integer.valueOf(9));
        // 40 mouth hits must leave the snake alive, with state not 4; one more hit sets state 4,
        // and the count stops at 41.
        GameHarness.hitUntil(() -> (Sprite) GameHarness.get(snake, "mouth"), () -> mouthHits(snake) == 40);
        assertTrue(snake.state != 4);
        GameHarness.hitUntil(() -> (Sprite) GameHarness.get(snake, "mouth"), () -> snake.state == 4);
        assertEquals(41, mouthHits(snake));
        // Level 6 is index 5; it comes up in the normal mode 2 and begins with a DiveEnemy.
        GameHarness.waitFor("level 6", 7000, () -> GameHarness.levelIndex() == 5 && StageManager.levelReady);
        assertEquals(2, GameState.gameMode);
        assertTrue(StageManager.enemies[0] instanceof DiveEnemy);
    }

    @Test
    public void level9sRowsFromTheLeftEdgeTrailInFromOffScreenHeadingRight() throws Exception {
        GameHarness.freshLevel();
        GameHarness.paused(() -> GameHarness.stage().gotoLevel(8));
        GameHarness.waitFor("level 9", 2000, () -> StageManager.levelReady);
        // Enemies are stored row by row, so with enemyCount / rowCount columns, enemy (row, c) is
        // at row * columns + c; every second row from row 2 on is checked.
        int columns = StageManager.enemyCount / StageManager.rowCount;
        for (int row = 2; row < StageManager.rowCount; row += 2)
            for (int c = 0; c < columns; c++) {
                Sprite enemy = StageManager.enemies[row * columns + c];
                assertEquals(0, enemy.state);
                // Each checked enemy is still in state 0 and at least 16 pixels left of x = 0, off
                // screen.
                assertTrue("row " + row + " column " + c, enemy.worldX <= -(16 << 8));
            }
    }

    @Test
    public void levels5And10And15AnnounceAndBuildTheirBosses() throws Exception {
        GameHarness.freshLevel();
        Class[] bosses = { BossSnake.class, BossBall.class, BossSprite.class };
        for (int i = 0; i < 3; i++) {
            // Index 4, 9 and 14 for i 0, 1 and 2, matching BossSnake, BossBall and BossSprite.
            int level = 4 + 5 * i;
            GameHarness.paused(() -> {
                GameHarness.stage().gotoLevel(level);
                // Rendered straight after gotoLevel, the stage draws only the announcement string.
                assertEquals("Boss Approaching!", GameHarness.drawn(g -> GameHarness.stage().render(g)));
            });
            GameHarness.waitFor("the boss", 2000, () -> StageManager.levelReady);
            assertEquals(3, GameState.gameMode);
            assertEquals(bosses[i], StageManager.enemies[0].getClass());
        }
    }
}
