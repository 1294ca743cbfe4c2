/*
 * Shows either a one-page save confirmation or the scrolling opening story. While in STATE_TEXT or
 * STATE_STORY, GameCanvas calls draw every frame and passes keys to onKey. Each mode hands control
 * back through owner.navigate.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.ui.ScreenUtil;

/**
 * StoryPanel 文本
 */
public class StoryPanel {

    /**
     * 保存过说明文字
     */
    public static final byte TYPE_SAVED = 2;
    /**
     * 故事说明文字
     */
    public static final byte TYPE_STORY = 3;

    private byte type;
    private byte pageIndex;
    private String[][] lines;

    private Font font = ScreenUtil.font;

    private GameCanvas owner;

    /**
     * 得到文字位置
     */
    private int scrollY;

    public StoryPanel(GameCanvas owner) {
        this.owner = owner;
    }

    public void open(byte type) {
        this.type = type;
        this.pageIndex = 0;
        switch (this.type) {
        case TYPE_SAVED:
            lines = new String[][] { { "保存进度成功", "按任意键返回" } };
            break;
        case TYPE_STORY:
            // The story starts at the bottom edge.
            scrollY = owner.frameHeight;
            lines = new String[][] {
                { "武当，昔日辉煌，今日破", "败，只有一个传说永久", "流传。", "",
                        "数百年后，为了寻找失", "落的武当剑，解开传说", "之谜，剑侠传人开始了", "武当之行。他将用自",
                        "己的智慧与勇敢去破", "解这个谜团。" }
            };
            break;
        }
    }

    public void draw(Graphics g) {
        switch (type) {
        case TYPE_SAVED: {
            // The bubble is sized to the first line and fixed at y = hudTop / 2, which is 92 when
            // hudTop is 184.
            int bubbleX = (owner.frameWidth - font.stringWidth(lines[pageIndex][0])) / 2;
            int bubbleW = font.stringWidth(lines[pageIndex][0]) + 10;
            scrollY = owner.hudTop / 2;
            int bubbleH =  30 + font.getHeight();
            drawBubble(g, bubbleX - 5, scrollY - 5, bubbleW, bubbleH);
            ScreenUtil.drawTextLines(g, lines[pageIndex], 0, lines[pageIndex].length, scrollY, 0x0ff00000);
            break;
           }
        case TYPE_STORY:
            ScreenUtil.drawTextLines(g, lines[pageIndex], 0, lines[pageIndex].length, scrollY, 0xffffff);
            // Moves the text up one pixel per frame. Once the bottom of the text (scrollY plus 10
            // line heights) passes above hudTop - 34 = 150, it acts as the skip key.
            scrollY--;
            // 文字滚动完毕后自动进入游戏
            if (scrollY + lines[pageIndex].length * font.getHeight() < owner.hudTop - 34)
                onKey(ScreenUtil.leftSoftKey);
            break;
        }
    }
    
    private void drawBubble(Graphics g, int x ,int y, int w, int h) {
    	g.setColor(0xffffff);
        g.fillRoundRect(x, y, w,h, 10, 10); 
    }

    public void onKey(int op) {
        switch (type) {
        case TYPE_SAVED: {
            // Any key advances a page; on the last page it returns to the saved state.
            if (pageIndex < lines.length - 1) {
                pageIndex++;
            } else {
                owner.navigate("保存进度返回");
            }
            break;
        }
        case TYPE_STORY:
            // In the story only the left soft key skips ahead to the title.
            if (op == ScreenUtil.leftSoftKey) {
                owner.navigate("开始游戏");
            }
            break;
        }
    }

}
