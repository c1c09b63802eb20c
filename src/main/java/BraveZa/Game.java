/*
 * Acts as the MIDlet entry point. On the first startApp it makes sure the highscore record store
 * exists, then picks a Nokia full-screen canvas if its classes load, or GameScreen otherwise. It
 * then builds a GameController for that canvas and starts the game. Later startApp calls reuse
 * that controller. quitGame ends the MIDlet.
 */
package BraveZa;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Game extends MIDlet {
    private Display display;
    private GameController controller = null;

    public Game() {
        TextRenderer.init();
        display = Display.getDisplay(this);
    }

    protected void startApp() throws MIDletStateChangeException {
        GameState.setGame(this);
        GameState.setDisplay(display);
        // startApp runs again on resume after pauseApp, so an existing controller is reused (level
        // disposed, unpaused) instead of building a second one. A level that was running gives way
        // to the menu as Back does: the loop drops it between frames.
        if (controller != null) {
            if ((GameState.gameMode == 2) || (GameState.gameMode == 3))
                controller.requestBack();
            else
                controller.disposeLevel();
            controller.setPaused(false);
            return;
        }
        try {
            // Opening with create set to false only checks that the store exists, and it is closed
            // at once. Any other record store error skips the seeding and the game still starts.
            RecordStore.openRecordStore("ASTRALXHS", false).closeRecordStore();
        } catch (RecordStoreNotFoundException rsnfex) {
            // No highscore table yet: create one with three default entries
            try {
                RecordStore rs = RecordStore.openRecordStore("ASTRALXHS", true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                byte[] record = null;
                // Seeds three records, each a UTF name followed by an int score: 30000, 20000 and
                // 10000 in that order. MenuScreen reads them back as records 1 to 3 in this
                // layout.
                for (int i = 0; i < 3; i++) {
                    try {
                        dos.writeUTF("ASX");
                        dos.writeInt((3 - i) * 10000);
                        dos.flush();
                        record = baos.toByteArray();
                        rs.addRecord(record, 0, record.length);
                        // The buffer is cleared so the next record holds only its own entry.
                        baos.reset();
                    } catch (IOException ioex) {
                    }
                }
                rs.closeRecordStore();
                try {
                    dos.close();
                    baos.close();
                } catch (IOException e) {
                }
            } catch (RecordStoreFullException e) {
            } catch (RecordStoreException e) {
            }
        } catch (RecordStoreException _ex) {
        }
        startGame();
    }

    protected void pauseApp() {
        controller.setPaused(true);
    }

    protected void destroyApp(boolean flag) {
    }

    public void quitGame() {
        // notifyDestroyed does not call destroyApp, so destroyApp is called here first.
        destroyApp(false);
        notifyDestroyed();
    }

    public void startGame() {
        Canvas canvas = createCanvas();
        try {
            // Repeats the class check from createCanvas so that the controller's flag is true when
            // both Nokia classes load.
            Class.forName("com.nokia.mid.ui.FullCanvas");
            Class.forName("BraveZa.NokiaCloseableCanvas");
            controller = new GameController(this, canvas, true);
        } catch (Exception e) {
            controller = new GameController(this, canvas, false);
        }
        ((GameView) canvas).setController(controller);
        controller.startGame();
    }

    private Canvas createCanvas() {
        try {
            Class.forName("com.nokia.mid.ui.FullCanvas");
            // Any failure to find the Nokia class or to create the Nokia canvas falls back to
            // GameScreen.
            return (Canvas) Class.forName("BraveZa.NokiaCloseableCanvas").newInstance();
        } catch (IllegalAccessException el) {
            return new GameScreen();
        } catch (InstantiationException il) {
            return new GameScreen();
        } catch (Exception el) {
            return new GameScreen();
        }
    }
}
