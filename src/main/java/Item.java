/*
 * Pickups that fall from destroyed enemies: createRandom picks a kind, fall drops an item 2 px per
 * tick, render draws its icon with posY as the icon's bottom edge, and onCollect applies the
 * effect when the player's box overlaps it. The static init must run before createRandom, since
 * that reads game.random.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.ImageUtil;

public class Item extends Sprite {

    public static final byte ITEM_1 = 1;
    public static final byte ITEM_2 = 2;
    public static final byte ITEM_3 = 3;
    public static final byte ITEM_4 = 4;
    public static final byte ITEM_5 = 5;
    public static final byte ITEM_6 = 6;
    public static Image toolImage;
    private static GameCanvas game;

    public Item() {
        // Every item uses a 19 by 18 box, and render also uses that width for each icon column.
        width = 19;
        height = 18;
        alive = true;
    }

    public Item(int kind, int posX, int posY) {
        this();
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
    }

    public static Item createRandom(int posX, int posY) {
        // The value is 1 to 10. Values above 6, and 4, all become 1, so kind 4 never comes from
        // here and kind 1 covers six of the ten values.
        int kind = Math.abs(game.random.nextInt() % 10) + 1;
        if (kind > 6 || kind == 4) {
            kind = 1;
        }
        return new Item(kind, posX, posY);
    }

    public static void init(GameCanvas gameCanvas) {
        game = gameCanvas;
        if (toolImage == null) {
            toolImage = ImageUtil.loadImage("/images/tool.png");
        }
    }

    public final void render(Graphics g) {
        switch (kind) {
            case ITEM_1 /*1*/:
            case ITEM_2 /*2*/:
            case ITEM_3 /*3*/:
            case ITEM_4 /*4*/:
                // Each kind's icon sits at column (kind - 1) * 19. Example: kind 3 reads from x
                // 38.
                ImageUtil.drawRegion(g, toolImage, posX, posY - height, (kind - 1) * width, 0, width, height);
                return;
            case ITEM_5 /*5*/:
                // advanceFrame(1) flips frame between 0 and 1, so kind 5 alternates between the
                // columns at 76 and 95 on each render.
                switch (frame) {
                    case 0:
                        ImageUtil.drawRegion(g, toolImage, posX, posY - height, (kind - 1) * width, 0, width, height);
                        break;
                    case 1:
                        ImageUtil.drawRegion(g, toolImage, posX, posY - height, width * kind, 0, width, height);
                        break;
                    default:
                        break;
                }
                advanceFrame(1);
                return;
            case ITEM_6 /*6*/:
                // Column 114 equals 6 * 19, the slot after kind 5's second icon.
                ImageUtil.drawRegion(g, toolImage, posX, posY - height, 114, 0, width, height);
                return;
            default:
                return;
        }
    }

    public final void fall() {
        posY += 2;
        if (posY > 208) {
            alive = false;
        }
    }

    public final void onCollect(PlayerCharacter player) {
        // The box is the drawn icon, posY - height to posY, with its bottom 12 px trimmed.
        boolean hit = posX < player.posX + player.width && posX + width > player.posX && posY - 12 > player.posY && posY - height < player.posY + player.height;
        if (hit) {
            game.playSound("getTool");
            alive = false;
            switch (kind) {
                case ITEM_1 /*1*/:
                    System.out.println("BULLET UP");
                    game.hero.upgrade();
                    return;
                case ITEM_2 /*2*/:
                    System.out.println("ENEMY STOP");
                    // Enemies, the stage and falling items pause together; EnemySpawner.render
                    // resumes the stage and items when its wait ends.
                    game.enemies.startWait();
                    game.stage.pause();
                    game.items.pause();
                    return;
                case ITEM_3 /*3*/:
                    System.out.println("ENERGY");
                    game.hero.enterSkill();
                    return;
                case ITEM_4 /*4*/:
                    // Kind 4 only plays the sound and removes the item.
                    System.out.println("HELPER PLANE");
                    return;
                case ITEM_5 /*5*/:
                    System.out.println("SCORE");
                    game.score += 100;
                    return;
                case ITEM_6 /*6*/:
                    System.out.println("ROLE SUPER");
                    game.hero.activateSuper();
                    return;
                default:
                    return;
            }
        }
    }
}
