/*
 * Walks the main menu and its pages with Harness taps. After each press it checks the menu
 * screen's state and its private indexes, read by name. Menu states: 11, 12 and 1 are the logos
 * and splash, 2 is the main menu, 3 settings, 4 help, 5 the game menu and 7 about. Each test
 * launches its own MIDlet, and close ends it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class MenuTest {
    private Harness h;

    @After
    public void close() {
        // h is null if a test failed before launching.
        if (h != null)
            h.close();
    }

    private int index(String field) {
        // Reads one int field of the menu screen by name, such as menuIndex or pageIndex.
        return (Integer) Harness.get(Harness.get(h.game, "menuScreen"), field);
    }

    /** Job 2: logo1, logo2 and the splash run by themselves into the main menu; keys wait for the splash. */
    @Test
    public void logosAndSplashLeadToTheMainMenu() {
        h = Harness.launch();
        // A launch starts in menu state 11, and a FIRE this early must not jump to the main menu.
        assertEquals(11, h.menu());
        h.press(Harness.FIRE);
        assertNotEquals(2, h.menu());
        // Waiting for 12, then 1, then 2 in turn proves each logo and the splash actually show.
        h.waitMenu(12);
        h.waitMenu(1);
        h.waitMenu(2);
        assertEquals(0, index("menuIndex"));
    }

    /** Job 3: UP/DOWN wrap over seven entries, skip the load entry without a save; FIRE and left soft confirm. */
    @Test
    public void mainMenuWrapsAndSkipsLoadWithoutSave() {
        h = Harness.atMainMenu();
        h.press(Harness.UP);
        // UP on the first entry wraps to the last, index 6 of seven.
        assertEquals(6, index("menuIndex"));
        h.press(Harness.DOWN);
        assertEquals(0, index("menuIndex"));
        h.press(Harness.DOWN);
        // With no save, DOWN from 0 goes to 2, skipping the load entry at 1, and UP skips it on
        // the way back.
        assertEquals(2, index("menuIndex"));
        h.press(Harness.UP);
        assertEquals(0, index("menuIndex"));
        h.press(Harness.DOWN);
        // From index 2, left soft confirms and opens settings (menu 3). Right soft leaves, and
        // FIRE on the same entry opens settings again.
        h.press(Harness.LEFT_SOFT);
        assertEquals(3, h.menu());
        h.press(Harness.RIGHT_SOFT);
        h.press(Harness.FIRE);
        assertEquals(3, h.menu());
    }

    /** Job 14: confirm applies the sound setting, right soft discards; no sound plays while off. */
    @Test
    public void settingsSwitchSoundOff() {
        h = Harness.atMainMenu();
        h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        // Inside settings, DOWN picks sound off, and FIRE applies it and returns to the main menu
        // (state 2).
        h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        assertEquals(2, h.menu());
        MenuScreen menu = (MenuScreen) Harness.get(h.game, "menuScreen");
        assertFalse(menu.isSoundOn());
        h.press(Harness.FIRE);
        h.press(Harness.UP);
        // Right soft discards the UP choice: sound stays off, and settingsIndex again shows the
        // applied choice, 1.
        h.press(Harness.RIGHT_SOFT);
        assertFalse(menu.isSoundOn());
        assertEquals(1, index("settingsIndex"));

        // UP moves from entry 2, settings, back to entry 0, the new game.
        h.press(Harness.UP);
        h.newGame();
        Player start = (Player) Harness.get(Harness.get(h.game, "startMusic"), "player");
        // With sound off, the start music stays PREFETCHED instead of starting, and playSound
        // leaves the explosion player PREFETCHED too.
        assertEquals(Player.PREFETCHED, start.getState());
        h.game.playSound("explode");
        assertEquals(Player.PREFETCHED, ((Player) Harness.get(Harness.get(h.game, "explodeMusic"), "player")).getState());
    }

    /** Job 15: four help pages; story and keys page with UP/DOWN; right soft goes back. */
    @Test
    public void helpPagesAndBack() {
        h = Harness.atMainMenu();
        // Two DOWN presses go 0, 2, 3 without a save; entry 3 opens help (menu 4).
        h.press(Harness.DOWN);
        h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        assertEquals(4, h.menu());
        // UP on the first of four help entries wraps to index 3; a second UP picks index 2, whose
        // detail FIRE opens.
        h.press(Harness.UP);
        assertEquals(3, index("helpIndex"));
        h.press(Harness.UP);
        h.press(Harness.FIRE);
        assertTrue((Boolean) Harness.get(Harness.get(h.game, "menuScreen"), "helpDetailOpen"));
        // After two DOWN presses the detail is on page 1, and UP brings it back to 0.
        h.press(Harness.DOWN);
        h.press(Harness.DOWN);
        assertEquals(1, index("pageIndex"));
        h.press(Harness.UP);
        assertEquals(0, index("pageIndex"));
        // The first right soft closes only the detail and keeps help index 2; the second leaves
        // help for the main menu.
        h.press(Harness.RIGHT_SOFT);
        assertEquals(4, h.menu());
        assertEquals(2, index("helpIndex"));
        h.press(Harness.RIGHT_SOFT);
        assertEquals(2, h.menu());
    }

    /** Job 17: two about pages with UP/DOWN; right soft returns to the main menu. */
    @Test
    public void aboutPages() {
        h = Harness.atMainMenu();
        // Two UP presses go 0, 6, 5; entry 5 opens about (menu 7).
        h.press(Harness.UP);
        h.press(Harness.UP);
        h.press(Harness.FIRE);
        assertEquals(7, h.menu());
        // After two DOWN presses aboutPage is 1, and UP returns it to 0.
        h.press(Harness.DOWN);
        h.press(Harness.DOWN);
        assertEquals(1, index("aboutPage"));
        h.press(Harness.UP);
        assertEquals(0, index("aboutPage"));
        h.press(Harness.RIGHT_SOFT);
        assertEquals(2, h.menu());
    }

    /** Job 18: the main menu's exit entry ends the game loop and the MIDlet. */
    @Test
    public void exitEndsTheMidlet() {
        h = Harness.atMainMenu();
        // UP from entry 0 wraps to 6, the exit entry.
        h.press(Harness.UP);
        h.press(Harness.FIRE);
        Harness.waitFor("the MIDlet to end", h::ended);
    }
}
