/*
 * Holds fixed tile and ledge layouts for four chapters, tracks the camera scroll, and draws the
 * board, background and HUD. loadLevel picks a layout, background and starting scroll from
 * game.chapter and loads the shared images, so it must run before render, drawHud or updateActor.
 * updateActor lands or drops actors on ledges by comparing their positions with each ledge
 * converted through the current scroll. updateCamera shifts scrollY and the player together.
 * saveState and loadState persist only the scroll pair.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.DrawUtil;

public class Stage
{
	/**
	 * Each row is {world x, world y, style, extent}; drawTiles draws style 0 and style 1 from
	 * different horizontal offsets of the board image, passes the fourth value as the region
	 * width, and fixes the height at 52.
	 */
	private final int[][] tiles1 =
	{
		{	0, 368, 0, 116},
		{	116, 368, 1, 58},
		{	174, 368, 1, 58},
		{	232, 368, 1, 116},
		{	290, 304, 0, 58},
		{	0, 256, 0, 174},
		{	232, 256, 0, 116},
		{	0, 192, 1, 116},
		{	174, 160, 0, 174},
		{	0, 128, 1, 116},
		{	58, 64, 0, 58},
		{	116, 64, 1, 58},
		{	174, 64, 1, 58},
		{	232, 64, 1, 116}
	};
	
	/**
	 * Each row is a ledge {left x, world y, right x}; snapToSolid places its walking surface 10 px
	 * below the y value.
	 */
	private final int[][] solids1 =
	{
		{	58, 64, 348},
		{	0, 128, 116},
		{	174, 160, 348},
		{	0, 192, 116},
		{	0, 256, 174},
		{	232, 256, 348},
		{	290, 304, 348},
		{	0, 368, 348}
	};
	
	/**
	 * Chapter 2 layout, also used by chapter 4 together with solids2.
	 */
	private final int[][] tiles2 =
	{
		{	0, 368, 0, 116},
		{	116, 368, 1, 58},
		{	174, 368, 1, 58},
		{	232, 368, 1, 116},
		{	116, 304, 0, 174},
		{	0, 256, 1, 116},
		{	232, 256, 0, 116},
		{	116, 192, 0, 174},
		{	0, 128, 0, 174},
		{	232, 128, 0, 116},
		{	0, 64, 0, 116},
		{	116, 64, 1, 58},
		{	174, 64, 1, 116}
	};
	
	private final int[][] solids2 =
	{
		{	0, 64, 290},
		{	232, 128, 348},
		{	0, 128, 174},
		{	116, 192, 290},
		{	0, 256, 116},
		{	232, 256, 348},
		{	116, 304, 290},
		{	0, 368, 348}
	};
	
	/**
	 * The row at x -58 with extent 116 starts left of the world edge, so only the part up to x 58
	 * can appear.
	 */
	private final int[][] tiles3 =
	{
		{	0, 368, 0, 116},
		{	116, 368, 1, 58},
		{	174, 368, 1, 58},
		{	232, 368, 1, 116},
		{	-58, 304, 1, 116},
		{	0, 256, 0, 174},
		{	232, 256, 0, 116},
		{	116, 192, 0, 174},
		{	174, 128, 0, 174},
		{	0, 128, 1, 116},
		{	58, 64, 0, 58},
		{	116, 64, 1, 58},
		{	174, 64, 1, 58},
		{	232, 64, 1, 116}
	};
	
	private final int[][] solids3 =
	{
		{	58, 64, 348},
		{	0, 128, 116},
		{	174, 128, 348},
		{	116, 192, 290},
		{	0, 256, 174},
		{	232, 256, 348},
		{	0, 304, 58},
		{	0, 368, 348}
	};
	
	private Image backgroundImage, boardImage;
	private Image effectImage;
	private Image largeDigitsImage;
	private Image smallDigitsImage;
	private MainCanvas game;
	
	public static final int TILE_SIZE = 58;
	public static final int HUD_PADDING = 16;
	public static final int WORLD_WIDTH = 348;
	
	/**
	 * World coordinates of the view's top-left corner; toScreenX and toScreenY subtract them, and
	 * scrollBy keeps scrollX within 0..172.
	 */
	public int scrollX;
	public int scrollY;
	
	private int[][] currentTiles;
	private int[][] currentSolids;

	private final int startX = 0, startY = 0;
	private final int livesX = HUD_PADDING + 12, livesY = 7;
	private final int levelLabelX = HUD_PADDING + 24, levelLabelY = 14;
	private final int scoreX = 135, scoreY = 3;
	
	public Stage(MainCanvas game)
	{
		this.game = game;
	}
	
	/**
	 * Writes scrollX then scrollY, the order loadState reads them in; a write error is printed and
	 * ignored.
	 */
	public final void saveState(DataOutputStream ds)
	{
		try
		{
			ds.writeInt(scrollX);
			ds.writeInt(scrollY);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * loadLevel resets both scroll values, so call this after loadLevel or the restored values are
	 * overwritten.
	 */
	public final void loadState(DataInputStream ds)
	{
		try
		{
			scrollX = ds.readInt();
			scrollY = ds.readInt();
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * A chapter number other than 1 to 4 leaves the previous layout, background and scroll in
	 * place.
	 */
	public void loadLevel()
	{
		switch(game.chapter)
		{
			case 1:
				backgroundImage = DrawUtil.loadImage("/images/back1.png");
				scrollX = 0;
				scrollY = 208;
				
				currentTiles = tiles1;
				currentSolids = solids1;
				break;
			case 2:
				backgroundImage = DrawUtil.loadImage("/images/back2.png");				
				currentTiles = tiles2;
				currentSolids = solids2;
				scrollX = 0;
				scrollY = 0;
				break;
			case 3:
				backgroundImage = DrawUtil.loadImage("/images/back3.png");
				currentTiles = tiles3;
				currentSolids = solids3;
				scrollX = 174;
				scrollY = 208;
				break;
			case 4:
				currentTiles = tiles2;
				currentSolids = solids2;
				scrollX = 0;
				scrollY = 0;
				backgroundImage = DrawUtil.loadImage("/images/back3.png");
				break;
		}
		
		// These images are the same for every chapter, so they load only on the first call.
		if(boardImage == null)
			boardImage = DrawUtil.loadImage("/images/board.png");
		if(effectImage == null)
			effectImage = DrawUtil.loadImage("/images/xuechao.png");
		if(largeDigitsImage == null)
			largeDigitsImage = DrawUtil.loadImage("/images/number123.png");
		if(smallDigitsImage == null)
			smallDigitsImage = DrawUtil.loadImage("/images/number.png");
	}

	public void updateCamera()
	{
		// Actors of kind 0 or 3 never move the camera.
		if(game.player.kind == 0 || game.player.kind == 3)
			return;
		// This keeps the player between screen y 100 and 150. The camera and player move 4 px in
		// opposite directions, so the player's world position stays the same. scrollY stays within
		// 0..208, where chapters 1 and 3 start.
		if(game.player.y < 100)
		{
			if(scrollY - 4 >= 0)
			{
				scrollY -= 4;
				game.player.moveY(4);
			}
		}
		else if(game.player.y > 150)
		{
			if(scrollY + 4 <= 208)
			{
				scrollY += 4;
				game.player.moveY(-4);
			}
		}
	}

	/**
	 * The background is drawn at the screen origin without scroll, and tiles go last so they cover
	 * whatever level.render draws.
	 */
	public void render(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(backgroundImage, 0, 0, 0);
		game.level.render(g);
		drawTiles(g);
	}

	private final void drawSmallDigit(Graphics g, int x, int y, int value)
	{
		DrawUtil.drawRegion(g, smallDigitsImage, x, y, value * 7, 0, 7, 9);
	}

	/**
	 * Digits are collected least significant first and drawn most significant at the left, 7 px
	 * apart. For example, value 1234 with 5 digits draws 01234, and 123456 keeps only its low five
	 * digits and draws 23456.
	 */
	private void drawNumber(Graphics g, int value, int maxDigits, int x, int y)
	{
		int[] digits = new int[maxDigits];
		int remainder = value;
		int index = 0;

		for(int i = digits.length - 1; i >= 0; i--)
			digits[i] = 0;

		// Stops when the remainder reaches zero, leaving the leading slots at 0, so value 0 draws
		// all zeros.
		while((remainder != 0) && (index < digits.length))
		{
			digits[index++] = remainder % 10;
			remainder /= 10;
		}

		for(int i = digits.length - 1; i >= 0; i--)
			drawSmallDigit(g, x + 7 * (digits.length - 1 - i), y, digits[i]);
	}

	private final void drawTiles(Graphics g)
	{
		for(int i = 0 ; i < currentTiles.length; i++)
			switch(currentTiles[i][2])
			{
				case 0:
					drawPlainTile(g, currentTiles[i][0], currentTiles[i][1], currentTiles[i][3]);
					break;
				case 1:
					drawAltTile(g, currentTiles[i][0], currentTiles[i][1], currentTiles[i][3]);
					break;
			}
	}

	public final void drawHud(Graphics g)
	{
		g.drawImage(effectImage, 0, 0, 0);
		g.setColor(0xff0000);
		// draw the hp bar
		drawLives(g, livesX, livesY, game.player.hitPoints);

		// draw the lives counter
		drawLevelLabel(g, levelLabelX, levelLabelY, game.lives - 1);

		// draw the score
		drawNumber(g, game.score, 5, scoreX, scoreY);
	}

	/**
	 * Draws one 7x3 block per point, 8 px apart, so 3 points span x to x+23; zero or a negative
	 * count draws nothing.
	 */
	private final void drawLives(Graphics g, int x, int y, int lives)
	{
		g.setColor(0xff0000);

		if(lives > 0)
		{
			for(int i = 0; i < lives; i++)
				fillBlock(g, x + 8 * i, y, 7, 3);
			return;
		}
	}

	/**
	 * Picks the value-th 9x13 cell of the large digit strip, so value must be a single digit from
	 * 0 upward.
	 */
	private final void drawLevelLabel(Graphics g, int x, int y, int value)
	{
		DrawUtil.drawRegion(g, largeDigitsImage, x, y, value * 9, 0, 9, 13);
	}

	private final void fillBlock(Graphics g, int x, int y, int width, int height)
	{
		g.fillRect(x, y, width, height);
	}

	private final void drawAltTile(Graphics g, int x, int y, int frame)
	{
		DrawUtil.drawRegion(g, boardImage, toScreenX(x), toScreenY(y), TILE_SIZE, 0, frame, 52); 
	}

	private final void drawPlainTile(Graphics g, int x, int y, int frame)
	{
		DrawUtil.drawRegion(g, boardImage, toScreenX(x), toScreenY(y), 0, 0, frame, 52);
	}

	public final int toScreenX(int x)
	{
		return (x - scrollX);
	}

	public final int toScreenY(int y)
	{
		return (y - scrollY);
	}

	/**
	 * Tests a world rectangle against the 176x208 view; the comparisons are strict, so a rectangle
	 * that only touches an edge does not count.
	 */
	public final boolean overlapsView(int leftX, int topY, int rightX, int bottomY)
	{
		return rightX > scrollX
			&& leftX < scrollX + 176
			&& bottomY > scrollY
			&& topY < scrollY + 208;
	}

	/**
	 * For example, scrollX 160 plus 20 gives 180, which is clamped to 172 so the 176 px view ends
	 * at the world's right edge of 348.
	 */
	public void scrollBy(int deltaX)
	{
		scrollX += deltaX;

		if(scrollX < 0)
			scrollX = 0;
		if(scrollX > WORLD_WIDTH - 176)
			scrollX = WORLD_WIDTH - 176;
	}

	/**
	 * Takes the first ledge in array order that overlaps the actor horizontally, with its surface
	 * y between 10 px below and 20 px above the actor's y. For example, with scrollY 208, ledge y
	 * 368 gives surface 170, and an actor at y 160 to 190 is set to 170 and stopped vertically.
	 */
	private final boolean snapToSolid(Actor a)
	{
		for(int i = 0; i < currentSolids.length; i++)
		{
			int screenLeft = toScreenX(currentSolids[i][0]);
			int topY = toScreenY(currentSolids[i][1]) + 10;
			int screenRight = toScreenX(currentSolids[i][2]);

			if((a.left + a.boxWidth > screenLeft) && (a.left < screenRight)
				&& (a.y + 10 >= topY) && (a.y - 20 <= topY))
			{
				a.y = topY;
				a.velocityY = 0;
				return true;
			}
		}
		return false;
	}

	public final void updateActor(Actor a)
	{
		switch(a.kind)
		{
			case 0:
				// In chapters 1 and 3, a kind 0 actor above screen y 140 skips the ledge checks,
				// so it neither falls nor lands.
				if((game.chapter == 1 || game.chapter == 3) && a.y < 140) {
					return;
				}
				if(!snapToSolid(a))
				{
					a.fall();
				}
				else
				{
					a.land();
				}
				break;
			// These kinds fall when unsupported but land() is never called for them.
			case 1:
			case 2:
			case 6:
			case 7:
				if(!snapToSolid(a))
				{
					a.fall();
				}
				break;
			// Kind 3 lands only while falling or at rest; a rising actor passes up through ledges.
			case 3:
				if(a.velocityY >= 0 && snapToSolid(a))
				{
					a.land();
				}
				break;
		}
	}
}
