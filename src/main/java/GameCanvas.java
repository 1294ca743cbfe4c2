/*
 * Runs the whole game as one full-screen Canvas state machine. runLoop repaints about every 100
 * ms, paint draws the current state and advances the timed states, and keyPressed and navigate
 * change state from input and menu commands. New games and saves pass through STATE_LOADING, where
 * drawLoading does one setup step per frame. The first load creates the board, hero, effects, map
 * and panels; later loads reuse them. writeState and readState handle stage, lives, score and then
 * each component in one fixed order, so the two must change together.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.score.ScoreStore;
import app.sound.SoundPlayer;
import app.ui.ScreenUtil;

public class GameCanvas extends Canvas {
	public static final boolean DEBUG = false;

	/**
	 * Logical screen size and the y where the HUD begins; FallingSprite and StoryPanel position
	 * things from these.
	 */
	public final int frameWidth = 176;
	public final int frameHeight = 204;
	public final int hudTop = 184;

	/**
	 * Values of state. The public ones are set or compared from other classes, such as
	 * FallingSprite setting STATE_COMPLETE.
	 */
	private final byte STATE_IDLE = 0;                 //待机
	private final byte STATE_LOADING = 1;              //载入
	private final byte STATE_TITLE = 2;                //标题
	public final byte STATE_GAME = 3;                  //游戏
	private final byte STATE_PAUSE = 4;                //暂停
	public final byte STATE_COMPLETE = 5;              //完成
	private final byte STATE_TEXT = 6;                 //文本
	public final byte STATE_STORY = 7;
	private final byte STATE_ENDING = 8;
	public final byte STATE_GAME_OVER = 9;

	/*----------------------------------主状态----------------------------------*/
	public byte state;
	/** 关卡 */
	public int stage;
	/** 生命 */
	public int lives;
	public int score;
	private boolean soundEnabled;
	public Random random;
	/**
	 * 视图窗口
	 */
	private MenuScreen menuScreen;
	private StoryPanel storyPanel;
	public Hero hero;
	public Board board;
	public LevelMap levelMap;
	public EffectManager effects;
	public GamePanels gamePanels;
	private final Font font = ScreenUtil.font;
	private Image overImage;
	/**
	 * 声音
	 */
	private SoundPlayer bgmPlayer, sfxSlash, sfxCue, sfxAlert;
	/** 是否载入存档 */
	private boolean fromSave;
	/**
	 * Next setup step of drawLoading. It is 0 before the first load and is returned to 0 after
	 * step 10.
	 */
	private int loadProgress = 0;
	/**
	 * Stays true until the first load finishes. While it is true, drawLoading creates components
	 * instead of reusing them.
	 */
	private boolean firstLoad;
	/** 帧数计数 */
	private byte frameCount;
	/**
	 * flashing and pauseRequested are one-shot requests that the next STATE_GAME paint consumes.
	 */
	private boolean flashing = false;
	private boolean pauseRequested = false;
	/**
	 * The state to return to when the save message closes.
	 */
	private byte savedState;
	/** 允许继续游戏主线程 */
	private boolean running = true;
	/** 退出游戏 */
	private boolean exitRequested = false;



	public GameCanvas() {
		this.setFullScreenMode(true);
		menuScreen = new MenuScreen(this);
		random = new Random();
		initSound(); // 初始化声音
		firstLoad = true;
	}

	/** 存属性 */
	public final void writeState(DataOutputStream out) {
		// The three ints come first. If writing them throws, the components are still written
		// after them.
		try {
			out.writeInt(this.stage);
			out.writeInt(this.lives);
			out.writeInt(this.score);
		} catch (Exception e) {
			e.printStackTrace();
		}
		hero.save(out);
		board.save(out);
		levelMap.save(out);
		gamePanels.save(out);
		effects.save(out);
	}

	/** 读属性 */
	public final void readState(DataInputStream in) {
		// Must read in exactly the order writeState writes.
		try {
			this.stage = in.readInt();
			this.lives = in.readInt();
			this.score = in.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		hero.load(in);
		board.load(in);
		levelMap.load(in);
		gamePanels.load(in);
		effects.load(in);
	}

	/**
	 * 声音
	 */
	private void initSound() {
		bgmPlayer = new SoundPlayer();
		bgmPlayer.load("/sound/title.mid");
	}

	public final void onSoundEvent(String name) {
		if (!soundEnabled)
			return;
		// Only "start" has any effect. In STATE_STORY the music loops (-1); in any other state it
		// plays once.
		if (name.equals("start")) {
			if (state == STATE_STORY)
				bgmPlayer.setLoopCount(-1);
			else
				bgmPlayer.setLoopCount(1);
			bgmPlayer.start();
		}
	}

	/**
	 * Like onSoundEvent, does nothing while soundEnabled is false. That flag changes only in
	 * readSoundSetting.
	 */
	public void stopSound() {
		if (!soundEnabled)
			return;
		bgmPlayer.stop();
	}

	private void readSoundSetting() {
		soundEnabled = menuScreen.isSoundOn();
	}

	/**
	 * startGame 开始游戏
	 */
	public void startGame(boolean fromSave) {
		// When loading from a save, stage, lives and score are left for GameStore.loadStage in
		// loading step 1.
		this.fromSave = fromSave;
		if (!fromSave) {
			lives = 3;
			score = 0;
			stage = 1;
		}
		// firstLoad is true only until the first load completes, so this branch runs on later
		// loads and refills hero health to 8.
		if (!firstLoad) {
			if (hero != null) {
				hero.health = 8;
			}
		}
		this.state = STATE_LOADING;// 载入
	}

	/**
	 * 绘制载入动画，每帧完成一步载入
	 */
	private void drawLoading(Graphics g, int statusTop) {
		// The bar is 96 pixels for 10 steps, so step 5 fills 48 pixels. Steps 0 and 8 do no work,
		// so a full load takes 11 frames.
		g.setColor(0x000000);
		g.fillRect(0, 0, frameWidth, frameHeight);
		g.setColor(0xffffff);
		g.fillRect(40, statusTop, 96, 5);
		g.setColor(0xff0000);
		g.fillRect(40, statusTop, loadProgress * 96 / 10, 5);
		g.setFont(font);
		String loadingStr = "载入中...";
		g.drawString(loadingStr, (frameWidth - font.stringWidth(loadingStr)) / 2,
				statusTop - font.getHeight(), 0);
		switch (loadProgress) {
			case 1:
				if (fromSave) {
					GameStore store = new GameStore();
					store.loadStage(this);
				}
				break;
			case 2:
				if (firstLoad) {
					board = new Board(this);
					storyPanel = new StoryPanel(this);
				}
				board.loadLevel();
				break;
			case 3:
				if (firstLoad) {
					hero = new Hero(this);
				}
				hero.resetState();// 主角初始化
				break;
			case 4:
				if (firstLoad) {
					effects = new EffectManager();
				}
				effects.clear();
				break;
			case 5:
				if (firstLoad) {
					Sprite.init(this);
				}
				Sprite.loadEnemyImage();
				break;
			case 6:
				if (firstLoad) {
					levelMap = new LevelMap(this);
				}
				levelMap.clear();
				// A new game builds the map here. From a save the map stays cleared until
				// GameStore.loadGame runs at step 10.
				if (!fromSave) {
					levelMap.rebuild();
				} else {
					levelMap.clear();
				}
				break;
			case 7:
				if (firstLoad) {
					gamePanels = new GamePanels(this);
				}
				gamePanels.update();
				break;
			case 9:
				readSoundSetting();
				break;
			case 10:
				// Setting -1 here means the increment at the end leaves loadProgress at 0 for the
				// next load.
				loadProgress = -1;
				if (fromSave) {
					GameStore store = new GameStore();
					store.loadGame(this);
					fromSave = false;
					state = STATE_GAME;
				} else {
					// Only the first new game shows the story, and the story's end leads to the
					// title. Later new games go straight to the title.
					if (firstLoad) {
						storyPanel.open(StoryPanel.TYPE_STORY);
						state = STATE_STORY;
					} else {
						state = STATE_TITLE;
					}
				}
				// This must come after the state change, because the loop count depends on whether
				// state is now STATE_STORY.
				onSoundEvent("start");
				// Cleared last, so the firstLoad checks earlier in this step still see the first
				// load.
				firstLoad = false;
				break;
			default:
				break;
		}
		loadProgress++;
	}

	/**
	 * Canvas visibility callbacks, intentionally left empty.
	 */
	public void hideNotify() {

	}

	public void showNotify() {

	}

	/**
	 * drawTitleMessage画标题信息
	 */
	private final void drawTitleMessage(Graphics g, int top) {
		board.drawBackground(g);
		g.setColor(0xff0000);
		g.setFont(font);
		switch (stage) {
			case 1:
				String levelStr1 = "初上武当";
				g.drawString(levelStr1,
						(frameWidth - font.stringWidth(levelStr1)) / 2,
						top - font.getHeight(), 0);
				break;
			case 2:
				String levelStr2 = "失落的剑谱";
				g.drawString(levelStr2,
						(frameWidth - font.stringWidth(levelStr2)) / 2,
						top - font.getHeight(), 0);
				break;
			default:
				String levelStr3 = "寻找剩余剑谱";
				g.drawString(levelStr3,
						(frameWidth - font.stringWidth(levelStr3)) / 2,
						top - font.getHeight(), 0);
				break;
		}
		// The title shows for 26 frames. On the 26th call frameCount reaches 26, passes the > 25
		// test, stops the music and starts play.
		frameCount++;
		if (frameCount > 25) {
			frameCount = 0;
			stopSound();
			state = STATE_GAME;
		}
	}

	public void paint(Graphics g) {
		switch (state) {
			case STATE_IDLE: // 按键菜单中
				menuScreen.render(g);
				break;
			case STATE_LOADING: // 游戏载入中
				drawLoading(g, 170);
				break;
			case STATE_TITLE: // 载入后画关卡标题
				drawTitleMessage(g, 140);
				break;
			case STATE_GAME: // 游戏中
				// Layers are drawn back to front, the hero moves only after it has been drawn, and
				// the view follows the player after everything is drawn.
				board.paint(g);
				levelMap.paint(g);
				gamePanels.drawOverlays(g);
				hero.render(g);
				board.moveEntity(hero);
				effects.drawAll(g);
				board.drawHud(g);
				board.followPlayer();
				// A pause request ends the frame before the flash check. A pending flash therefore
				// stays set and appears on the first frame after resuming.
				if (pauseRequested) {
					pauseRequested = false;
					state = STATE_PAUSE;
					break;
				}
				// The red fill covers the frame just drawn and is cleared straight away, so a hit
				// shows as a single red frame.
				if (flashing) {
					flashing = false;
					g.setColor(0xff0000);
					g.fillRect(0, 0, frameWidth, frameHeight);
				}
				break;
			case STATE_PAUSE: {
				g.setColor(0xffffff);
				g.setFont(font);
				String pauseStr = "暂停";
				g.drawString(pauseStr,
						(frameWidth - font.stringWidth(pauseStr)) / 2, 92,
						0);
			}
			break;
			case STATE_COMPLETE: // 完成剑谱画图
				board.paint(g);
				gamePanels.drawOverlays(g);
				effects.drawAll(g);
				g.setColor(0xffffff);
				g.setFont(font);
				String comStr;
				// Stage 3 has its own message. After 26 frames, stage 3 or above goes to the
				// ending, and lower stages increment stage and load again.
				if (stage == 3) {
					comStr = "找到剩余剑谱";
				} else {
					comStr = "找到部分剑谱";
				}
				g.drawString(comStr,
						(frameWidth - font.stringWidth(comStr)) / 2, 92,
						0);
				frameCount++;
				if (frameCount > 25) {
					frameCount = 0;
					if (stage >= 3) {
						state = STATE_ENDING;
					} else {
						stage++;
						state = STATE_LOADING;
					}
				}
				break;
			case STATE_TEXT:
				storyPanel.draw(g);
				break;
			case STATE_STORY:
				board.drawBackground(g);
				storyPanel.draw(g);
				g.setColor(0xffffff);
				g.setFont(font);
				g.drawString("跳过", 0, frameHeight - font.getHeight(), 0);
				break;
			case STATE_ENDING:
			case STATE_GAME_OVER: {
				// over.png is loaded on first use and released when returning to the menu.
				if (overImage == null) {
					overImage = ScreenUtil.loadImage("/images/over.png");
				}
				// over.png holds two 52-pixel rows: the top one for the ending and the one below
				// for game over.
				if (state == STATE_GAME_OVER) {
					ScreenUtil.drawClippedImage(g, overImage, (frameWidth - overImage.getWidth()) / 2, 40,
							0, 52, overImage.getWidth(), 52);
				} else {
					ScreenUtil.drawClippedImage(g, overImage, (frameWidth - overImage.getWidth()) / 2, 40,
							0, 0, overImage.getWidth(), 52);
				}
				frameCount++;
				if (frameCount > 25) {
					frameCount = 0;
					overImage = null;
					navigate("主菜单");
				}
			}
			break;
		}
	}

	/**
	 * Stores score in slot 4 of the saved scores only if it is higher. The loaded array must
	 * have at least five entries.
	 */
	private final void saveBestScore() {
		ScoreStore store = new ScoreStore();
		int i[] = store.loadScores();
		if (i[4] < score) {
			i[4] = score;
			store.saveScores(i);
		}
	}

	public void triggerFlash() {
		this.flashing = true;
	}

	public void keyPressed(int keyCode) {
		keyCode = mapKey(keyCode);

		switch (state) {
			case STATE_IDLE: {
				menuScreen.onKey(keyCode);
			}
			break;
			case STATE_GAME: {
				switch (keyCode) {
					case ScreenUtil.rightSoftKey:
						navigate("游戏菜单");
						break;
					case KEY_POUND:
						navigate("保存进度");
						break;
					case ScreenUtil.leftSoftKey:
						stopSound();
						// The pause takes effect at the end of the next STATE_GAME paint, not
						// here.
						this.pauseRequested = true;
						break;
					default:
						hero.onKeyPressed(keyCode);
						break;
				}
			}
			break;
			case STATE_PAUSE:
				// Only the left soft key resumes play; other keys are ignored while paused.
				if (keyCode == ScreenUtil.leftSoftKey) {
					this.state = STATE_GAME;
				}
				break;
			case STATE_TEXT:
			case STATE_STORY:
				storyPanel.onKey(keyCode);
				break;
		}
	}

	public void keyReleased(int keyCode) {
		keyCode = mapKey(keyCode);

		if (state == STATE_GAME) {
			hero.onKeyReleased(keyCode);
		}
	}

	/** 数字键、软键(-21、-22)与#键原样返回，其余转为游戏动作 */
	private int mapKey(int keyCode) {
		switch (keyCode) {
			case KEY_NUM0:
			case KEY_NUM1:
			case KEY_NUM2:
			case KEY_NUM3:
			case KEY_NUM4:
			case KEY_NUM5:
			case KEY_NUM6:
			case KEY_NUM7:
			case KEY_NUM8:
			case KEY_NUM9:
			case ScreenUtil.leftSoftKey:
			case ScreenUtil.rightSoftKey:
			case KEY_POUND: {
				return keyCode;
			}
		}
		return getGameAction(keyCode);
	}


	// 处理菜单命令与游戏流程跳转
	public final void navigate(String transition) {
		// Only the main-menu path records the best score; the in-game menu path does not.
		if (transition.equals("主菜单")) {
			stopSounds();
			stopSound();
			state = STATE_IDLE;
			saveBestScore();
			menuScreen.onCommand("主菜单");
		} else if (transition.equals("游戏菜单")) {
			stopSounds();
			stopSound();
			state = STATE_IDLE;
			menuScreen.onCommand("游戏菜单");
		} else if (transition.equals("保存进度")) {
			openSaveDialog();
		} else if (transition.equals("保存进度返回")) {
			state = this.savedState;
		} else if (transition.equals("新游戏")) {
			// reloadEnemyImages does nothing before the first load, because loading step 5 loads
			// the images then.
			reloadEnemyImages();
			startGame(false);
		} else if (transition.equals("继续游戏")) {
			reloadEnemyImages();
			state = STATE_GAME;
			readSoundSetting();
		} else if (transition.equals("主角死亡继续")) {
			state = STATE_GAME;
		} else if (transition.equals("开始游戏")) {
			reloadEnemyImages();
			state = STATE_TITLE;
		} else if (transition.equals("保存进度")) {
			openSaveDialog();
		} else if (transition.equals("载入进度")) {
			reloadEnemyImages();
			startGame(true);
		} else if (transition.equals("退出游戏")) {
			requestExit();
		}
	}

	/**
	 * savedState is captured before switching to STATE_TEXT, so 保存进度返回 restores the state the save
	 * was made from.
	 */
	private final void openSaveDialog() {
		GameStore store = new GameStore();
		store.saveGame(this);
		storyPanel.open(StoryPanel.TYPE_SAVED);
		this.savedState = state;
		state = STATE_TEXT;
	}

	private void reloadEnemyImages() {
		if (!firstLoad) {
			Sprite.loadEnemyImage();
		}
	}

	private void stopSounds() {
		Sprite.doNothing();
	}

	public void requestExit() {
		this.exitRequested = true;
	}

	public void pauseLoop() {
		this.running = false;
	}

	/**
	 * Returns true when exit was requested and false when pauseLoop stopped the loop. Each pass
	 * repaints synchronously through serviceRepaints and then sleeps out the rest of 100 ms, so a
	 * frame that takes 130 ms gets no sleep.
	 */
	public boolean runLoop() {
		running = true;
		while (running && !exitRequested) {
			long startTime = System.currentTimeMillis();
			if (exitRequested) {
				return true;
			}
			repaint();
			serviceRepaints();
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed < 100) {
				try {
					Thread.sleep(100 - elapsed);
				} catch (Exception e) {
				}
			}
		}
		return exitRequested;
	}
}
