/*
 * Drives the menu through the canvas keys. tap waits until the menu clears the bit of the key it
 * acted on, 4 for UP, 8 for DOWN and 0x10 for FIRE. The marker has four items: 0 starts a level, 1
 * shows highscores and 2 toggles autofire.
 */
package BraveZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    @Test
    public void upAndDownMoveTheMarkerAndWrapBothWays() throws Exception {
        GameHarness.awaitMenu();
        GameHarness.mark(0);
        // UP on item 0 wraps to item 3 and DOWN wraps back; two steps each way check moves that do
        // not wrap.
        GameHarness.tap(Canvas.UP, 4);
        assertEquals(3, GameHarness.selection());
        GameHarness.tap(Canvas.DOWN, 8);
        assertEquals(0, GameHarness.selection());
        GameHarness.tap(Canvas.DOWN, 8);
        GameHarness.tap(Canvas.DOWN, 8);
        assertEquals(2, GameHarness.selection());
        GameHarness.tap(Canvas.UP, 4);
        GameHarness.tap(Canvas.UP, 4);
        assertEquals(0, GameHarness.selection());
    }

    @Test
    public void highscoresListTheStoredTableAndFireGoesBack() throws Exception {
        MenuScreen menu = GameHarness.showHighscores();
        // Screen 3 is the highscore view and screen 1 the main menu it returns to.
        assertEquals(3, GameHarness.menuScreen());
        assertEquals("1ST ASX 30000", GameHarness.get(menu, "firstEntry"));
        assertEquals("2ND ASX 20000", GameHarness.get(menu, "secondEntry"));
        assertEquals("3RD ASX 10000", GameHarness.get(menu, "thirdEntry"));
        GameHarness.select();
        assertEquals(1, GameHarness.menuScreen());
    }

    @Test
    public void autofireYesFiresEvery300msWithoutFireHeld() throws Exception {
        GameHarness.awaitMenu();
        // Fire on item 2 flips autofire; the second select at the end flips it back off.
        GameHarness.mark(2);
        GameHarness.select();
        assertTrue(GameState.autofire);
        GameHarness.startLevel();
        PlayerShip ship = GameHarness.player();
        GameHarness.waitFor("a shot", 1000, () -> GameHarness.shots()[0].active);
        long first = ((Long) GameHarness.get(ship, "lastFireTime")).longValue();
        // Autofire's timestamps are compared directly; the gap must be over 300 ms and under 450
        // ms, which leaves room for frame timing.
        GameHarness.waitFor("the next shot", 1000, () -> ((Long) GameHarness.get(ship, "lastFireTime")).longValue() != first);
        long interval = ((Long) GameHarness.get(ship, "lastFireTime")).longValue() - first;
        assertTrue("interval " + interval, interval > 300 && interval < 450);
        // The FIRE bit is clear, so the shots came from autofire, not from a held key.
        assertEquals(0, GameState.keyState & 0x10);

        GameHarness.toMenu();
        GameHarness.mark(2);
        GameHarness.select();
        assertFalse(GameState.autofire);
    }
}
