/*
 * Plays level 1 through the canvas and the controller: rows flying in, steering, shots, kills,
 * hits on the ship, pickups and extra lives. Each test starts from freshLevel, and any change to
 * game state is made inside paused, so the game loop never sees a half-made change. Positions are
 * fixed point with 8 fraction bits, so 32 << 8 is 32 pixels.
 */
package BraveZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    @Test
    public void rowsFlyInAndLeftRightMoveTheShip() throws Exception {
        GameHarness.freshLevel();
        int y = StageManager.enemies[0].worldY;
        Thread.sleep(1000);
        // Within one second the first enemy must have come down by more than 32 pixels.
        assertTrue(StageManager.enemies[0].worldY > y + (32 << 8));

        PlayerShip ship = GameHarness.player();
        int x = ship.worldX;
        // Holding LEFT for 300 ms of frames moves the ship left; RIGHT then moves it back the
        // other way.
        GameHarness.press(Canvas.LEFT);
        Thread.sleep(300);
        GameHarness.release(Canvas.LEFT);
        assertTrue(ship.worldX < x);
        x = ship.worldX;
        GameHarness.press(Canvas.RIGHT);
        Thread.sleep(300);
        GameHarness.release(Canvas.RIGHT);
        assertTrue(ship.worldX > x);
    }

    @Test
    public void aSecondShotLeavesWhileTheFirstIsInFlight() throws Exception {
        GameHarness.freshLevel();
        Sprite[] shots = GameHarness.shots();
        GameHarness.press(Canvas.FIRE);
        GameHarness.waitFor("the first shot", 1000, () -> shots[0].active);
        // Fire is released and pressed again, so the second shot comes from a new press while the
        // first is still in flight.
        GameHarness.release(Canvas.FIRE);
        Thread.sleep(320);
        GameHarness.press(Canvas.FIRE);
        GameHarness.waitFor("the second shot", 1000, () -> shots[1].active);
        GameHarness.release(Canvas.FIRE);
        // Shot slot 0 is still active when slot 1 leaves, so the two shots fly at the same time.
        assertTrue(shots[0].active);
    }

    @Test
    public void aShotEnemyExplodesAndItsPointsAreAdded() throws Exception {
        GameHarness.freshLevel();
        PlayerShip ship = GameHarness.player();
        GameHarness.press(Canvas.FIRE);
        // Fire stays held until some shot hits; the wait allows up to 20 s for the rows to come
        // into line.
        GameHarness.waitFor("a hit", 20000, () -> ship.getScore() > 0);
        GameHarness.release(Canvas.FIRE);
        boolean exploding = false;
        // At least one slot in the explosion pool has to be active once the kill has scored.
        for (Sprite explosion : (Sprite[]) GameHarness.get(StageManager.class, "explosions"))
            exploding |= explosion.active;
        assertTrue(exploding);
        // level 1 is all ShooterEnemy, 100 points each
        assertEquals(0, ship.getScore() % 100);
    }

    @Test
    public void anEnemyShotCostsALifeAndTheShipBlinksBack() throws Exception {
        GameHarness.freshLevel();
        PlayerShip ship = GameHarness.player();
        GameHarness.awaitShipReady();
        // The bullet is placed between frames, 8 pixels to the right of the ship's origin and at
        // its height, so the next frame counts a hit.
        GameHarness.paused(() -> GameHarness.shootShip(ship));
        GameHarness.waitFor("the hit", 1000, () -> ship.exploding);
        // A new game starts with 3 lives, so one hit leaves 2.
        assertEquals(2, ship.getLives());
        GameHarness.waitFor("the explosion to end", 5000, () -> !ship.exploding);
        // Once the explosion ends the ship is respawning; after that it is visible again, and the
        // blinking costs no further life.
        assertTrue(((Boolean) GameHarness.get(ship, "respawning")).booleanValue());
        GameHarness.awaitShipReady();
        assertTrue(ship.visible);
        assertEquals(2, ship.getLives());
    }

    @Test
    public void pickupsGiveAShieldForTwoHitsAndDoubleFireUntilALifeIsLost() throws Exception {
        GameHarness.freshLevel();
        PlayerShip ship = GameHarness.player();
        GameHarness.awaitShipReady();
        // Both pickups are put on the ship between frames, so the next frame collects them
        // together.
        GameHarness.paused(() -> {
            for (String name : new String[] { "shieldPickup", "doubleFirePickup" }) {
                Sprite pickup = (Sprite) GameHarness.get(StageManager.class, name);
                pickup.active = true;
                pickup.worldX = ship.worldX + (8 << 8);
                pickup.worldY = ship.worldY;
            }
        });
        GameHarness.waitFor("both pickups", 1000, () -> ((Boolean) GameHarness.get(ship, "shieldActive")).booleanValue()
                && ((Boolean) GameHarness.get(ship, "doubleShot")).booleanValue());
        Sprite[] shots = GameHarness.shots();
        GameHarness.press(Canvas.FIRE);
        GameHarness.waitFor("a double shot", 1000, () -> shots[0].active);
        GameHarness.release(Canvas.FIRE);
        // With double fire a single press puts out shots in both slot 0 and slot 1.
        assertTrue(shots[1].active);

        GameHarness.paused(() -> {
            // The shield takes the first two hits with no explosion and no lost life, then goes
            // off; the third hit costs a life and also ends double fire.
            ship.takeHit();
            ship.takeHit();
            assertEquals(3, ship.getLives());
            assertFalse(ship.exploding);
            assertFalse(((Boolean) GameHarness.get(ship, "shieldActive")).booleanValue());
            ship.takeHit();
            assertEquals(2, ship.getLives());
            assertFalse(((Boolean) GameHarness.get(ship, "doubleShot")).booleanValue());
        });
    }

    @Test
    public void passing10000And20000GivesALifeEach() throws Exception {
        GameHarness.freshLevel();
        PlayerShip ship = GameHarness.player();
        GameHarness.paused(() -> {
            // A 16 by 16 hit box worth 200 points, with the shot placed on the same world
            // position, so each checkHit with an active shot counts a hit.
            Sprite target = new Sprite(4, 4, 0, 0);
            target.setHitBox(0, 0, 16, 16);
            target.points = 200;
            Sprite shot = GameHarness.shots()[0];
            shot.worldX = target.worldX;
            shot.worldY = target.worldY;
            int lives = ship.getLives();
            GameHarness.set(ship, "score", Integer.valueOf(9800));
            // From 9800 two hits give 10000 and then 10200; crossing 10000 gives one extra life,
            // not one for each hit.
            for (int i = 0; i < 2; i++) {
                shot.active = true;
                assertTrue(ship.checkHit(target));
            }
            // A hit turns the shot off, which is why each round sets it active again.
            assertFalse(shot.active);
            assertEquals(10200, ship.getScore());
            assertEquals(lives + 1, ship.getLives());
            // 19900 plus 200 passes 20000 for a second extra life; the next hit, at 20300, gives
            // none.
            GameHarness.set(ship, "score", Integer.valueOf(19900));
            shot.active = true;
            ship.checkHit(target);
            assertEquals(lives + 2, ship.getLives());
            shot.active = true;
            ship.checkHit(target);
            assertEquals(lives + 2, ship.getLives());
        });
    }
}
