/*
 * A fixed pool of ten enemies is kept full. render updates, collides and draws each live enemy,
 * and respawns each dead slot above the highest enemy in the same pass. A wait state, started by
 * startWait or respawnAll, stops enemy movement; when it ends, game.stage and game.items resume.
 * save writes the wait state, then the live-enemy count, then each live enemy, and load must read
 * them back in that order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class EnemySpawner {

    public Enemy[] enemies;
    private GameCanvas game;
    private Random random;
    private final int spawnOffset = 40;
    private boolean waiting;
    private int waitTicks;

    public EnemySpawner(GameCanvas g) {
        game = g;
        enemies = new Enemy[10];
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Enemy();
        }
        random = game.random;
    }

    public void startWait() {
        waiting = true;
        waitTicks = 0;
    }

    public void stopWait() {
        waiting = false;
    }

    public final void save(DataOutputStream os) {
        int enemyCount = 0;

        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].alive) {
                enemyCount++;
            }
        }
        try {
            os.writeBoolean(waiting);
            os.writeInt(waitTicks);
            os.writeInt(enemyCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (enemyCount == 0) {
            return;
        } else {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].alive) {
                    enemies[i].save(os);
                }
            }
        }
    }

    public final void load(DataInputStream is) {
        int enemyCount = 0;

        try {
            waiting = is.readBoolean();
            waitTicks = is.readInt();
            enemyCount = is.readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Slots from 0 up to the saved count get fresh enemies; later slots keep whatever objects
        // they held.
        for (int i = 0; i < enemyCount; i++) {
            enemies[i] = new Enemy();
            enemies[i].load(is);
        }
    }

    public void respawnAll() {
        for (int i = 0; i < enemies.length; i++) {
            // Enemy i starts at y -30 - 40i, so slot 9 begins at -390.
            enemies[i].spawn(Enemy.randomKind(), randomX(), (-i * spawnOffset) - 30);
        }
        startWait();
    }

    public final void removeEnemiesBelow(int y) {
        for (int i = 0; i < enemies.length; i++) {
            // Only enemies strictly below y are removed; each scores 10 and explodes 7 px right of
            // its x.
            if (enemies[i].alive && enemies[i].posY > y) {
                enemies[i].alive = false;
                game.score += 10;
                game.explosions.explode(enemies[i].posX + 7, enemies[i].posY + 20);
            }
        }
    }

    /**
     * While waiting, enemies still collide and draw but do not move. After 51 ticks the stage and
     * items resume.
     */
    public void render(Graphics g) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].alive) {
                if (!waiting) {
                    enemies[i].update();
                }
                enemies[i].handlePlayerCollision(game.hero);
                enemies[i].render(g);
            } else {
                // A respawned slot is neither moved nor drawn until the next render.
                enemies[i].spawn(Enemy.randomKind(), randomX(), spawnY());
            }
        }
        if (waiting) {
            waitTicks++;
            if (waitTicks > 50) {
                stopWait();
                game.stage.resume();
                game.items.resume();
            }
        }
    }

    private final int randomX() {
        // Gives 0 to 145: the remainder by 146 is -145 to 145 before abs.
        return Math.abs(random.nextInt() % (176 - 30));
    }

    private final int spawnY() {
        // lowestY starts at 0 and takes the smallest posY over all slots, dead or alive. The new
        // enemy goes 40 px above it with -9 to 9 px of jitter, so its posY is at most -31.
        // Example: a smallest posY of -390 gives -439 to -421.
        int lowestY = 0;

        for (int i = 0; i < enemies.length; i++) {
            if (lowestY > enemies[i].posY) {
                lowestY = enemies[i].posY;
            }
        }
        return (lowestY - spawnOffset) + (random.nextInt() % 10);
    }
}
