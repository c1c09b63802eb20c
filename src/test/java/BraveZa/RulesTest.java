/*
 * Checks two game rules without starting the MIDlet: collision between hit boxes in SpriteUtil and
 * the key bits kept in GameState's static fields.
 */
package BraveZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RulesTest {
    /**
     * The hit box spans from offset 2 to offset 14 on each axis; the centre hitUntil computes, (2
     * + 14) / 2 = 8, agrees with this.
     */
    private static Sprite box(int x, int y) {
        Sprite s = new Sprite(4, 4, 0, 0);
        s.setHitBox(2, 2, 14, 14);
        s.worldX = x << 8;
        s.worldY = y << 8;
        return s;
    }

    @Test
    public void boxesThatOnlyTouchEdgesDoNotCollide() {
        Sprite a = box(10, 10);
        // a spans x 12 to 24; a box at 22 spans 24 to 36 and only touches a, while one at 21 spans
        // 23 to 35 and overlaps it. The y cases at -2 and -1 work the same way.
        assertFalse(SpriteUtil.collides(a, box(22, 10)));
        assertFalse(SpriteUtil.collides(a, box(10, -2)));
        assertTrue(SpriteUtil.collides(a, box(21, 10)));
        assertTrue(SpriteUtil.collides(box(10, -1), a));
    }

    @Test
    public void keyBitsKeepOneDirectionPerAxisAndFireCombines() {
        // The key fields are static, so they are cleared before the run.
        GameState.keyState = 0;
        GameState.keyPressedBits = 0;
        GameState.keyDown(Canvas.LEFT);
        GameState.keyDown(Canvas.RIGHT);
        // After LEFT then RIGHT only one horizontal bit stays set; FIRE adds 0x10, and UP then
        // DOWN leave only the vertical bit 8.
        assertEquals(2, GameState.keyState);
        GameState.keyDown(Canvas.FIRE);
        assertEquals(0x12, GameState.keyState);
        GameState.keyDown(Canvas.UP);
        GameState.keyDown(Canvas.DOWN);
        assertEquals(0x1A, GameState.keyState);
        GameState.keyUp(Canvas.RIGHT);
        GameState.keyUp(Canvas.FIRE);
        assertEquals(8, GameState.keyState);
        // keyPressedBits ends as 0x12, the bits of RIGHT and FIRE, the two keys released.
        assertEquals(0x12, GameState.keyPressedBits);
    }
}
