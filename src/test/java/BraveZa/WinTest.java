/*
 * Jumps from level 1 to level 15, index 14, with score 15000 and nine lives. The final boss is
 * shot until it dies, then the win screen, game over and the high-score form follow. 15000 lies
 * between the seeded 20000 and 10000, so it places #3.
 */
package BraveZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class WinTest {
    @Test
    public void theLevel15BossDiesOnThe41stHitAndTheWinnersScoreIsPlaced() throws Exception {
        GameHarness.start();
        GameHarness.startLevel();
        PlayerShip ship = GameHarness.player();
        GameHarness.paused(() -> {
            GameHarness.set(ship, "score", Integer.valueOf(15000));
            GameHarness.set(ship, "lives", Integer.valueOf(9));
            GameHarness.stage().gotoLevel(14);
        });
        GameHarness.waitFor("the last boss", 2000, () -> StageManager.levelReady && StageManager.enemies[0] instanceof BossSprite);
        BossSprite boss = (BossSprite) StageManager.enemies[0];
        // 40 hits must leave the boss alive, with state not 2; the 41st hit sets state 2.
        GameHarness.hitUntil(() -> boss, () -> ((Integer) GameHarness.get(boss, "hitCount")).intValue() == 40);
        assertTrue(boss.state != 2);
        GameHarness.hitUntil(() -> boss, () -> boss.state == 2);

        // Game mode 8 is the win screen, whose paint is the single string checked next; game over
        // (mode 5) and the form follow it.
        GameHarness.waitFor("the win", 7000, () -> GameState.gameMode == 8);
        assertEquals("Well Done!!!", GameHarness.painted());
        GameHarness.waitFor("game over", 10000, () -> GameState.gameMode == 5);
        GameHarness.waitFor("the form", 10000, () -> GameState.display.getCurrent() instanceof HighScoreForm);
        HighScoreForm form = (HighScoreForm) GameState.display.getCurrent();
        assertEquals("Well Done! You Placed #3\n", ((StringItem) form.get(0)).getText());
    }
}
