/*
 * Plays a level until the last life is lost, then follows the game through the "Gameover..."
 * screen to the high-score form, where a name is entered and the stored table is checked. The
 * table is kept in the "ASTRALXHS" record store, which starts each run seeded with ASX 30000,
 * 20000 and 10000. A second test builds forms directly from the stored scores to check where a
 * score places.
 */
package BraveZa;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameOverTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    /**
     * Opens the existing store without creating it, reads one record as a UTF name followed by an
     * int score, and closes the store before the bytes are parsed; for example "ASX 30000".
     */
    private static String record(int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("ASTRALXHS", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
        rs.closeRecordStore();
        return in.readUTF() + " " + in.readInt();
    }

    /**
     * Takes the number after the first space of record's text, so it relies on the stored names
     * having no space.
     */
    private static int score(int id) throws Exception {
        String r = record(id);
        return Integer.parseInt(r.substring(r.indexOf(' ') + 1));
    }

    /**
     * A form built for newScore, after loadScores, shows its placement line as item 0; that line
     * is what the test compares.
     */
    private static String firstLine(int newScore) throws Exception {
        HighScoreForm form = new HighScoreForm(GameHarness.controller, newScore);
        form.loadScores();
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    public void theLastLifeLostLeadsToTheFormWhichPlacesNamesAndStoresANewScore() throws Exception {
        GameHarness.freshLevel();
        PlayerShip ship = GameHarness.player();
        GameHarness.awaitShipReady();
        // Paints run on another thread while the ship dies, so a paint that throws during the
        // switch to game over fails the test.
        GameHarness.whilePainting(() -> {
            // Score and lives are set between frames, so with lives at 1 the bullet costs the last
            // life.
            GameHarness.paused(() -> {
                GameHarness.set(ship, "score", Integer.valueOf(25000));
                GameHarness.set(ship, "lives", Integer.valueOf(1));
                GameHarness.shootShip(ship);
            });
            GameHarness.waitFor("game over", 5000, () -> GameState.gameMode == 5);
        });
        assertEquals("Gameover...", GameHarness.painted());
        GameHarness.waitFor("the form", 10000, () -> GameState.display.getCurrent() instanceof HighScoreForm);

        HighScoreForm form = (HighScoreForm) GameState.display.getCurrent();
        assertEquals("Highscore Table", form.getTitle());
        // 25000 lies between the seeded 30000 and 20000, so it places second.
        assertEquals("Well Done! You Placed #2\n", ((StringItem) form.get(0)).getText());
        TextField name = (TextField) form.get(1);
        assertEquals("ASX", name.getString());
        name.setString("ZED");
        form.commandAction((Command) GameHarness.get(form, "doneCommand"), form);
        // The new score goes in at record 2 and the old 20000 moves down to record 3; the seeded
        // 10000 no longer fits in the three records.
        assertEquals("ASX 30000", record(1));
        assertEquals("ZED 25000", record(2));
        assertEquals("ASX 20000", record(3));

        MenuScreen menu = GameHarness.showHighscores();
        assertEquals("2ND ZED 25000", GameHarness.get(menu, "secondEntry"));
        assertEquals("3RD ASX 20000", GameHarness.get(menu, "thirdEntry"));
        // Fire leaves the highscore view, so the menu is back on its main screen.
        GameHarness.select();
    }

    @Test
    public void onlyAScoreThatBeatsAStoredOnePlaces() throws Exception {
        GameHarness.awaitMenu();
        // A score equal to the third does not place and the form shows the plain heading; one
        // point more places #3, equal to the first places #2 below it, and one more places #1.
        assertEquals("High Scores\n\n", firstLine(score(3)));
        assertEquals("Well Done! You Placed #3\n", firstLine(score(3) + 1));
        assertEquals("Well Done! You Placed #2\n", firstLine(score(1)));
        assertEquals("Well Done! You Placed #1\n", firstLine(score(1) + 1));
    }
}
