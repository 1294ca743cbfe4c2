/*
 * Drives the player character. Each render call first runs updateState, but only in play state,
 * and then draws through drawState; both switch on kind and flags. The key handlers move kind
 * between standing, walking, jumping and the three skills. land() returns walks, skills and swings
 * to STATE_READY, zeroing velocityY and calling resetCounter. drawState reuses the inherited size
 * and angle as the current frame's width and height, and arms or disarms the shared hitbox on
 * chosen attack frames. Health, velocityY and hitTimer are saved after Actor's own fields, and
 * game.lives decides between revival and game over.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.ScreenUtil;

public class Hero extends Actor
{
    /**
     * The value in kind picks the branch in updateState, drawState, onKeyPressed and
     * onKeyReleased. resetState starts in STATE_FALLING. STATE_DYING is entered from takeDamage,
     * and in this class it is left only through the life check in updateState.
     */
    public static final byte STATE_FALLING   = 0;      // 안착 대기(낙하)
    public static final byte STATE_READY     = 1;      // 정지 (입력 대기)
    public static final byte STATE_WALKING   = 2;      // 좌우 이동
    public static final byte STATE_JUMPING   = 3;      // 점프
    public static final byte STATE_DYING     = 4;      // 사망
    
    /**
     * Each skill and the sword run through a fixed range of counter values and then end.
     * STATE_SKILL1 ends at counter 4: it lands in play state and swings outside it. STATE_SKILL2
     * and STATE_SWORD end at 7, and STATE_SKILL3 at 6.
     */
    public static final byte STATE_SKILL1    = 5;      // 기술1
    public static final byte STATE_SKILL2    = 6;      // 기술2
    public static final byte STATE_SKILL3    = 7;      // 기술3
    public static final byte STATE_SWORD     = 8;      // 휘두루기 (근접공격)
    
    /**
     * From -15 the jump branch of updateState adds 2 before each shift. The steps passed to shiftY
     * are therefore -13, -11, -9, -7, -5, -3, -1, a total of -49 over seven updates, before they
     * turn positive.
     */
    private static final byte JUMP_SPEED     = -15;    // 점프 초기 속도 (음수 = 상승)
    /**
     * flags holds 2 for facing right and FACING_RIGHT>>1, which is 1, for facing left. Every
     * facing switch has cases for only these two values. With any other value, the
     * facing-dependent states draw nothing and moveHorizontally only clamps x.
     */
    private static final byte FACING_RIGHT   = 2;
    
    /**
     * The constructor sets this to 164 (184 + 12 - 32); only the stage 1 and 3 branch of the
     * falling update reads it.
     */
    public int floorY;
    /**
     * Passed to shiftY on each falling or jumping update after growing by 2 (applyGravity adds 3).
     * land() zeroes it, and the skill keys in onKeyPressed act only when it is 0.
     */
    public int velocityY;
    /**
     * gainHealth caps this at 8 and a revival sets it back to 8. takeDamage subtracts 2 and treats
     * any result of 0 or below as death, so from 8 the fourth hit kills, and from 1 the next hit
     * leaves -1.
     */
    public int health;
    /**
     * Counts the render calls left in the blink after a survived hit. takeDamage sets 20, render
     * draws only when it is 0 or not a multiple of 3 and then lowers it by one, and resetState
     * clears it.
     */
    public int hitTimer;
    
    /**
     * The sheets are static, so every Hero shares them; the constructor loads each one only while
     * it is still null.
     */
    private static Image walkImage;      // 이동 애니메이션용 이미지 (4프레임)
    private static Image walkLeftImage;      // 이동 애니메이션용 이미지 (4프레임)
    private static Image swordImage;         // 무기 휘두를 때의 무기 이미지  
    private static Image skill1Image;        // 기술1
    private static Image skill2Image;        // 기술2
    private static Image skill3Image;        // 기술3 
    private static Image skill1LeftImage;        // 기술1 (반전된 이미지)
    private static Image skill2LeftImage;        // 기술2 (반전된 이미지)
    private static Image effectImage;
    
    /**
     * Static like the sheets; drawState assigns it just before the draw calls of each state, so
     * between frames it only holds the sheet used last.
     */
    private static Image frameImage;     // 현재 프레임에 그릴 이미지 (동작 이미지 중 택 1)
    
    /**
     * Supplies stage, state, lives, board scrolling, sound and effects; the constructor stores the
     * canvas it is given.
     */
    private GameCanvas game;
    
    /**
     * Within Hero the hitbox is activated only through setBounds, on STATE_SKILL1 counter 3 and
     * STATE_SKILL3 counter 4. It is deactivated one frame later for skill1, two frames later for
     * skill3, or on death.
     */
    public Hitbox hitbox;
    /**
     * A left or right press during STATE_JUMPING sets this; any key release in that state and
     * resetState clear it. While it is true, each jump update also calls moveHorizontally.
     */
    private boolean steering;               // 이동 중인지 (손을 뗐는지) 여부
    
    /**
     * drawState rewrites these on most frames as a span measured from x, for example x + 9 and 25
     * while standing. Sword frames use x + 8 and 33 throughout, and STATE_DYING leaves the last
     * values in place.
     */
    public int effectX;
    public int effectWidth;
    
    /////////////   저장/불러오기   /////////////////    
    
    public final void save(DataOutputStream ds)
    {
        // Actor's fields are written first, then health, velocityY and hitTimer as ints. load
        // reads in exactly this order, so the two methods must change together.
        super.save(ds);
        try
        {
            ds.writeInt(health);
            ds.writeInt(velocityY);
            ds.writeInt(hitTimer);
        }
        catch (Exception ex) {ex.printStackTrace();}
    }
    
    public final void load(DataInputStream ds)
    {
        super.load(ds);
        // A failed read is printed and swallowed. Fields read before the failure are already
        // replaced, and the ones after it keep their previous values.
        try
        {
            health = ds.readInt();
            velocityY = ds.readInt();
            hitTimer = ds.readInt();
        }
        catch (Exception ex) {ex.printStackTrace();}

    }
    
    public Hero(GameCanvas game)
    {
        // Each Hero owns one Hitbox, which drawState moves with setBounds during attacks.
        if (hitbox == null) hitbox = new Hitbox();
        
        if (this.game == null) this.game = game;
        
        floorY = 184 + 12 - 32;
        // Starts at the same maximum of 8 that gainHealth enforces.
        health = 8;
        
        // skill1Image also supplies the standing frame and the sword body. skill2Image supplies
        // the falling, jumping, skill2 and skill3 body frames.
        if (skill1Image == null)
            skill1Image = ScreenUtil.instance.loadImage("/images/skill1.png");       
        
        if (swordImage == null)
            swordImage = ScreenUtil.instance.loadImage("/images/sword.png");
        
        if (walkImage == null)
            walkImage = ScreenUtil.instance.loadImage("/images/walk.png");
        if (walkLeftImage == null)
            walkLeftImage = ScreenUtil.instance.loadImage("/images/walk_left.png");
        
        if (skill2Image == null)
            skill2Image = ScreenUtil.instance.loadImage("/images/skill2.png");
        if (skill3Image == null)
            skill3Image = ScreenUtil.instance.loadImage("/images/skill3.png");
             
        if (skill1LeftImage == null)
            skill1LeftImage = ScreenUtil.instance.loadImage("/images/skill1_left.png");
        
        if (skill2LeftImage == null)
            skill2LeftImage = ScreenUtil.instance.loadImage("/images/skill2_left.png");
    }
    
    ///////////   속성   /////////////////    
    
    public void gainHealth()          // 치유
    {
        // For example 7 becomes 8, while 8 rises to 9 and is cut back to 8.
        health++;
        
        if (health > 8) health = 8;
    }
    
   
    public void takeDamage()                // 피격
    {
        // Each hit costs 2, so the blink timer is set only when health stays above 0.
        health -= 2;
        // Death adds an explosion at y - 10, plays the death sound, deactivates the hitbox and
        // enters STATE_DYING. counter is not reset here, so updateState compares the current
        // counter with 10.
        if (health <= 0)                    // 사망
        {
            game.effects.addExplosion(x, y-10);
            game.onSoundEvent("death");
            hitbox.deactivate();
            kind = STATE_DYING;
        }
        else hitTimer = 20;                 // 피격 깜빡임 시간 설정
    }
    
    
    public void spawn()
    {
        // spawn places the hero at x 48 (176/2 - 40) and y 112 (204/2 + 10), facing right in
        // STATE_SKILL1. Outside play state, drawState then chains the skill into startSwing and
        // finally land. In play state the hero lands after counter 4.
        flags = FACING_RIGHT;               // 오른쪽을 보도록 설정
        kind = STATE_SKILL1;
        x = 176/2 - 40;
        y = 204/2 + 10;
        
        resetCounter();
    }
    
    
    public void resetState()
    {
        // Stages 1 and 2 start at x 10 facing right, and stage 3 at x 136 (176 - 40) facing left.
        // Any other stage keeps the previous x and flags.
        switch (game.stage)
        {
            case 1: case 2:
                x = 10;
                flags = FACING_RIGHT;
            break;
            case 3:
                x = 176 - 40;
                flags = FACING_RIGHT>>1;
            break;
        }
        
        // The hero restarts at y 0 in STATE_FALLING with velocityY 6. The first falling update
        // raises it to 8 before shifting, then to 10, 12 and so on.
        kind = STATE_FALLING;
        y = 0;                       // 상단에서부터 다시 시작
        velocityY = 6;               // 초기 하강 속도
        // Clearing hitTimer stops any blink left over from before the reset.
        hitTimer = 0;
        
        steering = false;            // 이동중 아님으로 설정

        activate();
    }
    
   
    /**
     * updateState runs before drawState, and only in play state; otherwise animations play
     * without movement. While hitTimer is positive, frames where it is a multiple of 3 are
     * skipped. Counting down from 20, that hides 6 of the 20 frames (18, 15, 12, 9, 6, 3).
     */
    public void render(Graphics g)
    {
        if (game.state == game.STATE_GAME)
            updateState();

        if (hitTimer == 0 || (hitTimer % 3) != 0)
            drawState(g);
    
        // The blink test above uses the value before this decrement, so a timer of 1 still draws
        // and then reaches 0.
        if (hitTimer > 0) hitTimer--;
    }
    
   
    private final void updateState()
    {
        // STATE_READY and STATE_SKILL1 have no case here, so standing and skill1 never move; their
        // frames are handled only in drawState.
        switch (kind)
        {
            case STATE_FALLING:   // 안착 대기(낙하)
                // On stages 1 and 3 the fall stops once the next step would reach floorY, and
                // velocityY stops growing at the same point. Other stages fall here with no floor.
                if (this.game.stage == 1 || this.game.stage == 3)
                {
                    if (y + velocityY < floorY)
                    {
                        velocityY += 2;
                        shiftY(velocityY);
                    }
                }
                else
                {
                    velocityY += 2;
                    shiftY(velocityY);
                }
            break;
            
            case STATE_JUMPING:   // 점프
                // Gravity of 2 per update applies from JUMP_SPEED onward, whether or not steering
                // is set.
                velocityY += 2;
                shiftY(velocityY);
                
                // Horizontal motion needs a held left or right key. moveHorizontally also caps
                // velocityY at 12, so once it has capped it, later steps in the jump are at most
                // 14.
                if (steering) moveHorizontally();
            break;
            
            case STATE_WALKING:   // 이동
                // Walking moves 6 per update in the facing direction, either the hero or the
                // board, until a key release calls land().
                moveHorizontally();
            break;
            
            // In play state this runs before drawState in the same render. The swing therefore
            // lands at counter 7 before that frame is drawn, and sword frame 7 only shows outside
            // play state.
            case STATE_SWORD:
                if (counter >= 7) land();
            break;
            
            case STATE_SKILL2:
                // Skill2 keeps moving 6 per update in the facing direction for all eight of its
                // frames.
                moveHorizontally();
            break;
            
            case STATE_SKILL3:
                // Skill3 moves only during its first four frames and stands still for the pillar
                // frames 4 to 6.
                if (counter < 4) moveHorizontally(); 
            break;
            
            case STATE_DYING:   // 사망
                // While counter is below 10 only tick runs. drawState draws nothing in this state,
                // so the hero is not drawn during the wait.
                if (counter < 10)
                {
                    tick();
                    return;
                }
                else
                {
                    // Each death costs one of game.lives, and the hero revives with full health
                    // while any are left; otherwise the game is over.
                    game.lives--;
                    resetCounter();
                    if (game.lives > 0)
                    {
                        health = 8;
                        // Revival happens in place: x, y and flags are kept. The hitbox stays
                        // inactive until the next attack calls setBounds.
                        land();
                    }
                    else game.state = game.STATE_GAME_OVER;
                }
            break;
        }
    }
    
    private final void moveHorizontally()
    {
        // flags chooses the direction. The hero moves itself only on its own side of x 88;
        // otherwise game.board scrolls while its scrollX allows.
        switch (flags)
        {
            case FACING_RIGHT>>1:
                // Facing left, right of 88 the hero moves 6 to the left. At or left of 88 the
                // board scrolls back while scrollX is above 0, and at scrollX 0 the hero walks on
                // toward the left edge.
                if (x > 176/2)
                    shiftX(-6);
                else
                {
                    if (game.board.scrollX > 0)
                        game.board.scroll(-6);
                    else
                        shiftX(-6);
                }
            break;

            case FACING_RIGHT:
                if (x < 176/2)
                    shiftX(6);
                else
                {
                    // Facing right mirrors this. The board scrolls while scrollX is below 172 (348
                    // - 176); past that, the hero walks on until clampX stops it at 131.
                    if (game.board.scrollX < 348 - 176)
                        game.board.scroll(6);
                    else
                        shiftX(6);
                }
            break;
        }

        // Clamping runs after either branch, so a 6 step to the left from x 8 ends at 5, not 2.
        clampX();

        // Capping here bounds how fast later updates of a steered jump can shift downward.
        if (velocityY > 12) velocityY = 12;
    }
    
    /**
     * Each state sets size and angle as the frame's width and height, records an effect span,
     * picks a sheet by flags and draws the frame that counter selects. In the grid sheets, frame n
     * starts at source x n * size. Every body frame is placed at y - angle, so y stays the common
     * reference across states of different heights.
     */
    private void drawState(Graphics g)
    {
        switch (kind)
        {
            case STATE_FALLING:   // 낙하
                // Falling ignores flags and always uses the right-facing skill2 sheet. Its 42-wide
                // frames start at source x 0, 42, 84 and 126.
                size = 42;
                angle = 42;
                effectX = x;
                effectWidth = 42;
                frameImage = skill2Image;
                    switch (counter)
                    {
                        case 0:
                            ScreenUtil.instance.drawClippedImage
                                (g, frameImage, x, y - angle,  0, 0, size, angle);
                        break;
                        case 1:
                            ScreenUtil.instance.drawClippedImage
                                (g, frameImage, x, y - angle,  size, 0, size, angle);
                        break;
                        case 2:
                            ScreenUtil.instance.drawClippedImage
                                (g, frameImage, x, y - angle,  2*size, 0, size, angle);
                        break;
                        case 3:
                            ScreenUtil.instance.drawClippedImage
                                (g, frameImage, x, y - angle,  3*size, 0, size, angle);
                        break;
                    }
                                
                // The falling, jumping and walking loops each pass 3 to checkCounter, matching
                // their four frames 0 to 3.
                checkCounter(3);
            break;
            
            case STATE_READY:   // 정지 (입력 대기)
                // Standing shows one fixed frame from the skill1 sheet and has no counter check,
                // so the pose does not change over time.
                size = 40;
                angle = 49;
                effectX = x + 9;
                effectWidth = 25;
                
                switch (flags)
                {
                    case FACING_RIGHT:
                        frameImage = skill1Image;  
                        ScreenUtil.instance.drawClippedImage
                            (g, frameImage, x, y - angle,  0, 0, size, angle      );
                    break;
                    case FACING_RIGHT>>1:
                        frameImage = skill1LeftImage;  
                        // The left-facing standing frame is clipped one pixel wider (41) than the
                        // right-facing one.
                        ScreenUtil.instance.drawClippedImage
                            (g, frameImage, x, y - angle,  0, 0, size+1, angle      );
                    break;
                }
            break;
            
            case STATE_JUMPING:   // 점프
                // Jumping draws the same skill2 frames as falling, but switches to the left sheet
                // when flags is 1.
                size = 42;
                angle = 42;
                
                effectX = x; 
                effectWidth = size;
                switch (flags)
                {
                    case FACING_RIGHT:
                        frameImage = skill2Image;
                        switch (counter)
                        {
                            case 0:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  0, 0, size, angle                );
                            break;
                            case 1:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size, 0, size, angle             );
                            break;
                            case 2:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  2*size, 0, size, angle           );
                            break;
                            case 3:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  3*size, 0, size, angle           );
                            break;
                        }
                    break;
                    
                    case FACING_RIGHT>>1:
                        frameImage = skill2LeftImage;
                        switch (counter)
                        {
                            case 0:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  0, 0, size, angle                );
                            break;
                            case 1:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size, 0, size, angle             );
                            break;
                            case 2:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  2*size, 0, size, angle           );
                            break;
                            case 3:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size*3, 0, size, angle           );
                            break;
                        }
                    break;
                
                }
                
                checkCounter(3);
                
            break;
            
            case STATE_WALKING:   // 좌우 이동
                size = 38;
                angle = 49;
                
                switch (flags)
                {
                    // Walking frames are 38 wide and 49 high. The effect span changes with each
                    // frame: facing right, counter 2 gives x + 9 and 29.
                    case FACING_RIGHT:
                        frameImage = walkImage;
                        
                        switch (counter)
                        {
                            case 0:
                                effectX = x + 10; 
                                effectWidth = 24;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  0, 0, size, angle);
                            break;
                            case 1:
                                effectX = x + 13; 
                                effectWidth = 19;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size*1, 0, size, angle);
                            break;
                            case 2:
                                effectX = x + 9; 
                                effectWidth = 29;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size*2, 0, size, angle);
                            break;
                            case 3:
                                effectX = x + 15; 
                                effectWidth = 17;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size*3, 0, size, angle);
                            break;
                        }   
                    break;
                        
                    // The left-facing walk has its own offsets, each smaller than the right-facing
                    // one for the same counter, e.g. x + 7 and 19 at counter 2.
                    case FACING_RIGHT>>1:   // 왼쪽을 보고 걷는 동작의 이미지
                        frameImage = walkLeftImage;
                        
                        switch (counter)
                        {
                            case 0:
                                effectX = x + 4; 
                                effectWidth = 23;
                            
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  0, 0, size, angle);
                            break;
                            case 1:
                                effectX = x + 5; 
                                effectWidth = 19;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size*1, 0, size, angle);
                            break;
                            case 2:
                                effectX = x + 7; 
                                effectWidth = 19;
                                
                                ScreenUtil.instance.drawClippedImage
                            (g, frameImage, x, y - angle,  size*2, 0, size, angle);
                            break;
                            case 3:
                                effectX = x + 11; 
                                effectWidth = 17;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size*3, 0, size, angle);
                            break;
                        }
                    break;
                }
                checkCounter(3);
            break;
            
             
            case STATE_SKILL1:      // 기술1 시전
                // Skill1 frames differ in width, so size is set per counter. The source x comes
                // from fixed offsets: 41, 73 and 115 in the first row, then 0 and 79 in the second
                // row, which starts at source y 49.
                angle = 49;
                switch (flags)
                {
                    case FACING_RIGHT:
                        frameImage = skill1Image;
                        
                        switch (counter)
                        {   
                            case 0:
                                size = 32;
                                effectX = x; 
                                effectWidth = size;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  41, 0, size, angle);
                            break;
                            case 1:
                                size = 32;
                                effectX = x; 
                                effectWidth = size - 3;
                                
                                // size*1/3 is 32/3, which integer division makes 10, so this frame
                                // is drawn at x - 10 and is 42 wide.
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x - size*1/3, y - angle,  73, 0,
                                        size + 10, angle);
                            break;
                            case 2:
                                size = 75;
                                effectX = x; 
                                effectWidth = size - 43;
                                
                                // Frame 2 is 75 wide and drawn 2 left of x, while effectWidth
                                // stays at 32 (75 - 43).
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x - 2, y - angle,  115, 0,
                                        size, angle);
                            break;
                            case 3:
                                size = 79;
                                effectX = x; 
                                effectWidth = size - 35;
                                
                                // The attack area starts 41 to the right of x at y - 11 (y - 37 +
                                // 26) and is 38 by 26. It exists for this single frame, because
                                // counter 4 deactivates it.
                                hitbox.setBounds(x + 41, y - 37 + 26, 38, 26);
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  0, 49,
                                        size, angle);
                            break;
                            case 4:
                                size = 68;
                                
                                // The recovery frame is 68 wide from source (79, 49) and drawn 18
                                // left of x. The attack area is removed before it is drawn.
                                hitbox.deactivate();
                                effectX = x; 
                                effectWidth = size - 23;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x - 18, y - angle,  79, 49,
                                        size, angle);
                            break;
                        }
                    break;
                    case FACING_RIGHT>>1:
                        // The left sheet uses the same source offsets but shifts the wider frames
                        // leftward, e.g. frame 2 to x - 38 and frame 3 to x - 37.
                        frameImage = skill1LeftImage;
                        
                        switch (counter)
                        {   
                            case 0:
                                size = 32;
                                effectX = x + 7; 
                                effectWidth = size;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  41, 0, size, angle);
                            break;
                            case 1:
                                size = 32;
                                effectX = x; 
                                effectWidth = size;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  73, 0,
                                        size + 10, angle);
                            break;
                            case 2:
                                size = 75;
                                effectX = x; 
                                effectWidth = size - 40;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x - 38, y - angle,  115, 0,
                                        size, angle);
                            break;
                            case 3:
                                size = 79;
                                effectX = x; 
                                effectWidth = size - 37;
                                
                                // Mirrored area: 37 to the left of x, at the same y - 11, and 38
                                // by 26.
                                hitbox.setBounds(x - 37, y - 37 + 26, 38, 26);
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x - 37, y - angle,  0, 49,
                                        size, angle);
                            break;
                            case 4:
                                size = 68;
                                
                                hitbox.deactivate();
                                effectX = x; 
                                effectWidth = size - 33;
                                
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x - 12, y - angle,  79, 49,
                                        size, angle);
                            break;
                        }
                    break;
                }
                    
                // Counter 4 is drawn before this check, so the last skill1 frame shows once. In
                // play state the hero then stands; outside play state the skill chains into the
                // sword swing, as after spawn.
                if (counter >= 4)
                {
                    if (game.state == game.STATE_GAME)
                        land();
                    else
                        startSwing();
                }
                else checkCounter(5);
            break;
            
            // Counters 4-7 repeat frames 0-3, so the 4-frame sheet plays twice while updateState
            // keeps moving the hero; it lands at counter 7.
            case STATE_SKILL2:
                size = 42;
                angle = 42;
                
                effectX = x; 
                effectWidth = size;
                switch (flags)
                {
                    case FACING_RIGHT:
                        frameImage = skill2Image;
                        switch (counter)
                        {
                            case 0: case 4:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  0, 0, size, angle                );
                            break;
                            case 1: case 5:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size, 0, size, angle             );
                            break;
                            case 2: case 6:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  2*size, 0, size, angle           );
                            break;
                            case 3: case 7:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  3*size, 0, size, angle           );
                            break;
                        }
                    break;
                    
                    case FACING_RIGHT>>1:
                        frameImage = skill2LeftImage;
                        switch (counter)
                        {
                            case 0: case 4:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  0, 0, size, angle                );
                            break;
                            case 1: case 5:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size, 0, size, angle             );
                            break;
                            case 2: case 6:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  2*size, 0, size, angle           );
                            break;
                            case 3: case 7:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size*3, 0, size, angle           );
                            break;
                        }
                    break;
                
                }
                // Frame 7 is drawn before land() runs, so all eight frames appear.
                if (counter >= 7) land();
                else checkCounter(7);
            break;
            
             case STATE_SKILL3:
                // Skill3 draws skill2 frames 0 to 3, then holds frame 4 (source x 168) for
                // counters 4 to 6. Over that frame it lays a 33-by-117 pillar from skill3Image.
                size = 42;
                angle = 42;
                
                effectX = x; 
                effectWidth = size;
                switch (flags)
                {
                    case FACING_RIGHT:
                        frameImage = skill2Image;
                        switch (counter)
                        {
                            case 0:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  0, 0, size, angle                );
                            break;
                            case 1:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size, 0, size, angle             );
                            break;
                            case 2:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  2*size, 0, size, angle           );
                            break;
                            case 3:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  3*size, 0, size, angle           );
                            break;
                            case 4:
                                // The area begins at x + 37 (size - 5), the same x as the pillar,
                                // with y as its y and a size of 33 by 66. It stays active for
                                // counters 4 and 5.
                                hitbox.setBounds(x + size - 5, y, 33, 66);
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  4*size, 0, size, angle           );
                                ScreenUtil.instance.drawClippedImage
                                    (g, skill3Image, x + size -5, y - 117, 33, 0, 33, 117);
                            break;
                            case 5:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  4*size, 0, size, angle           );
                                ScreenUtil.instance.drawClippedImage
                                    (g, skill3Image, x + size -5, y - 117, 0, 0, 33, 117);
                            break;
                            case 6:
                                hitbox.deactivate();
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  4*size, 0, size, angle           );
                                ScreenUtil.instance.drawClippedImage
                                    (g, skill3Image, x + size -5, y - 117, 33, 0, 33, 117);
                            break;
                        }
                    break;
                    
                    case FACING_RIGHT>>1:
                        frameImage = skill2LeftImage;
                        switch (counter)
                        {
                            case 0:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  0, 0, size, angle                );
                            break;
                            case 1:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  size, 0, size, angle             );
                            break;
                            case 2:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  2*size, 0, size, angle           );
                            break;
                            case 3:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  3*size, 0, size, angle           );
                            break;
                            case 4:
                                // Facing left, both the area and the pillar move to x - 25.
                                hitbox.setBounds(x - 25, y, 33, 66);
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  4*size, 0, size, angle           );
                                ScreenUtil.instance.drawClippedImage
                                    (g, skill3Image, x - 25, y - 117, 33, 0, 33, 117);
                            break;
                            case 5:
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  4*size, 0, size, angle           );
                                ScreenUtil.instance.drawClippedImage
                                    (g, skill3Image, x - 25, y - 117, 0, 0, 33, 117);
                            break;
                            case 6:
                                hitbox.deactivate();
                                ScreenUtil.instance.drawClippedImage
                                    (g, frameImage, x, y - angle,  4*size, 0, size, angle           );
                                ScreenUtil.instance.drawClippedImage
                                    (g, skill3Image, x - 25, y - 117, 33, 0, 33, 117);
                            break;
                        }
                    break;
                
                }
                // Counter 6 is drawn with the hitbox already deactivated, then land() ends the
                // skill.
                if (counter >= 6) land();
                else checkCounter(6);
            break;
            
            case STATE_SWORD:      // 휘두루기
                // angle is not assigned in this state, so the body and sword heights use the value
                // left by the previous state. That value is 49 when the swing is entered from
                // STATE_SKILL1 through startSwing.
                effectX = x + 8;
                effectWidth = 33;
                
                switch (flags)
                {
                    case FACING_RIGHT:
                        // The body is a fixed 42-wide frame from source (147, 49) of the skill1
                        // sheet; only the sword overlay changes with counter.
                        frameImage = skill1Image;  
                        ScreenUtil.instance.drawClippedImage
                            (g, frameImage, x, y - angle,  147, 49, 42, angle);
                            
                        switch (counter)
                        {
                            // The sword strips lie side by side in swordImage. Each source x is
                            // the previous one plus the previous width: 0, 3, 23, 55, 80, 84, 104,
                            // 136 for widths 3, 20, 32, 25, 4, 20, 32, 24, ending at 160.
                            case 0:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x, y - angle + 4 + 5 - swordImage.getHeight(),
                                    0, 0, 3, swordImage.getHeight()
                                );
                            break;
                            case 1:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x - 2, y - angle + 4 + 5 - swordImage.getHeight(),
                                    3, 0, 20, swordImage.getHeight()
                                );
                            break;
                            case 2:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x - 3, y - angle + 4 + 2 - swordImage.getHeight(),
                                    23, 0, 32, swordImage.getHeight()
                                );
                            break;
                            case 3:
                                // Counters 3 to 6 clip fixed heights of 20, 27, 27 and 3 instead
                                // of the full image height. Their top is set at y - angle + 1, or
                                // + 5 for counter 6, rather than lifted above the body by the
                                // image height.
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x - 2, y - angle + 4 - 3,
                                    55, 0, 25, 20
                                );
                            break;
                            case 4:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x + 1, y - angle + 4 - 3,
                                    80, 0, 4, 27
                                );
                            break;
                            case 5:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x - 18 + 5, y - angle + 4 - 3,
                                    84, 0, 20, 27
                                );
                            break;
                            case 6:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x - 30 + 5, y - angle + 5,
                                    104, 0, 32, 3
                                );
                            break;
                            case 7:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x - 22 + 5, y - angle + 4 + 5 - swordImage.getHeight(),
                                    136, 0, 24, swordImage.getHeight()
                                );
                            break;
                        }
                    break;
                    
                    case FACING_RIGHT>>1:
                        frameImage = skill1LeftImage;  
                        ScreenUtil.instance.drawClippedImage
                            (g, frameImage, x, y - angle,  147, 49, 42, angle);
                        switch (counter)
                        {
                            case 0:
                                // Facing left reuses the same unmirrored strips, each shifted 38
                                // (42 - 4) to the right of its right-facing position.
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x + 42-4, y - angle + 4 + 5 - swordImage.getHeight(),
                                    0, 0, 3, swordImage.getHeight()
                                );
                            break;
                            case 1:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x + 42-4 - 2, y - angle + 4 + 5 - swordImage.getHeight(),
                                    3, 0, 20, swordImage.getHeight()
                                );
                            break;
                            case 2:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x + 42-4 - 3, y - angle + 4 + 2 - swordImage.getHeight(),
                                    23, 0, 32, swordImage.getHeight()
                                );
                            break;
                            case 3:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x + 42-4 - 2, y - angle + 4 - 3,
                                    55, 0, 25, 20
                                );
                            break;
                            case 4:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x + 42-4 + 1, y - angle + 4 - 3,
                                    80, 0, 4, 27
                                );
                            break;
                            case 5:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x + 42-4 - 18 + 5, y - angle + 4 - 3,
                                    84, 0, 20, 27
                                );
                            break;
                            case 6:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x + 42-4 - 30 + 5, y - angle + 5,
                                    104, 0, 32, 3
                                );
                            break;
                            case 7:
                                ScreenUtil.instance.drawClippedImage(g, swordImage,
                                    x + 42-4 - 22 + 5, y - angle + 4 + 5 - swordImage.getHeight(),
                                    136, 0, 24, swordImage.getHeight()
                                );
                            break;
                        }
                    break;
                }
                // Outside play state, this check is the only place in the class that ends the
                // swing.
                if (counter >= 7) land();
                else checkCounter(7);
            break;
            
            case STATE_DYING:   // 사망
            // Nothing is drawn while dying.
            break;
        }
    }
    
    public void startSwing()        // 근접 공격  
    {
        // drawState calls this when skill1 ends outside play state.
        kind = STATE_SWORD;
        
        resetCounter();     // 휘두루기 동작 수행
    }
    
    public final void applyGravity()
    {
        // Adds 3 per call, one more than the 2 used by the falling and jumping updates, then
        // shifts by the new velocity.
        velocityY += 3;
        shiftY(velocityY);
    }
    
    public void land()
    {
        // land() is the only place kind becomes STATE_READY, so entering READY always comes with
        // velocityY 0 and a counter reset.
        kind = STATE_READY;
        
        velocityY = 0;          // 하강 속도 초기화
        
        resetCounter();         // 기본 동작 수행
    }
    
    
    /**
     * Keys are Canvas game actions and number keys. Input is handled only in STATE_READY and
     * STATE_JUMPING; presses in any other state are ignored.
     */
    public void onKeyPressed(int key)       // 입력이 있었음 (키가 눌림)
    {
        switch (kind)
        {
            case STATE_READY:         
                switch (key)
                {
                    case Canvas.UP: case Canvas.KEY_NUM2:    // 점프
                        // Unlike the skill keys, the jump key in READY does not check velocityY.
                        kind = STATE_JUMPING;
                        velocityY = JUMP_SPEED;
                        
                        resetCounter();
                    break;
                    
                    case Canvas.LEFT: case Canvas.KEY_NUM4:    // 왼쪽
                        // Turning from right to left moves x 10 to the left before flags changes.
                        // Pressing the direction already faced keeps x and only starts walking.
                        if (flags == FACING_RIGHT)
                        {
                            x -= 10;
                            flags = FACING_RIGHT>>1;
                        }

                        kind = STATE_WALKING;
                        angle = 43;
                    break;
                    
                    case Canvas.RIGHT: case Canvas.KEY_NUM6:    // 오른쪽
                        // Turning from left to right adds the same 10 back.
                        if (flags == FACING_RIGHT>>1) // (플래그 = 왼쪽 이었을 때)
                        {
                            x += 10;
                            flags = FACING_RIGHT;
                        }
                        
                        kind = STATE_WALKING;
                        angle = 43;
                     
                    break;
                    
                //기술1
                    case Canvas.FIRE: case Canvas.KEY_NUM5:
                        // Skill keys act only while velocityY is 0 and call resetCounter on entry;
                        // NUM1 and NUM3 start skills 2 and 3 the same way.
                        if (velocityY == 0)
                        {
                            kind = STATE_SKILL1;
                            
                            resetCounter();     
                        }
                    break;
                
                //기술2
                    case Canvas.KEY_NUM1:
                        if (velocityY == 0)
                        {
                            kind = STATE_SKILL2;
                            
                            resetCounter();     
                        }
                    break;
                    
                //기술3
                    case Canvas.KEY_NUM3:
                        if (velocityY == 0)
                        {
                            kind = STATE_SKILL3;
                            
                            resetCounter();     
                        }
                    break;
                }   
            break;

           // In the air only left and right are handled. They set flags directly, without the 10
           // shift used on the ground, and turn steering on.
           case STATE_JUMPING:   
            // 이동 중에도 2단 점프는 안됨                 
                switch (key)
                {
                    case Canvas.LEFT: case Canvas.KEY_NUM4:
                        flags = FACING_RIGHT>>1;
                        steering = true;
                    break;
                    
                    case Canvas.RIGHT: case Canvas.KEY_NUM6:
                        flags = FACING_RIGHT;
                        steering = true;
                    break;
                }
           break;
        }
    }
    
    public void onKeyReleased(int key)      // 입력이 끝났음 (키가 해제)
    {
        // Any key release counts, not only the direction that started the walk. A release while
        // walking stands the hero; a release while jumping stops steering.
        switch (kind)
        {
            case STATE_WALKING:   // 해제 -> 정지
                // land() also zeroes velocityY, so the skill keys work on the very next press.
                land();
            break;
            
            case STATE_JUMPING:   // 해제 -> 좌우 이동 중단
                steering = false;
            break;
        }
    }
    
    private void clampX()
    {
        // x is kept between 5 and 131 (176 - 45); for example 3 becomes 5 and 140 becomes 131.
        if (x < 5) x = 5;       // 왼쪽 벽 바깥으로 나가지 않도록
        if (x > 176 - 45) x = 176 - 45; // 우측 벽 나가는 것 방지
    }
   
}
