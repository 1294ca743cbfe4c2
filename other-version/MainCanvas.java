/*
 * Runs the game as a frame-driven state machine. runLoop repaints about every 100 ms, and paint
 * dispatches on state, so the timers and transitions in this class count paint calls, not time.
 * startGame puts the canvas in the loading state; drawLoading then builds or refreshes one
 * subsystem per frame and finally moves to the story intro, the chapter title or play. Key presses
 * are translated and routed by the same state, and menu actions from the title screen and dialogs
 * come back as string commands through handleCommand. save and load stream the progress counters,
 * then each subsystem, in one order both share.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.DrawUtil;

public class MainCanvas extends Canvas {
   
	public static final boolean DEBUG = false;

	/**
	 * StoryDialog centres its save box with screenWidth, while the drawing code in this class
	 * writes 176 and 208 as literals.
	 */
	public final int screenWidth = 176;
	public final int screenHeight = 208;
	/**
	 * Works out to 188, 20 px above the bottom edge.
	 */
	public final int panelY = screenHeight - 20;
	
	/*游戏状态*/
	final private byte stateIdle = 0;
	/**
	 * paint and keyPressed switch on these values, but several places assign or test the raw
	 * numbers instead: 3 for play, 5 for win, 7 for the story intro, 9 for credits. The numbers
	 * must stay as they are.
	 */
	final private byte stateStart = 1;
	final private byte stateMenu = 2;
	final public byte stateStory = 3;
	final private byte statePaused = 4;
	final public byte stateWin = 5;
	final private byte stateLose = 6;
	final public byte stateSkip = 7;
	final private byte stateOver = 8;
	final public byte stateCredits = 9;
	/**
	 * Read by paint and keyPressed, and also written from outside; the falling-sprite class sets
	 * it to 5 when the player touches a kind-1 pickup.
	 */
	public byte state;
	/*存储数据*/
	public int chapter;
	/**
	 * chapter, lives and score are the progress values startGame(false) resets to 1, 3 and 0, and
	 * the values save and load stream before any subsystem.
	 */
	public int lives;
	public int score;
	
	/**
	 * Copied from the title screen's sound setting by updateSoundFlag. While false, playSound and
	 * stopSounds return at once. It stays false until the first loading pass reaches step 9 or the
	 * "继续游戏" command runs.
	 */
	private boolean soundReady;
	
	public Random random;
	
	private GameScreen titleScreen;
	private StoryDialog storyDialog;
	
	public Actor player;
	/**
	 * stage, hud, effects, level and storyDialog stay null until the first loading pass creates
	 * them, so save, load and the play state must not run before it.
	 */
	public Stage stage;
	public Hud hud;
	public Effects effects;
	public OverlayPanel level;
	
	private final Font font = DrawUtil.font;
	
	private Image prefaceImage;
	private Image overImage;
	
	private sound.MidiPlayer titleMusic;
	private sound.MidiPlayer winMusic;
	private sound.MidiPlayer explodeMusic;
	private sound.MidiPlayer deathMusic;
	
	/**
	 * True when startGame was called for "载入进度". drawLoading then checks and restores the save and
	 * skips the HUD reset; step 10 clears it.
	 */
	private boolean newGame;
	/**
	 * Current loading step, advanced once per drawLoading call. Step 10 sets it to -1, so the
	 * final increment leaves it at 0 for the next load.
	 */
	private int loadStep = 0;
	/**
	 * True until the first loading pass finishes; later passes reuse the objects built then
	 * instead of creating them again.
	 */
	private boolean firstRun;
	/**
	 * Frame count shared by the chapter title, win and end screens. Each counts up to 26 and
	 * resets it to 0 when it moves on.
	 */
	private byte frameCounter;
	/**
	 * Both flags are set outside paint and acted on by the next play-state frame, after that
	 * frame's drawing.
	 */
	private boolean flashScreen = false;
	private boolean pauseRequested = false;
	/**
	 * State to return to when the save dialog closes.
	 */
	private byte savedState;
	/**
	 * Only the player, title screen, random source and music are built here; the rest waits for
	 * the first loading pass.
	 */
	public MainCanvas() {
		setFullScreenMode(true);
		player = new Actor(this);
		titleScreen = new GameScreen(this);
		random = new Random();
		initMusic();
		firstRun = true;
	}

    
	/**
	 * Writes chapter, lives and score as three ints, then hands the same stream to player, stage,
	 * hud, level and effects in that order. load reads in exactly this order, so any change must
	 * be made to both.
	 */
	public final void save(DataOutputStream dataoutputstream)
    {
        try
        {
            dataoutputstream.writeInt(chapter);
            dataoutputstream.writeInt(lives);
            dataoutputstream.writeInt(score);
        }
        catch(Exception exception)
        {
            // An I/O error on the counters is only printed; the subsystem saves still run on the
            // same stream.
            exception.printStackTrace();
        }
        player.save(dataoutputstream);
        stage.saveState(dataoutputstream);
        hud.save(dataoutputstream);
        level.save(dataoutputstream);
        effects.save(dataoutputstream);
    }

    /**
     * Mirrors save field by field. If a counter read fails, the remaining counters keep their
     * current values and each subsystem still reads from the stream afterwards.
     */
    public final void load(DataInputStream datainputstream)
    {
        try
        {
            chapter = datainputstream.readInt();
            lives = datainputstream.readInt();
            score = datainputstream.readInt();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        player.load(datainputstream);
        stage.loadState(datainputstream);
        hud.load(datainputstream);
        level.load(datainputstream);
        effects.load(datainputstream);
    }

	
	/**
	 * Loads the four MIDI players once; playSound picks among them by a short name.
	 */
	private void initMusic() {
		titleMusic = new sound.MidiPlayer();
		titleMusic.load("/sound/title.mid");
		winMusic = new sound.MidiPlayer();
		winMusic.load("/sound/getGood.mid");
		explodeMusic = new sound.MidiPlayer();
		explodeMusic.load("/sound/explode.mid");
		deathMusic = new sound.MidiPlayer();
		deathMusic.load("/sound/death.mid");
	}


	/**
	 * Matches s against "start", "getGood", "explode" and "death"; any other name plays nothing.
	 */
	public final void playSound(String s)
    {
        if(!soundReady)
            return;
        if(s.equals("start"))
        {
            // The title music loops without end during the story intro (state 7) and plays once
            // otherwise. state must therefore be set before this call, as step 10 of drawLoading
            // does.
            if(state == 7)
                titleMusic.setLoop(-1);
            else
                titleMusic.setLoop(1);
            titleMusic.play();
            return;
        }
        if(s.equals("getGood"))
        {
            winMusic.play();
            return;
        }
        if(s.equals("explode"))
        {
            explodeMusic.play();
            return;
        }
        if(s.equals("death"))
            deathMusic.play();
    }

    /**
     * Stops all four players; does nothing while sound is off.
     */
    public void stopSounds()
    {
        if(!soundReady)
        {
            return;
        } else
        {
            titleMusic.stop();
            winMusic.stop();
            explodeMusic.stop();
            deathMusic.stop();
            return;
        }
    }

    private void updateSoundFlag()
    {
        soundReady = titleScreen.isSoundOn();
    }

    /**
     * flag true keeps chapter, lives and score for the saved game to overwrite; false starts
     * fresh. On any run after the first, player.action is set to 8 before loading. State 1 hands
     * the next paint to drawLoading.
     */
    public void startGame(boolean flag)
    {
        newGame = flag;
        if(!flag)
        {
            lives = 3;
            score = 0;
            chapter = 1;
        }
        if(!firstRun)
            player.action = 8;
        state = 1;
    }

    /**
     * Runs one loading step per call, drawn over the title menu with a 96 px bar filled
     * loadStep*96/10 px; at step 5 that is 48 px. There is no case for step 0, which only
     * advances, so steps 1 to 10 run on the next ten frames.
     */
    private void drawLoading(Graphics g, int y)
    {
        titleScreen.paintMenu(g);
        g.setColor(0xffffff);
        g.fillRect(40, y, 96, 5);
        g.setColor(0xff0000);
        g.fillRect(40, y, (loadStep * 96) / 10, 5);
        g.setFont(font);
        g.drawString("载入中...", (176 - font.stringWidth("载入中...")) / 2, y - font.getHeight(), 0);
        switch(loadStep)
        {
	        // Only when loading a save, SaveChecker checks it before any subsystem is touched.
	        case 1:
	            if(newGame)
	                (new SaveChecker()).check(this);
	            break;
	
	        // Steps 2 to 8 create their object on the first run only, then call its per-load
	        // refresh on every load.
	        case 2:
	            if(firstRun)
	            {
	                stage = new Stage(this);
	                storyDialog = new StoryDialog(this);
	            }
	            stage.loadLevel();
	            break;
	
	        case 3:
	            if(firstRun)
	                player = new Actor(this);
	            player.init();
	            break;
	
	        case 4:
	            if(firstRun)
	                effects = new Effects();
	            effects.update();
	            break;
	
	        case 5:
	            if(firstRun)
	                Enemy.loadImages(this);
	            break;
	
	        case 6:
	            if(firstRun)
	                hud = new Hud(this);
	            hud.update();
	            // A loaded game keeps its HUD; a fresh game resets it.
	            if(!newGame)
	                hud.reset();
	            break;
	
	        case 7:
	            if(firstRun)
	                level = new OverlayPanel(this);
	            level.updateSlots();
	            break;
	
	        case 8:
	            if(firstRun)
	                prefaceImage = DrawUtil.loadImage("/images/preface.png");
	            break;
	
	        // The sound flag is read here on the first run only; later it is refreshed by "继续游戏".
	        case 9:
	        	if(firstRun)
	        		updateSoundFlag();
        		break;
	        	
	        // Picks the state after loading. A loaded save is restored and play starts at once.
	        // The very first game shows the scrolling story (7), and any later load shows the
	        // chapter title (2).
	        case 10:
	        	// -1 becomes 0 after the increment at the end of the method.
	        	loadStep = -1;
	        	if(newGame)
        		{
        			(new SaveChecker()).restore(this);
        			newGame = false;
        			state = 3;
        		} else
        		if(firstRun)
        		{
        			storyDialog.setType(StoryDialog.TYPE_STORY);
        			state = 7;
        		} else
        		{
        			state = 2;
        		}
        		playSound("start");
        		firstRun = false;
        		break;
        }
        loadStep++;
    }

    public void hideNotify()
    {
    }

    public void showNotify()
    {
    }

    /*转场动画*/
    private final void drawChapterTitle(Graphics g, int y)
    {
        // Draws the preface image with the chapter's title; chapter 3 and above share the default
        // title. After 26 frames, about 2.6 s at runLoop's pace, it stops the music and enters
        // play.
        g.drawImage(prefaceImage, 0, 0, 0);
        g.setColor(0xff0000);
        g.setFont(font);
        switch(chapter)
        {
        case 1:
            g.drawString("初上武当", (176 - font.stringWidth("初上武当")) / 2, y - font.getHeight(), 0);
            break;

        case 2:
            g.drawString("失落的剑谱", (176 - font.stringWidth("失落的剑谱")) / 2, y - font.getHeight(), 0);
            break;

        default:
            g.drawString("寻找剩余剑谱", (176 - font.stringWidth("寻找剩余剑谱")) / 2, y - font.getHeight(), 0);
            break;

        }
        frameCounter++;
        if(frameCounter > 25)
        {
            frameCounter = 0;
            stopSounds();
            state = 3;
        }
    }
    
    
	/**
	 * Several branches also advance game logic and timers, so each repaint is one game tick.
	 */
	public void paint(Graphics g){
		switch(state){
			case stateIdle:
				
				titleScreen.paint(g);
				break;

	        case stateStart:
	        	drawLoading(g, 170);
	            break;

	        case stateMenu:
	        	drawChapterTitle(g, 140);
	            break;

	        case stateStory:
	            // stage.updateActor(player) and stage.updateCamera run after the player and stage
	            // are drawn, so anything they change shows on the following frame.
	            stage.render(g);
	            hud.draw(g);
	            level.paintBars(g);
	            player.render(g);
	            stage.updateActor(player);
	            effects.draw(g);
	            stage.drawHud(g);
	            stage.updateCamera();
	            
	            // A pending pause wins over a pending flash, and the flash then waits for the
	            // first play frame after resuming. The red fill covers the whole screen for one
	            // frame.
	            if(pauseRequested)
	            {
	                pauseRequested = false;
	                state = statePaused;
	            } else
	            if(flashScreen)
	            {
	                flashScreen = false;
	                g.setColor(0xff0000);
	                g.fillRect(0, 0, 176, 208);
	            }
	            break;

	        case statePaused:
	            // Only the pause text is drawn here; -7 in keyPressed returns to play.
	            g.setColor(0xffffff);
	            g.setFont(font);
	            g.drawString("暂停", (176 - font.stringWidth("暂停")) / 2, 94, 0);
	            break;

	        case stateWin:
	            stage.render(g);
	            level.paintBars(g);
	            effects.draw(g);
	            g.setColor(0xffffff);
	            g.setFont(font);
	            // After 26 frames, chapter 3 or higher goes to the end screen. Otherwise chapter
	            // goes up by one and loading starts again; because firstRun is false by then, that
	            // load ends at the chapter title.
	            if(chapter == 3)
	            {
	                g.drawString("找到剩余剑谱", (176 - font.stringWidth("找到剩余剑谱")) / 2, 94, 0);
	            } else
	            {
	                g.drawString("找到部分剑谱", (176 - font.stringWidth("找到部分剑谱")) / 2, 94, 0);
	            }
	            frameCounter++;
	            if(frameCounter > 25)
	            {
	                frameCounter = 0;
	                if(chapter >= 3)
	                {
	                    state = stateOver;
	                } else
	                {
	                    chapter++;
	                    state = stateStart;
	                }
	            }
	            break;

	        // State 6 shows the save dialog opened by openSaveDialog. Keys go to the dialog, which
	        // returns to savedState.
	        case stateLose:
	        	storyDialog.draw(g);
	            break;

	        // Story intro: the dialog scrolls over the preface image with a 跳过 hint at the bottom
	        // left. Keys go to the dialog, where -6 skips.
	        case stateSkip:
	            g.drawImage(prefaceImage, 0, 0, 0);
	            storyDialog.draw(g);
	            g.setColor(0xffffff);
	            g.setFont(font);
	            g.drawString("跳过", 0, 208 - font.getHeight(), 0);
	            break;

	        case stateOver:
	        case stateCredits:
	            // The end image is loaded on first use and kept. It holds two 52 px bands: state 9
	            // draws the lower one (source y 52), state 8 the upper. Both return to the main
	            // menu after 26 frames.
	            if(overImage == null)
	                overImage = DrawUtil.loadImage("/images/over.png");
	            if(state == 9)
	            {
	                DrawUtil.drawRegion(g, overImage, (176 - overImage.getWidth()) / 2, 40, 0, 52, overImage.getWidth(), 52);
	            } else
	            {
	                DrawUtil.drawRegion(g, overImage, (176 - overImage.getWidth()) / 2, 40, 0, 0, overImage.getWidth(), 52);
	            }
	            frameCounter++;
	            if(frameCounter > 25)
	            {
	                frameCounter = 0;
	                handleCommand("主菜单");
	            }
	            break;
        }
	}
	
    /**
     * Replaces entry 4 of the stored score list only when the current score is strictly higher.
     */
    private final void saveHighScore()
    {
        record.ScoreLoader scoreloader = new record.ScoreLoader();
        int ai[] = scoreloader.read();
        if(ai[4] < score)
        {
            ai[4] = score;
            scoreloader.write(ai);
        }
    }
    
    public void triggerFlash()
    {
        flashScreen = true;
    }

    /**
     * Keys are translated first, then routed by state; states not listed ignore presses. In play,
     * -7 stops the music and requests a pause for the next frame, -6 opens the game menu, 35
     * saves, and any other key goes to the player.
     */
    public void keyPressed(int i)
    {
        i = translateKey(i);
        switch(state)
        {
        case stateIdle:
            titleScreen.handleKey(i);
            break;

        case stateStory:
            switch(i)
            {
            default:
                player.handleKey(i);
                break;

            case -7: 
                stopSounds();
                pauseRequested = true;
                break;

            case -6: 
                handleCommand("游戏菜单");
                break;

            case 35:
                handleCommand("保存进度");
                break;
            }
            return;

        case statePaused: 
            if(i == -7)
                state = stateStory;
            break;

        case stateLose: 
        case stateSkip:
            storyDialog.onKey(i);
            break;
        }
    }
    
	/**
	 * Releases reach the player only during play, translated the same way as presses.
	 */
	public void keyReleased(int i)
    {
        i = translateKey(i);
        if(state == 3)
            player.releaseKey(i);
    }

	/* 数字键、软键和 # 原样返回，其余按键转换为游戏动作 */
	private int translateKey(int i)
    {
        // 48 to 57 and 35 are the values of Canvas.KEY_NUM0 to KEY_NUM9 and KEY_POUND. Passing
        // them raw keeps a digit from turning into a game action.
        if((i >= 48 && i <= 57) || i == -6 || i == -7 || i == 35)
            return i;
        return getGameAction(i);
    }
	
    /**
     * Commands arrive as strings; an unknown string does nothing. Only "主菜单" records the high
     * score, while "游戏菜单" leaves for the title screen without it.
     */
    public final void handleCommand(String s)
    {
        if(s.equals("主菜单"))
        {
            stopSounds();
            state = stateIdle;
            saveHighScore();
            titleScreen.handleCommand("主菜单");
        } else
        if(s.equals("游戏菜单"))
        {
            stopSounds();
            state = stateIdle;
            titleScreen.handleCommand("游戏菜单");
        } else
        if(s.equals("保存进度"))
            openSaveDialog();
        else
        if(s.equals("保存进度返回"))
            state = savedState;
        else
        if(s.equals("新游戏"))
            startGame(false);
        else
        if(s.equals("继续游戏"))
        {
            // Resuming re-reads the sound setting, so a change made on the title screen applies.
            state = 3;
            updateSoundFlag();
        } else
        if(s.equals("主角死亡继续"))
            state = 3;
        else
        if(s.equals("开始游戏"))
            state = stateMenu;
        else
        if(s.equals("保存进度"))
            openSaveDialog();
        else
        if(s.equals("载入进度"))
            startGame(true);
        else
        if(s.equals("退出游戏"))
            requestExit();
    }

	 /**
	  * savedState must be taken before state becomes 6; otherwise closing the dialog would return
	  * to the dialog itself.
	  */
	 private final void openSaveDialog()
    {
        (new SaveChecker()).open(this);
        storyDialog.setType(StoryDialog.TYPE_SAVE);
        savedState = state;
        state = stateLose;
    }

    private boolean exitRequested = false;
	public void requestExit() {
		exitRequested = true;
	}
	
	private boolean running = true;
    
	public void stopLoop() {
		running = false;
	}

	/**
	 * Blocks the calling thread, painting synchronously through serviceRepaints and sleeping out
	 * the rest of each 100 ms frame. Returns true when requestExit ended it and false when
	 * stopLoop did. running is reset on entry, so only a stopLoop call made while the loop is
	 * running ends it.
	 */
	public boolean runLoop() {
		running = true;
		while(running && !exitRequested) {
		
			long now = System.currentTimeMillis();
			if(exitRequested) {
				return true;
			}
			this.repaint();
			this.serviceRepaints();
			long endTime = System.currentTimeMillis() - now;
			// A 30 ms frame sleeps 70 ms; a frame of 100 ms or more gets no sleep.
			if (endTime < 100) {
				try {
					Thread.sleep(100 - endTime);
				} catch (Exception ex) {
				}
			}
		}
		return exitRequested;
	}
}
