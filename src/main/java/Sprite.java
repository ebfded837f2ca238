/*
 * Shared state for every moving sprite: position, speed, box size, alive flag, frame counter and
 * kind. save and load write and read these nine fields, and simple helpers handle movement and
 * frame counting.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Sprite {

    public int posX;
    public int posY;
    public int speedX;
    public int speedY;
    public int width;
    public int height;
    public boolean alive;
    public int frame;
    public int kind;

    public void save(DataOutputStream os) {
        try {
            // The nine fields go out in a fixed order, a boolean then eight ints, 33 bytes in all,
            // and load must read the same order. An exception is printed and the remaining fields
            // are skipped.
            os.writeBoolean(alive);
            os.writeInt(posX);
            os.writeInt(posY);
            os.writeInt(speedX);
            os.writeInt(speedY);
            os.writeInt(width);
            os.writeInt(height);
            os.writeInt(frame);
            os.writeInt(kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load(DataInputStream is) {
        try {
            alive = is.readBoolean();
            posX = is.readInt();
            posY = is.readInt();
            speedX = is.readInt();
            speedY = is.readInt();
            width = is.readInt();
            height = is.readInt();
            frame = is.readInt();
            kind = is.readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void advanceFrame(int frameCount) {
        // Cycles frame from 0 to frameCount inclusive; with 1 it goes 0, 1, 0, 1.
        if (frame >= frameCount) {
            resetFrame();
        } else {
            nextFrame();
        }
    }

    public final void nextFrame() {
        frame++;
    }

    public final void resetFrame() {
        frame = 0;
    }

    public final void moveX() {
        posX += speedX;
    }

    public final void moveY() {
        posY += speedY;
    }

    public final void move() {
        posX += speedX;
        posY += speedY;
    }
}
