/*
 * Drives the menu side of the game on a 176 by 208 display: an intro sequence, a splash screen,
 * the main and in-game menus, sound settings, help pages, a score list and an archive text screen.
 * The field screen holds the current state; paint draws it each frame, and handleKey moves the
 * cursor and then handles confirm and back, changing screen. Most screens are painted over the
 * shared background from paintMenu, which also animates dialog. Settings and help return to
 * previousScreen, which handleKey sets on the way in. Commands that affect the game itself are
 * passed to host.handleCommand.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import data.ScoreLoader;
import ui.DrawUtil;

public class GameScreen {
    /**
     * Screen ids used as the values of screen; the intro ids 11 and 12 come first, and the splash
     * screen (1) follows them.
     */
    private final byte SCREEN_SPLASH = 1; // "闪屏界面"的id。
    private final byte SCREEN_INTRO_A = 11; // 片头资源。。
    private final byte SCREEN_INTRO_B = 12; // 片头资源。。
    private final byte SCREEN_MAIN = 2;
    private final byte SCREEN_SETTINGS = 3;
    private final byte SCREEN_HELP = 4;
    private final byte SCREEN_GAME_MENU = 5;
    private final byte SCREEN_RECORDS = 6;
    private final byte SCREEN_ARCHIVE = 7;

    /**
     * Starts at the first intro screen, so paint runs intro A, then intro B, then the splash
     * screen, with no input needed.
     */
    private int screen = 11;
    /**
     * Cursor row shared by the main menu (0 to 6) and the game menu (0 to 5); opening the game
     * menu or returning to the main menu through handleCommand resets it to 0.
     */
    private int selection; // the id of menu options.
    private Image menuImage;
    private Image mainSelectImage; // 主菜单选项背景。
    private Image gameImage;
    private Image gameSelectImage; // 游戏菜单选项背景。
    private Image logoImage;
    private Image settingsImage; // 选项选择--类似于页面之中的：音量设置等选项。
    private Image settingsSelectImage; // 选项选择--类似于页面之中的：音量设置等选项。
    private int reserved; // Unused.
    private final int screenWidth = 176;
    private final int screenHeight = 208;
    private final Font font = DrawUtil.defaultFont;
    private int spare; // Unused.
    private boolean hasSaveData; // Save slot flag.
    /**
     * Cleared after saving from the game menu, so the cursor skips the save row (1), and set again
     * when the game menu is reopened through handleCommand.
     */
    private boolean inGame = true; // Whether the save entry of the game menu can be selected.
    /**
     * Settings cursor, where 0 means sound on and 1 means sound off; it only becomes soundOn when
     * confirmed.
     */
    private int choice; // Sound toggle select state.
    private boolean soundOn = true;
    private boolean helpOpened = false;
    private int helpIndex = 0; // Help menu selection.
    // Control instructions for the help page.
    private final String[] controlsHelpText = new String[]{
        "T菜单操作",
        "上/下键：移动光标",
        "左软/确定键：确定",
        "右软键：返回",
        "T游戏操作",
        "4/左键：左移主角",
        "6/右键：右移主角",
        "2/上键：跳起",
        "5/确定键：使剑",
        "3键：霹雳烈火掌",
        "1键：绝技必杀刀",
        "#键：保存游戏",
        "左软键：调出菜单",
        "右软键：暂停"
    };

    // Story text for the help page.
    private final String[] storyText = new String[]{
        "昔日辉煌，今日破败，",
        "武当，只有一个传说",
        "永久流传。为了寻找",
        "失落的武当剑，解开",
        "传说之谜，剑侠传人",
        "开始了武当寻剑之行。"
    };

    // Combat explanation text.
    private final String[] attackHelpText = new String[]{
        "玩家有三种攻击方式，",
        "用剑攻击怪物，使用",
        "霹雳烈火掌，使用绝",
        "技必杀刀。玩家每过",
        "一关都将收集一小片",
        "剑谱碎片。收集到所",
        "有的剑谱，任务完成。"
    };

    // Items and progression description.
    private final String[] itemHelpText = new String[]{
        "血瓶：补充生命值",
        "剑谱碎片：过关条件"
    };
    /**
     * Page of the open help topic; it is reset to 0 whenever a topic is opened.
     */
    private int pageIndex = 0;
    private final int rowGap = 20;
    private int recordIndex = 0; // Records panel page state.
    private final int rowHeight = 20;
    private Image helpImage;
    private Image helpSelectImage;
    private MainCanvas host;
    /**
     * Screen to return to from settings or help, so both can be reached from either the main menu
     * or the game menu.
     */
    private int previousScreen;
    private Image backImage;
    private Image splashImage;
    private Image flagImage;
    public Actor dialog;

    /**
     * Counts paintMenu calls between random dialog cues.
     */
    private int idleTicks = 0;
    private int[] scores;
    private int animTick = 0; // Accumulator for intro animations.

    /**
     * Loads every menu image at construction, sets up the dialog actor and reads whether a save
     * exists, which the main menu's skip rule needs.
     */
    public GameScreen(MainCanvas host) {
        this.host = host;
        menuImage = DrawUtil.loadImage("/images/main.png");
        mainSelectImage = DrawUtil.loadImage("/images/mainSelect.png");
        gameImage = DrawUtil.loadImage("/images/game.png");
        gameSelectImage = DrawUtil.loadImage("/images/gameSelect.png");
        logoImage = DrawUtil.loadImage("/images/logo1.png");
        settingsImage = DrawUtil.loadImage("/images/set.png");
        settingsSelectImage = DrawUtil.loadImage("/images/setSelect.png");
        helpImage = DrawUtil.loadImage("/images/help.png");
        helpSelectImage = DrawUtil.loadImage("/images/helpSelect.png");
        backImage = DrawUtil.loadImage("/images/menuBack.png");
        splashImage = DrawUtil.loadImage("/images/splashMess.png");
        flagImage = DrawUtil.loadImage("/images/flag.png");
        dialog = new Actor(host);
        dialog.reset();
        loadSaveFlag();
    }

    private void loadSaveFlag() {
        SaveChecker checker = new SaveChecker();
        hasSaveData = checker.check();
    }

    /**
     * Draws the background and the dialog actor. On every 21st call (when idleTicks passes 20) it
     * plays one of three cues. nextInt() can be negative, so its remainder by 2 is -1, 0 or 1, and
     * each value has its own case.
     */
    public void paintMenu(Graphics g) {
        g.drawImage(backImage, 0, 0, 0); // Menu background.
        dialog.draw(g);
        idleTicks++;
        if (idleTicks > 20) {
            idleTicks = 0;
            switch (host.random.nextInt() % 2) // Random cue.
            {
                case -1:
                    dialog.playCue(8);
                    break;

                case 0:
                    dialog.playCue(49);
                    break;

                case 1:
                    dialog.playCue(51);
                    break;
            }
        }
    }

    /**
     * Paints the background and puts the selection flag 17 pixels left of startX, one itemHeight
     * per row down. For example, main menu row 3 gives a flag at x 29, y 44 + 3 * 20 = 104.
     */
    private void drawMenuFrame(Graphics g, int startX, int startY, int itemHeight, int count, int current) {
        paintMenu(g);
        g.drawImage(flagImage, startX - 17, startY + itemHeight * current, 0); // Selection flag.
    }

    /**
     * Each row is a 15-pixel-high strip of menuImage, taken from source y i * 15 and drawn 20
     * pixels apart, centred horizontally. The highlighted strip from mainSelectImage is then drawn
     * over the selected row.
     */
    private void drawMainMenu(Graphics g) // 主菜单
    {
        int left = (176 - menuImage.getWidth()) / 2;
        int startY = 44;
        drawMenuFrame(g, 46, startY, rowHeight, 7, selection);
        for (int i = 0; i < 7; i++) {
            DrawUtil.drawRegion(g, menuImage, left, startY + i * rowHeight, 0, i * 15, menuImage.getWidth(), 15);
        }

        DrawUtil.drawRegion(g, mainSelectImage, left, startY + selection * rowHeight, 0, selection * 15, mainSelectImage.getWidth(), 15);
        g.setColor(0xffffff);
        g.drawString("确定", 5, 208 - font.getHeight(), 0);
    }

    /**
     * Same layout as the main menu, with six rows taken from gameImage and gameSelectImage.
     */
    private void drawGameMenu(Graphics g) // 游戏菜单。
    {
        int left = (176 - gameImage.getWidth()) / 2;
        int startY = 44;
        drawMenuFrame(g, 46, startY, rowHeight, 6, selection);
        for (int i = 0; i < 6; i++) {
            DrawUtil.drawRegion(g, gameImage, left, startY + i * rowHeight, 0, i * 15, gameImage.getWidth(), 15);
        }

        DrawUtil.drawRegion(g, gameSelectImage, left, startY + selection * rowHeight, 0, selection * 15, gameSelectImage.getWidth(), 15);
        g.setColor(0xffffff);
        g.drawString("确定", 5, 208 - font.getHeight(), 0);
    }

    /**
     * Vertically centred, 15 pixels above centre. The local rowHeight of 25 replaces the 20-pixel
     * field, so the flag, strips and highlight all use 25-pixel spacing here.
     */
    private void drawSettings(Graphics g) // 设置界面。
    {
        int left = (176 - settingsImage.getWidth()) / 2;
        int startY = (208 - settingsImage.getHeight()) / 2 - 15;
        int rowHeight = 25;
        drawMenuFrame(g, 46, startY, rowHeight, 2, choice);
        for (int i = 0; i < 4; i++) {
            DrawUtil.drawRegion(g, settingsImage, left, startY + i * rowHeight, 0, i * 15, settingsImage.getWidth(), 15);
        }

        DrawUtil.drawRegion(g, settingsSelectImage, left, startY + choice * rowHeight, 0, choice * 15, settingsSelectImage.getWidth(), 15);
        g.setColor(0xffffff);
        g.drawString("确定", 5, 208 - font.getHeight(), 0);
        // The back label is right-aligned with a 5-pixel margin, and its top sits one font height
        // above the bottom edge.
        g.drawString("返回", 171 - font.stringWidth("返回"), 208 - font.getHeight(), 0);
    }

    /**
     * Until a topic is confirmed, the topic list is shown; after that, helpIndex selects which
     * text to page through.
     */
    private void drawHelpScreen(Graphics g) // 帮助界面。（可查询一些游戏操作）
    {
        if (!helpOpened) {
            drawHelpList(g);
        } else {
            switch (helpIndex) {
                case 0:
                    drawStoryHelp(g);
                    break;

                case 1:
                    drawAttackHelp(g);
                    break;

                case 2:
                    drawControlsHelp(g);
                    break;

                case 3:
                    drawItemHelp(g);
                    break;
            }
        }
    }

    private void drawHelpList(Graphics g) {
        int left = (176 - helpImage.getWidth()) / 2;
        int startY = (208 - helpImage.getHeight()) / 2;
        drawMenuFrame(g, 46, startY, rowHeight, 4, helpIndex);
        for (int i = 0; i < 4; i++) {
            DrawUtil.drawRegion(g, helpImage, left, startY + i * rowHeight, 0, i * 15, helpImage.getWidth(), 15);
        }

        DrawUtil.drawRegion(g, helpSelectImage, left, startY + helpIndex * rowHeight, 0, helpIndex * 15, helpSelectImage.getWidth(), 15);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("确定", 5, 208 - font.getHeight(), 0);
        g.drawString("返回", 171 - font.stringWidth("返回"), 208 - font.getHeight(), 0);
    }

    /**
     * Each page shows up to 8 lines (0 to 7, 8 to 15, then 16 to the end), 20 pixels apart, in
     * white.
     */
    private void drawStoryHelp(Graphics g) {
        paintMenu(g);
        switch (pageIndex) {
            case 0:
                DrawUtil.drawTextLines(g, storyText, 0, 8, 20, 0xffffff);
                break;

            case 1:
                DrawUtil.drawTextLines(g, storyText, 8, 16, 20, 0xffffff);
                break;

            case 2:
                DrawUtil.drawTextLines(g, storyText, 16, storyText.length, 20, 0xffffff);
                break;
        }
        g.setColor(0xffffff);
        g.drawString("返回", 171 - font.stringWidth("返回"), 208 - font.getHeight(), 0);
    }

    private void drawAttackHelp(Graphics g) {
        paintMenu(g);
        switch (pageIndex) {
            case 0:
                DrawUtil.drawTextLines(g, attackHelpText, 0, 8, 20, 0xffffff);
                break;

            case 1:
                DrawUtil.drawTextLines(g, attackHelpText, 8, 16, 20, 0xffffff);
                break;
        }
        g.setColor(0xffffff);
        g.drawString("返回", 171 - font.stringWidth("返回"), 208 - font.getHeight(), 0);
    }

    private void drawControlsHelp(Graphics g) {
        paintMenu(g);
        switch (pageIndex) {
            case 0:
                DrawUtil.drawTextLines(g, controlsHelpText, 0, 8, 20, 0xffffff);
                break;

            case 1:
                DrawUtil.drawTextLines(g, controlsHelpText, 8, 16, 20, 0xffffff);
                break;
        }
        g.setColor(0xffffff);
        g.drawString("返回", 171 - font.stringWidth("返回"), 208 - font.getHeight(), 0);
    }

    private void drawItemHelp(Graphics g) {
        paintMenu(g);
        switch (pageIndex) {
            case 0:
                DrawUtil.drawTextLines(g, itemHelpText, 0, 8, 20, 0xffffff);
                break;

            case 1:
                DrawUtil.drawTextLines(g, itemHelpText, 8, 16, 20, 0xffffff);
                break;
        }
        g.setColor(0xffffff);
        g.drawString("返回", 171 - font.stringWidth("返回"), 208 - font.getHeight(), 0);
    }

    /**
     * Reads the score table fresh each time the score screen is entered from the main menu.
     */
    private void loadScores() {
        ScoreLoader loader = new ScoreLoader();
        scores = loader.load();
    }

    /**
     * Needs scores loaded first. Each rank goes at x, and each score is right-aligned at the same
     * margin from the right edge. For example, with x 25 and a score 30 pixels wide, the score
     * starts at 176 - 25 - 30 = 121 and ends 25 pixels from the edge.
     */
    private final void drawScores(Graphics g, int x, int y, int spacing) {
        paintMenu(g);
        g.setColor(0xffffff);
        g.setFont(font);
        for (int i = 0; i < scores.length; i++) {
            int width = font.stringWidth(Integer.toString(scores[i]));
            g.drawString((i + 1) + ".", x, y + spacing * i, 0);
            g.drawString(Integer.toString(scores[i]), 176 - x - width, y + spacing * i, 0);
        }

        g.setColor(0xffffff);
        g.drawString("返回", 171 - font.stringWidth("返回"), 208 - font.getHeight(), 0);
    }

    /**
     * Called once per frame. The intro and splash screens count frames in animTick and move on by
     * themselves.
     */
    public void paint(Graphics g) {
        switch (screen) {
            case SCREEN_SPLASH:
                paintMenu(g);
                g.drawImage(logoImage, 176 - logoImage.getWidth() - 5, 10, 0);
                // The splash message blinks: it is hidden on frames where animTick is a multiple
                // of 3, which is 6 of every 18 frames.
                if (animTick % 3 != 0) {
                    g.drawImage(splashImage, (176 - splashImage.getWidth()) / 2, 208 - splashImage.getHeight() - 2, 0);
                }

                animTick++;
                if (animTick >= 18) {
                    animTick = 0;
                }
                break;

            case SCREEN_MAIN:
                drawMainMenu(g);
                break;

            case SCREEN_SETTINGS:
                drawSettings(g);
                break;

            case SCREEN_HELP:
                drawHelpScreen(g);
                break;

            case SCREEN_GAME_MENU:
                drawGameMenu(g);
                break;

            case SCREEN_RECORDS:
                drawScores(g, 25, 30, 30);
                break;

            case SCREEN_ARCHIVE:
                drawRecords(g);
                break;

            // After 18 frames the second logo replaces the first and the state moves to intro B.
            // Nulling the old image first lets it be released before the next one loads.
            case SCREEN_INTRO_A: // 片头。
                g.drawImage(logoImage, 0, 0, 0);
                animTick++;
                if (animTick >= 18) {
                    logoImage = null;
                    logoImage = DrawUtil.loadImage("/images/logo2.png");
                    screen = 12;
                    animTick = 0;
                }
                break;

            // After 24 frames the splash image is loaded into logoImage, which the splash screen
            // then draws as its logo.
            case SCREEN_INTRO_B: {
                g.drawImage(logoImage, 0, 0, 0);
                animTick++;
                if (animTick >= 24) {
                    logoImage = null;
                    logoImage = DrawUtil.loadImage("/images/splash.png");
                    screen = 1;
                    animTick = 0;
                }
                break;
            }
        }
    }

    /**
     * Two pages of the archive lines from DrawUtil: the first 8, then the rest.
     */
    private void drawRecords(Graphics g)
    {
        paintMenu(g);
        switch (recordIndex) {
            case 0:
                DrawUtil.drawTextLines(g, DrawUtil.archiveLines, 0, 8, 20, 0xffffff);
                break;

            case 1:
                DrawUtil.drawTextLines(g, DrawUtil.archiveLines, 8, DrawUtil.archiveLines.length, 20, 0xffffff);
                break;
        }
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("返回", 171 - font.stringWidth("返回"), 208 - font.getHeight(), 0);
    }

    /**
     * Runs in three passes on the same key: cursor movement for the current screen, then confirm
     * (8 or -6), then back (-7). The help text gives up as up and down, and the code treats key
     * codes 1 and 6 that way. Each pass reads screen as the earlier pass left it.
     */
    public void handleKey(int key) {
        // Any key leaves the splash screen, drops the splash images and consumes the key.
        if (screen == SCREEN_SPLASH) {
            logoImage = null;
            splashImage = null;
            screen = SCREEN_MAIN;
            return;
        }
        switch (screen) {
            case SCREEN_MAIN:
                switch (key) {
                    case 1:
                        // With no save, moving up from row 2 jumps to row 0, skipping the load row
                        // (1). Otherwise (selection + 6) % 7 moves up one row with wrap-around;
                        // for example, 0 becomes 6.
                        if (selection == 2 && !hasSaveData) {
                            selection = 0;
                        } else {
                            selection = (selection + 6) % 7; // 去取得，某种意义上，---其实就是，退一个。
                        }

                        break;

                    case 6:
                        // The downward version of the same skip: with no save, row 0 goes straight
                        // to 2.
                        if (selection == 0 && !hasSaveData) {
                            selection = 2;
                        } else {
                            selection = (selection + 1) % 7;
                        }
                        break;
                }

                break;

            case SCREEN_SETTINGS:
                switch (key) {
                    // With only two options, moving up and moving down both just toggle choice.
                    case 1:
                        choice = (choice + 1) % 2;
                        break;

                    case 6:
                        choice = (choice + 1) % 2;
                        break;
                }

                break;

            case SCREEN_HELP:
                // In the topic list the cursor wraps over 4 topics; (helpIndex + 3) % 4 moves up
                // one.
                if (!helpOpened) {
                    switch (key) {
                        case 1:
                            helpIndex = (helpIndex + 3) % 4;
                            break;

                        case 6:
                            helpIndex = (helpIndex + 1) % 4;
                            break;
                    }

                    break;
                }
                // Only the controls topic (2) responds to paging here, and pageIndex stays within
                // 0 to 1.
                switch (helpIndex) {
                    case 2:
                        switch (key) {
                            case 1:
                                if (pageIndex > 0) {
                                    pageIndex--;
                                }
                                break;

                            case 6:
                                if (pageIndex < 1) {
                                    pageIndex++;
                                }
                                break;
                        }
                        break;
                }
                break;

            case SCREEN_GAME_MENU:
                switch (key) {
                    case 1:
                        // When inGame is false the save row (1) is skipped, the same way the main
                        // menu skips loading.
                        if (!inGame && selection == 2) {
                            selection = 0;
                        } else {
                            selection = (selection + 5) % 6;
                        }
                        break;

                    case 6:
                        if (!inGame && selection == 0) {
                            selection = 2;
                        } else {
                            selection = (selection + 1) % 6;
                        }
                        break;
                }

                break;

            // recordIndex is kept within 0 to 1, the two archive pages.
            case SCREEN_ARCHIVE:
                switch (key) {
                    case 1:
                        if (recordIndex > 0) {
                            recordIndex--;
                        }
                        break;

                    case 6:
                        if (recordIndex < 1) {
                            recordIndex++;
                        }
                        break;
                }

                break;
        }

        if (8 == key || key == -6) // 确定、左软键。
        {
            switch (screen) {
                case SCREEN_MAIN:
                    switch (selection) {
                        case 0: // 选择-主菜单--选项。
                            handleCommand("新游戏");
                            break;

                        case 1:
                            handleCommand("载入进度");
                            break;

                        case 2:
                            previousScreen = screen;
                            screen = SCREEN_SETTINGS;
                            break;

                        case 3:
                            previousScreen = screen;
                            screen = SCREEN_HELP;
                            break;

                        case 4:
                            // Scores must be loaded before the records screen is painted, because
                            // drawScores reads the array.
                            loadScores();
                            screen = SCREEN_RECORDS;
                            break;

                        case 5:
                            recordIndex = 0;
                            screen = SCREEN_ARCHIVE;
                            break;

                        case 6:
                            handleCommand("退出游戏");
                            break;
                    }

                    break;

                // Confirming makes the choice the sound setting and returns to the screen that
                // opened settings.
                case SCREEN_SETTINGS:
                    if (choice == 0) {
                        soundOn = true;
                    } else {
                        soundOn = false;
                    }
                    screen = previousScreen;
                    break;

                case SCREEN_HELP:
                    // Opens the highlighted topic at its first page; confirm on an open topic does
                    // nothing.
                    if (!helpOpened) {
                        pageIndex = 0;
                        helpOpened = true;
                    }
                    break;

                case SCREEN_GAME_MENU:
                    switch (selection) {
                        case 0:
                            handleCommand("继续游戏");
                            break;

                        case 1:
                            // After saving, the cursor goes back to row 0 and the save row is
                            // disabled until the game menu is reopened.
                            inGame = false;
                            selection = 0;
                            handleCommand("保存进度");
                            break;

                        case 2:
                            previousScreen = screen;
                            screen = SCREEN_SETTINGS;
                            break;

                        case 3:
                            previousScreen = screen;
                            screen = SCREEN_HELP;
                            break;

                        case 4:
                            handleCommand("主菜单");
                            break;

                        case 5:
                            handleCommand("退出游戏");
                            break;
                    }
                    break;
            }
        }

        // Back from settings drops the unconfirmed choice by rebuilding it from soundOn. Back from
        // help first closes an open topic, and a second back leaves help with the topic cursor
        // reset.
        if (key == -7) // 右软键。 返回。
        {
            switch (screen) {
                case SCREEN_SETTINGS:
                    if (soundOn) {
                        choice = 0;
                    } else {
                        choice = 1;
                    }
                    screen = previousScreen;
                    break;

                case SCREEN_HELP:
                    if (helpOpened) {
                        helpOpened = false;
                    } else {
                        helpIndex = 0;
                        screen = previousScreen;
                    }
                    break;

                case SCREEN_RECORDS:
                    screen = SCREEN_MAIN;
                    break;

                case SCREEN_ARCHIVE:
                    screen = SCREEN_MAIN;
                    break;
            }
        }
    }

    /**
     * Matches the command by string. Game actions go to the host; the main menu and game menu
     * commands change this screen directly.
     */
    public void handleCommand(String command)
    {
        if (command.equals("新游戏")) {
            host.handleCommand("新游戏");
        } else if (command.equals("继续游戏")) {
            host.handleCommand("继续游戏");
        } else if (command.equals("主菜单")) {
            // Re-reads the save flag so the main menu's load-row skip matches the current save
            // state.
            loadSaveFlag();
            selection = 0;
            screen = SCREEN_MAIN;
        } else if (command.equals("游戏菜单")) {
            inGame = true;
            selection = 0;
            screen = SCREEN_GAME_MENU;
        } else if (command.equals("保存进度")) {
            host.handleCommand("保存进度");
        } else if (command.equals("载入进度")) {
            host.handleCommand("载入进度");
        } else if (command.equals("退出游戏")) {
            host.handleCommand("退出游戏");
        }
    }

    public boolean isSoundOn()   // Get sound setting.
    {
        return soundOn;
    }
}
