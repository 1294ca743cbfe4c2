/*
 * Drives the falling and drifting objects of a play screen. spawn resets an instance and sizes it
 * by kind, and render, called once per frame, both moves and draws it, deactivating it when its
 * animation ends or it leaves the screen. Pickups and arrows test against the player in screen
 * coordinates and report back through the MainCanvas that loadImages stores along with the sheets,
 * so loadImages must run before any render.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.DrawUtil;

public class Sprite extends Sprite2 {
	
	public static final byte KIND_FAST = 1;
	public static final byte KIND_SLOW = 2;
	public static final byte KIND_STAR_FALL = 31;
	public static final byte KIND_ARROW_FALL = 32;
	public static final byte KIND_STAR_RAIN = 4;
	public static final byte KIND_CLOUD = 5;//移动的云
	public static final byte KIND_GOOD = 6;
	public static final byte KIND_ARROW = 7;
	
	private static Image imageGood;
	private static Image imageStar;
	private static Image imageStarRain;
	private static Image imageCloud;//移动的云
	private static Image imageArrow;
	private static MainCanvas canvas;
	
	/**
	 * Set to 10 by spawn. Kinds 1 and 2 flicker and ignore the player until it reaches 0.
	 */
	public int blinkTimer;
	
	/**
	 * A result of 1 gives ARROW_FALL and 2 gives STAR_RAIN; every other result of
	 * Enemy.randomRange gives STAR_FALL.
	 */
	public static final int randomKind()
	{
		switch (Enemy.randomRange(0, 3)) 
		{
			default:
				return KIND_STAR_FALL;
				
			case 1:
				return KIND_ARROW_FALL;
				
			case 2:
				return KIND_STAR_RAIN;
		}
	}
	
	public static void loadImages(MainCanvas canvasRef)
    {
        canvas = canvasRef;
        imageGood = DrawUtil.loadImage("/images/good.png");
        imageStar = DrawUtil.loadImage("/images/star.png");
        imageCloud = DrawUtil.loadImage("/images/cloud.png");
        imageStarRain = DrawUtil.loadImage("/images/starRain.png");
        imageArrow = DrawUtil.loadImage("/images/arrow.png");
    }
	
	public final void save(DataOutputStream dataoutputstream)
    {
        super.save(dataoutputstream);
    }
	
	public final void load(DataInputStream datainputstream)
    {
        super.load(datainputstream);
    }
	
	/**
	 * reset and setup run before the switch, so the width and height chosen here for the kind are
	 * the final ones.
	 */
	public void spawn(int x1, int y1, int type)
    {
        reset();
        x = x1;
        y = y1;
        kind = type;
        setup();
        switch(kind)
        {
	        case KIND_FAST:
	            width = 23;
	            height = 20;
	            break;
	
	        case KIND_SLOW:
	            width = 15;
	            height = 20;
	            break;
	
	        case KIND_STAR_FALL: 
	        case KIND_ARROW_FALL: 
	            width = 9;
	            height = 9;
	            phase = Enemy.randomRange(0, 2);
	            break;
	
	        case KIND_STAR_RAIN: 
	            width = 16;
	            height = 16;
	            // A star rain spawned below y 104, the middle of the 208 px screen, starts 40 px
	            // higher.
	            if(y1 > 208 / 2)
	                y -= 40;
	            phase = Enemy.randomRange(0, 2);
	            if(Enemy.randomRange(0, 2) == 0)
	            {
	                direction = 1;
	            } else
	            {
	                direction = 2;
	            }
	            break;
	
	        case KIND_CLOUD: 
	            width = 70;
	            height = 19;
	            y = Enemy.randomRange(10, 70);
	            // 从屏幕外侧开始移动
	            if(Enemy.randomRange(0, 2) == 0)
	            {
	                // Direction 1 starts past the right edge and moves left. Direction 2 starts
	                // fully off the left edge, by its own width plus a random extra, and moves
	                // right.
	                direction = 1;
	                x = 176 + Enemy.randomRange(0, 50);
	            } else
	            {
	                direction = 2;
	                x = -width - Enemy.randomRange(0, 50);
	            }
	            break;
	
	        case KIND_GOOD: 
	            width = 60;
	            height = 19;
	            y = Enemy.randomRange(0, 50);
	            if(Enemy.randomRange(0, 2) == 0)
	            {
	                direction = 1;
	                x = 176 + Enemy.randomRange(0, 50);
	            } else
	            {
	                direction = 2;
	                x = -width - Enemy.randomRange(0, 50);
	            }
	            break;
	
	        case KIND_ARROW: 
	            width = 27;
	            height = 4;
	            break;
        }
        blinkTimer = 10;
    }

    /**
     * Deactivates only once the sprite has fully left the side it moves toward. A left-moving
     * sprite goes at x < -width (x = -71 for a 70 px cloud); a right-moving one goes at x > 176.
     */
    private final void cullIfOffscreen()
    {
        switch(direction)
        {
        case 1: 
            if(x < -width)
                deactivate();
            break;

        case 2: 
            if(x > 176)
                deactivate();
            break;
        }
    }

    /**
     * Kinds 1, 2 and 7 keep stage coordinates and convert through toScreenX and toScreenY. The
     * other kinds are drawn directly at screen pixels.
     */
    public final void render(Graphics g)
    {
        switch(kind)
        {
        case 1: 
            // Phase 0 or 1 moves down 2 px a frame, phase 2 or 3 moves up, and any other phase
            // holds still.
            switch(phase)
            {
            case 0:
            case 1:
                y += 2;
                break;

            case 2:
            case 3:
                y -= 2;
                break;
            }
            // While blinkTimer counts down, frames where it is a multiple of 3 are skipped: 9, 6
            // and 3 are hidden and the rest are drawn. The player is tested only once it reaches
            // 0.
            if(blinkTimer > 0)
                blinkTimer--;
            if(blinkTimer == 0 || blinkTimer % 3 != 0)
                DrawUtil.drawRegion(g, imageGood, canvas.stage.toScreenX(x), canvas.stage.toScreenY(y - height), 21, 0, width, height);
            advanceFrame(3);
            if(blinkTimer == 0)
                checkCollision(canvas.player);
            break;

        case 2: 
            switch(phase)
            {
            case 0:
            case 1:
                y += 2;
                break;

            case 2:
            case 3:
                y -= 2;
                break;
            }
            if(blinkTimer > 0)
                blinkTimer--;
            if(blinkTimer == 0 || blinkTimer % 3 != 0)
                DrawUtil.drawRegion(g, imageGood, canvas.stage.toScreenX(x), canvas.stage.toScreenY(y - height), 0, 0, width, height);
            advanceFrame(3);
            if(blinkTimer == 0)
                checkCollision(canvas.player);
            break;

        case 4: 
            switch(direction)
            {
            case 1: 
                // Star rain uses sheet columns 2 and 3 when moving left and 0 and 1 when moving
                // right, alternating by phase parity. With width 16 and phase 3, a left mover
                // reads source x 48. It moves 10 px diagonally per frame and is removed once phase
                // reaches 7.
                DrawUtil.drawRegion(g, imageStarRain, x, y - height, width * (phase % 2 + 2), 0, width, height);
                if(phase < 7)
                {
                    updateAnim();
                    moveX(-10);
                    moveY(10);
                } else
                {
                    deactivate();
                }
                break;

            case 2: 
                DrawUtil.drawRegion(g, imageStarRain, x, y - height, width * (phase % 2), 0, width, height);
                if(phase < 7)
                {
                    updateAnim();
                    moveX(10);
                    moveY(10);
                } else
                {
                    deactivate();
                }
                break;
            }
            break;

        case 5: 
            switch(direction)
            {
            case 1: 
                moveX(-5);
                break;

            case 2: 
                moveX(5);
                break;
            }
            DrawUtil.drawRegion(g, imageCloud, x, y, 0, 0, width, height);
            cullIfOffscreen();
            break;

        case 6: 
            switch(direction)
            {
            case 1: 
                moveX(-7);
                break;

            case 2: 
                moveX(7);
                break;
            }
            // KIND_GOOD draws from imageCloud starting at source x 70, just past the 70 px cloud
            // frame.
            DrawUtil.drawRegion(g, imageCloud, x, y, 70, 0, width, height);
            cullIfOffscreen();
            break;

        case 7: 
            moveX(-8);
            // The arrow moves left 8 px a frame and tests the player every frame with no blink
            // delay. It is removed once phase passes 7.
            DrawUtil.drawRegionAlt(g, imageArrow, canvas.stage.toScreenX(x), canvas.stage.toScreenY(y), 0, 0, imageArrow.getWidth(), imageArrow.getHeight());
            checkCollision(canvas.player);
            updateAnim();
            if(phase > 7)
                deactivate();
            break;

        case 31: 
        	// Both fall kinds use imageStar: 31 takes columns 2 and 3, and 32 takes columns 0 and
        	// 1. With width 9 and phase 3, kind 31 reads source x 27.
        	DrawUtil.drawRegion(g, imageStar, x, y - height, width * (phase % 2 + 2), 0, width, height);
            if(phase < 7)
                updateAnim();
            else
                deactivate();
            break;

        case 32: 
        	DrawUtil.drawRegion(g, imageStar, x, y - height, width * (phase % 2), 0, width, height);
            if(phase < 7)
                updateAnim();
            else
                deactivate();
            break;
        }
    }

    /**
     * Converts this sprite's stage position to screen space and overlaps it with the player's box;
     * both are bottom-anchored, so y is the bottom and y - height the top. An inactive player is
     * ignored. Each hit deactivates the sprite, so it applies once.
     */
    private final void checkCollision(Actor actor)
    {
        int x1 = canvas.stage.toScreenX(x);
        int y1 = canvas.stage.toScreenY(y);
        if(actor.active && x1 < actor.x + actor.width && x1 + width > actor.x && y1 - height < actor.y && y1 > actor.y - actor.height)
            switch(kind)
            {
            case 1: 
                canvas.effects.spawnAt(actor.x, actor.y - actor.height);
                // Touching a kind-1 pickup switches the canvas straight to the win state 5.
                canvas.state = 5;
                canvas.playSound("getGood");
                deactivate();
                break;

            case 2: 
                actor.hurt();
                canvas.effects.spawnAt(actor.x, actor.y - actor.height);
                canvas.playSound("getGood");
                deactivate();
                break;

            case 7: 
                actor.pickUp();
                canvas.triggerFlash();
                deactivate();
                break;
            }
    }
}
