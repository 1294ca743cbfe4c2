/*
 * Pooled falling and drifting sprites. spawn sets size, height (angle), direction and starting
 * counter for each kind. draw is called once per frame; it both moves and renders the sprite and
 * ends it through deactivate when its counter runs out or it leaves the screen. Kinds 1, 2 and
 * KIND_ARROW go through game.board and test overlap with game.hero in checkHit: kind 1 finishes
 * the stage, kind 2 restores health and the arrow deals damage. The images and the GameCanvas are
 * static and shared, so loadImages must run before any spawn or draw.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.ScreenUtil;

public class FallingSprite extends Actor {

    public static final byte DIR_LEFT = 1,
                             DIR_RIGHT = 2;
    /**
     * Values stored in kind. spawn, draw and checkHit also handle kinds 1 and 2, which are drawn
     * from imgGood.
     */
    public static final byte KIND_STAR_A = 31, KIND_STAR_B = 32, KIND_RAIN = 4, KIND_CLOUD = 5,
                             KIND_WIND = 6, KIND_ARROW = 7;

    private static Image imgGood, imgStar, imgRain, imgCloud, imgArrow;
    private static GameCanvas game;

    /** 寿命 */
    public int lifeTimer;

    /**
     * Maps randomInt(0, 3) to a kind: 1 gives KIND_STAR_B, 2 gives KIND_RAIN and any other value
     * gives KIND_STAR_A. Clouds, wind, arrows and kinds 1 and 2 never come from here.
     */
    public static final int randomKind() {
        switch (Sprite.randomInt(0, 3)) {
        case 1:
            return KIND_STAR_B;
        case 2:
            return KIND_RAIN;
        default:
            return KIND_STAR_A;
        }
    }

    /**
     * Each image loads only while its field is null, so repeated calls reuse the earlier images.
     * game is replaced on every call.
     */
    public static void loadImages(GameCanvas g) {
        game = g;
        if (imgGood == null) {
            imgGood = ScreenUtil.loadImage("/images/good.png");
        }
        if (imgStar == null) {
            imgStar = ScreenUtil.loadImage("/images/star.png");
        }
        if (imgCloud == null) {
            imgCloud = ScreenUtil.loadImage("/images/cloud.png");
        }
        if (imgRain == null) {
            imgRain = ScreenUtil.loadImage("/images/starRain.png");
        }
        if (imgArrow == null) {
            imgArrow = ScreenUtil.loadImage("/images/arrow.png");
        }
    }

    /**
     * Delegates entirely to Actor, so load must read back the same layout.
     */
    public final void save(DataOutputStream out) {
        super.save(out);
    }

    public final void load(DataInputStream in) {
        super.load(in);
    }

    /**
     * Reuses this instance. The setup for some kinds overrides the given x and y. angle works as
     * the sprite's height, with y as its bottom edge, as draw's y - angle and checkHit show.
     */
    public void spawn(int x, int y, int kindOfItem) {
        activate();
        this.x = x;
        this.y = y;
        this.kind = kindOfItem;
        resetCounter();
        switch (kind) {
        case KIND_WIND: {
            this.size = 60;
            this.angle = 19;
            // Wind and clouds ignore the given position and start just outside one side with a
            // random margin. For example, 60-wide wind moving right starts at x = -60 minus the
            // margin and slides in from the left.
            this.y = Sprite.randomInt(0, 50);
            if (Sprite.randomInt(0, 2) == 0) {
                flags = DIR_LEFT;
                this.x = game.frameWidth + Sprite.randomInt(0, 50);
            } else {
                flags = DIR_RIGHT;
                this.x = -size - Sprite.randomInt(0, 50);
            }
            break;
        }
        case KIND_CLOUD: {
            this.size = 70;
            this.angle = 19;
            this.y = Sprite.randomInt(10, 70);
            if (Sprite.randomInt(0, 2) == 0) {
                flags = DIR_LEFT;
                this.x = game.frameWidth + Sprite.randomInt(0, 50);
            } else {
                flags = DIR_RIGHT;
                this.x = -size - Sprite.randomInt(0, 50);
            }
            break;
        }
        case KIND_RAIN: {
            this.size = 16;
            this.angle = 16;
            // Rain spawned in the lower half (y above 102 when frameHeight is 204) is lifted 40
            // pixels, so y = 150 becomes 110.
            if (y > game.frameHeight / 2) {
                this.y -= 40;
            }
            this.counter = Sprite.randomInt(0, 2);
            if (Sprite.randomInt(0, 2) == 0)
                flags = DIR_LEFT;
            else
                flags = DIR_RIGHT;
            break;
        }
        case KIND_STAR_A: {
            this.size = 9;
            this.angle = 9;
            this.counter = Sprite.randomInt(0, 2);
            break;
        }
        case KIND_STAR_B: {
            this.size = 9;
            this.angle = 9;
            this.counter = Sprite.randomInt(0, 2);
            break;
        }
        case KIND_ARROW: {
            this.size = 27;
            this.angle = 4;
            break;
        }
        // Kinds 1 and 2 share imgGood. These sizes are the widths of their regions in that image,
        // and 20 is their height.
        case 1: {
            this.size = 23;
            this.angle = 20;
            break;
        }

        case 2: {
            this.size = 15;
            this.angle = 20;
            break;
        }
        }
        this.lifeTimer = 10;
    }

    /**
     * A left-moving sprite ends once its full width is past x = 0, that is x < -size. A
     * right-moving one ends once its left edge passes frameWidth. Any other flags value never ends
     * here.
     */
    private final void checkOffscreen() {
        switch (flags) {
        case DIR_LEFT: {
            if (x < -size) {
                deactivate();
            }
            break;
        }
        case DIR_RIGHT: {
            if (x > game.frameWidth) {
                deactivate();
            }
            break;
        }
        }
    }

    /**
     * Moves and renders in one pass, so a frame without a draw call also freezes the sprite. Kinds
     * 1, 2 and KIND_ARROW are mapped through game.board; the other kinds are drawn at x and y
     * unchanged.
     */
    public final void draw(Graphics g) {
        switch (kind) {
        case 1:

            // Bobbing: counter values 0 and 1 add 2 to y, values 2 and 3 subtract 2, and any other
            // value leaves y unchanged.
            switch (counter) {
            case 0:
            case 1:
                y += 2;
                break;
            case 2:
            case 3:
                y -= 2;
                break;
            }
            // lifeTimer starts at 10 and counts down 9, 8, ... 0. Frames at 9, 6 and 3 are
            // skipped, which produces the blink. Only at 0 does the sprite draw every frame and
            // become collectable.
            if (lifeTimer > 0)
                lifeTimer--;
            // 寿命未尽时闪烁显示
            if (lifeTimer == 0 || lifeTimer % 3 != 0) 
            	ScreenUtil.drawClippedImage(g,
                                        imgGood,
                                        game.board.toScreenX(x),
                                        game.board.toScreenY(y - angle),
                                        21,
                                        0,
                                        size,
                                        angle);
            checkCounter(3);
            if (lifeTimer == 0)
                checkHit(game.hero);
            break;

        case 2:
            switch (counter) {
            case 0:
            case 1:
                y += 2;
                break;
            case 2:
            case 3:
                y -= 2;
                break;
            }
            if (lifeTimer > 0)
                lifeTimer--;
            if (lifeTimer == 0 || lifeTimer % 3 != 0) 	ScreenUtil.drawClippedImage(g, imgGood, game.board.toScreenX(x), game.board.toScreenY(y - angle), 0, 0, size, angle);
            checkCounter(3);
            if (lifeTimer == 0)
                checkHit(game.hero);
            break;
        case KIND_STAR_A: {
            // Star frames are size-wide cells of imgStar. KIND_STAR_A alternates cells 2 and 3 (x
            // 18 and 27), and KIND_STAR_B uses cells 0 and 1 (x 0 and 9). Both end once counter is
            // 7 or more.
            ScreenUtil.drawClippedImage(g, imgStar, x, y - angle, size * ((counter % 2) + 2), 0, size, angle);
            if (counter < 7)
                tick();
            else
                deactivate();
            break;
        }
        case KIND_STAR_B: {
            ScreenUtil.drawClippedImage(g, imgStar, x, y - angle, size * (counter % 2), 0, size, angle);
            if (counter < 7)
                tick();
            else
                deactivate();
            break;
        }
        case KIND_ARROW: {
            // Moves 8 pixels toward smaller x each frame. The arrow ends on a hit or once counter
            // exceeds 7.
            shiftX(-8);
            ScreenUtil.drawTiledImageX(g,
                                           imgArrow,
                                           game.board.toScreenX(x),
                                           game.board.toScreenY(y),
                                           0,
                                           0,
                                           imgArrow.getWidth(),
                                           imgArrow.getHeight());
            checkHit(game.hero);
            tick();
            if (counter > 7) {
                deactivate();
            }
            break;
        }
        case KIND_CLOUD: {
            // Clouds move 5 pixels per frame and wind 7, in their flags direction; a flags value
            // other than the two directions does not move. Wind is the 60-wide cell at x 70 of the
            // cloud image, right after the 70-wide cloud cell.
            switch (flags) {
            case DIR_LEFT:
                shiftX(-5);
                break;
            case DIR_RIGHT:
                shiftX(5);
                break;
            }
            ScreenUtil.drawClippedImage(g, imgCloud, x, y, 0, 0, size, angle);
            checkOffscreen();
            break;
        }

        case KIND_WIND: {
            switch (flags) {
            case DIR_LEFT:
                shiftX(-7);
                break;
            case DIR_RIGHT:
                shiftX(7);
                break;
            }
            ScreenUtil.drawClippedImage(g, imgCloud, x, y, 70, 0, size, angle);
            checkOffscreen();
            break;
        }

        case KIND_RAIN: {
            switch (flags) {
            // Left-falling rain uses cells 2 and 3 of imgRain (x 32 and 48), and right-falling
            // rain uses cells 0 and 1. Until counter reaches 7, each frame moves the drop 10
            // pixels down and 10 sideways.
            case DIR_LEFT:
                ScreenUtil.drawClippedImage(g,
                                            imgRain,
                                            x,
                                            y - angle,
                                            size * ((counter % 2) + 2),
                                            0,
                                            size,
                                            angle);
                if (counter < 7) {
                    tick();
                    shiftX(-10);
                    shiftY(10);
                } else
                    deactivate();
                break;
            case DIR_RIGHT:
                ScreenUtil.drawClippedImage(g,
                                            imgRain,
                                            x,
                                            y - angle,
                                            size * (counter % 2),
                                            0,
                                            size,
                                            angle);
                if (counter < 7) {
                    tick();
                    shiftX(10);
                    shiftY(10);
                } else
                    deactivate();
                break;
            }
            break;
        }
        }
    }

    /**
     * Compares the sprite box (x to x + size, y - angle to y, after board mapping) with the hero's
     * box (effectX to effectX + effectWidth, y - angle to y). Edges that only touch do not count,
     * and an inactive hero is never hit. Stars, rain, clouds and wind have no branch here, so a
     * hit on them does nothing.
     */
    private final void checkHit(Hero pc) {
        int bodyX = game.board.toScreenX(x), bodyY = game.board.toScreenY(y);
        if (pc.active &&
            bodyX < pc.effectX + pc.effectWidth && bodyX + size > pc.effectX &&
            bodyY - angle < pc.y && bodyY > pc.y - pc.angle) {
            switch (kind) {
            // Setting game.state to STATE_COMPLETE makes GameCanvas.paint show the completion
            // text, then load the next stage or the ending.
            case 1:
            	game.effects.addEatEffect(pc.effectX, pc.y - pc.angle);
               game.state = game.STATE_COMPLETE;
               game.onSoundEvent("getGood");
               deactivate();
                break;                
            case 2:
            	pc.gainHealth();
            	game.effects.addEatEffect(pc.effectX, pc.y - pc.angle);
                game.onSoundEvent("getGood");
                deactivate();
                break;
            case KIND_ARROW:
                pc.takeDamage();
                game.triggerFlash();
                deactivate();
                break;           
            }
        }
    }

}
