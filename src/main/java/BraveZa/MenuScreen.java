/*
 * Drives the front end. A splash image shows for two seconds, then a title menu offers Start,
 * Highscores, Autofire and Quit, and a highscore list is read from the record store. updateScreen
 * advances the splash timer, handles menu keys, or loads and then leaves the highscore list. paint
 * draws the current screen with the selected line waving. updateScreen returns 1 to start play, -1
 * to quit and 0 otherwise, and releases the menu's strings, image and offsets before returning 1
 * or -1.
 */
package BraveZa;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class MenuScreen {
    private GameController controller = null;
    private Graphics screenGraphics = null;
    private Image screenImage = null;
    private int imageX;
    private int imageY;
    /**
     * Index of the highlighted line. On the menu it is 0 Start, 1 Highscores, 2 Autofire and 3
     * Quit; on the highscore screen only 0 (Back) is used.
     */
    private int selection;
    private int scrollPos;
    private long stateStartTime = 0L;
    /**
     * Current screen: 0 is the splash, 1 the menu and 3 the highscores. It starts at 0, which
     * setScreen(1) reads as coming from the splash.
     */
    private int screen;
    private final int firstItem = 0;
    private final int secondItem = 1;
    private final int lastItem = 3;
    /**
     * Per-letter phases into sinTable for the waving line. The array must have at least as many
     * entries as the drawn text has characters.
     */
    private int[] letterOffsets;
    private final String startLabel = "Start";
    private final String highscoresLabel = "Highscores";
    private final String autofireLabel = "Autofire";
    private final String quitLabel = "Quit";
    private final String backLabel = "Back";
    private String firstEntry;
    private int firstScore;
    private String secondEntry;
    private int secondScore;
    private String thirdEntry;
    private int thirdScore;
    /**
     * Set on the first load attempt, so the store is read and the entries are formatted once per
     * MenuScreen.
     */
    private boolean highscoresLoaded;

    public MenuScreen(GameController gameController, int screen) {
        controller = gameController;
        firstEntry = new String();
        secondEntry = new String();
        thirdEntry = new String();
        highscoresLoaded = false;
        // Screen 0 shows the splash first, and any other value goes straight to the menu.
        if (screen == 0) {
            setScreen(0);
            return;
        } else {
            setScreen(1);
            return;
        }
    }

    public void releaseResources() {
        firstEntry = null;
        secondEntry = null;
        thirdEntry = null;
        screenImage = null;
        letterOffsets = null;
        System.gc();
    }

    private void layoutImage() {
        // Subtraction binds before the shift, so this is (screen - image) / 2. A 128-px image on a
        // 176-px screen is drawn at 24.
        imageX = GameState.screenWidth - screenImage.getWidth() >> 1;
        imageY = GameState.screenHeight - screenImage.getHeight() >> 1;
    }

    private void initLetterOffsets(int length) {
        // Spreads the phases evenly over 0 to 127 of the 0 to 255 range that drawWavyText cycles
        // through. With 15 letters the step is 8, giving 0, 8, ..., 112. Callers add 5 to the
        // label length, so length is never 0.
        int increment = 128 / length;
        letterOffsets = new int[length];
        for (int i = 0; i < length; i++) {
            letterOffsets[i] = i * increment;
        }
    }

    public void setScreen(int newScreen) {
        switch (newScreen) {
        case 0:
            try {
                screenImage = null;
                screenImage = Image.createImage("/splash.png");
                layoutImage();
            } catch (Exception e) {
                screenImage = null;
            }
            stateStartTime = System.currentTimeMillis();
            break;

        case 1:
            try {
                // The title is loaded only when screen is still 0, which covers the first setup
                // and the end of the splash. Returning from the highscores keeps the image already
                // held.
                if (screen == 0) {
                    screenImage = null;
                    screenImage = Image.createImage("/title.png");
                    layoutImage();
                }
            } catch (Exception e) {
                screenImage = null;
            }
            selection = 0;
            scrollPos = 0;
            // Sized from Highscores as 10 + 5 = 15 entries, which is enough for Start, the wavy
            // label at selection 0.
            initLetterOffsets(highscoresLabel.length() + 5);
            break;

        case 3:
            selection = 0;
            initLetterOffsets(backLabel.length() + 5);
            break;
        }
        // Stored last so that case 1 above still sees the previous screen.
        screen = newScreen;
    }

    public int updateScreen() {
        int i = 0;
        switch (screen) {
        case 0:
            updateSplash();
            break;

        case 1:
            i = handleInput();
            break;

        case 3:
            // On the first frame this loads the scores; on later frames it waits for the select
            // key to go back.
            loadHighscores();
            break;
        }
        return i;
    }

    void drawWavyText(String text, int x, int y, Graphics graphics) {
        int length = text.length();
        for (int charPos = 0; charPos < length; charPos++) {
            char character = text.charAt(charPos);
            // Letters are 8 px apart, and each letter is shifted down by its table value >> 7.
            TextRenderer.drawChar(character, x + (charPos << 3), y
                    + (GameState.sinTable[letterOffsets[charPos]] >> 7),
                                                        graphics);
            // Each draw moves the phase back by 10 and wraps values below 0 to 255, so the wave
            // advances once per paint.
            letterOffsets[charPos] -= 10;
            if (letterOffsets[charPos] < 0) {
                letterOffsets[charPos] = 255;
            }
        }
    }

    public void paint(Graphics graphics) {
        // Clears the screen to black.
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (screenImage != null) {
            graphics.drawImage(screenImage, imageX, imageY, 0);
        }
        switch (screen) {
        case 1:
            int centerX = GameState.screenWidth >> 1;
            int baseY = (GameState.screenHeight >> 1) - 8;
            // Each branch draws the three plain lines, then the > marker and the selected label
            // waving on its row. Rows are 12 px apart, starting at baseY.
            if (selection == 0) {
                TextRenderer.drawText(">", centerX - 52 ,baseY, graphics);
                TextRenderer.drawText("Highscores", centerX - 40, baseY + 12, graphics);
                TextRenderer.drawText("Autofire" + (GameState.autofire ? " Yes" : " No"), centerX - 48, baseY + 24, graphics);
                TextRenderer.drawText("Quit", centerX - 16, baseY + 36, graphics);                
                drawWavyText("Start",centerX - 20,baseY,graphics);
            } else if (selection == 1) {
                TextRenderer.drawText("Start", centerX - 20, baseY, graphics);
                TextRenderer.drawText("Autofire" + (GameState.autofire ? " Yes" : " No"), centerX - 48, baseY + 24, graphics);
                TextRenderer.drawText("Quit", centerX - 16, baseY + 36, graphics);
                TextRenderer.drawText(">", centerX - 52 ,baseY + 12, graphics);
                drawWavyText("Highscores",centerX - 40, baseY + 12, graphics);
            } else if (selection == 2) {
                 TextRenderer.drawText("Start", centerX - 20, baseY, graphics);
                 TextRenderer.drawText("Highscores", centerX - 40, baseY + 12, graphics);
                 TextRenderer.drawText("Quit", centerX - 16, baseY + 36, graphics);
                 TextRenderer.drawText(">", centerX - 52 ,baseY + 24, graphics);
                 drawWavyText("Autofire" + (GameState.autofire ? " Yes" : " No"), centerX - 48,
                        baseY + 24,graphics);
            } else if (selection == 3) {
                 TextRenderer.drawText("Start",centerX - 20, baseY, graphics);
                 TextRenderer.drawText("Highscores", centerX - 40, baseY + 12, graphics);
                 TextRenderer.drawText("Autofire" + (GameState.autofire ? " Yes" : " No"), centerX - 48, baseY + 24, graphics);
                 TextRenderer.drawText(">", centerX - 52 ,baseY + 36, graphics);
                 drawWavyText("Quit",centerX - 16, baseY + 36, graphics);
            }
            break;
        case 3:
            centerX = GameState.screenWidth >> 1;
            baseY = (GameState.screenHeight >> 1) - 8;
            // These lines hold the text that loadHighscores built.
            TextRenderer.drawText(firstEntry,8,baseY,graphics);
            TextRenderer.drawText(secondEntry,8,baseY+12,graphics);
            TextRenderer.drawText(thirdEntry,8,baseY+24,graphics);
            if (selection == 0) {
                TextRenderer.drawText(">", centerX - 52 ,baseY + 36, graphics);
                drawWavyText("Back", centerX - 16, baseY + 36, graphics);
            }
            break;

        }
    }

    protected int handleInput() {
        if (screen == 0) {
            return 0;
        }
        // Bit 0x10 activates the selection. Each handled bit is cleared from keyState, so one
        // press acts only once.
        if ((GameState.keyState & 0x10) == 16) {
            GameState.keyState &= ~0x10;
            if (selection == firstItem) {
                releaseResources();
                return 1;
            } else if (selection == secondItem) {
                // Opens the highscore screen without returning, so the up and down checks below
                // still run this frame.
                setScreen(3);
            } else if (selection == 2) {
                if (GameState.autofire) {
                    GameState.autofire = false;
                } else {
                    GameState.autofire = true;
                }
                return 0;
            } else if (selection == lastItem) {
                releaseResources();
                return -1;
            }
        }
        // Bit 4 moves the selection up, wrapping from Start to Quit. Bit 8 below moves it down,
        // wrapping from Quit to Start.
        if ((GameState.keyState & 4) == 4) {
            GameState.keyState &= ~4;
            int len = 0;
            selection--;
            if (selection < firstItem) {
                selection = lastItem;
            }
            if (selection == firstItem) {
                len = startLabel.length();
            } else if (selection == secondItem) {
                len = highscoresLabel.length();
            } else if (selection == 2) {
                // Adding 4 leaves room for the " Yes" or " No" drawn after Autofire: 12 + 5 gives
                // 17 entries.
                len = autofireLabel.length() + 4;
            } else if (selection == lastItem) {
                len = quitLabel.length();
            }
            // Restarts the phases for the newly selected label.
            initLetterOffsets(len + 5);
        }
        if ((GameState.keyState & 8) == 8) {
            GameState.keyState &= ~8;
            int len = 0;
            selection++;
            if (selection > lastItem) {
                selection = firstItem;
            }
            if (selection == firstItem) {
                len = startLabel.length();
            } else if (selection == secondItem) {
                len = highscoresLabel.length();
            } else if (selection == 2) {
                len = autofireLabel.length() + 4;
            } else if (selection == lastItem) {
                len = quitLabel.length();
            }
            initLetterOffsets(len + 5);
        }
        return 0;
    }

    private void updateSplash() {
        // Switches to the menu two seconds after setScreen(0).
        if (System.currentTimeMillis() - stateStartTime > 2000L) {
            setScreen(1);
        }
    }

    void loadHighscores() {
        byte[] record = null;
        // highscoresLoaded is set before reading, so a failed read is not retried.
        if (!highscoresLoaded) {
            highscoresLoaded = true;
            try {
                // If the store cannot be opened, returnToMenu is called and nothing is formatted.
                RecordStore rs = RecordStore.openRecordStore("ASTRALXHS", false);
                try {
                    ByteArrayInputStream bais = null;
                    DataInputStream dis = null;

                    // An IOException leaves that entry's text and score unchanged. A
                    // RecordStoreException from getRecord skips the remaining records, but the
                    // store is still closed and all three lines are formatted.
                    record = rs.getRecord(1);
                    bais = new ByteArrayInputStream(record);
                    dis = new DataInputStream(bais);
                    try {
                        firstEntry = dis.readUTF();
                        firstScore = dis.readInt();
                        dis.close();
                        bais.close();
                        record = null;
                        bais = null;
                        dis = null;
                    } catch (IOException ioexception1) {
                    }

                    record = rs.getRecord(2);
                    bais = new ByteArrayInputStream(record);
                    dis = new DataInputStream(bais);
                    try {
                        secondEntry = dis.readUTF();
                        secondScore = dis.readInt();
                        dis.close();
                        bais.close();
                        record = null;
                        bais = null;
                        dis = null;
                    } catch (IOException ioexception2) {
                    }

                    record = rs.getRecord(3);
                    bais = new ByteArrayInputStream(record);
                    dis = new DataInputStream(bais);
                    try {
                        thirdEntry = dis.readUTF();
                        thirdScore = dis.readInt();
                        dis.close();
                        bais.close();
                        record = null;
                        bais = null;
                        dis = null;
                    } catch (IOException ioexception3) {
                    }
                } catch (RecordStoreException rsex) {
                }
                rs.closeRecordStore();
                // For example, name ASX with score 30000 becomes "1ST ASX 30000".
                firstEntry = "1ST " + firstEntry + " " + firstScore;
                secondEntry = "2ND " + secondEntry + " " + secondScore;
                thirdEntry = "3RD " + thirdEntry + " " + thirdScore;
                System.out.println("Done reading highscores");
            } catch (RecordStoreNotFoundException rsnfex) {
                controller.returnToMenu();
                return;
            } catch (RecordStoreException rsex) {
                controller.returnToMenu();
                return;
            }
        } else if ((GameState.keyState & 0x10) == 16) {
            GameState.keyState &= ~0x10;
            // setScreen(1) rebuilds letterOffsets, and the formatted entries are kept for the next
            // visit.
            letterOffsets = null;
            setScreen(1);
        }
    }

}
