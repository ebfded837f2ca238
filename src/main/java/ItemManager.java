/*
 * Items live in a Vector that renderAll drives each frame. Every live item falls unless paused, is
 * tested against the hero and is drawn, while dead items are removed in place. The enemy-freeze
 * pickup calls pause, and the spawner's wait calls resume when it ends. reset clears all items and
 * leaves the manager paused until resume.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemManager {

    private Vector items;
    private GameCanvas game;
    private boolean paused;

    public ItemManager(GameCanvas g) {
        game = g;
        items = new Vector();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void reset() {
        items.removeAllElements();
        pause();
    }

    public final void save(DataOutputStream os) {
        int itemCount = 0;

        for (int i = 0; i < items.size(); i++) {
            if (((Item) items.elementAt(i)).alive) {
                itemCount++;
            }
        }
        try {
            os.writeInt(itemCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (itemCount == 0) {
            return;
        } else {
            for (int i = 0; i < items.size(); i++) {
                Item item = (Item) items.elementAt(i);
                if (item.alive) {
                    item.save(os);
                }
            }
        }
    }

    /**
     * Loaded items are appended to any already held; nothing is cleared first.
     */
    public final void load(DataInputStream is) {
        int itemCount = 0;

        try {
            itemCount = is.readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (int i = 0; i < itemCount; i++) {
            Item item = new Item();
            item.load(is);
            add(item);
        }
    }

    public void renderAll(Graphics g) {
        int i = 0;
        // i only advances when an item is kept, since removeElementAt shifts the next item into
        // slot i. An item collected in this pass is still drawn once and is removed on the next.
        while (i < items.size()) {
            Item item = (Item) items.elementAt(i);
            if (item.alive) {
                if (!paused) {
                    item.fall();
                }
                item.onCollect(game.hero);
                item.render(g);
                items.setElementAt(item, i);
                i++;
            } else {
                items.removeElementAt(i);
            }
        }
    }

    private final void add(Item item) {
        items.addElement(item);
    }

    public void spawn(int posX, int posY) {
        add(Item.createRandom(posX, posY));
    }
}
