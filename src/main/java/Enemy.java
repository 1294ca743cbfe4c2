import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.DrawUtil;

/**
 * One class covers every enemy kind. Each kind has its own state machine in update and its own
 * sprite layout in drawSprite.
 */
public class Enemy extends Sprite2
{

	public static final byte BIRD		=	1;	// bird
	public static final byte SNAKE		=	2;	// snake
	public static final byte ENEMY1		=	3;
	public static final byte ENEMY2		=	4;
	public static final byte ENEMY3		=	5;
	public static final byte ENEMY4		=	6;
	public static final byte WATER		=	7;	// water
	private static final int ENEMY_KIND_COUNT = 3;

	private static final byte STATE_IDLE	=	1;
	private static final byte STATE_CHASE	=	2;
	private static final byte STATE_ATTACK	=	3;
	private static final byte STATE_HIT		=	4;

	private int state;
	private int timer;

	private static Image birdImage;
	private static Image snakeImage;
	private static Image waterImage;
	private static MainCanvas game;
	private static Stage stage;

	public int hitPoints;

	private int minX, maxX;
	
	private static Image enemy1Image;
	private static Image enemy2Image;
	private static Image enemy3Image;
	private static Image enemy4Image;

	/**
	 * Enemy fields are written after the superclass fields, in an order that loadState must read
	 * back exactly.
	 */
	public final void saveState(DataOutputStream ds)
	{
		super.saveState(ds);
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
	 * Reads in the same order saveState writes. If a read fails, the remaining fields keep their
	 * previous values.
	 */
	public final void loadState(DataInputStream ds)
	{
		super.loadState(ds);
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

	public Enemy()
	{
	}

	public Enemy(int y, int kind, int minx, int maxx)
	{
		this.minX = minx;
		this.maxX = maxx;
		this.y = y;
		// Start x lies in [minx, maxx), so maxx must be greater than minx.
		this.x = randomRange(minX, maxX);
		this.kind = kind;
		this.reset();
		timer = 0;
		switch(kind)
		{
			case BIRD:
				this.width = 55;
				this.height = 33;
				dir = 1;
				hitPoints = 2;
				frame = randomRange(0, 2);
				break;
			case SNAKE:
				this.width = 31;
				this.height = 27;
				dir = 1;
				hitPoints = 2;
				frame = randomRange(0, 2);
				break;
			case ENEMY1:
				this.width = 16;
				this.height = 30;
				state = Enemy.STATE_ATTACK;
				hitPoints = 2;
				// A random start timer of 0..9 means enemies created together leave ATTACK on
				// different updates.
				timer = randomRange(0, 10);
				randomizeFrame();
				break;
			case ENEMY2:
				this.width = 28;
				this.height = 50;
				state = Enemy.STATE_ATTACK;
				dir = 1;
				hitPoints = 3;
				break;
			case ENEMY3:
				this.width = 31;
				this.height = 36;
				state = Enemy.STATE_ATTACK;
				dir = 1;
				hitPoints = 10;
				break;
			case ENEMY4:
				this.width = 37;
				this.height = 58;
				state = Enemy.STATE_ATTACK;
				dir = 1;
				hitPoints = 10;
				break;
			case WATER:
				this.width = 42;
				this.height = 25;
				dir = 1;
				hitPoints = 3;
				frame = randomRange(0, 2);
				break;
		}
	}

	public static void loadImages(MainCanvas game)
	{
		Enemy.game = game;
		stage = game.stage;

		birdImage = DrawUtil.loadImage("/images/bird.png");
		snakeImage = DrawUtil.loadImage("/images/snake.png");
		waterImage = DrawUtil.loadImage("/images/water.png");

		enemy1Image = DrawUtil.loadImage("/images/enemy1.png");
		enemy2Image = DrawUtil.loadImage("/images/enemy2.png");
		enemy3Image = DrawUtil.loadImage("/images/enemy3.png");
		enemy4Image = DrawUtil.loadImage("/images/enemy4.png");
	}

	/**
	 * Returns a value in [min, max). Math.abs folds a negative remainder into range: min 0, max 2
	 * gives 0 or 1. This requires max > min.
	 */
	public static final int randomRange(int min, int max)
	{
		return (Math.abs(Enemy.game.random.nextInt() % (max-min))+min);
	}

	/**
	 * State advances once per drawn frame because update runs before drawing.
	 */
	public void render(Graphics g)
	{
		update();
		drawSprite(g);
	}

	private final void drawSprite(Graphics g)
	{
		switch(this.kind)
		{
			case BIRD:

				// The bird sheet holds two frames side by side, and frame%2 picks the column.
				switch(frame%2)
				{
					case 0:
						// Sprites are anchored at their feet, so y is the bottom edge and drawing
						// starts at y - height.
						DrawUtil.drawRegion(g, birdImage, stage.toScreenX(x), stage.toScreenY(y - height), 0, 0, width, height);
						break;
					case 1:
						DrawUtil.drawRegion(g, birdImage, stage.toScreenX(x), stage.toScreenY(y - height), width, 0, width, height);
						break;
				}
				break;

			case SNAKE:

				switch(dir)
				{
					case 1:
						DrawUtil.drawRegion(g, snakeImage, stage.toScreenX(x), stage.toScreenY(y - height), width * frame, 0, width, height);
						break;
					case 2:
						// Direction 2 uses the same columns drawn mirrored.
						DrawUtil.drawRegionFlipped(g, snakeImage, stage.toScreenX(x), stage.toScreenY(y - height), width * frame, 0, width, height);
						break;
				}
				break;

			case ENEMY1:

				switch(state)
				{
					case Enemy.STATE_IDLE:
						// Idle frames 0..6 play columns 1,2,3,4,3,2,1 forward and back. Column 0
						// is the attack pose.
						switch(frame)
						{
							case 0:
							case 6:
								DrawUtil.drawRegion(g, enemy1Image, stage.toScreenX(x), stage.toScreenY(y - height), width, 0, width, height);
								break;
							case 1:
							case 5:
								DrawUtil.drawRegion(g, enemy1Image, stage.toScreenX(x), stage.toScreenY(y - height), width * 2, 0, width, height);
								break;
							case 2:
							case 4:
								DrawUtil.drawRegion(g, enemy1Image, stage.toScreenX(x), stage.toScreenY(y - height), width * 3, 0, width, height);
								break;
							case 3:
								DrawUtil.drawRegion(g, enemy1Image, stage.toScreenX(x), stage.toScreenY(y - height), width * 4, 0, width, height);
								break;
						}
						break;
					case Enemy.STATE_ATTACK:
						DrawUtil.drawRegion(g, enemy1Image, stage.toScreenX(x), stage.toScreenY(y - height), 0, 0, width, height);
						break;
				}
				break;

			case ENEMY2:
				
				switch(state)
				{
					case Enemy.STATE_IDLE:
						// Width changes with state so that collision and hit tests, which read
						// width, match the frame being drawn.
						width = 42;
						height = 50;
						switch(frame)
						{
							case 0:
								// Frames have different widths, so each one has its own source x
								// and a small screen offset to keep the body in place.
								DrawUtil.drawRegion(g, enemy2Image, stage.toScreenX(x)+1, stage.toScreenY(y - height), 66, 0, 42, height);
								break;
							case 1:
								DrawUtil.drawRegion(g, enemy2Image, stage.toScreenX(x), stage.toScreenY(y - height), 108, 0, 43, height);
								break;
							case 2:
								DrawUtil.drawRegion(g, enemy2Image, stage.toScreenX(x)+5, stage.toScreenY(y - height), 151, 0, 38, height);
								break;
							case 3:
								DrawUtil.drawRegion(g, enemy2Image, stage.toScreenX(x)+1, stage.toScreenY(y - height), 189, 0, 41, height);
								break;
						}
						break;
					case Enemy.STATE_ATTACK:
						width = 28;
						height = 50;
						DrawUtil.drawRegion(g, enemy2Image, stage.toScreenX(x), stage.toScreenY(y - height), 0, 0, 28, height);
						break;
					case Enemy.STATE_HIT:
						width = 38;
						height = 50;
						DrawUtil.drawRegion(g, enemy2Image, stage.toScreenX(x), stage.toScreenY(y - height), 28, 0, 38, height);
						break;
				}
				break;

			case ENEMY3:

				switch(state)
				{
					case Enemy.STATE_IDLE:
						DrawUtil.drawRegion(g, enemy3Image, stage.toScreenX(x), stage.toScreenY(y - 37), 82, 0, 31, 37);
						break;
					case Enemy.STATE_CHASE:
						switch(frame)
						{
							case 0:
								DrawUtil.drawRegion(g, enemy3Image, stage.toScreenX(x), stage.toScreenY(y - 37), 113, 0, 40, 37);
								break;
							case 1:
								DrawUtil.drawRegion(g, enemy3Image, stage.toScreenX(x) - 15, stage.toScreenY(y - 37), 153, 0, 70, 37);
								break;
							case 2:
								DrawUtil.drawRegion(g, enemy3Image, stage.toScreenX(x) + 5, stage.toScreenY(y - 37), 223, 0, 31, 37);
								break;
							case 3:
								DrawUtil.drawRegion(g, enemy3Image, stage.toScreenX(x) - 15, stage.toScreenY(y - 37), 254, 0, 73, 37);
								break;
						}
						break;
					case Enemy.STATE_ATTACK:
						DrawUtil.drawRegion(g, enemy3Image, stage.toScreenX(x) - 15, stage.toScreenY(y - 37), 0, 0, 51, 37);
						break;
					case Enemy.STATE_HIT:
						DrawUtil.drawRegion(g, enemy3Image, stage.toScreenX(x), stage.toScreenY(y - 37), 51, 0, 31, 37);
						break;
				}
				break;

			case ENEMY4:

				switch(state)
				{
					case Enemy.STATE_IDLE:
						switch(frame)
						{
							case 0:
								DrawUtil.drawRegionFlipped(g, enemy4Image, stage.toScreenX(x) - 2, stage.toScreenY(y - 58), 74, 0, 37, 58);
								break;
							case 1:
								DrawUtil.drawRegionFlipped(g, enemy4Image, stage.toScreenX(x) - 6, stage.toScreenY(y - 58), 111, 0, 39, 58);
								break;
							case 2:
								DrawUtil.drawRegionFlipped(g, enemy4Image, stage.toScreenX(x) - 7, stage.toScreenY(y - 58), 150, 0, 41, 58);
								break;
							case 3:
								DrawUtil.drawRegionFlipped(g, enemy4Image, stage.toScreenX(x) - 4, stage.toScreenY(y - 58), 191, 0, 31, 58);
								break;
							case 4:
								DrawUtil.drawRegionFlipped(g, enemy4Image, stage.toScreenX(x) - 2, stage.toScreenY(y - 58), 222, 0, 28, 58);
								break;
						}
						break;
					case Enemy.STATE_ATTACK:
						DrawUtil.drawRegionFlipped(g, enemy4Image, stage.toScreenX(x), stage.toScreenY(y - 58), 37 * frame, 0, 37, 58);
						break;
				}
				break;

			case WATER:
				
				DrawUtil.drawRegion(g, waterImage, stage.toScreenX(x), stage.toScreenY(y - height), width * frame, 0, width, height);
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
				setFrame(1);
				break;

			case ENEMY1:

				switch(state)
				{
					case Enemy.STATE_IDLE:
						if(frame < 6)
						{
							// Contact with the player is checked only on frame 3, the widest
							// column.
							if(frame == 3)
							{
								checkActorCollision(game.player);
							}
							advance();
						}
						else
							state = Enemy.STATE_ATTACK;
						break;

					case Enemy.STATE_ATTACK:
						timer++;
						// Timer counts up from 0 and leaves ATTACK on its 26th update.
						if(timer > 25)
						{
							timer = 0;
							state = Enemy.STATE_IDLE;
							randomizeFrame();
						}
						break;
				}

				break;

			case ENEMY2:

				switch(state)
				{
					case Enemy.STATE_IDLE:
						moveX(-3);
						if(x < -10)
							x = (176 * 2);
						setFrame(3);
						break;
					case Enemy.STATE_ATTACK:
						// Switches to HIT once its box touches the view. HIT lasts a single update
						// and then turns into IDLE.
						if(game.stage.overlapsView(x, y - height, x + width, y))
							state = Enemy.STATE_HIT;
						break;
					case Enemy.STATE_HIT:
						state = Enemy.STATE_IDLE;
						break;
				}

				break;

			case ENEMY3:

				switch(state)
				{
					case Enemy.STATE_IDLE:
						timer++;
						if(timer > 20)
						{
							timer = 0;
							state = Enemy.STATE_CHASE;
						}
						break;
					case Enemy.STATE_CHASE:
						timer++;
						// The enemy's screen x is compared with player.x, so player.x is treated
						// as a screen coordinate. Bounds are checked before moving, so x can pass
						// minX or maxX by up to 3.
						if(stage.toScreenX(x) > game.player.x)
						{
							if(x > minX)
								moveX(-4);
						}
						else
						{
							if(x < maxX)
								moveX(4);
						}
						// A chase lasts 7 updates, then the enemy idles for 21.
						if(timer > 6)
						{
							timer = 0;
							state = Enemy.STATE_IDLE;
						}
						setFrame(3);
						break;
					case Enemy.STATE_ATTACK:
						if(game.stage.overlapsView(x, y - height, x + width, y))
							state = Enemy.STATE_HIT;
						break;
					case Enemy.STATE_HIT:
						state = Enemy.STATE_IDLE;
						break;
				}
				break;

			case ENEMY4:

				switch(state)
				{
					case Enemy.STATE_IDLE:
						// Frames 0..3 play, and an item spawns at frame 2. Reaching frame 4
						// returns the enemy to ATTACK.
						if(frame >= 4)
						{
							state = Enemy.STATE_ATTACK;
							randomizeFrame();
							break;
						}
						if(frame == 2)
							game.level.spawnItem(x - 20, y - 40);
						advance();
						break;
					case Enemy.STATE_ATTACK:
						setFrame(1);
						timer++;
						// Every 41 updates it goes idle, but only if it is in view. Otherwise the
						// timer simply restarts.
						if(timer > 40)
						{
							timer = 0;
							if(game.stage.overlapsView(x, y - height, x + width, y))
							{
								state = Enemy.STATE_IDLE;
								randomizeFrame();
							}
						}
						break;
				}
				break;

			case WATER:
				patrol();
				setFrame(2);
				break;
		}
	}

	// dir 1 walks toward minX, dir 2 toward maxX
	private final void patrol()
	{
		// Bounds are tested after moving, so x can overshoot minX or maxX by up to 3 before
		// turning.
		switch(dir)
		{
			case 1:
				moveX(-3);
				if(x < minX)
					dir = 2;
				break;
			case 2:
				moveX(3);
				if(x > maxX)
					dir = 1;
				break;
		}
	}

	/**
	 * Callers decrement hitPoints first. The enemy is removed only once they reach zero or below.
	 */
	private final void die()
	{
		if(hitPoints <= 0)
		{
			this.remove();
			game.playSound("explode");
			game.effects.spawnExplosion(stage.toScreenX(x), stage.toScreenY(y + 10));
			awardScore();
		}
	}

	/**
	 * In chapters 1–3, one kind per chapter scores big (100/200/300) and drops a big item. Every
	 * other kind scores 10.
	 */
	private final void awardScore()
	{
		switch(game.chapter)
		{
			case 1:
				if(kind == Enemy.ENEMY3)
				{
					game.score += 100;
					game.level.spawnBig(x, y);
				}
				else
				{
					game.score += 10;
					// nextInt()%2 folded by abs is 0 or 1, so a small drop happens on about half
					// the kills.
					if(Math.abs(game.random.nextInt() % 2) == 0)
						game.level.spawnSmall(x + width/2, y);
				}
				break;
			case 2:
				if(kind == Enemy.ENEMY2)
				{
					game.score += 200;
					game.level.spawnBig(x, y);
				}
				else
				{
					game.score += 10;
					if(Math.abs(game.random.nextInt() % 2) == 0)
						game.level.spawnSmall(x + width/2, y);
				}
				break;
			case 3:
				if(kind == Enemy.ENEMY4)
				{
					game.score += 300;
					game.level.spawnBig(x, y);
				}
				else
				{
					game.score += 10;
					if(Math.abs(game.random.nextInt() % 2) == 0)
						game.level.spawnSmall(x + width/2, y);
				}
				break;
		}
	}

	/**
	 * Compares boxes in screen coordinates with both actor and enemy anchored at their feet.
	 * ENEMY1 only hurts the actor while idle and never loses hit points here.
	 */
	public final void checkActorCollision(Actor a)
	{
		int X, Y;
		X = stage.toScreenX(x);
		Y = stage.toScreenY(y);
		
		if((a.left + a.boxWidth > X) && (a.left < X + width)
		&& ((a.y - a.height < Y) && (a.y > Y - height)))
		{
			if(a.kind == 6 || a.kind == 7)
			{
				if(kind == Enemy.ENEMY1)
				{
					if(state == Enemy.STATE_IDLE)
					{
						a.consume();
						game.triggerFlash();
					}
					return;
				}
				// Kinds 6 and 7 damage the enemy only when subtype is 1 or 5.
				if(a.subtype == 1 || a.subtype == 5)
				{
					hitPoints--;
					die();
					game.effects.spawnSpark(X, Y);
				}
			}
			else if(a.kind == 2 || a.kind == 1)
			{
				if(kind == Enemy.ENEMY1)
				{
					if(state == Enemy.STATE_IDLE)
					{
						a.consume();
						game.triggerFlash();
					}
					return;
				}
				// While the actor's cooldown is positive, contact has no effect.
				if(a.cooldown > 0)
					return;
				// This second test uses a.x and a.width with a 5 px inset from the actor's top, so
				// it is narrower than the first.
				if((X + width > a.x) && (X < a.x + a.width)
				&& ((Y > a.y - a.height + 5) && (Y - height < a.y)))
				{
					a.consume();
					game.triggerFlash();
				}
			}
		}
	}

	public final void onProjectileHit(Projectile proj)
	{
		// ENEMY1 cannot be hit by projectiles.
		if(kind == ENEMY1)
			return;

		if(!proj.active)
			return;
		
		int X, Y; // screen coordinates
		X = stage.toScreenX(x);
		Y = stage.toScreenY(y);
		
		if((proj.x + proj.width > X) && (proj.x < X + width)
		&& ((proj.y > Y - height) && (proj.y - proj.height < Y)))
		{
			hitPoints--;
			// A killing hit while the player's kind is 5 calls defeat() before the enemy is
			// removed.
			if(hitPoints <= 0 && game.player.kind == 5)
			{
				game.player.defeat();
			}
			die();
			game.effects.spawnSpark(X, Y);
			proj.remove();
		}
	}
}
