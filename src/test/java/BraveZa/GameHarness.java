package BraveZa;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game as the emulator starts it (headless MicroEmulator, record stores in
 * memory), presses keys through the canvas and reads the game's private state.
 */
class GameHarness {
    static Game game;
    static GameController controller;
    static GameScreen canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet once per JVM; surefire gives each test class its own JVM. */
    static void start() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "BraveZa.Game" });
        game = (Game) MIDletBridge.getCurrentMIDlet();
        controller = (GameController) get(game, "controller");
        canvas = (GameScreen) controller.canvas;
    }

    static MIDlet currentMIDlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    /** owner is the object, or the class for a static field. */
    private static Field field(Object owner, String name) throws Exception {
        for (Class c = owner instanceof Class ? (Class) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void waitFor(String what, long ms, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + " in game mode " + GameState.gameMode);
            Thread.sleep(5);
        }
    }

    static MenuScreen menu() throws Exception {
        return (MenuScreen) get(controller, "menuScreen");
    }

    static int menuScreen() throws Exception {
        MenuScreen m = menu();
        return m == null ? -1 : ((Integer) get(m, "screen")).intValue();
    }

    static int selection() throws Exception {
        return ((Integer) get(menu(), "selection")).intValue();
    }

    /** Waits for the running main menu, past the splash. */
    static void awaitMenu() throws Exception {
        waitFor("the main menu", 5000, () -> GameState.gameMode == 0 && menuScreen() == 1);
    }

    /** Down on the menu until the marker is on item. */
    static void mark(int item) throws Exception {
        while (selection() != item)
            tap(Canvas.DOWN, 8);
    }

    /** Fire on the menu's Highscores item; returns the menu once it has read the table. */
    static MenuScreen showHighscores() throws Exception {
        awaitMenu();
        mark(1);
        select();
        MenuScreen m = menu();
        waitFor("the table", 2000, () -> ((Boolean) get(m, "highscoresLoaded")).booleanValue());
        return m;
    }

    /** An enemy bullet fired at the ship, as enemies fire them. */
    static void shootShip(PlayerShip ship) {
        StageManager.fireEnemyBullet(ship.worldX + (8 << 8), ship.worldY, 0);
    }

    static void press(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    static void release(int gameAction) {
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    /** A key held until the game has taken it (the menu clears the bit it acts on). */
    static void tap(int gameAction, int bit) throws Exception {
        press(gameAction);
        waitFor("the key to be taken", 2000, () -> (GameState.keyState & bit) == 0);
        release(gameAction);
    }

    /** Fire on the menu's marked item. */
    static void select() throws Exception {
        tap(Canvas.FIRE, 0x10);
    }

    static void command(String label) {
        controller.commandAction(new Command(label, 1, 1), canvas);
    }

    static PlayerShip player() throws Exception {
        return (PlayerShip) get(controller, "player");
    }

    static StageManager stage() throws Exception {
        return (StageManager) get(controller, "stage");
    }

    /** Start from the menu, then wait until level 1 is built. */
    static void startLevel() throws Exception {
        awaitMenu();
        mark(0);
        StageManager old = stage();
        select();
        waitFor("level 1", 5000, () -> stage() != old && player() != null && StageManager.levelReady);
    }

    static int levelIndex() throws Exception {
        return ((Integer) get(StageManager.class, "levelIndex")).intValue();
    }

    static Sprite[] shots() throws Exception {
        return (Sprite[]) get(player(), "shots");
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs step between frames, with the game loop paused as pauseApp pauses it. */
    static void paused(Step step) throws Exception {
        controller.setPaused(true);
        Thread.sleep(40);
        step.run();
        controller.setPaused(false);
    }

    /** Runs step while another thread paints over and over, as the UI thread repaints; fails if a paint throws. */
    static void whilePainting(Step step) throws Exception {
        final Throwable[] thrown = new Throwable[1];
        final AtomicBoolean done = new AtomicBoolean();
        Thread painter = new Thread(() -> {
            try {
                while (!done.get()) {
                    painted();
                    Thread.sleep(1);
                }
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        painter.start();
        try {
            step.run();
        } finally {
            done.set(true);
            painter.join();
        }
        if (thrown[0] != null)
            throw new AssertionError("a paint threw " + thrown[0], thrown[0]);
    }

    /** Back from a level to the menu, if needed. */
    static void toMenu() throws Exception {
        if (GameState.gameMode != 0)
            command("Back");
        awaitMenu();
    }

    /** A new game at level 1. */
    static void freshLevel() throws Exception {
        toMenu();
        startLevel();
    }

    /** Waits out the ship's respawn blinking, so that it can be hit. */
    static void awaitShipReady() throws Exception {
        waitFor("the ship to stop blinking", 5000, () -> !((Boolean) get(player(), "respawning")).booleanValue());
    }

    /** Plays as if every enemy on screen were shot until the wave is cleared and the next built. */
    static void clearWave() throws Exception {
        int level = levelIndex();
        long end = System.currentTimeMillis() + 10000;
        while (levelIndex() == level) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("wave " + (level + 1) + " not cleared");
            paused(() -> {
                for (int i = 0; i < StageManager.enemyCount; i++)
                    if (StageManager.enemies[i] != null)
                        StageManager.enemies[i].active = false;
            });
            Thread.sleep(30);
        }
        waitFor("the next level", 5000, () -> StageManager.levelReady);
    }

    interface Target {
        Sprite get() throws Exception;
    }

    /** Puts a player shot on the target's hit box, frame after frame, until done holds. */
    static void hitUntil(Target target, Condition done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the target was not hit enough");
            paused(() -> {
                Sprite t = target.get();
                Sprite shot = shots()[0];
                shot.active = true;
                shot.worldX = t.worldX + ((t.hitX + t.hitWidth) / 2 - 4 << 8);
                shot.worldY = t.worldY + ((t.hitY + t.hitHeight) / 2 - 4 << 8);
            });
            Thread.sleep(30);
        }
    }

    /** What the canvas draws as strings in its next paint. */
    static String painted() throws Exception {
        return drawn(g -> controller.paint(g));
    }

    interface Painter {
        void paint(Graphics g) throws Exception;
    }

    /** The strings that painter draws. */
    static String drawn(Painter painter) throws Exception {
        final StringBuffer text = new StringBuffer();
        painter.paint(new Graphics() {
            public Font getFont() {
                return Font.getDefaultFont();
            }

            public void drawString(String s, int x, int y, int anchor) {
                text.append(s);
            }

            public void drawImage(Image image, int x, int y, int anchor) {
            }

            public void setColor(int rgb) {
            }

            public void fillRect(int x, int y, int w, int h) {
            }

            public void setClip(int x, int y, int w, int h) {
            }
        });
        return text.toString();
    }
}
