/*
 * Holds the sprites that are drawn over the game screen: three bars (menu, status, tool), a hint
 * sprite and ten slot sprites. Bars are shown by spawning them at a position and are drawn only
 * while active. Slot and hint sprites respawn by themselves during paintSlots. Only the menu and
 * status bars go into saved state, and loadState must read them in the same order saveState writes
 * them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class OverlayPanel {
    private Sprite menuBar; // Menu panel
    private Sprite statusBar; // Status panel
    private Sprite hintBar;
    private Sprite[] slots;
    private Sprite toolBar;

    private MainCanvas host;

    public OverlayPanel(MainCanvas host) {
        this.host = host;

        byte slotCount = 10; // Number of slots
        menuBar = new Sprite();
        statusBar = new Sprite();
        slots = new Sprite[slotCount];
        toolBar = new Sprite();

        // Every slot gets a Sprite before Sprite.init is called with the host; hintBar is only
        // created after that call.
        for (byte i = 0; i < slotCount; i++) {
            slots[i] = new Sprite();
        }

        Sprite.init(host);
        hintBar = new Sprite();
    }

    public final void saveState(DataOutputStream out) {
        menuBar.save(out);
        statusBar.save(out);
    }

    public final void loadState(DataInputStream in) {
        menuBar.load(in);
        statusBar.load(in);
    }

    public void setStatusPosition(int x, int y) {
        statusBar.spawn(x, y, 1);
    }

    public void setMenuPosition(int x, int y) {
        menuBar.spawn(x, y, 2);
    }

    public void setToolPosition(int x, int y) {
        toolBar.spawn(x, y, 7);
    }

    /** Clear the bars and respawn the hint and all slots. */
    public void updateSlots() {
        // Clears the three bars. Then it spawns the hint sprite and gives every slot a random
        // position within the 176 by 208 screen and a random kind.
        menuBar.clear();
        statusBar.clear();
        toolBar.clear();
        hintBar.spawn(0, 0, 6);

        for (byte i = 0; i < slots.length; i++) {
            slots[i].spawn(Enemy.randomRange(0, 176), Enemy.randomRange(0, 208), Sprite.randomKind());
        }
    }

    /** Render the status, menu and tool sprites when active. */
    public final void paintBars(Graphics g) {
        if (statusBar.active) {
            statusBar.render(g);
        }
        if (menuBar.active) {
            menuBar.render(g);
        }
        if (toolBar.active) {
            toolBar.render(g);
        }
    }

    /** Draw the slots, respawning inactive ones, and the hint sprite. */
    public final void paintSlots(Graphics g) {
        // A slot that is inactive is not drawn this frame; it is respawned at a new random place
        // and kind instead.
        for (byte i = 0; i < slots.length; i++) {
            if (slots[i].active) {
                slots[i].render(g);
            } else {
                slots[i].spawn(Enemy.randomRange(0, 176), Enemy.randomRange(0, 208), Sprite.randomKind());
            }
        }
        if (hintBar.active) {
            hintBar.render(g);
        } else if (Enemy.randomRange(0, 2) == 0) {
            hintBar.spawn(0, 0, 6);
        } else {
            hintBar.spawn(0, 0, 5);
        }
    }
}
