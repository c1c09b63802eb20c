/*
 * Starts the game twice in one JVM and checks two ways of ending it: Fire on the menu's Quit item,
 * reached by UP wrapping from the first item, and the Back command on the menu. After each, the
 * MicroEmulator launcher is the current MIDlet.
 */
package BraveZa;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuitTest {
    @Test
    public void fireOnQuitAndBackOnTheMenuEndTheMidlet() throws Exception {
        GameHarness.start();
        GameHarness.awaitMenu();
        GameHarness.tap(Canvas.UP, 4);
        GameHarness.select();
        GameHarness.waitFor("the launcher", 2000, () -> !(GameHarness.currentMIDlet() instanceof Game));
        assertTrue(GameHarness.currentMIDlet() instanceof org.microemu.app.launcher.Launcher);

        GameHarness.start();
        GameHarness.awaitMenu();
        GameHarness.command("Back");
        GameHarness.waitFor("the launcher", 2000, () -> !(GameHarness.currentMIDlet() instanceof Game));
        assertTrue(GameHarness.currentMIDlet() instanceof org.microemu.app.launcher.Launcher);
    }
}
