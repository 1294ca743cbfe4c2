/*
 * Runs the game's menu front end as a state machine keyed on screenState. render draws whichever
 * screen is current, and onKey moves a cursor, confirms or steps back. The intro advances by
 * itself on frame counts: first logo, then second logo, then a blinking splash; any key on the
 * splash opens the main menu. Most screens paint a shared backdrop with an idle demo hero, then
 * overlay image rows and a flag cursor. Choices that leave the menus go through onCommand, which
 * either forwards a command string to the host canvas or switches between the main and in-game
 * menus.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.score.ScoreStore;
import app.ui.ScreenUtil;

/**
 * Holds the menu state and cursor positions shared by both the start-up menus and the in-game
 * pause menu. Intro timing and the demo hero's idle actions count render calls, so they run only
 * as fast as frames are drawn.
 */
public class MenuScreen {

    private final byte STATE_SPLASH = 1;
    private final byte STATE_LOGO_INTRO = 11;
    private final byte STATE_TITLE_INTRO = 12;
    private final byte STATE_MAIN_MENU = 2;
    private final byte STATE_SETTINGS = 3;
    private final byte STATE_HELP = 4;
    private final byte STATE_GAME_MENU = 5;
    private final byte STATE_RANKING = 6;
    private final byte STATE_INFO = 7;
    /**
     * Starts on the logo intro, so the first render shows logo1 before any menu.
     */
    private int screenState = STATE_LOGO_INTRO;
    /**
     * One cursor shared by the main menu (0..6) and the in-game menu (0..5); onCommand resets it
     * to 0 whenever either menu is entered.
     */
    private int menuIndex;
    private Image mainSelectImage;
    private Image gameSelectImage;
    private Image logoImage;
    private Image settingSelectImage;
    private int tickCounter;
    /**
     * Fixed 176x204 layout size used for centring and for the bottom soft-key labels; nothing here
     * reads the real canvas size.
     */
    private final int screenWidth = 176;
    private final int screenHeight = 204;
    private final Font font = ScreenUtil.font;
    private int settingIndex;
    /**
     * True when GameStore reports a saved game; while false, the main-menu cursor skips entry 1
     * (load).
     */
    private boolean saveExists;
    /**
     * Cleared after a save and set again each time the in-game menu is opened, so one save is
     * offered per visit.
     */
    private boolean saveEnabled = true;
    /**
     * Cursor in the settings screen, 0 for sound on and 1 for off; it only becomes soundOn when
     * confirmed.
     */
    private int soundIndex;
    private boolean soundOn = true;
    private boolean inHelpDetail = false;
    /**
     * Selected help topic 0..3; in detail view it chooses which text page drawHelp shows.
     */
    private int helpPage = 0;
    private final String[] controlTexts = {"T菜单操作", "上/下键：移动光标",
        "右软/确定键：确定", "左软键：返回", "T游戏操作", "4/左键：左移主角",
        "6/右键：右移主角", "2/上键：跳起", "5/确定键：使剑", "3键：霹雳烈火掌",
        "1键：绝技必杀刀", "#键：保存游戏", "右软键：调出菜单", "左软键：暂停"};
    private final String[] storyTexts = {"昔日辉煌，今日破败，武", "当，只有一个传说永久",
        "流传。为了寻找失落", "的武当剑，解开传说之", "谜，剑侠传人开始了武", "当寻剑之行。"};
    private final String[] gameTips = {"玩家有三种攻击方式，",
        "用剑攻击怪物，使用霹", "雳烈火掌，使用绝技必", "杀刀。玩家每过一关", "都将收集一小片剑谱", "碎片。收集到所有的",
        "剑谱，任务完成。"};
    private final String[] itemTexts = {"血瓶：补充生命值",
        "剑谱碎片：过关条件"};
    /**
     * Which block of rows a help detail page shows; only the controls page (helpPage 2) lets
     * UP/DOWN move it, between 0 and 1.
     */
    private int pageRow = 0;
    private final int rowGap = 20;
    /**
     * Page of the info text, 0 or 1, reset to 0 whenever the info screen is opened.
     */
    private int infoPage = 0;
    private final int itemSpacing = 20;
    private Image helpSelectImage;
    private GameCanvas host;
    /**
     * Screen that settings or help return to, so both work from either the main menu or the
     * in-game menu.
     */
    private int previousState;
    private Image menuBackImage;
    private Image splashImage;
    private Image flagImage;
    private Hero hero;
    /**
     * Frames since the demo hero last got a simulated key.
     */
    private int idleTicks = 0;
    private int[] scores;
    private int animTick = 0;

    /**
     * Loads the first intro logo and the splash caption and spawns the demo hero before anything
     * is drawn. It also reads the save state and loads the menu images up front, so the first menu
     * frame has everything it needs.
     */
    public MenuScreen(GameCanvas host) {
        this.host = host;
        this.logoImage = ScreenUtil.loadImage("/images/logo1.png");
        this.splashImage = ScreenUtil.loadImage("/images/splashMess.png");
        this.hero = new Hero(host);
        this.hero.spawn();
        checkSaveFile();
        loadImages();
    }

    private void checkSaveFile() {
        // A new GameStore is asked each time, so a save made during play shows up when the main
        // menu is re-entered.
        GameStore saveManager = new GameStore();
        saveExists = saveManager.isSaved();
    }

    /**
     * Loads only the images that are still null, so calling it again from onCommand costs nothing
     * once everything is loaded.
     */
    private final void loadImages() {
        if (mainSelectImage == null) {
            mainSelectImage = ScreenUtil.loadImage("/images/mainSelect.png");
        }
        if (gameSelectImage == null) {
            gameSelectImage = ScreenUtil.loadImage("/images/gameSelect.png");
        }
        if (settingSelectImage == null) {
            settingSelectImage = ScreenUtil.loadImage("/images/setSelect.png");
        }
        if (helpSelectImage == null) {
            helpSelectImage = ScreenUtil.loadImage("/images/helpSelect.png");
        }
        if (menuBackImage == null) {
            menuBackImage = ScreenUtil.loadImage("/images/menuBack.png");
        }
        if (flagImage == null) {
            flagImage = ScreenUtil.loadImage("/images/flag.png");
        }
    }

    private final void resetState() {
    }

    /**
     * Paints the full-screen menu backdrop and the demo hero, and feeds the hero a simulated key
     * every 21 calls. Java's % keeps the sign of a negative nextInt(), so the result is -1, 0 or 1
     * and each value maps to one of the three keys.
     */
    public void drawBackground(Graphics g) {
        g.drawImage(menuBackImage, 0, 0, 0);
        hero.render(g);
        idleTicks++;
        if (idleTicks > 20) {
            idleTicks = 0;
            switch (host.random.nextInt() % 2) {
                case -1:
                    hero.onKeyPressed(Canvas.FIRE);
                    break;
                case 0:
                    hero.onKeyPressed('1');
                    break;
                case 1:
                    hero.onKeyPressed('3');
                    break;
            }
        }
    }

    /**
     * Draws the backdrop first so the flag lands on top. The flag sits 17 pixels left of cursorX
     * at baseY + itemHeight * index; for example, main-menu index 3 gives y = 42 + 20 * 3 = 102.
     */
    private void drawCursor(Graphics g, int cursorX, int baseY, int itemHeight, int menuItemCount, int menuIndex) {
        drawBackground(g);
        int cursorY = baseY + itemHeight * menuIndex;
        g.drawImage(flagImage, cursorX - 17, cursorY, 0);
    }

    /**
     * mainSelectImage is a vertical strip of 15-pixel-high labels. Row i is clipped from source y
     * i * 15 and drawn at 42 + i * 20, which leaves a 5-pixel gap between entries and matches the
     * 20-pixel cursor step.
     */
    private void drawMainMenu(Graphics g) {
        int imgX = (screenWidth - mainSelectImage.getWidth()) / 2;
        int imgY = 42;
        int menuItemCount = 7;
        drawCursor(g, 46, imgY, 20, menuItemCount, menuIndex);

        for (int i = 0; i < menuItemCount; i++) {
            ScreenUtil.drawClippedImage(g, mainSelectImage, imgX, imgY + i * 20, 0, i * 15, mainSelectImage.getWidth(), 15);
        }

        g.setColor(0xFFFFFF);
        // Right-aligns the confirm label so it ends at x 171, 5 pixels from the right edge, on the
        // bottom text line.
        g.drawString("确定", 171 - font.stringWidth("确定"), screenHeight - font.getHeight(), 0);
    }

    /**
     * Same layout as the main menu but with six rows taken from the in-game menu strip.
     */
    private void drawGameMenu(Graphics g) {
        int imgX = (screenWidth - gameSelectImage.getWidth()) / 2;
        int imgY = 42;
        int menuItemCount = 6;
        drawCursor(g, 46, imgY, 20, menuItemCount, menuIndex);

        for (int i = 0; i < menuItemCount; i++) {
            ScreenUtil.drawClippedImage(g, gameSelectImage, imgX, imgY + i * 20,
                    0, i * 15, gameSelectImage.getWidth(), 15);
        }

        g.setColor(0xFFFFFF);
        g.drawString("确定", 171 - font.stringWidth("确定"), screenHeight - font.getHeight(), 0);
    }

    private void drawSettings(Graphics g) {
        int imgX = (screenWidth - settingSelectImage.getWidth()) / 2;
        // Centres the strip vertically, then lifts it 15 pixels. Its rows and the cursor both step
        // by 25 pixels, so the flag lines up with rows 0 and 1.
        int imgY = (screenHeight - settingSelectImage.getHeight()) / 2 - 15;
        int menuItemCount = 2;
        drawCursor(g, 46, imgY, 25, menuItemCount, soundIndex);

        for (int i = 0; i < 4; i++) {
            ScreenUtil.drawClippedImage(g, settingSelectImage, imgX, imgY + i * 25,
                    0, i * 15, settingSelectImage.getWidth(), 15);
        }

        g.setColor(0xFFFFFF);
        g.drawString("返回", 5, screenHeight - font.getHeight(), 0);
        g.drawString("确定", 171 - font.stringWidth("确定"), screenHeight - font.getHeight(), 0);
    }

    /**
     * While inHelpDetail is false, shows the topic list; otherwise helpPage picks the story, tips,
     * controls or items text.
     */
    private void drawHelp(Graphics g) {
        if (!inHelpDetail) {
            drawHelpPage(g);
        } else {
            switch (helpPage) {
                case 0:
                    drawStoryPage(g);
                    break;
                case 1:
                    drawTipsPage(g);
                    break;
                case 2:
                    drawControlsPage(g);
                    break;
                case 3:
                    drawItemPage(g);
                    break;
            }
        }
    }

    /**
     * Topic list centred on screen, with the cursor following helpPage; the back label is on the
     * left and the confirm label on the right.
     */
    private void drawHelpPage(Graphics g) {
        int imgX = (screenWidth - helpSelectImage.getWidth()) / 2;
        int imgY = (screenHeight - helpSelectImage.getHeight()) / 2;
        int menuItemCount = 4;
        drawCursor(g, 46, imgY, 20, menuItemCount, helpPage);

        for (int i = 0; i < 4; i++) {
            ScreenUtil.drawClippedImage(g, helpSelectImage, imgX, imgY + i * 20,
                    0, i * 15, helpSelectImage.getWidth(), 15);
        }

        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString("返回", 5, screenHeight - font.getHeight(), 0);
        g.drawString("确定", 171 - font.stringWidth("确定"), screenHeight - font.getHeight(), 0);
    }

    /**
     * pageRow chooses which slice of the text array is passed to drawTextLines. The detail pages
     * show only a back label because confirm does nothing once inHelpDetail is set.
     */
    private void drawStoryPage(Graphics g) {
        drawBackground(g);
        switch (pageRow) {
            case 0:
                ScreenUtil.drawTextLines(g, storyTexts, 0, 8, 20, 0xFFFFFF);
                break;
            case 1:
                ScreenUtil.drawTextLines(g, storyTexts, 8, 16, 20, 0xFFFFFF);
                break;
            case 2:
                ScreenUtil.drawTextLines(g, storyTexts, 16, storyTexts.length, 20, 0xFFFFFF);
                break;
        }
        g.setColor(0xFFFFFF);
        g.drawString("返回", 5, screenHeight - font.getHeight(), 0);
    }

    private void drawTipsPage(Graphics g) {
        this.drawBackground(g);
        switch (pageRow) {
            case 0:
                ScreenUtil.drawTextLines(g, gameTips, 0, 8, 20, 0xFFFFFF);
                break;
            case 1:
                ScreenUtil.drawTextLines(g, gameTips, 8, 16, 20, 0xFFFFFF);
                break;
        }
        g.setColor(0xFFFFFF);
        g.drawString("返回", 5, screenHeight - font.getHeight(), 0);
    }

    /**
     * The only help page whose pageRow changes; UP/DOWN in onKey move it between the two slices of
     * the control list.
     */
    private void drawControlsPage(Graphics g) {
        this.drawBackground(g);
        switch (pageRow) {
            case 0:
                ScreenUtil.drawTextLines(g, controlTexts, 0, 8, 20, 0xFFFFFF);
                break;
            case 1:
                ScreenUtil.drawTextLines(g, controlTexts, 8, 16, 20, 0xFFFFFF);
                break;
        }
        g.setColor(0xFFFFFF);
        g.drawString("返回", 5, screenHeight - font.getHeight(), 0);
    }

    private void drawItemPage(Graphics g) {
        this.drawBackground(g);
        switch (pageRow) {
            case 0:
                ScreenUtil.drawTextLines(g, itemTexts, 0, 8, 20, 0xFFFFFF);
                break;
            case 1:
                ScreenUtil.drawTextLines(g, itemTexts, 8, 16, 20, 0xFFFFFF);
                break;
        }
        g.setColor(0xFFFFFF);
        g.drawString("返回", 5, screenHeight - font.getHeight(), 0);
    }

    /**
     * Reads the score table when the ranking screen is opened, so drawScores shows what was stored
     * at that moment.
     */
    private void loadScores() {
        ScoreStore scoreManager = new ScoreStore();
        scores = scoreManager.loadScores();
    }

    /**
     * Draws one row per stored score: its rank is left-aligned at x, and its value is
     * right-aligned to end at screenWidth - x. With the call's x 25, y 30 and gap 30, the third
     * score sits at y 90 and ends at x 151. It needs loadScores to have run first.
     */
    private final void drawScores(Graphics g, int x, int y, int gap) {
        this.drawBackground(g);
        g.setColor(0xFFFFFF);
        g.setFont(font);

        for (int i = 0; i < scores.length; i++) {
            int scoreWidth = font.stringWidth(Integer.toString(scores[i]));
            g.drawString((i + 1) + ".", x, y + gap * i, 0);
            g.drawString(Integer.toString(scores[i]), screenWidth - x - scoreWidth, y + gap * i, 0);
        }

        g.setColor(0xFFFFFF);
        g.drawString("返回", 5, screenHeight - font.getHeight(), 0);
    }

    /**
     * Dispatches on screenState, one screen per call. The intro states also count frames and
     * advance to the next intro screen by themselves.
     */
    public void render(Graphics g) {
        switch (screenState) {
            case STATE_SPLASH:
                drawBackground(g);
                g.drawImage(logoImage, screenWidth - logoImage.getWidth() - 5, 10, 0);
                // Hides the caption on every third frame (animTick 0, 3, 6 …) to make it blink.
                // Wrapping at 18 keeps the counter small without changing the pattern.
                if (animTick % 3 != 0) {
                    g.drawImage(splashImage, (screenWidth - splashImage.getWidth()) / 2, screenHeight - splashImage.getHeight() - 2, 0);
                }
                animTick++;
                if (animTick >= 18) {
                    animTick = 0;
                }
                break;
            case STATE_MAIN_MENU:
                drawMainMenu(g);
                break;
            case STATE_SETTINGS:
                drawSettings(g);
                break;
            case STATE_HELP:
                drawHelp(g);
                break;
            case STATE_GAME_MENU:
                drawGameMenu(g);
                break;
            case STATE_RANKING:
                drawScores(g, 25, 30, 30);
                break;
            case STATE_INFO:
                drawInfoPage(g);
                break;
            // Shows the first logo for 18 frames, then loads logo2 in its place and moves to the
            // title intro.
            case STATE_LOGO_INTRO:
                g.drawImage(logoImage, 0, 0, 0);
                animTick++;
                if (animTick >= 18) {
                    logoImage = null;
                    logoImage = ScreenUtil.loadImage("/images/logo2.png");
                    screenState = STATE_TITLE_INTRO;
                    animTick = 0;
                }
                break;
            case STATE_TITLE_INTRO:
                g.drawImage(logoImage, 0, 0, 0);
                animTick++;
                // After 24 more frames, loads the splash image into logoImage, where the splash
                // state draws it in the top-right corner.
                if (animTick >= 24) {
                    logoImage = null;
                    logoImage = ScreenUtil.loadImage("/images/splash.png");
                    screenState = STATE_SPLASH;
                    animTick = 0;
                }
                break;
        }
    }

    private void drawInfoPage(Graphics g) {
        drawBackground(g);
        switch (infoPage) {
            case 0:
                ScreenUtil.drawTextLines(g, ScreenUtil.copyrightLines, 0, 8, 20, 0xFFFFFF);
                break;
            case 1:
                ScreenUtil.drawTextLines(g, ScreenUtil.copyrightLines, 8, ScreenUtil.copyrightLines.length, 20, 0xFFFFFF);
                break;
        }
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString("返回", 5, screenHeight - font.getHeight(), 0);
    }

    /**
     * Handles keys in three passes: UP/DOWN navigation for the current screen, then confirm (FIRE
     * or right soft key), then back (left soft key). A key takes part in every pass whose test it
     * matches.
     */
    public void onKey(int key) {
        // Any key leaves the splash. The intro images are dropped to free memory, and the return
        // keeps that key from also acting on the main menu.
        if (screenState == STATE_SPLASH) {
            logoImage = null;
            splashImage = null;
            screenState = STATE_MAIN_MENU;
            return;
        }

        switch (screenState) {
            case STATE_MAIN_MENU:
                switch (key) {
                    case Canvas.UP:
                        // Without a save, UP from entry 2 jumps to 0, skipping load. Otherwise (i
                        // + 6) % 7 steps back with wrap, so UP from 0 goes to 6.
                        if (menuIndex == 2 && !saveExists) {
                            menuIndex = 0;
                        } else {
                            menuIndex = (menuIndex + 6) % 7;
                        }
                        break;
                    case Canvas.DOWN:
                        // Without a save, DOWN from 0 jumps straight to 2; for example 0 → 2 → 3
                        // instead of 0 → 1.
                        if (menuIndex == 0 && !saveExists) {
                            menuIndex = 2;
                        } else {
                            ++menuIndex;
                            menuIndex %= 7;
                        }
                        break;
                }
                break;

            case STATE_SETTINGS:
                switch (key) {
                    // With two options, stepping up and stepping down both just toggle between 0
                    // and 1.
                    case Canvas.UP:
                        ++soundIndex;
                        soundIndex %= 2;
                        break;
                    case Canvas.DOWN:
                        ++soundIndex;
                        soundIndex %= 2;
                        break;
                }
                break;

            case STATE_HELP:
                if (!inHelpDetail) {
                    switch (key) {
                        case Canvas.UP:
                            // (helpPage + 3) % 4 steps back with wrap, so UP from topic 0 goes to
                            // 3.
                            helpPage = (helpPage + 3) % 4;
                            break;
                        case Canvas.DOWN:
                            ++helpPage;
                            helpPage %= 4;
                            break;
                    }
                } else {
                    // In detail view only the controls page scrolls; the other topics ignore
                    // UP/DOWN.
                    switch (helpPage) {
                        case 2:
                            switch (key) {
                                case Canvas.UP:
                                    if (pageRow > 0) {
                                        --pageRow;
                                    }
                                    break;
                                case Canvas.DOWN:
                                    if (pageRow < 1) {
                                        ++pageRow;
                                    }
                                    break;
                            }
                            break;
                    }
                }
                break;

            case STATE_GAME_MENU:
                switch (key) {
                    case Canvas.UP:
                        // After a save, saveEnabled is false, and the cursor skips entry 1
                        // (save) the same way the main menu skips load.
                        if (!saveEnabled && menuIndex == 2) {
                            menuIndex = 0;
                        } else {
                            // (i + 5) % 6 steps back through the six in-game entries with wrap.
                            menuIndex = (menuIndex + 5) % 6;
                        }
                        break;
                    case Canvas.DOWN:
                        // Mirrors the UP rule: without saving, DOWN from 0 jumps to 2, past the
                        // save entry.
                        if (!saveEnabled && menuIndex == 0) {
                            menuIndex = 2;
                        } else {
                            ++menuIndex;
                            menuIndex %= 6;
                        }
                        break;
                }
                break;

            case STATE_INFO:
                switch (key) {
                    case Canvas.UP:
                        // Clamped rather than wrapped, so infoPage stays in 0..1.
                        if (infoPage > 0) {
                            --infoPage;
                        }
                        break;
                    case Canvas.DOWN:
                        if (infoPage < 1) {
                            ++infoPage;
                        }
                        break;
                }
                break;
        }

        // fire key or right soft key confirms
        if (key == Canvas.FIRE || key == ScreenUtil.rightSoftKey) {
            switch (screenState) {
                case STATE_MAIN_MENU:
                    switch (menuIndex) {
                        case 0:
                            onCommand("新游戏");
                            break;
                        case 1:
                            onCommand("载入进度");
                            break;
                        case 2:
                            // Remembers the main menu as the return target before opening
                            // settings.
                            previousState = screenState;
                            screenState = STATE_SETTINGS;
                            break;
                        case 3:
                            previousState = screenState;
                            screenState = STATE_HELP;
                            break;
                        case 4:
                            // Scores must be loaded before the state change, because drawScores
                            // reads the array on the next frame.
                            loadScores();
                            screenState = STATE_RANKING;
                            break;
                        case 5:
                            infoPage = 0;
                            screenState = STATE_INFO;
                            break;
                        case 6:
                            onCommand("退出游戏");
                            break;
                    }
                    break;

                case STATE_SETTINGS:
                    // Confirming turns the cursor choice into soundOn and returns to whichever
                    // menu opened settings.
                    if (soundIndex == 0) {
                        soundOn = true;
                    } else {
                        soundOn = false;
                    }
                    screenState = previousState;
                    break;

                case STATE_HELP:
                    // Opens the selected topic from its first row block; confirm inside a topic
                    // does nothing.
                    if (!inHelpDetail) {
                        pageRow = 0;
                        inHelpDetail = true;
                    }
                    break;

                case STATE_GAME_MENU:
                    switch (menuIndex) {
                        case 0:
                            onCommand("继续游戏");
                            break;
                        case 1:
                            // Disables the save entry and parks the cursor on entry 0 before
                            // asking the host to save, so the next visit's cursor skips entry 1.
                            saveEnabled = false;
                            menuIndex = 0;
                            onCommand("保存进度");
                            break;
                        case 2:
                            previousState = screenState;
                            screenState = STATE_SETTINGS;
                            break;
                        case 3:
                            previousState = screenState;
                            screenState = STATE_HELP;
                            break;
                        case 4:
                            onCommand("主菜单");
                            break;
                        case 5:
                            onCommand("退出游戏");
                            break;
                    }
                    break;
            }
        }

        // left soft key goes back
        if (key == ScreenUtil.leftSoftKey) {
            switch (screenState) {
                case STATE_SETTINGS:
                    // Backing out discards an unconfirmed choice by resetting the cursor to match
                    // soundOn.
                    if (soundOn) {
                        soundIndex = 0;
                    } else {
                        soundIndex = 1;
                    }
                    screenState = previousState;
                    break;

                case STATE_HELP:
                    // Back from a topic returns to the topic list; back from the list resets the
                    // topic to 0 and leaves help.
                    if (inHelpDetail) {
                        inHelpDetail = false;
                    } else {
                        helpPage = 0;
                        screenState = previousState;
                    }
                    break;

                case STATE_RANKING:
                    // Ranking and info are only opened from the main menu, so back goes straight
                    // there.
                    screenState = STATE_MAIN_MENU;
                    break;

                case STATE_INFO:
                    screenState = STATE_MAIN_MENU;
                    break;
            }
        }
    }

    /**
     * Commands that start play, load, save or quit are passed on to the host by their string. The
     * two menu commands are handled here instead: they reload any missing images, reset the cursor
     * and switch state.
     */
    public void onCommand(String command) {
        if (command.equals("新游戏")) {
            resetState();
            host.navigate("新游戏");
        } else if (command.equals("继续游戏")) {
            resetState();
            host.navigate("继续游戏");
        } else if (command.equals("主菜单")) {
            loadImages();
            // Re-reads the save state so the load entry becomes reachable right after a game was
            // saved.
            checkSaveFile();
            menuIndex = 0;
            screenState = STATE_MAIN_MENU;
        } else if (command.equals("游戏菜单")) {
            loadImages();
            // Opening the in-game menu offers saving again, even if a save was made on an earlier
            // visit.
            saveEnabled = true;
            menuIndex = 0;
            screenState = STATE_GAME_MENU;
        } else if (command.equals("保存进度")) {
            host.navigate("保存进度");
        } else if (command.equals("载入进度")) {
            resetState();
            host.navigate("载入进度");
        } else if (command.equals("退出游戏")) {
            host.navigate("退出游戏");
        }
    }

    /**
     * Reports the last confirmed sound setting; moving the settings cursor alone doesn't change
     * it.
     */
    public boolean isSoundOn() {
        return soundOn;
    }
}
