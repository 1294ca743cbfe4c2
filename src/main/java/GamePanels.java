import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class GamePanels
{
    private FallingSprite potion; // 血瓶
    private FallingSprite manualPiece; // 剑谱碎片

    private FallingSprite cloud; // 云
    private FallingSprite stars[]; // 动画块

    private FallingSprite arrow; // 箭

    private GameCanvas game;

    public GamePanels(GameCanvas gm)
    {
        game = gm;
        potion = new FallingSprite();
        manualPiece = new FallingSprite();
        stars = new FallingSprite[10];
        arrow = new FallingSprite();
        
        for (int i = 0; i < stars.length; i++)
            stars[i] = new FallingSprite();

        FallingSprite.loadImages(gm);
        cloud = new FallingSprite();
    }

    /**
     * Only the potion and the manual piece are saved. The arrow, cloud and stars are not, and load
     * must read them in this same order.
     */
    public final void save(DataOutputStream dos)
    {
        potion.save(dos);
        manualPiece.save(dos);
    }

    public final void load(DataInputStream dis)
    {
        potion.load(dis);
        manualPiece.load(dis);
    }

    // 剑谱碎片
    public void dropManualPiece(int x, int y)
    {
        manualPiece.spawn(x, y, 1);
    }

    // 血瓶
    public void dropPotion(int x, int y)
    {
        potion.spawn(x, y, 2);
    }

    // 箭
    public void shootArrow(int x, int y)
    {
        arrow.spawn(x, y, 7);
    }
  
    /**
     * Hides the three items, shows the cloud as kind 6, and respawns every star at
     * Sprite.randomInt(0, 176), Sprite.randomInt(0, 204) with a random kind.
     */
    public final void update()
    {
        potion.deactivate();
        manualPiece.deactivate();
        arrow.deactivate();
        cloud.spawn(0, 0, 6);

        for (int i = 0; i < stars.length; i++)
            stars[i].spawn(Sprite.randomInt(0, 176),
                    Sprite.randomInt(0, 204),
                    FallingSprite.randomKind());
    }

    public final void drawOverlays(Graphics g) // manual piece, potion and arrow
    {
        if (manualPiece.active)
            manualPiece.draw(g);

        if (potion.active)
            potion.draw(g);
        
        if (arrow.active)
            arrow.draw(g);
    }

    /**
     * A star that is no longer active is respawned at a random spot instead of drawn, so all ten
     * stars stay in use; the respawned one first shows on the next call.
     */
    public final void drawSky(Graphics g)
    {
        for (int i = 0; i < stars.length; i++)
            if (stars[i].active)
                stars[i].draw(g);
            else
                stars[i].spawn(Sprite.randomInt(0, 176),
                    Sprite.randomInt(0, 204),
                    FallingSprite.randomKind());

        // The cloud is drawn after the stars, so it lies on top of them. When it ends it is
        // replaced with kind 6 or kind 5, picked by Sprite.randomInt(0, 2).
        if (cloud.active)
            cloud.draw(g);
        else // choose a new cloud
            if(Sprite.randomInt(0, 2)==0)
                cloud.spawn(0, 0, 6);
            else
                cloud.spawn(0, 0, 5);
    }
}
