/*
 * Shows either the one-page save confirmation or the scrolling story intro for MainCanvas. setType
 * must be called first to pick the text and reset the page; draw then runs each frame and onKey
 * takes presses. Both end by sending a command back to the canvas.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import util.DrawUtil;

public class StoryDialog {

	public static final byte TYPE_SAVE = 2;
	public static final byte TYPE_STORY = 3;
	
	private byte type;
	private byte line;
	private String lines[][];
	private Font font = DrawUtil.font;
	private MainCanvas owner;
	private int textY;

	public StoryDialog(MainCanvas canvas) {
		owner = canvas;
	}
	
	public void setType(byte type2) {
		type = type2;
		line = 0;
		switch (type) {
			case TYPE_SAVE:
				lines = new String[][] {
					{
					"保存进度成功", 
					"按任意键返回"
					}
				};
				break;
				
			case TYPE_STORY:
				textY = 208;
				lines = new String[][] {
					{
					"武当，昔日辉煌，今",
					"日破败，只有一个传",
					"说永久流传。",
					"",
					"数百年后，为了寻找",
					"失落的武当剑，解开",
					"传说之谜，剑侠传人",
					"开始了武当之行。他",
					"将用自己的智慧与勇",
					"敢去破解这个谜团。",
					}
				};
		}
	}

	public void draw(Graphics g) {
		switch (type) {
			case TYPE_SAVE:
				// The white box is centred on the first line, 10 px wider than it and 30 px taller
				// than one text line, at y 94.
				int x = (owner.screenWidth - font.stringWidth(lines[line][0])) / 2;
				int widght = 10 + font.stringWidth(lines[line][0]);
				textY = 94;
				int height = 30 + font.getHeight();
				drawBox(g, x - 5, textY - 5, widght, height);
				DrawUtil.drawLines(g, lines[line], 0, lines[line].length, textY, 0xff00000);
				break;
				
			case TYPE_STORY:
				DrawUtil.drawLines(g, lines[line], 0, lines[line].length, textY, 0xffffff);
				textY--;	
				// The story scrolls up 1 px per frame from y 208 and ends itself, as if -6 were
				// pressed, once its bottom passes y 150. With a 12 px font the ten lines end after
				// 179 frames.
				if(textY + lines[line].length *font.getHeight() < 150)
				{
					onKey(-6);
				}
		}
	}
	
	private void drawBox(Graphics g, int x, int y, int width, int height) {
		g.setColor(0xffffff);
		g.fillRoundRect(x, y, width, height, 10, 10);
	}
	
	public void onKey(int key) {
		switch (type) {
			default:
				break;
				
			case TYPE_SAVE:
				if(line < lines.length - 1)
				{
					line++;
				} else
				{
					owner.handleCommand("保存进度返回");
				}
				break;
				
			case TYPE_STORY:
				switch(key)
				{
					default:
						break;
						
					case -6:
						owner.handleCommand("开始游戏");
						break;
				}
		}
	}
	
}
