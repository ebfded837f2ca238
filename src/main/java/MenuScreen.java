/*
 * Runs the menus as a small state machine: paint draws the screen chosen by state, and handleKey
 * moves the cursor, switches screens and sends game commands out. After two timed logo screens and
 * a splash, the player reaches the main menu, which opens settings, help, high scores and about.
 * The in-game menu shares the settings and help screens, and returnState remembers which menu to
 * go back to. Commands that need the game go to the GameCanvas listener through handleAction,
 * while the sound choice stays here and is read through isSoundOn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import score.ScoreLoader;
import util.ImageUtil;

// 主菜单：Logo、主菜单、游戏菜单、设置、帮助、排行榜、关于七个界面
public class MenuScreen {
    /**
     * These are the codes held in state. Both paint and handleKey switch on them, so a new screen
     * needs a case in each.
     */
    private final byte stateSplash = 1;
    private final byte stateLogo1 = 11;
    private final byte stateLogo2 = 12;
    private final byte stateMainMenu = 2;
    private final byte stateSettings = 3;
    private final byte stateHelp = 4;
    private final byte stateGameMenu = 5;
    private final byte stateScores = 6;
    private final byte stateAbout = 7;
    /**
     * Starts on the first logo; paint then steps through logo 2 and the splash before the main
     * menu appears.
     */
    private int state = stateLogo1;
    /**
     * The cursor row is shared by the main menu (0 to 6) and the game menu (0 to 5), and
     * handleAction resets it to 0 whenever it shows either menu.
     */
    private int menuIndex;
    private Image mainBackground;
    private Image mainSelectImage;
    private Image gameBackground;
    private Image gameSelectImage;
    private Image logoImage;
    private Image settingsBackground;
    private Image settingsSelectImage;
    private Image menuFlagImage;
    /**
     * Frame of the three-frame cursor flag. It cycles 0, 1, 2 once per drawn menu frame, so the
     * animation speed follows the paint rate.
     */
    private int flagFrame;
    /**
     * Screen size in pixels. Many methods repeat 176 and 208 as literals, so a different screen
     * size needs those changed as well.
     */
    private final int screenWidth = 176;
    private final int screenHeight = 208;
    private final Font font;
    private int spare;
    /**
     * True when SaveManager reports a stored save. While it is false, main-menu navigation skips
     * item 1, which is load.
     */
    private boolean saveExists;
    /**
     * Cleared after the player saves from the game menu, so that item 1 (save) is then skipped. It
     * is set again when handleAction opens the game menu.
     */
    private boolean saveAllowed = true;
    /**
     * 0 means sound on and 1 means off. The value is written to soundOn only on confirm, and it is
     * reset from soundOn when settings is left with the back key.
     */
    private int settingsIndex;
    private boolean soundOn = true;
    /**
     * When false, help shows its four-item list; when true, it shows the page for helpIndex, with
     * pageIndex choosing the page within it.
     */
    private boolean helpDetailOpen = false;
    private int helpIndex = 0;
    private final String[] keysText = {"T菜单操作", "上/下键：移动光标", "左软/确定键：确定", "右软键：返回",
                                        "T游戏操作", "4/左键：左移主角", "6/右键：右移主角", "2/上键：上移主角",
                                        "8/下键：下移主角", "#键：保存游戏进度", "左软键：调出菜单", "右软键：暂停"};
    private final String[] storyText = {"公元3029年，经过多",
            "年的战争，银河系变","得破碎不堪。邪恶之", "神阿得纳将其魔手伸",
            "到月球，企图在月球","上建立能源基地，为","统治银河系做准备。",
            "星系联盟情报机构获","得该消息，决定派遣",
            "人类最先进的战机进","入月球，消灭敌人，","炸毁基地。"};
    private final String[] rulesText = {"玩家通过移动战机来","躲避攻击，被攻到失",
            "去一定生命值，生命","值为0失去一架战机。","进入月球基地内部，",
            "爆掉敌人的基地，游","戏胜利，失去三架战","机，游戏失败。"};
    private final String[] itemsText = {"子弹：升级子弹", "能量：发射冲击波", "定时：固定敌人",
            "无敌：战车无敌", "钱币：吃到加分"};
    private int pageIndex = 0;
    // 行之间的距离
    private final int rowHeight = 20;
    private int aboutPage = 0;
    private final int lineSpacing = 22;
    private Image helpImage;
    private Image helpSelectImage;
    private GameCanvas listener;
    /**
     * The screen to go back to from settings or help, recorded when either is opened from the main
     * menu or the game menu.
     */
    private int returnState;
    private Image toolImage;
    private int[] highScores;
    /**
     * Counts frames shown on the current logo or splash screen, and is reset at each logo change.
     */
    private int logoTimer = 0;

    /**
     * Loads every menu image up front except logo 2 and the splash, which paint loads one at a
     * time. It then reads whether a save exists.
     */
    public MenuScreen(GameCanvas listener) {
        font = ImageUtil.font;
        this.listener = listener;
        mainBackground = ImageUtil.loadImage("/images/main.png");
        mainSelectImage = ImageUtil.loadImage("/images/mainSelect.png");
        gameBackground = ImageUtil.loadImage("/images/game.png");
        gameSelectImage = ImageUtil.loadImage("/images/gameSelect.png");
        logoImage = ImageUtil.loadImage("/images/logo1.png");
        settingsBackground = ImageUtil.loadImage("/images/set.png");
        settingsSelectImage = ImageUtil.loadImage("/images/setSelect.png");
        helpImage = ImageUtil.loadImage("/images/help.png");
        helpSelectImage = ImageUtil.loadImage("/images/helpSelect.png");
        menuFlagImage = ImageUtil.loadImage("/images/menuFlag.png");
        toolImage = ImageUtil.loadImage("/images/menuTool.png");
        checkSave();
    }

    // 检查是否存在存档
    private void checkSave() {
        // A new SaveManager is created on each check, so the flag reflects storage at the moment
        // of the call. This runs at construction and on each return to the main menu through
        // handleAction.
        SaveManager saveManager = new SaveManager();
        saveExists = saveManager.getHasSave();
    }

    // 清屏并绘制光标旗帜动画
    private void drawCursor(Graphics g, int x, int y, int space, int itemCount, int index) {
        // Clears the whole screen before drawing the flag, so callers must call this before
        // drawing their menu strips or it would erase them.
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Each flag frame is 18 by 9 pixels and is placed 13 pixels left of x. With space 20 and
        // index 3 it lands at y + 63, and its source x is 0, 18 or 36 for frames 0 to 2.
        ImageUtil.drawRegion(g, menuFlagImage, x -13, y + index * space+3, 18 * flagFrame, 0,
                18, 9);
        flagFrame = (flagFrame == 2) ? 0 : flagFrame + 1;
    }

    private void drawMainMenu(Graphics g, int x, int y) {
        // The cursor is always placed from x 46 rather than from the x argument.
        drawCursor(g, 46, y, rowHeight, 7, menuIndex);
        // 绘制图片
        for (int i = 0; i < 7; i++) {
            // Each item is a 15-pixel strip taken from source y i*15 and drawn 20 pixels apart;
            // for menuIndex 3, the strip at source y 45 is drawn at y + 60. The selected item's
            // strip from mainSelectImage is then drawn over it.
            ImageUtil.drawRegion(g, mainBackground, x, y + i * 20, 0, i * 15,
                    mainBackground.getWidth(), 15);
        }
        ImageUtil.drawRegion(g, mainSelectImage, x, y + menuIndex * 20, 0,
                menuIndex * 15, mainSelectImage.getWidth(), 15);
        g.setColor(0xffffff);
        g.drawString("确定", 5, 208-font.getHeight(), 0);
    }

    private void drawGameMenu(Graphics g, int x, int y) {
        // Uses the same strip layout as the main menu, with six items.
        drawCursor(g, 46, y, rowHeight, 6, menuIndex);
        for (int i = 0; i < 6; i++) {
            ImageUtil.drawRegion(g, gameBackground, x, y + i * 20, 0, i * 15,
                    gameBackground.getWidth(), 15);
        }
        ImageUtil.drawRegion(g, gameSelectImage, x, y + menuIndex * 20, 0,
                menuIndex * 15, gameSelectImage.getWidth(), 15);
        g.setColor(0xffffff);
        g.drawString("确定", 5, 208-font.getHeight(), 0);
    }

    private void drawSettingsMenu(Graphics g, int x, int y) {
        // The two items are 25 pixels apart instead of 20, so the spacing passed to drawCursor is
        // rowHeight + 5 to match.
        drawCursor(g, 46, y, rowHeight+5, 2, settingsIndex);
        for (int i = 0; i < 2; i++) {
            ImageUtil.drawRegion(g, settingsBackground, x, y + i * 25, 0, i * 15,
                    settingsBackground.getWidth(), 15);
        }
        ImageUtil.drawRegion(g, settingsSelectImage, x, y + settingsIndex * 25, 0,
                settingsIndex * 15, settingsSelectImage.getWidth(), 15);
        g.setColor(0xffffff);
        g.drawString("确定", 5, 208-font.getHeight(), 0);
        g.drawString("返回", 171-font.stringWidth("返回"), 208-font.getHeight(), 0);
    }

    // 点击确定之后变成第二个界面，返回后回到第一个界面。
    private void drawHelp(Graphics g) {
        if (!helpDetailOpen) {
            // The list is centred using the full size of the help image.
            drawHelpMenu(g,(176 - helpImage.getWidth()) / 2, (208 - helpImage.getHeight()) / 2);
        } else {
            // 绘制详情界面
            g.setColor(0x000000);
            g.fillRect(0, 0, 176, 208);
            switch (helpIndex) {
                case 0: drawStoryPage(g); break;
                case 1: drawObjectivePage(g); break;
                case 2: drawKeysPage(g); break;
                case 3: drawToolPage(g); break;
            }
        }
    }

    private void drawHelpMenu(Graphics g, int x, int y) {
        drawCursor(g, 46, y, rowHeight, 4, helpIndex);
        for (int i = 0; i < 4; i++) {
            ImageUtil.drawRegion(g, helpImage, x, y + i * 20, 0, i * 15,
                    helpImage.getWidth(), 15);
        }
        // The highlight is offset by rowHeight while the strips above use a literal 20, so the two
        // values must stay equal.
        ImageUtil.drawRegion(g, helpSelectImage, x, y + helpIndex * rowHeight, 0,
                helpIndex * 15, helpSelectImage.getWidth(), 15);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("确定", 5, 208-font.getHeight(), 0);
        g.drawString("返回", 171-font.stringWidth("返回"), 208-font.getHeight(), 0);
    }

    private void drawStoryPage(Graphics g) {
        // pageIndex selects which slice of storyText goes to drawText. handleKey lets pageIndex
        // reach only 0 or 1.
        switch (pageIndex) {
            case 0:
                ImageUtil.drawText(g, storyText, 0, 8, rowHeight, 0xffffff);
                break;
            case 1:
                ImageUtil.drawText(g, storyText, 8, 16, rowHeight, 0xffffff);
                break;
            case 2:
                ImageUtil.drawText(g, storyText, 16, storyText.length, rowHeight, 0xffffff);
                break;
            default:
                break;
        }
        g.setColor(0xffffff);
        g.drawString("返回", 171-font.stringWidth("返回"), 208-font.getHeight(), 0);
    }

    private void drawObjectivePage(Graphics g) {
        switch (pageIndex) {
            case 0:
                ImageUtil.drawText(g, rulesText, 0, 8, rowHeight, 0xffffff);
                break;
            case 1:
                ImageUtil.drawText(g, rulesText, 8, 16, rowHeight, 0xffffff);
                break;
            default:
                break;
        }
        g.setColor(0xffffff);
        g.drawString("返回", 171-font.stringWidth("返回"), 208-font.getHeight(), 0);
    }

    private void drawKeysPage(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (pageIndex) {
            case 0:
                ImageUtil.drawText(g, keysText, 0, 8, rowHeight, 0xffffff);
                break;
            case 1:
                ImageUtil.drawText(g, keysText, 8, 16, rowHeight, 0xffffff);
                break;
            default:
                break;
        }
        g.setColor(0xffffff);
        g.drawString("返回", 171-font.stringWidth("返回"), 208-font.getHeight(), 0);
    }

    /**
     * The item descriptions are shown as a single centred image, and no paging keys apply to this
     * page.
     */
    private void drawToolPage(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(toolImage, (176 - toolImage.getWidth()) / 2, (208 - toolImage.getHeight()) / 2, 0);
        g.setColor(0xffffff);
        g.drawString("返回", 171-font.stringWidth("返回"), 208-font.getHeight(), 0);
    }

    /**
     * Scores are read fresh each time the scores screen is opened from the main menu.
     */
    private void loadScores() {
        ScoreLoader scoreManager = new ScoreLoader();
        highScores = scoreManager.readScores();
    }

    /**
     * Each row draws the rank at x and the score right-aligned to 176 - x. With x 25, y 30 and a
     * row height of 30, the third score is drawn at y 90 and ends at x 151. The rowHeight
     * parameter hides the field of the same name.
     */
    private final void drawScores(Graphics g, int x, int y, int rowHeight) {
        // 绘制排名
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xffffff);
        g.setFont(font);
        // The number of rows follows the length of the array returned by ScoreLoader.
        for (int i = 0; i < highScores.length; i++) {
            int stringWidth = font.stringWidth(Integer.toString(highScores[i]));
            g.drawString((i + 1) + ".", x, y + rowHeight * i, 0);
            g.drawString(Integer.toString(highScores[i]), 176-x-stringWidth, y + rowHeight * i, 0);
        }
        g.setColor(0xffffff);
        g.drawString("返回", 171-font.stringWidth("返回"), 208-font.getHeight(), 0);
    }

    // 绘制当前界面，Logo界面按帧计时切换
    public void paint(Graphics graphics) {
        // The logo screens advance one step per paint call, so how long they last depends on how
        // often paint is called.
        switch (state) {
            // Last intro screen. After 18 frames, or at once on any key in handleKey, its image is
            // released and the main menu is shown.
            case stateSplash:
                graphics.drawImage(logoImage, 0, 0, 0);
                logoTimer++;
                if (logoTimer >= 18) {
                    logoImage = null;
                    state = stateMainMenu;
                }
                break;
            case stateMainMenu:
                drawMainMenu(graphics, (176 - mainBackground.getWidth()) / 2, 34);
                break;
            case stateGameMenu:
                drawGameMenu(graphics, (176 - gameBackground.getWidth()) / 2, 34);
                break;
            case stateSettings:
                drawSettingsMenu(graphics, (176 - settingsBackground.getWidth()) / 2, (208 - settingsBackground.getHeight()) / 2 - 15);
                break;
            case stateHelp:
                drawHelp(graphics);
                break;
            // Intro order: logo 1 for 18 frames, logo 2 for 24, then the splash. Each step drops
            // the old image before loading the next one, so only one intro image is held at a
            // time.
            case stateLogo1:
                graphics.drawImage(logoImage, 0, 0, 0);
                logoTimer++;
                if (logoTimer >= 18) {
                    logoImage = null;
                    logoImage = ImageUtil.loadImage("/images/logo2.png");
                    state = stateLogo2;
                    logoTimer = 0;
                }
                break;
            case stateLogo2:
                graphics.drawImage(logoImage, 0, 0, 0);
                logoTimer++;
                if (logoTimer >= 24) {
                    logoImage = null;
                    logoImage = ImageUtil.loadImage("/images/splash.png");
                    state = stateSplash;
                    logoTimer = 0;
                }
                break;
            case stateScores:
                drawScores(graphics, 25, 30, 30);
                break;
            case stateAbout:
                drawAboutPage(graphics);
                break;
        }
    }

    private void drawAboutPage(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        switch (aboutPage) {
            case 0:
                ImageUtil.drawText(g, ImageUtil.aboutText, 0, 8, lineSpacing, 0xffffff);
                break;
            case 1:
                ImageUtil.drawText(g, ImageUtil.aboutText, 8, ImageUtil.aboutText.length, lineSpacing, 0xffffff);
                break;
        }
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("返回", 171-font.stringWidth("返回"), 208-font.getHeight(), 0);
    }

    /**
     * A key goes through three passes in order: cursor movement for the current state, then
     * confirm (FIRE or key code -6), then back (key code -7). The key help text names the left and
     * right soft keys for confirm and back. The back pass sees any state change made by confirm,
     * but one key cannot match both.
     */
    public void handleKey(int key) {
        // Any key on the splash skips straight to the main menu and is not handled further.
        if (state == stateSplash) {
            logoImage = null;
            state = stateMainMenu;
            return;
        }
        // 处理按键：主菜单、游戏菜单
        switch (state) {
            case stateMainMenu:
                switch (key) {
                    case Canvas.UP:
                        // Without a save, item 1 (load) is skipped: UP from 2 lands on 0, and DOWN
                        // from 0 lands on 2. Otherwise UP adds 6 mod 7 to move one row up with
                        // wrap-around, so from 0 it goes to 6.
                        if (menuIndex == 2 && !saveExists) {
                            menuIndex = 0;
                        } else {
                            menuIndex = (menuIndex + 6) % 7;
                        }
                        break;
                    case Canvas.DOWN:
                        if (menuIndex == 0 && !saveExists) {
                            menuIndex = 2;
                        } else {
                            menuIndex = (menuIndex + 1) % 7;
                        }
                        break;
                }
                break;
            case stateGameMenu:
                switch (key) {
                    case Canvas.UP:
                        // Once a save has been made (saveAllowed false), item 1 (save) is skipped
                        // in the same way as in the main menu.
                        if (!saveAllowed && menuIndex == 2) {
                            menuIndex = 0;
                        } else {
                            // Adding 5 mod 6 moves up one row with wrap-around, so from 0 it goes
                            // to 5.
                            menuIndex = (menuIndex + 5) % 6;
                        }
                        break;
                    case Canvas.DOWN:
                        if (!saveAllowed && menuIndex == 0) {
                            menuIndex = 2;
                        } else {
                            menuIndex = (menuIndex + 1) % 6;
                        }
                        break;
                }
                break;
            case stateSettings:
                switch (key) {
                    case Canvas.UP:
                        // With only two items, moving either way toggles between 0 and 1.
                        settingsIndex = (settingsIndex + 1) % 2;
                        break;
                    case Canvas.DOWN:
                        settingsIndex = (settingsIndex + 1) % 2;
                        break;
                }
                break;
            case stateHelp:
                if (!helpDetailOpen) {
                    // 只有主菜单模式才能移动
                    switch (key) {
                        case Canvas.UP:
                            // Adding 3 mod 4 moves up with wrap-around, so from 0 it goes to 3.
                            helpIndex = (helpIndex + 3) % 4;
                            break;
                        case Canvas.DOWN:
                            helpIndex = (helpIndex + 1) % 4;
                            break;
                    }
                    break;
                }
                // In detail mode, only the story page (0) and the keys page (2) scroll, between
                // pageIndex 0 and 1; the other pages ignore UP and DOWN.
                switch (helpIndex) {
                    case 0:
                        switch (key) {
                            case Canvas.UP:
                                if (pageIndex > 0) pageIndex--;
                                break;
                            case Canvas.DOWN:
                                if (pageIndex < 1) pageIndex++;
                                break;
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        switch (key) {
                            case Canvas.UP:
                                if (pageIndex > 0) pageIndex--;
                                break;
                            case Canvas.DOWN:
                                if (pageIndex < 1) pageIndex++;
                                break;
                        }
                        break;
                }
                break;
            case stateAbout:
                switch (key) {
                    case Canvas.UP:
                        if (aboutPage > 0) aboutPage--;
                        break;
                    case Canvas.DOWN:
                        if (aboutPage < 1) aboutPage++;
                        break;
                }
                break;
        }
        if (Canvas.FIRE == key || key == -6) {
            switch (state) {
                case stateMainMenu:
                    switch (menuIndex) {
                        case 0:
                            handleAction("新游戏");
                            break;
                        case 1:
                            handleAction("载入进度");
                            break;
                        case 2:
                            // Settings and help record the menu they came from so they can return
                            // there. Scores and about are opened only from this menu and always go
                            // back to the main menu.
                            returnState = state;
                            state = stateSettings;
                            break;
                        case 3:
                            returnState = state;
                            state = stateHelp;
                            break;
                        case 4:
                            loadScores();
                            state = stateScores;
                            break;
                        case 5:
                            aboutPage = 0;
                            state = stateAbout;
                            break;
                        case 6:
                            handleAction("退出游戏");
                            break;
                    }
                    break;
                case stateSettings:
                    // Confirm writes the selection to soundOn and leaves settings.
                    if (settingsIndex == 0) {
                        soundOn = true;
                    } else {
                        soundOn = false;
                    }
                    state = returnState;
                    break;
                case stateHelp:
                    if (!helpDetailOpen) {
                        // 进入详情模式
                        pageIndex = 0;
                        helpDetailOpen = true;
                    }
                    break;
                case stateGameMenu:
                    switch (menuIndex) {
                        case 0:
                            handleAction("继续游戏");
                            break;
                        case 1:
                            // Clearing saveAllowed and moving the cursor to item 0 before sending
                            // the save keeps the cursor off the item that navigation now skips.
                            saveAllowed = false;
                            menuIndex = 0;
                            handleAction("保存进度");
                            break;
                        case 2:
                            returnState = state;
                            state = stateSettings;
                            break;
                        case 3:
                            returnState = state;
                            state = stateHelp;
                            break;
                        case 4:
                            handleAction("主菜单");
                            break;
                        case 5:
                            handleAction("退出游戏");
                            break;
                    }
                    break;
            }
        }
        if (key == -7) {
            switch (state) {
                case stateSettings:
                    // Back discards an unconfirmed choice by resetting the cursor to match
                    // soundOn.
                    if (soundOn) {
                        settingsIndex = 0;
                    } else {
                        settingsIndex = 1;
                    }
                    state = returnState;
                    break;
                case stateHelp:
                    // Back first closes an open help page. Only a second press leaves help, and
                    // that also resets the help cursor.
                    if (helpDetailOpen) {
                        helpDetailOpen = false;
                    } else {
                        helpIndex = 0;
                        state = returnState;
                    }
                    break;
                case stateScores:
                    state = stateMainMenu;
                    break;
                case stateAbout:
                    state = stateMainMenu;
                    break;
            }
        }
    }

    /**
     * Commands that need the game are passed to the listener unchanged. 主菜单 and 游戏菜单 are handled
     * here by resetting the cursor and switching state. A string that matches no case is ignored.
     */
    public void handleAction(String action) {
        // 根据action参数调用游戏的主控制方法
        if (action.equals("新游戏")) {
            listener.handleMenuCommand("新游戏");
        } else if (action.equals("继续游戏")) {
            listener.handleMenuCommand("继续游戏");
        } else if (action.equals("主菜单")) {
            // Save status is read again so the load item reflects any save made since the last
            // check.
            checkSave();
            menuIndex = 0;
            state = stateMainMenu;
        } else if (action.equals("游戏菜单")) {
            // Opening the game menu re-enables the save item that an earlier save had disabled.
            saveAllowed = true;
            menuIndex = 0;
            state = stateGameMenu;
        } else if (action.equals("保存进度")) {
            listener.handleMenuCommand("保存进度");
        } else if (action.equals("载入进度")) {
            listener.handleMenuCommand("载入进度");
        } else if (action.equals("退出游戏")) {
            listener.handleMenuCommand("退出游戏");
        }
    }

    /**
     * Returns the last confirmed sound setting, not the position of the settings cursor.
     */
    public boolean isSoundOn() {
        return this.soundOn;
    }
}
