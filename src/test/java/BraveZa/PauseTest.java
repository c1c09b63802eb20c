/*
 * Covers the ways a level is suspended or dropped: the Pause and Resume commands, the Back
 * command, and pauseApp / startApp from the platform. It checks what is painted, which commands
 * the controller holds, whether the rows move, and whether the stage and player references are
 * cleared.
 */
package BraveZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    @Test
    public void pauseShowsPausedAndResumeCarriesOn() throws Exception {
        GameHarness.freshLevel();
        // Pausing swaps the controller's pause command for a resume command, and the paint shows
        // "Paused".
        GameHarness.command("Pause");
        assertTrue(GameHarness.painted().contains("Paused"));
        assertNull(GameHarness.get(GameHarness.controller, "pauseCommand"));
        assertNotNull(GameHarness.get(GameHarness.controller, "resumeCommand"));
        // The 40 ms sleep lets a frame already in progress finish before y is sampled; the rows
        // must then stay still for 300 ms.
        Thread.sleep(40);
        int y = StageManager.enemies[0].worldY;
        Thread.sleep(300);
        assertEquals(y, StageManager.enemies[0].worldY);

        GameHarness.command("Resume");
        assertFalse(GameHarness.painted().contains("Paused"));
        assertNotNull(GameHarness.get(GameHarness.controller, "pauseCommand"));
        GameHarness.waitFor("the rows to move on", 1000, () -> StageManager.enemies[0].worldY != y);
    }

    @Test
    public void backInALevelDropsItAndTheSplashAndMenuReturn() throws Exception {
        GameHarness.freshLevel();
        // Paints keep running while Back drops the level, so a paint that meets the cleared stage
        // and player fails the test; the splash is menu screen 0.
        GameHarness.whilePainting(() -> {
            GameHarness.command("Back");
            GameHarness.waitFor("the splash", 1000, () -> GameState.gameMode == 0 && GameHarness.menuScreen() == 0);
        });
        assertNull(GameHarness.stage());
        assertNull(GameHarness.player());
        GameHarness.awaitMenu();
    }

    @Test
    public void anInterruptionDisposesARunningLevelAndTheMenuReturns() throws Exception {
        // Gives direct access to pauseApp and startApp, as the platform calls them.
        MIDletAccess access = MIDletBridge.getMIDletAccess(GameHarness.game);
        GameHarness.toMenu();
        // On the menu, an interruption keeps the marker on item 1 and leaves the controller
        // unpaused.
        GameHarness.tap(Canvas.DOWN, 8);
        access.pauseApp();
        Thread.sleep(100);
        access.startApp();
        assertEquals(1, GameHarness.selection());
        assertFalse(GameHarness.controller.paused);

        GameHarness.startLevel();
        // During a level the same interruption drops it, so the stage becomes null, and the
        // controller is not left paused.
        access.pauseApp();
        Thread.sleep(100);
        access.startApp();
        assertFalse(GameHarness.controller.paused);
        GameHarness.waitFor("the level to be dropped", 1000, () -> GameHarness.stage() == null);
        GameHarness.startLevel();

        // the platform pauses and resumes the app in the middle of a frame
        GameHarness.paused(() -> {
            Image image = StageManager.enemies[0].image;
            // This enemy's update calls pauseApp and startApp in the middle of a frame. It keeps
            // the old enemy's image so painting still has one, and the game must still end up at
            // the menu with no stage.
            StageManager.enemies[0] = new Sprite(4, 4, 0, 0) {
                public void update() {
                    access.pauseApp();
                    try {
                        access.startApp();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            StageManager.enemies[0].image = image;
            StageManager.enemies[0].active = true;
        });
        GameHarness.awaitMenu();
        assertNull(GameHarness.stage());
    }
}
