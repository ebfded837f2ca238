/*
 * Explosions live in a Vector. explode adds one and plays a sound, spawnDebris adds twenty with
 * random start delays spread over a boss, and renderAll draws live ones while removing dead ones
 * in place. The saved record is the live count followed by each live explosion, read back in the
 * same order by load.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ParticleManager {

    private Vector particles;
    private GameCanvas game;

    public ParticleManager(GameCanvas g) {
        game = g;
        particles = new Vector();
    }

    public final void save(DataOutputStream os) {
        int particleCount = 0;

        for (int i = 0; i < particles.size(); i++) {
            if (((ExplosionSprite) particles.elementAt(i)).alive) {
                particleCount++;
            }
        }
        try {
            os.writeInt(particleCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (particleCount == 0) {
            return;
        } else {
            for (int i = 0; i < particles.size(); i++) {
                ExplosionSprite sprite = (ExplosionSprite) particles.elementAt(i);
                if (sprite.alive) {
                    sprite.save(os);
                }
            }
        }
    }

    public final void load(DataInputStream is) {
        int particleCount = 0;

        try {
            particleCount = is.readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (int i = 0; i < particleCount; i++) {
            ExplosionSprite sprite = new ExplosionSprite();
            sprite.load(is);
            add(sprite);
        }
    }

    public void renderAll(Graphics g) {
        int i = 0;
        while (i < particles.size()) {
            ExplosionSprite sprite = (ExplosionSprite) particles.elementAt(i);
            if (sprite.alive) {
                // A negative frame counts down a start delay
                if (sprite.frame < 0) {
                    sprite.nextFrame();
                    i++;
                } else {
                    sprite.draw(g);
                    particles.setElementAt(sprite, i);
                    i++;
                }
            } else {
                particles.removeElementAt(i);
            }
        }
    }

    public final void spawnDebris(BossSprite boss) {
        for (int i = 0; i < 20; i++) {
            // Positions fall inside the boss box; boss.width and boss.height must be nonzero or
            // the modulo throws.
            int x = boss.posX + Math.abs(game.random.nextInt() % boss.width);
            int y = boss.posY + Math.abs(game.random.nextInt() % boss.height);
            ExplosionSprite sprite = new ExplosionSprite(x, y);
            // A delay of 0 to 14 passes spreads the blasts out in time.
            sprite.frame = -Math.abs(game.random.nextInt() % 15);
            add(sprite);
        }
    }

    public void clear() {
        particles.removeAllElements();
    }

    private final void add(ExplosionSprite particle) {
        particles.addElement(particle);
    }

    public void explode(int posX, int posY) {
        add(new ExplosionSprite(posX, posY));
        // Each call plays the explode sound, so spawnDebris, which adds sprites directly, stays
        // silent.
        game.playSound("explode");
    }
}
