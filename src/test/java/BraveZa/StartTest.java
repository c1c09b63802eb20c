/*
 * On a first start the menu opens on its splash, screen 0, then reaches the main menu running and
 * unpaused. The high-score store is seeded with three "ASX" records.
 */
package BraveZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartSeedsTheTableAndTheMenuComesUpRunning() throws Exception {
        GameHarness.start();
        assertEquals(0, GameHarness.menuScreen());
        GameHarness.awaitMenu();
        assertFalse(GameHarness.controller.paused);
        assertFalse(GameHarness.painted().contains("Paused"));

        RecordStore rs = RecordStore.openRecordStore("ASTRALXHS", false);
        assertEquals(3, rs.getNumRecords());
        for (int id = 1; id <= 3; id++) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
            assertEquals("ASX", in.readUTF());
            // Record id 1 holds 30000, id 2 holds 20000 and id 3 holds 10000, so the table is kept
            // from highest to lowest.
            assertEquals((4 - id) * 10000, in.readInt());
        }
        rs.closeRecordStore();
    }
}
