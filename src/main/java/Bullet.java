/*
 * Player and enemy shots: each render moves a bullet by its speed, marks it dead once it leaves a
 * fixed box, and draws the image region that its kind selects. The static init must run before any
 * bullet renders or collides, since it sets the shared game, random source and images. Collision
 * methods test box overlap against the player, each enemy in a spawner's pool, or a boss. A hit
 * kills the bullet and adds an explosion through game.explosions; enemy hits also add score and
 * may drop an item.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.ImageUtil;

public class Bullet extends Sprite {

    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_21 = 21;
    public static final byte KIND_22 = 22;
    public static final byte KIND_3 = 3;
    public static final byte KIND_33 = 33;
    public static final byte KIND_31 = 31;
    public static final byte KIND_32 = 32;
    public static final byte KIND_4 = 4;
    public static final byte KIND_41 = 41;
    public static final byte KIND_42 = 42;
    public static final byte KIND_5 = 5;
    public static final byte KIND_51 = 51;
    public static final byte KIND_52 = 52;
    public static final byte KIND_6 = 6;
    public static final byte KIND_61 = 61;
    public static final byte KIND_62 = 62;
    public static final byte KIND_7 = 7;
    public static final byte KIND_8 = 8;
    public static final byte KIND_9 = 9;
    public static final byte KIND_10 = 10;
    public static final byte KIND_12 = 12;
    public static final byte KIND_11 = 11;
    /**
     * These four aliases hold the same values as KIND_5, KIND_8, KIND_9 and KIND_7, so a bullet
     * given one is drawn and handled exactly as that kind.
     */
    public static final byte KIND_5_B = 5;
    public static final byte KIND_8_B = 8;
    public static final byte KIND_8_C = 8;
    public static final byte KIND_9_B = 9;
    public static final byte KIND_7_B = 7;
    public static final byte KIND_8_D = 8;
    public static Image bulletImage;
    private static Image energyImage;
    private static GameCanvas game;
    private static Random random;

    /**
     * Only alive is set; position, speed, size and kind stay zero until the creator fills them, as
     * Enemy.createBullet does.
     */
    public Bullet() {
        alive = true;
    }

    /**
     * Bullets add no fields, so the saved record is just the Sprite record.
     */
    public final void save(DataOutputStream stream) {
        super.save(stream);
    }

    public final void load(DataInputStream stream) {
        super.load(stream);
    }

    public static void init(GameCanvas g) {
        game = g;
        random = game.random;
        bulletImage = ImageUtil.loadImage("/images/bullet.png");
        energyImage = ImageUtil.loadImage("/images/energy.png");
    }

    /**
     * The bullet is stepped before drawing and drawn even if that step killed it, so a shot
     * leaving the box still appears at its last position for that frame.
     */
    public void render(Graphics g) {
        step();
        drawSprite(g);
    }

    private void step() {
        move();
        checkBounds();
    }

    private void drawSprite(Graphics g) {
        // Kinds without a case here, such as 11 and 12, are still moved and bounds-checked but
        // draw nothing.
        switch (kind) {
            case KIND_1 /*1*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 1, 31, 3, 11);
                break;
            case KIND_2 /*2*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 8, 0, 5, 16);
                break;
            case KIND_3 /*3*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 1, 17, 17, 10);
                break;
            case KIND_21 /*21*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 0, 6, 6, 10);
                break;
            case KIND_22 /*22*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 15, 6, 6, 10);
                break;
            case KIND_31 /*31*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 38, 17, 13, 12);
                break;
            case KIND_32 /*32*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 53, 17, 13, 12);
                break;
            case KIND_33 /*33*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 20, 17, 16, 10);
                break;
            case KIND_7 /*7*/:
                // Kind 7 ignores posX and draws the whole energy image at x 0, at its posY.
                g.drawImage(energyImage, 0, posY, 0);
                break;
            case KIND_8 /*8*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 23, 31, 6, 6);
                break;
            case KIND_9 /*9*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 15, 31, 7, 7);
                break;
            case KIND_10 /*10*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 6, 31, 8, 8);
                break;
            case KIND_4 /*4*/:
            case KIND_41 /*41*/:
            case KIND_42 /*42*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 42, 31, 7, 7);
                break;
            case KIND_5 /*5*/:
            case KIND_51 /*51*/:
            case KIND_52 /*52*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 30, 31, 10, 10);
                break;
            case KIND_6 /*6*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 23, 0, 3, 13);
                break;
            case KIND_61 /*61*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 33, 0, 6, 9);
                break;
            case KIND_62 /*62*/:
                ImageUtil.drawRegion(g, bulletImage, posX, posY, 41, 0, 6, 9);
                break;
        }
    }

    public final void handlePlayerCollision(PlayerCharacter player) {
        // The comparisons are strict, so boxes that only touch at an edge do not count as a hit.
        boolean hit = posX < player.posX + player.width && posX + width > player.posX && posY + height > player.posY && posY < player.posY + player.height;
        if (hit) {
            alive = false;
            // Same rule as Enemy: no damage while the player casts or superMode is set.
            if (!(player.kind == PlayerCharacter.roleCast || player.superMode)) {
                player.health -= 3;
            }
            // Example: a 7 px tall bullet at (50, 100) puts the explosion at (31, 127).
            game.explosions.explode(posX - 19, (posY + height) + 20);
        }
    }

    private final boolean hitEnemy(Enemy enemy) {
        // A killed enemy stays in the pool until the spawner's next render; it absorbs nothing.
        boolean hit = enemy.alive && posX + width > enemy.posX && posX < enemy.posX + enemy.width && posY < enemy.posY + enemy.height && posY + height > enemy.posY;
        if (hit) {
            alive = false;
            enemy.alive = false;
            // nextInt can be negative, so % 5 gives -4 to 4, and only a zero remainder drops an
            // item.
            if (random.nextInt() % 5 == 0) {
                game.items.spawn(enemy.posX, enemy.posY + 20);
            }
            game.explosions.explode(enemy.posX, enemy.posY + 20);
        }
        return hit;
    }

    /**
     * The loop stops at the first enemy hit, so one bullet kills at most one enemy and scores 10
     * once.
     */
    public final void checkEnemies(EnemySpawner enemies) {
        for (int i = 0; i < enemies.enemies.length; i++) {
            if (hitEnemy(enemies.enemies[i])) {
                game.score += 10;
                return;
            }
        }
    }

    private void checkBounds() {
        // Example: a bullet at posY 209 dies here, while one at exactly x 176 still lives because
        // the test is strict.
        if (posX < -10 || posX > 176 || posY < -10 || posY > 208) {
            alive = false;
        }
    }

    public final void collideWithTarget(BossSprite boss) {
        // Each hit on a living boss removes one hit point, sets boss.kind to 2 and kills the
        // bullet; the explosion sits 15 px left of the bullet.
        if (!boss.dead && posX + width > boss.posX && posX < boss.posX + boss.width && posY < boss.posY + boss.height && posY + height > boss.posY) {
            game.explosions.explode(posX - 15, posY);
            boss.hitPoints--;
            boss.kind = KIND_2;
            alive = false;
        }
    }
}
