/*
 * Implements the enemies of a level. The constructor sets each kind's frame size, hit points and
 * starting state, and updateAndPaint, run once per frame, advances a small per-kind state machine
 * and then draws the matching frame. Collision methods called from outside compare boxes in screen
 * coordinates and cost hit points. On death an enemy is removed, a sound and an explosion are
 * played, and score or drops are awarded through the shared GameCanvas. init must run before any
 * enemy is built, and loadEnemyImage before the first draw.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.ScreenUtil;

public class Sprite extends Actor
{

	public static final byte BIRD		=	1;	// bird
	public static final byte SNAKE		=	2;	// snake
	public static final byte ENEMY1		=	3;
	public static final byte ENEMY2		=	4;
	public static final byte ENEMY3		=	5;
	public static final byte ENEMY4		=	6;
	public static final byte WATER		=	7;	// water
	private static final int ENEMY_KIND_COUNT = 3;

	/**
	 * Only the four ENEMY kinds use state; BIRD, SNAKE and WATER leave it at 0 and patrol instead.
	 */
	private static final byte STATE_IDLE	=	1;
	private static final byte STATE_CHASE	=	2;
	private static final byte STATE_ATTACK	=	3;
	private static final byte STATE_HIT		=	4;

	private int state;
	/**
	 * Per-state frame counter, reset to 0 by each state change it drives.
	 */
	private int timer;

	private static Image birdImage;
	private static Image snakeImage;
	private static Image waterImage;
	private static GameCanvas game;
	private static Board board;

	/**
	 * Lowered by one per hit; die removes the enemy at 0 or below.
	 */
	public int hitPoints;

	/**
	 * Stage-x range for the spawn position and for patrol and chase movement.
	 */
	private int minX, maxX;
	
	private static Image enemy1Image;
	private static Image enemy2Image;
	private static Image enemy3Image;
	private static Image enemy4Image;

	/**
	 * Enemy fields are written after the superclass fields, in an order that load must read
	 * back exactly.
	 */
	public final void save(DataOutputStream ds)
	{
		// If a write fails, the remaining fields are skipped and the error is only printed.
		super.save(ds);
		try
		{
			ds.writeInt(state);
			ds.writeInt(hitPoints);
			ds.writeInt(minX);
			ds.writeInt(maxX);
			ds.writeInt(timer);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Reads in the same order save writes. If a read fails, the remaining fields keep their
	 * previous values.
	 */
	public final void load(DataInputStream ds)
	{
		super.load(ds);
		try
		{
			state = ds.readInt();
			hitPoints = ds.readInt();
			minX = ds.readInt();
			maxX = ds.readInt();
			timer = ds.readInt();
		}
		catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Leaves kind at 0, which no case in update or drawSprite handles, until load or the fields
	 * are set.
	 */
	public Sprite()
	{
	}

	/**
	 * x is picked in [minx, maxx - 1] by randomInt, so maxx must be greater than minx. size and
	 * angle are the frame width and height that drawing and collision read.
	 */
	public Sprite(int y, int kind, int minx, int maxx)
	{
		this.minX = minx;
		this.maxX = maxx;
		this.y = y;
		this.x = randomInt(minX, maxX);
		this.kind = kind;
		this.activate();
		timer = 0;
		switch(kind)
		{
			case BIRD:
				this.size = 55;
				this.angle = 33;
				flags = 1;
				hitPoints = 2;
				counter = randomInt(0, 2);
				break;
			case SNAKE:
				this.size = 31;
				this.angle = 27;
				flags = 1;
				hitPoints = 2;
				counter = randomInt(0, 2);
				break;
			case ENEMY1:
				this.size = 16;
				this.angle = 30;
				state = Sprite.STATE_ATTACK;
				hitPoints = 2;
				// A random start timer staggers the 26-frame attack wait between ENEMY1s.
				timer = randomInt(0, 10);
				counter = randomInt(0, 2);
				break;
			case ENEMY2:
				this.size = 28;
				this.angle = 50;
				state = Sprite.STATE_ATTACK;
				flags = 1;
				hitPoints = 3;
				break;
			case ENEMY3:
				this.size = 31;
				this.angle = 36;
				state = Sprite.STATE_ATTACK;
				flags = 1;
				hitPoints = 10;
				break;
			case ENEMY4:
				this.size = 37;
				this.angle = 58;
				state = Sprite.STATE_ATTACK;
				flags = 1;
				hitPoints = 10;
				break;
			case WATER:
				this.size = 42;
				this.angle = 25;
				flags = 1;
				hitPoints = 3;
				counter = randomInt(0, 2);
				break;
		}
	}

	/**
	 * Caches the game and its board in statics that every enemy shares.
	 */
	public static void init(GameCanvas game)
	{
		Sprite.game = game;
		board = game.board;
	}

	public static void loadEnemyImage()
	{
		birdImage = ScreenUtil.loadImage("/images/bird.png");
		snakeImage = ScreenUtil.loadImage("/images/snake.png");
		waterImage = ScreenUtil.loadImage("/images/water.png");

		enemy1Image = ScreenUtil.loadImage("/images/enemy1.png");
		enemy2Image = ScreenUtil.loadImage("/images/enemy2.png");
		enemy3Image = ScreenUtil.loadImage("/images/enemy3.png");
		enemy4Image = ScreenUtil.loadImage("/images/enemy4.png");
	}

	public static void doNothing()
	{
	}

	/**
	 * Returns min to max - 1. For randomInt(0, 2), nextInt() % 2 is -1, 0 or 1 and abs gives 0 or
	 * 1.
	 */
	public static final int randomInt(int min, int max)
	{
		return (Math.abs(Sprite.game.random.nextInt() % (max-min))+min);
	}

	/**
	 * update runs before drawing, so a state change shows in the same frame.
	 */
	public void updateAndPaint(Graphics g)
	{
		update();
		drawSprite(g);
	}

	private final void drawSprite(Graphics g)
	{
		switch(this.kind)
		{
			case BIRD:

				// The bird sheet holds two frames side by side, and counter%2 picks the column.
				switch(counter%2)
				{
					case 0:
						// Sprites are anchored at their feet, so y is the bottom edge and drawing
						// starts at y - angle.
						ScreenUtil.drawClippedImage(g, birdImage, board.toScreenX(x), board.toScreenY(y - angle), 0, 0, size, angle);
						break;
					case 1:
						ScreenUtil.drawClippedImage(g, birdImage, board.toScreenX(x), board.toScreenY(y - angle), size, 0, size, angle);
						break;
				}
				break;

			case SNAKE:

				switch(flags)
				{
					case 1:
						ScreenUtil.drawClippedImage(g, snakeImage, board.toScreenX(x), board.toScreenY(y - angle), size * counter, 0, size, angle);
						break;
					case 2:
						ScreenUtil.drawTiledImageX(g, snakeImage, board.toScreenX(x), board.toScreenY(y - angle), size * counter, 0, size, angle);
						break;
				}
				break;

			case ENEMY1:

				switch(state)
				{
					case Sprite.STATE_IDLE:
						// Idle counter 0 to 6 plays sheet columns 1, 2, 3, 4, 3, 2, 1, peaking at
						// counter 3; attack shows column 0.
						switch(counter)
						{
							case 0:
							case 6:
								ScreenUtil.drawClippedImage(g, enemy1Image, board.toScreenX(x), board.toScreenY(y - angle), size, 0, size, angle);
								break;
							case 1:
							case 5:
								ScreenUtil.drawClippedImage(g, enemy1Image, board.toScreenX(x), board.toScreenY(y - angle), size * 2, 0, size, angle);
								break;
							case 2:
							case 4:
								ScreenUtil.drawClippedImage(g, enemy1Image, board.toScreenX(x), board.toScreenY(y - angle), size * 3, 0, size, angle);
								break;
							case 3:
								ScreenUtil.drawClippedImage(g, enemy1Image, board.toScreenX(x), board.toScreenY(y - angle), size * 4, 0, size, angle);
								break;
						}
						break;
					case Sprite.STATE_ATTACK:
						ScreenUtil.drawClippedImage(g, enemy1Image, board.toScreenX(x), board.toScreenY(y - angle), 0, 0, size, angle);
						break;
				}
				break;

			case ENEMY2:
				
				switch(state)
				{
					case Sprite.STATE_IDLE:
						// Size changes with state so that collision and hit tests, which read
						// size, match the frame being drawn.
						size = 42;
						angle = 50;
						switch(counter)
						{
							// Idle frames sit side by side: each source x is the previous one plus
							// its width (66+42=108, 108+43=151, 151+38=189). The +1 and +5 offsets
							// shift the narrower frames right.
							case 0:
								ScreenUtil.drawClippedImage(g, enemy2Image, board.toScreenX(x)+1, board.toScreenY(y - angle), 66, 0, 42, angle);
								break;
							case 1:
								ScreenUtil.drawClippedImage(g, enemy2Image, board.toScreenX(x), board.toScreenY(y - angle), 108, 0, 43, angle);
								break;
							case 2:
								ScreenUtil.drawClippedImage(g, enemy2Image, board.toScreenX(x)+5, board.toScreenY(y - angle), 151, 0, 38, angle);
								break;
							case 3:
								ScreenUtil.drawClippedImage(g, enemy2Image, board.toScreenX(x)+1, board.toScreenY(y - angle), 189, 0, 41, angle);
								break;
						}
						break;
					case Sprite.STATE_ATTACK:
						size = 28;
						angle = 50;
						ScreenUtil.drawClippedImage(g, enemy2Image, board.toScreenX(x), board.toScreenY(y - angle), 0, 0, 28, angle);
						break;
					case Sprite.STATE_HIT:
						size = 38;
						angle = 50;
						ScreenUtil.drawClippedImage(g, enemy2Image, board.toScreenX(x), board.toScreenY(y - angle), 28, 0, 38, angle);
						break;
				}
				break;

			case ENEMY3:

				switch(state)
				{
					case Sprite.STATE_IDLE:
						// ENEMY3 frames are 37 px high and follow each other in the sheet
						// (0+51=51, 51+31=82, 82+31=113). The wide frames start 15 px left of x.
						// size stays 31, so collision ignores the drawn width.
						ScreenUtil.drawClippedImage(g, enemy3Image, board.toScreenX(x), board.toScreenY(y - 37), 82, 0, 31, 37);
						break;
					case Sprite.STATE_CHASE:
						switch(counter)
						{
							case 0:
								ScreenUtil.drawClippedImage(g, enemy3Image, board.toScreenX(x), board.toScreenY(y - 37), 113, 0, 40, 37);
								break;
							case 1:
								ScreenUtil.drawClippedImage(g, enemy3Image, board.toScreenX(x) - 15, board.toScreenY(y - 37), 153, 0, 70, 37);
								break;
							case 2:
								ScreenUtil.drawClippedImage(g, enemy3Image, board.toScreenX(x) + 5, board.toScreenY(y - 37), 223, 0, 31, 37);
								break;
							case 3:
								ScreenUtil.drawClippedImage(g, enemy3Image, board.toScreenX(x) - 15, board.toScreenY(y - 37), 254, 0, 73, 37);
								break;
						}
						break;
					case Sprite.STATE_ATTACK:
						ScreenUtil.drawClippedImage(g, enemy3Image, board.toScreenX(x) - 15, board.toScreenY(y - 37), 0, 0, 51, 37);
						break;
					case Sprite.STATE_HIT:
						ScreenUtil.drawClippedImage(g, enemy3Image, board.toScreenX(x), board.toScreenY(y - 37), 51, 0, 31, 37);
						break;
				}
				break;

			case ENEMY4:

				switch(state)
				{
					case Sprite.STATE_IDLE:
						switch(counter)
						{
							case 0:
								// Idle frames start at 74, right after the two 37 px attack frames
								// drawn at 37*counter. Widths 37, 39, 41 and 31 each add up to the
								// next source x.
								ScreenUtil.drawTiledImageX(g, enemy4Image, board.toScreenX(x) - 2, board.toScreenY(y - 58), 74, 0, 37, 58);
								break;
							case 1:
								ScreenUtil.drawTiledImageX(g, enemy4Image, board.toScreenX(x) - 6, board.toScreenY(y - 58), 111, 0, 39, 58);
								break;
							case 2:
								ScreenUtil.drawTiledImageX(g, enemy4Image, board.toScreenX(x) - 7, board.toScreenY(y - 58), 150, 0, 41, 58);
								break;
							case 3:
								ScreenUtil.drawTiledImageX(g, enemy4Image, board.toScreenX(x) - 4, board.toScreenY(y - 58), 191, 0, 31, 58);
								break;
							case 4:
								ScreenUtil.drawTiledImageX(g, enemy4Image, board.toScreenX(x) - 2, board.toScreenY(y - 58), 222, 0, 28, 58);
								break;
						}
						break;
					case Sprite.STATE_ATTACK:
						ScreenUtil.drawTiledImageX(g, enemy4Image, board.toScreenX(x), board.toScreenY(y - 58), 37 * counter, 0, 37, 58);
						break;
				}
				break;

			case WATER:
				
				ScreenUtil.drawClippedImage(g, waterImage, board.toScreenX(x), board.toScreenY(y - angle), size * counter, 0, size, angle);
				break;
		}
	}

	private final void update()
	{
		switch(kind)
		{
			case BIRD:
			case SNAKE:
				patrol();
				checkCounter(1);
				break;

			case ENEMY1:

				switch(state)
				{
					case Sprite.STATE_IDLE:
						// ENEMY1 idle: tick moves counter on, the hero is tested only on the
						// counter-3 frame, and reaching 6 goes back to attack.
						if(counter < 6)
						{
							if(counter == 3)
							{
								collideWithHero(game.hero);
							}
							tick();
						}
						else
							state = Sprite.STATE_ATTACK;
						break;

					case Sprite.STATE_ATTACK:
						// Attack waits 26 frames (timer > 25), then restarts idle at counter 0 or
						// 1.
						timer++;
						if(timer > 25)
						{
							timer = 0;
							state = Sprite.STATE_IDLE;
							counter = randomInt(0, 2);
						}
						break;
				}

				break;

			case ENEMY2:

				switch(state)
				{
					case Sprite.STATE_IDLE:
						// ENEMY2 walks left 3 px a frame and jumps back to x 352 once it is past
						// -10.
						shiftX(-3);
						if(x < -10)
							x = (176 * 2);
						checkCounter(3);
						break;
					case Sprite.STATE_ATTACK:
						// Stays in attack until its box is visible on the board, shows the hit
						// frame for exactly one update, then goes idle.
						if(game.board.isVisible(x, y - angle, x + size, y))
							state = Sprite.STATE_HIT;
						break;
					case Sprite.STATE_HIT:
						state = Sprite.STATE_IDLE;
						break;
				}

				break;

			case ENEMY3:

				switch(state)
				{
					case Sprite.STATE_IDLE:
						// ENEMY3 rests for 21 frames, then chases for 7 (timer > 6).
						timer++;
						if(timer > 20)
						{
							timer = 0;
							state = Sprite.STATE_CHASE;
						}
						break;
					case Sprite.STATE_CHASE:
						timer++;
						// The enemy's screen x is compared with the hero's x, so that x is treated
						// as a screen coordinate. Bounds are checked before moving, so x can pass
						// minX or maxX by up to 3.
						if(board.toScreenX(x) > game.hero.x)
						{
							if(x > minX)
								shiftX(-4);
						}
						else
						{
							if(x < maxX)
								shiftX(4);
						}
						if(timer > 6)
						{
							timer = 0;
							state = Sprite.STATE_IDLE;
						}
						checkCounter(3);
						break;
					case Sprite.STATE_ATTACK:
						if(game.board.isVisible(x, y - angle, x + size, y))
							state = Sprite.STATE_HIT;
						break;
					case Sprite.STATE_HIT:
						state = Sprite.STATE_IDLE;
						break;
				}
				break;

			case ENEMY4:

				switch(state)
				{
					case Sprite.STATE_IDLE:
						// Each idle update with counter 2 fires an arrow 20 px left of x and 40 px
						// above the feet. At counter 4 or more it switches to attack at counter 0
						// or 1 without ticking.
						if(counter >= 4)
						{
							state = Sprite.STATE_ATTACK;
							counter = randomInt(0, 2);
							break;
						}
						if(counter == 2)
							game.gamePanels.shootArrow(x - 20, y - 40);
						tick();
						break;
					case Sprite.STATE_ATTACK:
						checkCounter(1);
						timer++;
						// Every 41 frames in attack, ENEMY4 goes idle only if it is visible;
						// otherwise it waits another 41.
						if(timer > 40)
						{
							timer = 0;
							if(game.board.isVisible(x, y - angle, x + size, y))
							{
								state = Sprite.STATE_IDLE;
								counter = randomInt(0, 2);
							}
						}
						break;
				}
				break;

			case WATER:
				patrol();
				checkCounter(2);
				break;
		}
	}

	// flags 1 walks toward minX, flags 2 toward maxX
	private final void patrol()
	{
		switch(flags)
		{
			case 1:
				// The move happens before the bound test, so the turn comes up to 3 px past the
				// bound: with minX 100, x 101 moves to 98 and then flags becomes 2. Any flags
				// value other than 1 or 2 stands still.
				shiftX(-3);
				if(x < minX)
					flags = 2;
				break;
			case 2:
				shiftX(3);
				if(x > maxX)
					flags = 1;
				break;
		}
	}

	private final void die()
	{
		// Does nothing while hitPoints is above 0. The explosion is placed at screen coordinates
		// of y + 10.
		if(hitPoints <= 0)
		{
			this.deactivate();
			game.onSoundEvent("explode");
			game.effects.addExplosion(board.toScreenX(x), board.toScreenY(y + 10));
			awardScore();
		}
	}

	/**
	 * In stages 1–3, one kind per stage scores big (100/200/300) and drops a big item. Every
	 * other kind scores 10.
	 */
	private final void awardScore()
	{
		// A stage outside 1 to 3 awards nothing. The potion drops on about half of the kills, at
		// the enemy's horizontal centre x + size/2.
		switch(game.stage)
		{
			case 1:
				if(kind == Sprite.ENEMY3)
				{
					game.score += 100;
					game.gamePanels.dropManualPiece(x, y);
				}
				else
				{
					game.score += 10;
					if(Math.abs(game.random.nextInt() % 2) == 0)
						game.gamePanels.dropPotion(x + size/2, y);
				}
				break;
			case 2:
				if(kind == Sprite.ENEMY2)
				{
					game.score += 200;
					game.gamePanels.dropManualPiece(x, y);
				}
				else
				{
					game.score += 10;
					if(Math.abs(game.random.nextInt() % 2) == 0)
						game.gamePanels.dropPotion(x + size/2, y);
				}
				break;
			case 3:
				if(kind == Sprite.ENEMY4)
				{
					game.score += 300;
					game.gamePanels.dropManualPiece(x, y);
				}
				else
				{
					game.score += 10;
					if(Math.abs(game.random.nextInt() % 2) == 0)
						game.gamePanels.dropPotion(x + size/2, y);
				}
				break;
		}
	}

	/**
	 * Compares boxes in screen coordinates with both hero and enemy anchored at their feet.
	 * ENEMY1 only hurts the hero while idle and never loses hit points here.
	 */
	public final void collideWithHero(Hero hero)
	{
		int X, Y;
		X = board.toScreenX(x);
		Y = board.toScreenY(y);
		
		// The first overlap uses the hero's effect box horizontally and hero.angle as its height.
		// Only STATE_SKILL2, STATE_SKILL3, STATE_WALKING and STATE_READY react; any other hero
		// kind passes through.
		if((hero.effectX + hero.effectWidth > X) && (hero.effectX < X + size)
		&& ((hero.y - hero.angle < Y) && (hero.y > Y - angle)))
		{
			if(hero.kind == Hero.STATE_SKILL2 || hero.kind == Hero.STATE_SKILL3)
			{
				// In both branches ENEMY1 returns here whether or not it hurt the hero, so the
				// rules below never apply to it.
				if(kind == Sprite.ENEMY1)
				{
					if(state == Sprite.STATE_IDLE)
					{
						hero.takeDamage();
						game.triggerFlash();
					}
					return;
				}
				// Skills 2 and 3 damage the enemy only when counter is 1 or 5.
				if(hero.counter == 1 || hero.counter == 5)
				{
					hitPoints--;
					die();
					game.effects.addBlood(X, Y);
				}
			}
			else if(hero.kind == Hero.STATE_WALKING || hero.kind == Hero.STATE_READY)
			{
				if(kind == Sprite.ENEMY1)
				{
					if(state == Sprite.STATE_IDLE)
					{
						hero.takeDamage();
						game.triggerFlash();
					}
					return;
				}
				// While the hero's hitTimer is positive, contact has no effect.
				if(hero.hitTimer > 0)
					return;
				// This second test uses hero.x and hero.size with a 5 px inset from the hero's top, so
				// it is narrower than the first.
				if((X + size > hero.x) && (X < hero.x + hero.size)
				&& ((Y > hero.y - hero.angle + 5) && (Y - angle < hero.y)))
				{
					hero.takeDamage();
					game.triggerFlash();
				}
			}
		}
	}

	public final void collideWithHitbox(Hitbox box)
	{
		// ENEMY1 cannot be hit by the hit box.
		if(kind == ENEMY1)
			return;

		if(!box.active)
			return;
		
		int X, Y; // screen coordinates
		X = board.toScreenX(x);
		Y = board.toScreenY(y);
		
		// The box is bottom-anchored like the enemy: box.y is its bottom and box.y - box.angle its
		// top.
		if((box.x + box.size > X) && (box.x < X + size)
		&& ((box.y > Y - angle) && (box.y - box.angle < Y)))
		{
			hitPoints--;
			// A killing hit while the hero is in skill 1 starts the sword swing before the enemy
			// is removed.
			if(hitPoints <= 0 && game.hero.kind == Hero.STATE_SKILL1)
			{
				game.hero.startSwing();
			}
			die();
			game.effects.addBlood(X, Y);
			// Deactivating the box means one box costs at most one hit point.
			box.deactivate();
		}
	}
}
