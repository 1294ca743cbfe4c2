import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class GamePanels
{
    private FallingSprite topPanel; // 上面的板子
    private FallingSprite bottomPanel; // 下面的板子

    private FallingSprite centerPanel; // 中间的板子
    private FallingSprite slots[]; // 动画块

    private FallingSprite sidePanel; // 侧边板子

    private GameCanvas game;

    public GamePanels(GameCanvas gm)
    {
        game = gm;
        topPanel = new FallingSprite();
        bottomPanel = new FallingSprite();
        slots = new FallingSprite[10];
        sidePanel = new FallingSprite();
        
        for (int i = 0; i < slots.length; i++)
            slots[i] = new FallingSprite();

        FallingSprite.loadImages(gm);
        centerPanel = new FallingSprite();
    }

    /**
     * Only the top and bottom panels are saved. The side panel, center panel and slots are not,
     * and load must read them in this same order.
     */
    public final void save(DataOutputStream dos)
    {
        topPanel.save(dos);
        bottomPanel.save(dos);
    }

    public final void load(DataInputStream dis)
    {
        topPanel.load(dis);
        bottomPanel.load(dis);
    }

    // 底部
    public void addBottomItem(int x, int y)
    {
        bottomPanel.spawn(x, y, 1);
    }

    // 顶部
    public void addTopItem(int x, int y)
    {
        topPanel.spawn(x, y, 2);
    }

    // 侧部
    public void addSideItem(int x, int y)
    {
        sidePanel.spawn(x, y, 7);
    }
  
    /**
     * Hides the three edge panels, shows the center panel as kind 6, and respawns every slot at
     * Sprite.randomInt(0, 176), Sprite.randomInt(0, 204) with a random kind.
     */
    public final void update()
    {
        topPanel.deactivate();
        bottomPanel.deactivate();
        sidePanel.deactivate();
        centerPanel.spawn(0, 0, 6);

        for (int i = 0; i < slots.length; i++)
            slots[i].spawn(Sprite.randomInt(0, 176),
                    Sprite.randomInt(0, 204),
                    FallingSprite.randomKind());
    }

    public final void drawOverlays(Graphics g) // bottom, top and side panels
    {
        if (bottomPanel.active)
            bottomPanel.draw(g);

        if (topPanel.active)
            topPanel.draw(g);
        
        if (sidePanel.active)
            sidePanel.draw(g);
    }

    /**
     * A slot that is no longer active is respawned at a random spot instead of drawn, so all ten
     * slots stay in use; the respawned one first shows on the next call.
     */
    public final void drawSlots(Graphics g)
    {
        for (int i = 0; i < slots.length; i++)
            if (slots[i].active)
                slots[i].draw(g);
            else
                slots[i].spawn(Sprite.randomInt(0, 176),
                    Sprite.randomInt(0, 204),
                    FallingSprite.randomKind());

        // The center panel is drawn after the slots, so it lies on top of them. When it ends it is
        // replaced with kind 6 or kind 5, picked by Sprite.randomInt(0, 2).
        if (centerPanel.active)
            centerPanel.draw(g);
        else // choose a new center panel
            if(Sprite.randomInt(0, 2)==0)
                centerPanel.spawn(0, 0, 6);
            else
                centerPanel.spawn(0, 0, 5);
    }
}
