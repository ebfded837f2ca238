/*
 * Enemy ships live in a reused pool. spawn resets one to a type, sets its box size and gives it a
 * random velocity. update moves it, runs a blink cycle that fires shots into game.bullets, and
 * kills it once it leaves the field. render picks the image region from the type and the blink
 * state. The static init must run before spawn, randomKind or any firing, since all of them use
 * the shared game for its random source and lists. handlePlayerCollision takes 3 health on contact
 * unless the player is casting or in super mode.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.ImageUtil;

public class Enemy extends Sprite {

    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    private final byte defaultType = 4;
    /**
     * flashing and blinkCounter form the fire cycle run by updateFlashing; the counter counts idle
     * ticks up to 16, then counts flashing ticks from 0 up to 3.
     */
    private boolean flashing;
    private byte blinkCounter;
    private final byte maxBlink = 15;
    private static Image enemyImage;
    private static GameCanvas game;

    public final void save(DataOutputStream stream) {
        super.save(stream);
    }

    public final void load(DataInputStream stream) {
        super.load(stream);
    }

    /**
     * Only type 2 resets blinkCounter; other types keep the count left by the slot's previous
     * enemy. Unknown kinds keep the old box size and speeds.
     */
    public void spawn(int kind, int posX, int posY) {
        alive = true;
        flashing = false;
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;

        switch (kind) {
            default:
                break;

            case TYPE_1:
                width = 23;
                height = 24;
                randomizeMotion();
                // Types 1 and 3 to 6 start 50 px against their horizontal drift. Example: posX 100
                // with speedX 3 starts at 50, while a zero speedX leaves posX as given.
                if (speedX > 0) {
                    this.posX -= 50;
                }

                if (speedX < 0) {
                    this.posX += 50;
                }
                break;

            case TYPE_2:
                // A random start of 0 to 19 staggers when each type 2 enemy first blinks; any
                // value of 15 or more makes it blink on its first idle tick on screen.
                blinkCounter = (byte) Math.abs(game.random.nextInt() % 20);
                width = 23;
                height = 22;
                randomizeMotion();
                break;

            case TYPE_3:
                width = 16;
                height = 24;
                randomizeMotion();
                // The fixed speedY of 7 replaces the random 4 to 6 for types 3 to 6.
                speedY = 7;
                if (speedX > 0) {
                    this.posX -= 50;
                }

                if (speedX < 0) {
                    this.posX += 50;
                }
                break;

            case TYPE_4:
                width = 26;
                height = 16;
                // This value is overwritten by randomizeMotion and then by the 7 below.
                speedY = 4;
                randomizeMotion();
                speedY = 7;
                if (speedX > 0) {
                    this.posX -= 50;
                }

                if (speedX < 0) {
                    this.posX += 50;
                }
                break;

            case TYPE_5:
                width = 26;
                height = 22;
                randomizeMotion();
                speedY = 7;
                if (speedX > 0) {
                    this.posX -= 50;
                }

                if (speedX < 0) {
                    this.posX += 50;
                }
                break;

            case TYPE_6:
                width = 30;
                height = 19;
                randomizeMotion();
                speedY = 7;
                if (speedX > 0) {
                    this.posX -= 50;
                }

                if (speedX < 0) {
                    this.posX += 50;
                }
                break;

            case TYPE_7:
                width = 36;
                height = 46;
                randomizeMotion();
        }

    }

    private final void randomizeMotion() {
        // nextInt may be negative, so each remainder is made non-negative with abs: speedY is 4 to
        // 6 and the branch is 0 to 2, so the default case is never reached.
        speedY = 4 + Math.abs(game.random.nextInt() % 3);
        switch (Math.abs(game.random.nextInt() % 3)) {
            default:
                break;

            case 0:
                speedX = 0;
                break;

            case 1:
                // Case 1 can also yield 0, and then the enemy falls straight as in case 0 and
                // spawn does not shift it.
                speedX = Math.abs(game.random.nextInt() % 4);
                break;

            case 2:
                speedX = -Math.abs(game.random.nextInt() % 4);
        }
    }

    public static void init(GameCanvas _game) {
        game = _game;
        // The image is loaded once; later calls only replace the game reference.
        if (enemyImage == null) {
            enemyImage = ImageUtil.loadImage("/images/enemy.png");
        }

    }

    public final void render(Graphics g) {
        switch (kind) {
            default:
                break;

            case TYPE_1:
                // Type 1 picks one of three regions from the sign of speedX: zero, negative or
                // positive.
                if (speedX == 0) {
                    ImageUtil.drawRegion(g, enemyImage, posX, posY, 0, 0, width, height);
                } else if (speedX < 0) {
                    ImageUtil.drawRegion(g, enemyImage, posX, posY, 24, 0, width, height);
                } else {
                    ImageUtil.drawRegion(g, enemyImage, posX, posY, 47, 0, width, height);
                }
                break;

            case TYPE_2:
                if (flashing) {
                    // The flashing region is 4 px wider, so it is drawn 2 px further left to stay
                    // centred on the same box.
                    ImageUtil.drawRegion(g, enemyImage, posX - 2, posY, 24, 24, width + 4, height);
                } else {
                    ImageUtil.drawRegion(g, enemyImage, posX, posY, 0, 24, width, height);
                }
                break;

            case TYPE_3:
                // Frames 0 to 2 select one of three 16 px wide regions; any other frame draws
                // nothing.
                switch (frame) {
                    default:
                        break;

                    case 0:
                        ImageUtil.drawRegion(g, enemyImage, posX, posY, 0, 48, 16, 24);
                        break;

                    case 1:
                        ImageUtil.drawRegion(g, enemyImage, posX, posY, 16, 48, 16, 24);
                        break;

                    case 2:
                        ImageUtil.drawRegion(g, enemyImage, posX, posY, 32, 48, 16, 24);
                        break;
                }
                break;

            case TYPE_4:
                ImageUtil.drawRegion(g, enemyImage, posX, posY, 0, 72, 26, 16);
                break;

            case TYPE_5:
                if (flashing) {
                    ImageUtil.drawRegion(g, enemyImage, posX + 1, posY, 58, 96, width, height);
                } else {
                    ImageUtil.drawRegion(g, enemyImage, posX, posY, 0, 96, width, height);
                }
                break;

            case TYPE_6:
                ImageUtil.drawRegion(g, enemyImage, posX, posY, 27, 96, width, height);
                break;

            case TYPE_7:
                ImageUtil.drawRegion(g, enemyImage, posX, posY, 119, 6, width, height);
                break;
        }

    }

    public final void update() {
        // Above the screen only the vertical motion applies
        if (posY > -height) {
            move();
        } else {
            moveY();
        }
        updateFlashing();
        // checkBounds has no top test, so enemies queued above the field are not killed while they
        // come down.
        checkBounds();
    }

    /**
     * The posY parameter shadows the field, so the shot's y comes from it plus an offset, while x
     * comes from the enemy's own posX. Example: a type 5 enemy at x 40 firing with posY 60 gives a
     * bullet at (50, 78).
     */
    private final Bullet createBullet(int kind, int posY) {
        Bullet bullet = new Bullet();
        switch (kind) {
            default:
                break;

            case TYPE_2:
                bullet.kind = 8;
                bullet.posX = posX + 9;
                bullet.posY = posY + 20;
                bullet.width = 7;
                bullet.height = 7;
                bullet.speedY = 8;
                bullet.speedX = 0;
                break;

            case TYPE_4:
                bullet.kind = 8;
                bullet.posX = posX + 9;
                bullet.posY = posY + 20;
                bullet.width = 7;
                bullet.height = 7;
                bullet.speedY = 8;
                bullet.speedX = 0;
                break;

            case TYPE_5:
                bullet.kind = 9;
                bullet.posX = posX + 10;
                bullet.posY = posY + 18;
                bullet.width = 7;
                bullet.height = 7;
                bullet.speedY = 10;
                bullet.speedX = 0;
                break;

            case TYPE_6:
                bullet.kind = 10;
                bullet.posX = posX + 12;
                bullet.posY = posY + 16;
                bullet.width = 7;
                bullet.height = 7;
                bullet.speedY = 11;
                bullet.speedX = 0;
                break;
        }
        return bullet;
    }

    private final void updateFlashing() {
        // The cycle runs only while the enemy's top is below y 0. From a reset, flashing lasts for
        // counts 1 to 3 and shots fire at 2; idle counts 4 to 16 follow, so an enemy fires once
        // every 16 ticks.
        if (posY > 0) {
            if (flashing) {
                blinkCounter++;
                if (blinkCounter == 2) {
                    fireShots();
                }
                if (blinkCounter >= 3) {
                    flashing = false;
                }
            } else {
                blinkCounter++;
                if (blinkCounter > 15) {
                    blinkCounter = 0;
                    flashing = true;
                }
            }
        }
    }

    /**
     * Bullets go into game.bullets, spaced 10 px apart vertically. Kinds 1, 3 and 7 never fire.
     */
    private final void fireShots() {
        switch (kind) {
            default:
                break;

            case TYPE_2:
                game.bullets.add(createBullet(kind, posY));
                game.bullets.add(createBullet(kind, posY + 10));
                break;

            case TYPE_4:
                // Type 4 fires a single shot, starting 4 px higher than the first shot of the
                // other types.
                game.bullets.add(createBullet(kind, posY - 4));
                break;

            case TYPE_5:
                game.bullets.add(createBullet(kind, posY));
                game.bullets.add(createBullet(kind, posY + 10));
                game.bullets.add(createBullet(kind, posY + 20));
                break;

            case TYPE_6:
                game.bullets.add(createBullet(kind, posY));
                game.bullets.add(createBullet(kind, posY + 10));
                game.bullets.add(createBullet(kind, posY + 20));
                break;
        }
    }

    public static final int randomKind() {
        int kind;

        // Both branches give a kind from 1 to 6, so type 7 is never chosen here.
        if (game.currentLevel == 1) {
            kind = Math.abs(game.random.nextInt() % 6) + 1;
        } else {
            kind = Math.abs(game.random.nextInt() % 6) + 1;
        }
        return kind;
    }

    private final void checkBounds() {
        // Example: posX -21 or 176 kills the enemy, as does any posY past 208.
        if (posX < -20 || posX >= 176 || posY > 208) {
            alive = false;
        }
    }

    public final void handlePlayerCollision(PlayerCharacter player) {
        // The player's box loses its bottom 5 px here, so contact must reach above that strip.
        if (posX + width > player.posX && posX < player.posX + player.width && posY < (player.posY + player.height) - 5 && posY + height > player.posY) {
            alive = false;
            // No damage while the player casts or superMode is set. The enemy still dies.
            if (player.kind != PlayerCharacter.roleCast && !player.superMode) {
                player.health -= 3;
            }
            game.explosions.explode(posX, posY + 20);
        }
    }
}
