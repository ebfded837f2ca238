/*
 * Draws two overlay screens for GameCanvas: a white box confirming a save, and an intro text that
 * scrolls over the stage background. setState picks the screen and loads its text pages, paint
 * draws the current page each frame, and handleKey moves to the next page or sends a menu command
 * back to the game. The intro ends itself: every paint lifts the text one pixel and, once it has
 * nearly scrolled away, calls handleKey with -6 to start the game.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import util.ImageUtil;

public class MessageScreen {

    public static final byte STATE_SAVE = 2;
    public static final byte STATE_INTRO = 3;

    private byte state;
    /**
     * Index of the page in lines being shown; setState resets it to 0.
     */
    private byte lineIndex;

    private String[][] lines;

    // 设置字体样式
    private Font font = ImageUtil.font;

    private GameCanvas game;

    private int textY;

    public MessageScreen(GameCanvas game) {
        this.game = game;
    }

    // 设置状态
    public void setState(byte status) {
        state = status;
        lineIndex = 0;
        switch (state) {
            case STATE_SAVE:
                lines = new String[][]{
                        {
                                "保存进度成功",
                                "按任意键返回"
                        }
                };
                break;
            case STATE_INTRO:
                // The intro text starts at y 208, and paint decreases textY by one per frame from
                // here.
                textY = 208;
                lines = new String[][]{{
                        "年年的星际战争，",
                        "已经使银河系破",
                        "落不堪！",
                        "",
                        "公元3029年，野",
                        "心勃勃的邪神阿",
                        "得纳为了谋取银",
                        "河系的统治权，",
                        "将战火烧到了人",
                        "类的家门口--",
                        "月球！为了粉碎",
                        "邪神的阴谋，联",
                        "合国派出最精湛",
                        "的星际战士潜入",
                        "邪神的基地，势",
                        "必要消灭邪神…",
                        "………"
                }};
                break;
            default:
                break;
        }
    }

    // 绘制界面
    public void paint(Graphics g) {
        switch (state) {
            case STATE_SAVE:
                // Centres the box on a 176-pixel width using the first row: a 60-pixel row gives
                // boxX 58, and the box is drawn from x 53 with width 70, leaving 5 pixels of
                // margin each side.
                int boxX = (176 -
                        font.stringWidth(lines[lineIndex][0])) / 2;
                int boxWidth = font.stringWidth(lines[lineIndex][0]) + 10;
                textY = 94;
                int boxHeight = 30 + font.getHeight();
                // 绘制白色背景框
                drawBox(g, boxX - 5, textY - 5, boxWidth, boxHeight);
                // 绘制文本
                ImageUtil.drawLines(g, lines[lineIndex], 0, lines[lineIndex].length, textY, 0xff0000); // 绘制文本
                break;
            case STATE_INTRO:
                game.stage.drawBackground(g);
                ImageUtil.drawLines(g, lines[lineIndex], 0, lines[lineIndex].length, textY, 0xffffff); // 绘制文本
                textY -= 1;
                // The intro ends once the bottom of the text block rises above y 150; with 17 rows
                // of a 12-pixel font, that happens when textY drops below -54, 263 frames after
                // starting at 208.
                if (textY + lines[lineIndex].length * font.getHeight() < 150) {
                    handleKey(-6);
                }
                break;
            default:
                break;
        }
    }

    // 绘制白色背景框
    private void drawBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xffffff);
        g.fillRoundRect(x, y, width, height, 10, 10);
    }

    public void handleKey(int keyCode) {
        switch (state) {
            case STATE_SAVE:
                // The save screen has a single page, so the first key press returns through
                // handleMenuCommand.
                if (lineIndex < lines.length - 1) {
                    lineIndex++;
                } else {
                    game.handleMenuCommand("保存进度返回");
                }
                break;
            case STATE_INTRO:
                // Only key -6, pressed or sent by paint, leaves the intro; other keys are ignored.
                if (keyCode == -6) {
                    game.handleMenuCommand("开始游戏");
                    game.playSound("start");
                }
                break;
            default:
                break;
        }
    }
}
