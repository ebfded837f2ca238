/*
 * Shows dialogue pages in a speech-bubble box for each level's opening talk and for the final
 * result. loadStage or showResult fills lines with pages whose first string names the speaker, and
 * sets endState, the game state that handleKey writes into game.state after the last page. paint
 * picks its layout by comparing endState with the game's fail, playing and ending states: level
 * pages also draw boss, hero and stage and show the box only once both characters are in place,
 * while ending pages add a portrait beside the tail. handleKey moves one page per accepted key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.ImageUtil;

public class StoryDialog {
    private int lineIndex; // 当前行索引
    private String[][] lines; // 存放对话内容的二维数组
    private GameCanvas game;
    private byte endState;

    /**
     * Sheet holding two 48 by 46 portraits: paint uses the one at x 0 for headquarters and the one
     * at x 48 for the soldier.
     */
    private Image avatar;

    private final Font font = ImageUtil.font;

    public StoryDialog(GameCanvas game) {
        this.game = game;
        loadAvatar();
    }

    private void loadAvatar() {
        // The constructor calls this, so the image is read once per dialog.
        if (avatar == null) {
            avatar = ImageUtil.loadImage("/images/avatal.png");
        }
    }

    /**
     * Every level dialogue ends in statePlaying and starts at the first row; levels other than 1 to 4
     * leave lines as it was.
     */
    public void loadStage() {
        lineIndex = 0;
        endState = game.statePlaying;
        switch (game.currentLevel) {
            case 1:
                lines = new String[][] {
                        {"邪神：","哈哈，", "我等你们很久了！"},
                        {"星际战士：","你是什么人？"},
                        {"邪神：", "哈哈，", "要取你们狗命的人！"},
                        {"星际战士：", "邪神在哪？"},
                        {"邪神：", "邪神？", "哈哈，我就是邪神！"},
                        {"星际战士：", "原本以为你有三头", "六臂，没想到竟然", "是一只独眼龙。"},
                        {"邪神：", "你们没想到的事情", "还多着，但你们已", "经没有机会再多想", "了。受死吧！"},
                        {"星际战士：", "弟兄们，建功立业", "的机会来了！", "杀……"}
                };
                break;
            case 2:
                lines = new String[][] {
                        {"星际战士：","背叛人类的家伙，","你的死期到了！"},
                        {"BOSS：","哈哈，就凭你们？想","活命的，赶快活束手","就擒，我会求邪神放","你们一条生路。"},
                        {"星际战士：","贪生怕死的家伙，","我们要为人类清", "理门户。"},
                        {"BOSS：","既然如此，那你","们就等着受死吧！"}
                };
                break;
            case 3:
                lines = new String[][] {
                        {"BOSS：","想不到你们竟", "然能闯到这里！"},
                        {"星际战士：","这有何难？消灭一","群乌合之众，根本", "就不费吹灰之力！"},
                        {"BOSS：","好大的口气？", "不给你点颜色看","看，你们还不知", "道天高地厚！"},
                        {"星际战士：","我们也要给你颜", "色看看，开火吧！"}
                };
                break;
            case 4:
                lines = new String[][] {
                        {"邪神：", "久违了，", "人类朋友们！"},
                        {"星际战士：", "败兵之将，你", "还有颜脸活着？"},
                        {"邪神：", "朋友，我们原本", "无冤无仇，何必", "斗着你死我活？"},
                        {"邪神：", "放下武器，投靠", "我吧！我保证给", "你们享不尽的荣", "华富贵！"},
                        {"星际战士：", "收起你这一套吧！", "为了个人的私欲，", "你发动了这么多", "年的星际战争，"},
                        {"星际战士：", "弄得整个银河系", "生灵涂炭！今天", "休想再逃跑了！"},
                        {"邪神：", "敬酒不吃吃罚酒！", "今天我也让你们", "见识见识我的厉", "害……"}
                };
                break;
        }
    }

    /**
     * With no lives left it shows one failure page and ends in stateFail; otherwise it shows the
     * victory exchange and ends in stateEnding. handleKey copies endState into game.state after
     * the last row.
     */
    public final void showResult() {
        // The failure text is one page with no speaker row, and the fail layout draws no tail for
        // it.
        String[] msg1 = new String[] {
                "任务失败！", "邪神在月球建立能", "源基地，从此人类", "的一切活动都受到", "邪神的牵制。"
        };

        lineIndex = 0;

        // Zero or fewer lives counts as failure.
        if (game.lives <= 0) {
            endState = game.stateFail;
            lines = new String[][] {
                    msg1
            };
        } else {
            endState = game.stateEnding;
            lines = new String[][] {
                    {"星际战士：","报告总部，我们已","经捣毁敌人的基地，","并把邪神俘获。"},
                    {"总部：","干得好，勇猛的战",  "士们！人类及全银", "河系的生物，都会"},
                    {"总部：","感谢你们的！持续","100多年的星际战","争，终于可以停歇","了！"},
                    {"星际战士：","现在要如何处置","邪神？"},
                    {"总部：","先将他押回联合国。"},
                    {"星际战士：","是，长官！"},
                    {"总部：", "回来吧，英雄们！", "我代表全人类，", "欢迎你们的归来！"}
            };
        }
    }

    public final void paint(Graphics g, int yPos) {
        g.setColor(0xffffff); // 白色对话框
        // 计算并绘制对话框矩形区域
        int messageX = (176 - maxLineWidth(lines[lineIndex])) / 2 - 10;
        int messageHeight = lines[lineIndex].length * ImageUtil.font.getHeight();
        // The box spans messageY - 10 to messageY + messageHeight + 10, so its bottom edge lands
        // exactly on yPos.
        int messageY = yPos - messageHeight - 10;

        int triangleX1 = 0;
        int triangleY1 = 0;
        int triangleX2 = 0;
        int triangleY2 = 0;
        int triangleX3 = 0;
        int triangleY3 = 0;

        // The failure layout draws only the box and its red text, with no tail.
        if (endState == game.stateFail) {
            g.fillRoundRect(messageX, messageY - 10, 176 - 2 * messageX, messageHeight + 20, 10, 10);
            g.setColor(0x000000);
            ImageUtil.drawLines(g, lines[lineIndex], 0, lines[lineIndex].length, messageY, 0xff0000);
        } else if (endState == game.statePlaying) {
            // The level dialogue box appears only once the boss is horizontally centred and the
            // hero stands at y 168.
            if (game.boss.posX == 176 / 2 - game.boss.width / 2 &&
                    game.hero.posY == 208 - 40) {
                g.fillRoundRect(messageX, messageY - 10, 176 - 2 * messageX, messageHeight + 20, 10, 10);
                g.setColor(0x000000);
                ImageUtil.drawLines(g, lines[lineIndex], 0, lines[lineIndex].length, messageY, 0xff0000);
            }

            // Boss, hero and stage are painted on every frame of a level dialogue, including
            // frames before the box appears.
            game.boss.updateAndPaint(g);
            game.hero.paint(g);
            game.stage.render(g);

            if (game.boss.posX == 176 / 2 - game.boss.width / 2 &&
                    game.hero.posY == 208 - 40) {

                // Enemy speakers get a tail from the box top toward the boss; soldier lines get one
                // from the box bottom toward the hero.
                if (lines[lineIndex][0].indexOf("邪神") != -1 ||
                        lines[lineIndex][0].indexOf("BOSS") != -1) {
                    // The tail base is a 10-pixel segment on the box's top edge, starting 10
                    // pixels in from its left side.
                    triangleX1 = messageX + 10;
                    triangleY1 = messageY - 10;

                    triangleX2 = triangleX1 + 10;
                    triangleY2 = triangleY1;

                    // 如果目标底部低于对话框顶部，箭头指向对话框上方
                    if (game.boss.posY + game.boss.height > messageY - 10) {
                        triangleX3 = triangleX1 + 5;
                        triangleY3 = messageY - 10 - 10;
                    }
                    // 否则，箭头指向目标底部
                    else {
                        // Otherwise the tip touches the boss's bottom-left corner.
                        triangleX3 = game.boss.posX;
                        triangleY3 = game.boss.posY + game.boss.height;
                    }
                 } else if (lines[lineIndex][0].indexOf("星际战士") != -1) {

                    triangleX1 = messageX + 10;
                    // Soldier tails hang from the box bottom, which equals yPos.
                    triangleY1 = messageY - 10 + messageHeight + 20;
                    triangleX2 = triangleX1 + 10;
                    triangleY2 = triangleY1;
                    // A hero above the box bottom gets a short tip 5 pixels below the base at the
                    // hero's x; otherwise the tip reaches the hero's position.
                    if (game.hero.posY < triangleY1) {
                        triangleY3 = triangleY1 + 5;
                        triangleX3 = game.hero.posX;
                    } else {
                        triangleX3 = game.hero.posX;
                        triangleY3 = game.hero.posY;
                    }
                }
            }
            g.setColor(0xffffff);
            drawTriangle(g, triangleX1, triangleY1, triangleX2, triangleY2, triangleX3, triangleY3);

        } else if (endState == game.stateEnding) {
            g.fillRoundRect(messageX, messageY - 10, 176 - 2 * messageX, messageHeight + 20, 10, 10);
            g.setColor(0x000000);
            ImageUtil.drawLines(g, lines[lineIndex], 0, lines[lineIndex].length, messageY, 0xff0000);

            if (lines[lineIndex][0].indexOf("总部") != -1) {
                // Headquarters tails sit at x 60 on the box bottom and point down-left to (50,
                // bottom + 20); the portrait is drawn 48 pixels left of the tip, at x 2.
                triangleX1 = 60;
                triangleY1 = messageY - 10 + messageHeight + 20;
                triangleX2 = triangleX1 + 10;
                triangleY2 = triangleY1;
                triangleX3 = triangleX1 - 10;
                triangleY3 = triangleY1 + 20;
                // 绘制通信人物图像

                ImageUtil.drawRegion(g, avatar, triangleX3 - 48, triangleY3 - 10, 0, 0, 48, 46);
            } else if (lines[lineIndex][0].indexOf("星际战士") != -1) {
                // Soldier tails sit 10 pixels inside the box's right edge, but no further right
                // than x 110: messageX 28 gives 138, which is clamped to 110, while messageX 60
                // gives 106.
                if (176 - messageX - 10 < 110)  
                    triangleX1 = 176 - messageX - 10;
                else   
                    triangleX1 = 110;
                triangleY1 = messageY - 10 + messageHeight + 20;
                triangleX2 = triangleX1 + 10;
                triangleY2 = triangleY1;
                // The tip points down-right, and the portrait is drawn starting at the tip.
                triangleX3 = triangleX1 + 20;
                triangleY3 = triangleY1 + 20;
                // 绘制通信人物图像

                ImageUtil.drawRegion(g, avatar, triangleX3, triangleY3 - 10, 48, 0, 48, 46);
            }

            g.setColor(0xffffff);
            drawTriangle(g, triangleX1, triangleY1, triangleX2, triangleY2, triangleX3, triangleY3);
        }
    }

    // 计算对话中最宽行的宽度
    private final int maxLineWidth(String[] lines) {
        // Covers every row, speaker included; an empty array gives 0.
        int maxWidth = 0;
        int lineWidth;
        for (int i = 0; i < lines.length; i++) {
            lineWidth = ImageUtil.font.stringWidth(lines[i]);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }
        return maxWidth;
    }

    // 画三角形
    private final void drawTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        // Only the outline is drawn; the triangle is not filled.
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x1, y1, x3, y3);
        g.drawLine(x2, y2, x3, y3);
    }

    // 处理游戏中的按键输入
    public void handleKey(int keyCode) {
        // Compares the key with the Canvas FIRE, DOWN and RIGHT constants and with -6; any other
        // key is ignored.
        if (keyCode == Canvas.FIRE || keyCode == -6 || keyCode == Canvas.DOWN
                || keyCode == Canvas.RIGHT) {
            // In a level dialogue, paging waits for the characters to reach position, but a key on
            // the last row ends the dialogue at any time.
            if (lineIndex < lines.length - 1) {
                if (endState == game.statePlaying) {
                    // 角色就位后才能翻页
                    if (game.boss.posX == 176 / 2 - game.boss.width / 2 &&
                            game.hero.posY == 208 - 40)
                        lineIndex++;
                } else {
                    // Failure and ending pages advance on every accepted key.
                    lineIndex++;
                }
            } else {
                // Past the last page, the sounds stop and the game switches to endState; lineIndex
                // stays on the last page.
                game.stopSounds();
                game.state = endState;
            }
        }
    }
}
