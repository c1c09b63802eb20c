/*
 * Serves as the base for the moving objects. It holds a fixed-point position and velocity, a hit
 * box, animation fields, a point value and a state number, and update moves the position by the
 * velocity. The subclasses shown override setState and update and call these base versions.
 */
package BraveZa;

import javax.microedition.lcdui.Image;

public class Sprite {

    public int widthShift;
    public int heightShift;
    public Image image = null;
    public int baseX;
    public int baseY;

    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;

    public int points;

    public int animFrame = 0;
    public int animRate;
    public int spriteType;
    public boolean active = false;
    public boolean visible = false;

    public int worldX = 0;
    public int worldY = 0;
    public int velX = 0;
    public int velY = 0;

    /**
     * Starts at -2 so the first setState with any other value counts as a change.
     */
    public int state = -2;
    public int targetX = 0;
    public int targetY = 0;

    public Sprite(int widthShift, int heightShift, int ignored, int animRate) {
        initSprite(widthShift, heightShift, ignored, animRate, 0, 0);
    }

    public Sprite(int widthShift, int heightShift, int ignored, int animRate,
            int baseX, int baseY) {
        initSprite(widthShift, heightShift, ignored, animRate, baseX, baseY);
    }

    // The third argument is not used
    private void initSprite(int widthShift, int heightShift, int ignored, int animRate,
            int baseX, int baseY) {
        this.widthShift = widthShift;
        this.heightShift = heightShift;
        this.animRate = animRate;
        this.baseX = baseX;
        this.baseY = baseY;
        points = 0;

        active = false;
        visible = true;
        worldX = 0;
        worldY = 0;
        velX = 0;
        velY = 0;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * Sets the dimensions of the hit box
     */
    public void setHitBox(int x, int y, int width, int height) {
        hitX = x;
        hitY = y;
        hitWidth = width;
        hitHeight = height;
    }

    public void update() {
        // Move by x
        if (velX != 0) {
            // Scaled by frameDelta over 256: velX 7680 (30 << 8) with frameDelta 256 adds 30 px,
            // and with frameDelta 128 adds 15 px.
            worldX += (velX * GameState.frameDelta) >> 8;
        }
        // Move by y
        if (velY != 0) {
            worldY += (velY * GameState.frameDelta) >> 8;
        }
    }

    public boolean setState(int state) {
        // Returns false on a repeated state so that subclass setup runs only on a real change.
        if (this.state == state)
            return false;
        this.state = state;
        return true;
    }
}
