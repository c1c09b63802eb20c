/*
 * Shows a three-entry high-score table kept in the ASTRALXHS record store and lets a player whose
 * score beats an entry type a name for it. The constructor only stores the controller and score;
 * loadScores must run next to read records 1 to 3, find the placing and build the form. Pressing
 * Done reaches commandAction, which for a placing writes the new entry at its rank, moves lower
 * entries down and then returns to the menu. Record-store and I/O failures also go back through
 * returnToMenu, and dispose clears the form's references.
 */
package BraveZa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScoreForm extends Form implements CommandListener {
    private TextField nameField;
    private GameController controller;
    private Command doneCommand;
    /**
     * The score just achieved; a stored entry is beaten only when newScore is strictly greater, so
     * a tie does not place.
     */
    private int newScore;
    private boolean newHighScore = false;
    /**
     * The 1-based rank of the new score and also the record id it is written to; it stays -1 when
     * nothing is beaten.
     */
    private int placeIndex = -1;
    /**
     * These six fields keep the stored entries as read by loadScores so commandAction can move
     * them down a place.
     */
    private String firstName;
    private int firstScore;
    private String secondName;
    private int secondScore;
    private String thirdName;
    private int thirdScore;

    public HighScoreForm(GameController controller, int newScore) {
        super("Highscore Table");
        this.controller = controller;
        this.newScore = newScore;
        this.newHighScore = false;
        this.placeIndex = -1;
        this.firstName = new String();
        this.secondName = new String();
        this.thirdName = new String();
    }

    public void loadScores() {
        try {
            // Opened with createIfNecessary false, so a missing store throws and returnToMenu is
            // called.
            RecordStore.openRecordStore("ASTRALXHS", false).closeRecordStore();
        } catch (RecordStoreException e) {
            this.controller.returnToMenu();
        }
        try {
            // Records 1 to 3 each hold a UTF name followed by an int score, the same layout
            // commandAction writes; a missing record throws a RecordStoreException and returns to
            // the menu.
            RecordStore rms = RecordStore.openRecordStore("ASTRALXHS", false);
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            byte[] data = null;

            // Expect three score entries stored in records 1..3
            int highestScore = 0;
            data = rms.getRecord(1);
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            this.firstName = dis.readUTF();
            this.firstScore = dis.readInt();
            // With stored scores 500, 300, 100 and a new score of 350, this test fails since 350
            // is not above 500, leaving highestScore 0. The second test passes, setting place 2
            // and highestScore 300, and the third fails since 300 is not below 100. When entries
            // are in descending order, a score above the first keeps place 1 because highestScore
            // then blocks the lower tests.
            if (highestScore < this.firstScore && newScore > this.firstScore) {
                highestScore = this.firstScore;
                newHighScore = true;
                this.placeIndex = 1;
            }

            dis.close();
            bais.close();
            dis = null;
            bais = null;
            data = null;

            data = rms.getRecord(2);
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            this.secondName = dis.readUTF();
            this.secondScore = dis.readInt();
            if (highestScore < this.secondScore && newScore > this.secondScore) {
                highestScore = this.secondScore;
                newHighScore = true;
                this.placeIndex = 2;
            }

            dis.close();
            bais.close();
            dis = null;
            bais = null;
            data = null;

            data = rms.getRecord(3);
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            this.thirdName = dis.readUTF();
            this.thirdScore = dis.readInt();
            if (highestScore < this.thirdScore && newScore > this.thirdScore) {
                highestScore = this.thirdScore;
                newHighScore = true;
                this.placeIndex = 3;
            }

            dis.close();
            bais.close();
            dis = null;
            bais = null;
            data = null;

            // The store is closed before the form is built; commandAction reopens it by name when
            // saving.
            rms.closeRecordStore();
            String str = "";
            // The row at placeIndex is left out because the name field stands for the new entry
            // there; e.g. for place 2 the form lists only the old first and third.
            if (newHighScore) {
                this.setCommandListener(this);
                str = "Well Done! You Placed #" + this.placeIndex + "\n";
                this.append(str);
                // Maximum size is 3 characters.
                this.nameField = new TextField("Enter Your Name", "ASX", 3, TextField.ANY);
                this.append(this.nameField);
                this.doneCommand = new Command("Done", Command.SCREEN, 1);
                this.addCommand(this.doneCommand);
                if (this.placeIndex != 1) {
                    str = "1ST " + this.firstName + "  " + this.firstScore + "\n";
                    this.append(str);
                }

                if (this.placeIndex != 2) {
                    str = "2ND " + this.secondName + "  " + this.secondScore + "\n";
                    this.append(str);
                }

                if (this.placeIndex != 3) {
                    str = "3RD " + this.thirdName + "  " + this.thirdScore + "\n";
                    this.append(str);
                }
            } else {
                this.setCommandListener(this);
                str = "High Scores\n\n";
                this.append(str);
                this.doneCommand = new Command("Done", Command.SCREEN, 1);
                this.addCommand(this.doneCommand);
                str = "1ST " + this.firstName + "  " + this.firstScore + "\n";
                this.append(str);
                str = "2ND " + this.secondName + "  " + this.secondScore + "\n";
                this.append(str);
                str = "3RD " + this.thirdName + "  " + this.thirdScore + "\n";
                this.append(str);
            }
        } catch (IOException e) {
            this.controller.returnToMenu();
        } catch (RecordStoreException e) {
            this.controller.returnToMenu();
        }
    }
    public void commandAction(Command c, Displayable s) {
        if (c.getLabel() == "Done") {
            this.removeCommand(this.doneCommand);
            // Only a placing score is written; otherwise Done just returns to the menu.
            if (this.newHighScore) {
                try {
                    RecordStore rs = RecordStore.openRecordStore("ASTRALXHS", false);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    byte[] data = null;
                    // Write new player entry to their place
                    dos.writeUTF(this.nameField.getString());
                    dos.writeInt(this.newScore);
                    dos.flush();
                    data = baos.toByteArray();
                    // placeIndex is the record id, so the beaten rank is overwritten in place.
                    // reset empties the buffer so each later setRecord gets only its own entry.
                    rs.setRecord(this.placeIndex, data, 0, data.length);
                    baos.reset();
                    // Shift lower entries down by one if new score took first/second
                    if (this.placeIndex == 1) {
                        // For place 1 the old first moves to record 2 and the old second to record
                        // 3, dropping the old third; place 3 shifts nothing.
                        dos.writeUTF(this.firstName);
                        dos.writeInt(this.firstScore);
                        dos.flush();
                        data = baos.toByteArray();
                        rs.setRecord(2, data, 0, data.length);
                        baos.reset();
                        dos.writeUTF(this.secondName);
                        dos.writeInt(this.secondScore);
                        dos.flush();
                        data = baos.toByteArray();
                        rs.setRecord(3, data, 0, data.length);
                        baos.reset();
                    } else if (this.placeIndex == 2) {
                        dos.writeUTF(this.secondName);
                        dos.writeInt(this.secondScore);
                        dos.flush();
                        data = baos.toByteArray();
                        rs.setRecord(3, data, 0, data.length);
                        baos.reset();
                    }

                    rs.closeRecordStore();
                    dos.close();
                    baos.close();
                    dos = null;
                    baos = null;
                } catch (IOException e) {
                    this.controller.returnToMenu();
                } catch (RecordStoreException e) {
                    this.controller.returnToMenu();
                }
            }

            // Reached after saving and also when the score did not place.
            this.controller.returnToMenu();
        }

    }
    /**
     * Removes Done and drops the field and strings built by loadScores, then calls System.gc,
     * which only asks the VM to collect.
     */
    public void dispose() {
        this.removeCommand(this.doneCommand);
        this.doneCommand = null;
        this.nameField = null;
        this.firstName = null;
        this.secondName = null;
        this.thirdName = null;
        System.gc();
    }
}
