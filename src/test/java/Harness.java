/*
 * Runs GameMIDlet headlessly for the tests. launch starts it through MicroEmulator's Headless
 * entry and waits for its GameCanvas. press then sends key events straight to the canvas, and
 * waitFor polls a condition every 10 ms for up to two minutes. load puts a save in the
 * "LastLandInfo" store and reaches the load entry through the menus. get reads private fields by
 * reflection, and Save builds records in the canvas's save layout. Each Harness must be closed
 * before the next launch, because launch takes whichever MIDlet is current.
 */
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host and plays it through its own key handling.
 */
public class Harness {
    /**
     * Arguments for Headless.main; every call site passes a clone, so the shared array itself is
     * never handed over.
     */
    static final String[] START = {"--appclassloader", "system", "GameMIDlet"};
    /**
     * Key codes sent to keyPressed: negative codes for the soft keys, fire and the arrows.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public final MIDlet midlet;
    public final GameCanvas game;

    private Harness(MIDlet midlet, GameCanvas game) {
        this.midlet = midlet;
        this.game = game;
    }

    /** Starts a new MIDlet and waits until its canvas is the current Displayable. */
    static Harness launch() {
        Headless.main(START.clone());
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // getCurrent returns the canvas only after the MIDlet has shown it.
        waitFor("the game canvas to show", () -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
        return new Harness(midlet, (GameCanvas) Display.getDisplay(midlet).getCurrent());
    }

    /** Launches and skips the splash, once it shows, into the main menu. */
    static Harness atMainMenu() {
        Harness h = launch();
        // Menu state 1 is the splash; keys sent earlier are ignored, so FIRE goes only once the
        // splash shows, and state 2 is the main menu.
        h.waitMenu(1);
        h.press(FIRE);
        h.waitMenu(2);
        return h;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // 120000 ms is two minutes; fail throws an AssertionError, which ends the loop and the
        // test.
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wraps the interrupt in an unchecked exception so that waitFor and its lambdas need
            // no throws clause.
            throw new RuntimeException(e);
        }
    }

    void press(int key) {
        // Press then release makes a single tap; tests that need a held key call keyPressed and
        // keyReleased themselves.
        game.keyPressed(key);
        game.keyReleased(key);
    }

    void waitState(int state) {
        waitFor("game state " + state + " (now " + game.state + ")", () -> game.state == state);
    }

    int menu() {
        return (Integer) get(get(game, "menuScreen"), "state");
    }

    void waitMenu(int state) {
        // Game state 0 means the canvas is showing its menu screen; menu() then tells which menu.
        waitFor("menu state " + state, () -> game.state == 0 && menu() == state);
    }

    /** Starts a new game from the main menu and skips the intro. */
    void newGame() {
        // FIRE on the first main-menu entry starts a game. State 10 is the intro, which left soft
        // skips, and state 3 is play.
        press(FIRE);
        waitState(10);
        press(LEFT_SOFT);
        waitState(3);
        // Ship kind 1 marks the end of the entry cast, so callers start from normal flight.
        waitFor("the ship's entry cast to end", () -> game.hero.kind == 1);
    }

    /**
     * Puts a save record in place and loads it through the main menu's load entry, reached from
     * the game menu so that the main menu sees the save.
     */
    void load(byte[] record) {
        // The load path runs through the game menu, so from the main menu a game is started first.
        if (game.state == 0)
            newGame();
        press(LEFT_SOFT);
        waitMenu(5);
        // Written while the game menu is open, before going back to the main menu, so the main
        // menu finds a save there.
        writeRecord("LastLandInfo", record);
        // Four DOWN presses and FIRE in the game menu lead back to the main menu (state 2). There,
        // DOWN lands on the load entry, which is offered only when a save exists.
        for (int i = 0; i < 4; i++)
            press(DOWN);
        press(FIRE);
        waitMenu(2);
        press(DOWN);
        press(FIRE);
        waitState(3);
    }

    boolean ended() {
        // MicroEmulator keeps no context for a MIDlet once it has ended, so null means it is gone.
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** Ends the game loop and waits until the MIDlet is gone, so it cannot end the next one. */
    void close() {
        game.requestExit();
        waitFor("the MIDlet to end", this::ended);
    }

    static void writeRecord(String store, byte[] data) {
        try {
            // Created if missing; record 1 is replaced when present, otherwise added as the first
            // record.
            RecordStore rs = RecordStore.openRecordStore(store, true);
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] readRecord(String store) {
        try {
            // Create is false, so a missing store throws, and the error surfaces as a
            // RuntimeException.
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object o, String name) {
        // getDeclaredField sees only fields declared in that exact class, so the loop climbs the
        // superclasses; a name found nowhere gives IllegalArgumentException.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * A save record in GameCanvas.save's layout. The ship stands at the bottom centre; sprites
     * are {kind, x, y} triples for the enemies, the items and the explosions.
     */
    static class Save {
        /**
         * Defaults: level 1, three lives, score 0, health 9, attack pattern 1, scroll 0, no
         * enemies and no items.
         */
        int level = 1, lives = 3, score, health = 9, pattern = 1, scroll;
        boolean superMode;
        int[][] enemies = {}, items = {};

        byte[] bytes() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeInt(level);
                out.writeInt(lives);
                out.writeInt(score);
                // The ship's own record: kind 1 at (76, 168), 25 by 32 pixels.
                sprite(out, new int[] {1, 76, 168}, 25, 32);
                out.writeBoolean(superMode);
                // Health and pattern sit at the second and sixth of these six ints; the others are
                // written as zero.
                for (int v : new int[] {0, health, 0, 0, 0, pattern})
                    out.writeInt(v);
                out.writeBoolean(false);
                out.writeInt(scroll);
                out.writeInt(0);
                out.writeBoolean(false);
                out.writeInt(0);
                // Enemies are written as 23 by 24 and items as 19 by 18, with two zero ints
                // between the two lists.
                list(out, enemies, 23, 24);
                out.writeInt(0);
                out.writeInt(0);
                list(out, items, 19, 18);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return bytes.toByteArray();
        }

        private static void list(DataOutputStream out, int[][] sprites, int w, int h) throws IOException {
            // A count first, then one sprite record per entry; an empty array writes just the
            // count 0.
            out.writeInt(sprites.length);
            for (int[] s : sprites)
                sprite(out, s, w, h);
        }

        private static void sprite(DataOutputStream out, int[] s, int w, int h) throws IOException {
            out.writeBoolean(true);
            // Each sprite is written as a true flag, then x, y, two zeros, width, height, a zero
            // and finally kind, so the kind that comes first in the test triple is written last.
            for (int v : new int[] {s[1], s[2], 0, 0, w, h, 0, s[0]})
                out.writeInt(v);
        }
    }
}
