import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.ScreenUtil;

//游戏主场景类
public class Board {

	//场景图片加载
	private Image backImage;
	private Image boardImage;
	private Image hudImage;
	private Image numberImage;
	private Image digitImage;
	private GameCanvas game;

	// 平台信息: {x坐标，y坐标，类型（0为平台，1为梯子），宽度}

	private final int[][] level1Platforms = { 
			{0, 368, 0, 116},
			{116, 368, 1, 58}, 
			{174, 368, 1, 58}, 
			{232, 368, 1, 116}, 
			{290, 304, 0, 58},
			{0, 256, 0, 174}, 
			{232, 256, 0, 116}, 
			{0, 192, 1, 116}, 
			{174, 160, 0, 174},
			{0, 128, 1, 116}, 
			{58, 64, 0, 58}, 
			{116, 64, 1, 58}, 
			{174, 64, 1, 58},
			{232, 64, 1, 116} 
			};
	// 落脚区域信息: {左边界x坐标，y坐标，右边界x坐标}
	private final int[][] level1Footholds = { 
			{58, 64, 348}, 
			{0, 128, 116},
			{174, 160, 348}, 
			{0, 192, 116}, 
			{0, 256, 174}, 
			{232, 256, 348},
			{290, 304, 348}, 
			{0, 368, 348} 
			};
	// {x坐标，y坐标，类型（0为平台，1为梯子），宽度}
	private final int[][] level2Platforms = { 
			{0, 368, 0, 116},
			{116, 368, 1, 58}, 
			{174, 368, 1, 58}, 
			{232, 368, 1, 116}, 
			{116, 304, 0, 174},
			{0, 256, 1, 116}, 
			{232, 256, 0, 116}, 
			{116, 192, 0, 174}, 
			{0, 128, 0, 174},
			{232, 128, 0, 116}, 
			{0, 64, 0, 116}, 
			{116, 64, 1, 58}, 
			{174, 64, 1, 116} 
			};
	// {左边界x坐标，y坐标，右边界x坐标}
	private final int[][] level2Footholds = { 
			{0, 64, 290},
			{232, 128, 348}, 
			{0, 128, 174}, 
			{116, 192, 290}, 
			{0, 256, 116},
			{232, 256, 348}, 
			{116, 304, 290}, 
			{0, 368, 348} 
			};
			// 平台信息: {x坐标，y坐标，类型（0为平台，1为梯子），宽度}

	private final int[][] level3Platforms = { 
			{0, 368, 0, 116},
			{116, 368, 1, 58}, 
			{174, 368, 1, 58}, 
			{232, 368, 1, 116}, 
			{-58, 304, 1, 116},
			{0, 256, 0, 174}, 
			{232, 256, 0, 116}, 
			{116, 192, 0, 174}, 
			{174, 128, 0, 174},
			{0, 128, 1, 116}, 
			{58, 64, 0, 58}, 
			{116, 64, 1, 58}, 
			{174, 64, 1, 58},
			{232, 64, 1, 116} 
			};
	// 落脚区域信息: {左边界x坐标，y坐标，右边界x坐标}
	private final int[][] level3Footholds = { 
			{58, 64, 348}, 
			{0, 128, 116},
			{174, 128, 348}, 
			{116, 192, 290}, 
			{0, 256, 174}, 
			{232, 256, 348},
			{0, 304, 58}, 
			{0, 368, 348} 
			};

	/**
	 * CELL_SIZE 58 is the width of one platform or ladder piece. LEVEL_WIDTH 348 equals six of
	 * them, and scroll clamps scrollX to 348 - 176 = 172.
	 */
	public static final int CELL_SIZE = 58;
	public static final int HUD_HEIGHT = 16;
	public static final int LEVEL_WIDTH = 348;

	//视角偏移量
	public int scrollX;
	public int scrollY;

	//当前平台和梯子坐标
	private int[][] platforms;
	private int[][] footholds;
	
	// 左上角状态栏内容坐标（个人状况展示栏）
	private final int originX = 0;            // 表盘框左边界X（最左侧，紧贴屏幕）
	private final int originY = 0;            // 表盘框上边界Y（最顶部，紧贴屏幕）
	private final int healthX = originX + 28;  // 血量显示区左边界（比表盘框内缩28px）
	private final int digitWidth = 7;         // 单个数字宽度（字间距）
	private final int stageX = originX + 40;  // 楼层段显示区左边界（比表盘框内缩40px）
	private final int stageY = originY + 14;  // 楼层数字显示Y坐标
	private final int scoreX = 135;           // 分数显示区左边界
	private final int scoreY = 3;             // 分数显示区上边界
	
	//初始化游戏场景,加载图片
	public Board(GameCanvas canvas) {
		game = canvas;
		if (boardImage == null)
			boardImage = ScreenUtil.loadImage("/images/board.png");
		if (hudImage == null)
			hudImage = ScreenUtil.loadImage("/images/xuechao.png");
		if (numberImage == null)
			numberImage = ScreenUtil.loadImage("/images/number123.png");
		if (digitImage == null)
			digitImage = ScreenUtil.loadImage("/images/number.png");
	}

	public final void save(DataOutputStream out) {
		try {
			out.writeInt(scrollX);
			out.writeInt(scrollY);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * loadLevel resets both values for each stage, so a restored scroll survives only if load runs
	 * after loadLevel.
	 */
	public final void load(DataInputStream in) {
		try {
			scrollX = in.readInt();
			scrollY = in.readInt();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//加载背景图片,根据关卡进行图片切换
	public void loadLevel() {
		// A stage other than 1 to 3 leaves backImage null and keeps the previous platforms and
		// footholds.
		backImage = null;
		switch (game.stage) {
		case 1:
			backImage = ScreenUtil.loadImage("/images/back1.png");
			scrollX = 0;
			scrollY = 204;
			platforms = level1Platforms;
			footholds = level1Footholds;
			break;
			
		case 2:
			backImage = ScreenUtil.loadImage("/images/back2.png");
			platforms = level2Platforms;
			footholds = level2Footholds;
			scrollX = 0;
			scrollY = 0;
			break;

		case 3:
			backImage = ScreenUtil.loadImage("/images/back3.png");
			platforms = level3Platforms;
			footholds = level3Footholds;
			scrollX = 174;
			scrollY = 204;
			break;

		}
	}
	
	//动态视角
	public void followPlayer() {
		// A falling or jumping hero never moves the view. The view scrolls 4 px when the hero's
		// screen y leaves 100..150, and the hero shifts the other way so its world position holds.
		if (game.hero.kind != Hero.STATE_FALLING && game.hero.kind != Hero.STATE_JUMPING) {
			if (game.hero.y < 100) {
				if (scrollY - 4 >= 0) {
					scrollY -= 4;
					game.hero.shiftY(4);
				}
			} else {
				// scrollY only moves down while it is 200 or less, so it comes back to 204, where
				// stages 1 and 3 start with the bottom floor in view.
				if (game.hero.y > 150 && scrollY + 4 <= 204) {
					scrollY += 4;
					game.hero.shiftY(-4);
				}
			}
		}
	}

	public void drawBackground(Graphics g) {
		g.drawImage(backImage, 0, 0, 0);
	}

	//绘制场景
	public void paint(Graphics g) {
		g.setColor(0);
		// Characters are drawn before platforms, so platforms cover them.
		g.fillRect(0, 0, 176, 220);
		g.drawImage(backImage, 0, 0, 0);
		game.gamePanels.drawSky(g);
		drawPlatforms(g);
	}

	/**
	 * 绘制HUD中的单个数字（显示在左上角状态栏的分数处）
	 * 
	 * @param g 传入的画布（Graphics对象）
	 * @param x 数字显示的X坐标（画布上的绝对位置）
	 * @param y 数字显示的Y坐标（画布上的绝对位置）
	 * @param digit 要显示的数字（0-9，对应精灵图中的列索引）
	 */
	private final void drawDigit(Graphics g, int x, int y, int digit) {
		// digit*digitWidth：根据数字值确定精灵图中的X偏移（0→0, 1→7, 2→14...）
		// 9：数字高度（精灵图中单个数字的高度）
		ScreenUtil.drawClippedImage(g, digitImage, x, y, digit * digitWidth, 0, digitWidth, 9);
	}

	/**
	 * 绘制HUD中的数字（分数）
	 * 
	 * @param g 传入的画布参数
	 * @param num 要显示的分数
	 * @param w 显示的固定位数（不足补0）
	 * @param x 分数区左边界
	 * @param y 分数区上边界
	 */
	private void drawNumber(Graphics g, int num, int w, int x, int y) {
		int[] digits = new int[w];  // 初始化w个元素，初始值为0
		// 预填充Java数组：所有位数初始化为0（本质是int默认值，此处冗余但保留）
		for (int i = digits.length - 1; i >= 0; i--) {
			digits[i] = 0;
		}
		// Digits fill lowest first, and a number longer than w keeps only its low w digits. For
		// example, 1234 with w = 5 gives {4,3,2,1,0}, drawn as 01234, while 0 draws 00000.
		int idx = 0;
		for (; num != 0 && idx < digits.length; num /= 10) {
			digits[idx++] = num % 10;
		}
		// 逐个绘制数字，根据X坐标偏移显示各字符
		for (int j = digits.length - 1; j >= 0; j--) {
			drawDigit(g, x + digitWidth * (digits.length - 1 - j), y, digits[j]);
		}
	}

	// 绘制平台和梯子
	private final void drawPlatforms(Graphics g) {
		for (int i = 0; i < platforms.length; i++)
			switch (platforms[i][2]) {
			case 0:
				drawPlatform(g, platforms[i][0], platforms[i][1], platforms[i][3]);
				break;

			case 1:
				drawLadder(g, platforms[i][0], platforms[i][1], platforms[i][3]);
				break;
			}
	}

	public final void drawHud(Graphics g) {
		g.drawImage(hudImage, originX, originY, 0);
		//绘制红色血量
		g.setColor(0xff0000); 
		// The level digit uses stage - 1 as its column, so stage 1 draws column 0 of
		// numberImage.
		drawHealth(g, healthX, originY + 7, game.hero.health);
		//绘制当前关卡数字
		drawStage(g, stageX, stageY, game.stage - 1);
		//绘制分数
		drawNumber(g, game.score, 5, scoreX, scoreY);
	}

	/**
	 * 绘制HUD中的生命值条
	 * 每格占8像素（含间隔），填充高度为3像素，视觉上形成块状条状效果
	 * @param g 传入的画布（Graphics对象）
	 * @param x 生命值条起始X坐标
	 * @param y 生命值条起始Y坐标
	 * @param health 当前生命值（显示对应格数的条形块）
	 */
	private final void drawHealth(Graphics g, int x, int y, int health) {
		g.setColor(0xff0000);    //绘制红色（RGB color）
		if (health > 0) {
			// Each block is 7 px wide on an 8 px step, so health 3 fills x, x+8 and x+16. Zero or
			// negative health draws nothing.
			for (int i = 0; i < health; i++) {
				fillBox(g, x + 8 * i, y, 7, 3);
			}
			return;
		}
	}

	/**
	 * 绘制HUD中的楼层数字
	 * 从精灵图中裁剪对应关卡数字的图像块（9像素宽×13像素高）并绘制
	 * @param g 传入的画布（Graphics对象）
	 * @param x 数字显示的X坐标
	 * @param y 数字显示的Y坐标
	 * @param stage 数字在精灵图中的索引
	 */
	private final void drawStage(Graphics g, int x, int y, int stage) {
		ScreenUtil.drawClippedImage(g, numberImage, x, y, stage * 9, 0, 9, 13);
	}

	//实用助手通过封装底层图形API简化调用
	private final void fillBox(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	/**
	 * 绘制梯子
	 * 从场景图片裁剪梯子图像段，移动到(X,Y)位置并显示
	 * @param g   画布参数
	 * @param x   梯子左边界在逻辑坐标（未考虑滚动）中的X位置
	 * @param y   梯子顶边在逻辑坐标（未考虑滚动）中的Y位置
	 * @param h   梯子图像宽度（像素）
	 */
	private final void drawLadder(Graphics g, int x, int y, int h) {
		// Ladders come from source x 58 of boardImage and platforms from source x 0. Both are 52
		// px tall, and h is a width.
		ScreenUtil.drawClippedImage(g, boardImage, toScreenX(x), toScreenY(y), 58, 0, h, 52);
	}

	/**
	 * 绘制平台（地板）
	 * @param g 传入的画布参数
	 * @param x 平台左边界在逻辑坐标中的X（绘制时转换为屏幕坐标）
	 * @param y 平台顶边在逻辑坐标中的Y（绘制时转换为屏幕坐标）
	 * @param w 平台宽度（像素长度）
	 */
	private final void drawPlatform(Graphics g, int x, int y, int w) {
		ScreenUtil.drawClippedImage(g, boardImage, toScreenX(x), toScreenY(y), 0, 0, w, 52);
	}

	// 逻辑坐标 → 屏幕坐标转换
	public final int toScreenX(int worldX) {
		return worldX - scrollX;
	}

	public final int toScreenY(int worldY) {
		return worldY - scrollY;
	}

	// 判断区域是否在可视区域内
	public final boolean isVisible(int x1, int y1, int x2, int y2) {
		// The view covers 176 × 204 in world units. Edges that only touch don't count as visible.
		return (x2 > scrollX) && (x1 < scrollX + ScreenUtil.screenWidth) && (y2 > scrollY) && (y1 < scrollY + ScreenUtil.screenHeight);
	}

	public void scroll(int delta) {
		scrollX += delta;
		if (scrollX < 0)
			scrollX = 0;
		if (scrollX > LEVEL_WIDTH - ScreenUtil.screenWidth)
			scrollX = LEVEL_WIDTH - ScreenUtil.screenWidth;
	}

	//实现落脚区域X范围内的 “下落后自动停在落脚区域上”
	private final boolean snapToFoothold(Hero hero) {
		// The first matching span wins, so table order settles overlaps. Span y 368 with scrollY
		// 204 gives a top of 174, and the hero snaps there while hero.y is between 164 and 194.
		for (int i = 0; i < footholds.length; i++) {
			int spanLeft = toScreenX(footholds[i][0]);
			int spanTop = toScreenY(footholds[i][1]) + 10;
			int spanRight = toScreenX(footholds[i][2]);
			if (hero.effectX + hero.effectWidth > spanLeft && hero.effectX < spanRight && hero.y + 10 >= spanTop && hero.y - 20 <= spanTop) {
				hero.y = spanTop;
				hero.velocityY = 0;
				return true;
			}
		}
		return false;
	}

	//主角色根据地图进行移动
	public final void moveEntity(Hero hero) {
		switch (hero.kind) {
		case Hero.STATE_FALLING:
			// On stages 1 and 3, a falling hero skips both snapping and gravity while hero.y is
			// below 140.
			if ((game.stage == 1 || game.stage == 3) && hero.y < 140) 
				return;
			if (snapToFoothold(hero))
				hero.land();
			else
				hero.applyGravity();
			break;

		case Hero.STATE_READY:
		case Hero.STATE_WALKING:
		case Hero.STATE_SKILL2:
		case Hero.STATE_SKILL3:
			if (!snapToFoothold(hero))
				hero.applyGravity();
			break;

		case Hero.STATE_JUMPING:
			// A jump gets no gravity here. It lands only when velocityY is zero or more.
			if (hero.velocityY >= 0 && snapToFoothold(hero))
				hero.land();
			break;

		default:
			break;
		}
	}
}
