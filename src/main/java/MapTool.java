/*
 * Draws level-specific map decorations. All instances share one static sprite sheet per level.
 * setGame must be called first, and loadImages must be called whenever the level changes, because
 * both drawing methods and the loader switch on the game's currentLevel. Each instance stores only
 * a position and a kind, set by setPositionAndKind. drawSprite cuts that kind's rectangle out of
 * the level sheet, while drawBackdrop tiles the whole sheet along one row for levels 2 and 3.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.ImageUtil;

// 地图装饰物：按当前关卡绘制
public class MapTool extends Sprite {
    /**
     * These are the values stored in kind. The same number maps to a different rectangle on each
     * level: level 1 uses all seven, and level 4 uses only TYPE_1 to TYPE_4.
     */
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    private final byte kind2 = TYPE_2;
    // 共用一张大图片，通过剪切实现显示不同道具
    private static Image mapToolImage;
    /**
     * Only level 1 loads this image, and it is drawn whole for kind TYPE_1 rather than cut from
     * the sheet.
     */
    private static Image starCloudImage;
    /**
     * This must be set through setGame before loadImages, drawSprite or drawBackdrop are
     * called, since all three read currentLevel from it.
     */
    private static GameCanvas game;

    public MapTool() {
    }

    /**
     * kind is an int matched against the byte TYPE_ constants, so a value with no case for the
     * current level makes drawSprite draw nothing.
     */
    public void setPositionAndKind(int x, int y, int kind) {
        this.posX = x;
        this.posY = y;
        this.kind = kind;
    }

    public static void loadImages() {
        // Both images are cleared first so the previous level's sheet is released. Levels outside
        // 1 to 4 leave both images null, so drawing there has nothing to draw.
        mapToolImage = null;
        starCloudImage = null;
        switch (game.currentLevel) {
            // 关卡1
            case 1: {
                mapToolImage = ImageUtil.loadImage("/images/mapTool1.png");
                starCloudImage = ImageUtil.loadImage("/images/starCloud.png");
                break;
            }
            case 2: {
                mapToolImage = ImageUtil.loadImage("/images/mapTool2.png");
                break;
            }
            case 3: {
                // Level 3 reuses the level 2 sheet, so both levels show the same backdrop.
                mapToolImage = ImageUtil.loadImage("/images/mapTool2.png");
                break;
            }
            case 4: {
                mapToolImage = ImageUtil.loadImage("/images/mapTool4.png");
                break;
            }
        }
    }

    public void drawSprite(Graphics graphics) {
        // Levels 2 and 3 have no case here, so on those levels decorations appear only through
        // drawBackdrop.
        switch (game.currentLevel) {
            case 1: {
                switch (kind) {
                    case TYPE_1: {
                        graphics.drawImage(starCloudImage, posX, posY, 0);
                        break;
                    }
                    case TYPE_2: {
                        // The last four arguments select the source rectangle in the sheet; here
                        // it is 42 by 42 pixels at the sheet's top-left corner.
                        ImageUtil.drawRegion(graphics, mapToolImage, posX, posY, 0, 0, 42, 42);
                        break;
                    }
                    case TYPE_3: {
                        ImageUtil.drawRegion(graphics, mapToolImage, posX, posY, 43, 0, 35, 48);
                        break;
                    }
                    case TYPE_4: {
                        ImageUtil.drawRegion(graphics, mapToolImage, posX, posY, 81, 0, 36, 52);
                        break;
                    }
                    case TYPE_5: {
                        ImageUtil.drawRegion(graphics, mapToolImage, posX, posY, 6, 57, 15, 15);
                        break;
                    }
                    case TYPE_6: {
                        ImageUtil.drawRegion(graphics, mapToolImage, posX, posY, 24, 57, 16, 15);
                        break;
                    }
                    case TYPE_7: {
                        ImageUtil.drawRegion(graphics, mapToolImage, posX, posY, 45, 50, 25, 25);
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (kind) {
                    case TYPE_1: {
                        ImageUtil.drawRegion(graphics, mapToolImage, posX, posY, 0, 0, 42, 47);
                        break;
                    }
                    case TYPE_2: {
                        ImageUtil.drawRegion(graphics, mapToolImage, posX, posY, 48, 0, 58, 54);
                        break;
                    }
                    case TYPE_3: {
                        ImageUtil.drawRegion(graphics, mapToolImage, posX, posY, 60, 55, 46, 45);
                        break;
                    }
                    case TYPE_4: {
                        ImageUtil.drawRegion(graphics, mapToolImage, posX, posY, 107, 0, 59, 90);
                        break;
                    }
                }
                break;
            }
        }
    }

    public static void setGame(GameCanvas game) {
        MapTool.game = game;
    }

    public void drawBackdrop(Graphics graphics) {
        // The x position ignores posX: copy i starts at i times the image width. For a
        // 50-pixel-wide image, the four copies start at x 0, 50, 100 and 150, all on the row at
        // posY.
        switch (game.currentLevel) {
            case 2: {
                for (int i = 0; i < 4; i++) {
                    graphics.drawImage(mapToolImage, i * mapToolImage.getWidth(), posY, 0);
                }
                break;
            }
            case 3: {
                for (int i = 0; i < 4; i++) {
                    graphics.drawImage(mapToolImage, i * mapToolImage.getWidth(), posY, 0);
                }
                break;
            }
        }
    }
}
