/*
 * Plays a short one-shot animation from a horizontal strip of frames, chosen by kind: explosion,
 * blood or item pickup. The constructor sets each kind's frame width (size) and height (angle),
 * and draw clips frame number counter out of the strip. Each frame is drawn with its bottom edge
 * at y, then the frame advances until a last frame, after which the effect deactivates. Images are
 * static and shared by all instances.
 */
import app.ui.ScreenUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Explosion extends Actor
{

    public static final byte TYPE_EXPLODE = 1; // 爆炸
    public static final byte TYPE_BLOOD = 2;  // 伤害状态
    public static final byte  TYPE_EAT = 3;  // 吃到宝物状态
    
    private static Image spareImage;
    private static Image explodeImage1;
    private static Image explodeImage2;
    private static Image bloodImage;
    private static Image eatImage;
    

    public Explosion()
    {
    }

    /**
     * A type other than the three kinds leaves size and angle unset, and draw then draws nothing.
     */
    public Explosion(int xx, int yy, int type)
    {
        active = true;
        x = xx;
        y = yy;
        resetCounter();
        kind = type;
        switch (kind)
        {
            case TYPE_EXPLODE:
                size = 69;
                angle = 75;
                break;
            case TYPE_BLOOD:
                size = 46;
                angle = 48;
                break;
            case TYPE_EAT:
                size = 25;
                angle = 31;
                break;
        }
    }

    public static void loadImages()
    {
        // Each null check makes an image load only once for all instances.
        if (explodeImage1 == null)
        {
             explodeImage1 = ScreenUtil.loadImage("/images/explode1.png");
        }
        if (explodeImage2 == null)
        {
            explodeImage2 = ScreenUtil.loadImage("/images/explode2.png");
        }
        if (bloodImage == null)
        {
            bloodImage = ScreenUtil.loadImage("/images/blood.png");
        }
        if (eatImage == null)
        {
            eatImage = ScreenUtil.loadImage("/images/eatTool.png");
        }
    }

    public void draw(Graphics g)
    {
        switch (kind)
        {
            case TYPE_EXPLODE:
                // Counter values up to 2 come from the first strip and later ones from the second,
                // shifted back by 3. At counter 4 the clip starts at x offset 69 * (4 - 3) = 69.
                if (counter <= 2)
                    ScreenUtil.drawClippedImage(g, explodeImage1, x, y - angle, size * counter, 0, size, angle);
                else
                    ScreenUtil.drawClippedImage(g, explodeImage2, x, y - angle, size * (counter - 3), 0, size, angle);
                // The frame at counter 5 is still drawn before deactivating, so it is the last one
                // shown; EffectManager removes the effect on its next drawAll.
                if (counter >= 5)
                    deactivate();
                else
                    tick();
                break;
            case TYPE_BLOOD:
                ScreenUtil.drawClippedImage(g, bloodImage, x, y - angle, size * counter, 0, size, angle);
              if (counter >= 5)
                    deactivate();
                else
                    tick();
                break;
            case TYPE_EAT:
                // The pickup frame is drawn 3 pixels higher than the other kinds and ends after
                // the frame at counter 2.
                ScreenUtil.drawClippedImage(g, eatImage, x, y - angle - 3, size * counter, 0, size, angle);
              if (counter >= 2)
                    deactivate();
                else
                    tick();
                break;
        }
    }
}
