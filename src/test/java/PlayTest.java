/*
 * Plays through a running game with Harness: starting, moving and firing, items, pause, the game
 * menu, saving and loading, and the collision methods called directly. Tests read private fields
 * of the canvas, its stage, bullets, enemies and items by reflection. They call keyPressed and
 * keyReleased separately where a key must be held, since Harness.press only taps. Saves go to the
 * "LastLandInfo" store that Harness.load also writes, and each test launches its own MIDlet, ended
 * in close.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class PlayTest {
    private Harness h;

    @After
    public void close() {
        if (h != null)
            h.close();
    }

    private Object field(Object o, String name) {
        // Short alias for Harness.get, reading a field by name through the class chain.
        return Harness.get(o, name);
    }

    private int soundState(String player) {
        // MMAPI player state: Player.STARTED while a sound plays, Player.PREFETCHED once it is
        // stopped or was never started.
        return ((Player) field(field(h.game, player), "player")).getState();
    }

    private Vector shots() {
        // The bullet manager keeps live shots in a Vector field named elements.
        return (Vector) field(h.game.bullets, "elements");
    }

    /** Job 4: the loading bar fills step by step, then the intro text rises and ends by itself. */
    @Test
    public void newGameLoadsThenShowsTheIntro() {
        h = Harness.atMainMenu();
        h.press(Harness.FIRE);
        // State 1 is loading; catching loadStep at 5 shows the bar advancing in steps before the
        // intro, state 10.
        Harness.waitFor("loading step 5", () -> h.game.state == 1 && (Integer) field(h.game, "loadStep") == 5);
        h.waitState(10);
        Object intro = field(h.game, "messageScreen");
        // The intro text must move up, so its y has to fall below this first reading.
        int y = (Integer) field(intro, "textY");
        Harness.waitFor("the intro text to rise", () -> (Integer) field(intro, "textY") < y);
        h.waitState(3);
        // The intro ends by itself in play (state 3) on level 1 with three lives and the start
        // music playing.
        assertEquals(1, h.game.currentLevel);
        assertEquals(3, h.game.lives);
        assertEquals(Player.STARTED, soundState("startMusic"));
    }

    /**
     * Job 5: the ship moves while a key is held, fires by itself; enemies come down and die to
     * shots; the HUD's health bar shows one segment a point.
     */
    @Test
    public void playMovesFiresAndScores() {
        h = Harness.atMainMenu();
        h.newGame();
        PlayerCharacter hero = h.game.hero;
        int x = hero.posX;
        // Held rather than tapped: the ship keeps moving each frame until the key is released.
        h.game.keyPressed(Harness.LEFT);
        // Moving more than 10 pixels shows repeated movement, not a single step.
        Harness.waitFor("the ship to move left", () -> hero.posX < x - 10);
        h.game.keyReleased(Harness.LEFT);
        int stopped = hero.posX;
        // No change over 300 ms shows that releasing the key stops the ship.
        Harness.sleep(300);
        assertEquals(stopped, hero.posX);
        // The character key '2' moves up too; the ship starts at y 168, so y < 160 proves
        // movement.
        h.game.keyPressed('2');
        Harness.waitFor("the ship to move up", () -> hero.posY < 160);
        h.game.keyReleased('2');

        Harness.waitFor("an auto-fired shot", () -> !shots().isEmpty());
        Enemy enemy = h.game.enemies.enemies[0];
        int enemyY = enemy.posY;
        Harness.waitFor("the enemies to come down", () -> enemy.posY > enemyY || !enemy.alive);
        Harness.waitFor("the background to scroll", () -> (Integer) field(h.game.stage, "scrollOffset") > 0);
        // Each kill is worth 10, so the score must stay a multiple of 10.
        Harness.waitFor("a kill", () -> h.game.score >= 10);
        assertEquals(0, h.game.score % 10);

        // Right soft pauses (state 4), so the HUD can be rendered against a frozen game.
        h.press(Harness.RIGHT_SOFT);
        h.waitState(4);
        h.game.hero.health = 8;
        Image hud = Image.createImage(176, 208);
        h.game.stage.render(hud.getGraphics());
        int[] bar = new int[27];
        // Reads 27 pixels along row y 4 from x 143, where the health bar is. With health 8 at 3
        // pixels per point, pixels 0 to 23 are red: index 21 is red and index 24 is not.
        hud.getRGB(bar, 0, 27, 143, 4, 27, 1);
        assertEquals(0xff0000, bar[21] & 0xffffff);
        assertNotEquals(0xff0000, bar[24] & 0xffffff);
    }

    /** Job 6: items are collected on touch and take effect. */
    @Test
    public void itemsTakeEffect() {
        h = Harness.atMainMenu();
        Harness.Save save = new Harness.Save();
        save.score = 1000;
        save.pattern = 7;
        // All four items sit at (80, 190), inside the ship's box at (76, 168) sized 25 by 32, so
        // they are touched as soon as the save loads.
        save.items = new int[][] {{1, 80, 190}, {2, 80, 190}, {5, 80, 190}, {6, 80, 190}};
        h.load(save.bytes());
        Harness.waitFor("the items to be collected", () -> ((Vector) field(h.game.items, "items")).isEmpty());
        // The four items together add at least 110 points to the starting 1000.
        assertTrue(h.game.score >= 1110);
        assertEquals(7, field(h.game.hero, "attackPattern"));
        assertTrue(h.game.hero.superMode);
        // One of the items freezes the enemies: waiting is true and enemy 9 stays still for a full
        // second.
        assertTrue((Boolean) field(h.game.enemies, "waiting"));
        int y = h.game.enemies.enemies[9].posY;
        Harness.sleep(1000);
        assertEquals(y, h.game.enemies.enemies[9].posY);
        // Super mode and the freeze are both timed and wear off by themselves.
        Harness.waitFor("super mode to end", () -> !h.game.hero.superMode);
        Harness.waitFor("the enemies to move again", () -> !(Boolean) field(h.game.enemies, "waiting"));

        // The second load reuses the same save with new lists: item kind 3 starts the energy cast,
        // and its wave kills the one enemy at (40, 120) for 10 points.
        save.items = new int[][] {{3, 80, 190}};
        save.enemies = new int[][] {{1, 40, 120}};
        h.load(save.bytes());
        Harness.waitFor("the energy cast", () -> h.game.hero.kind == PlayerCharacter.roleCast);
        int score = h.game.score;
        Harness.waitFor("the energy wave to kill the enemy", () -> h.game.score >= score + 10);
    }

    /** Job 10: right soft pauses over the last frame and stops sounds; right soft resumes. */
    @Test
    public void pauseFreezesAndResumes() {
        h = Harness.atMainMenu();
        h.newGame();
        assertEquals(Player.STARTED, soundState("startMusic"));
        h.press(Harness.RIGHT_SOFT);
        h.waitState(4);
        // Pausing stops the music back to PREFETCHED.
        assertEquals(Player.PREFETCHED, soundState("startMusic"));
        int y = h.game.enemies.enemies[9].posY;
        int scroll = (Integer) field(h.game.stage, "scrollOffset");
        // LEFT during the pause must not move anything; enemy 9 and the scroll are compared after
        // 500 ms.
        h.press(Harness.LEFT);
        Harness.sleep(500);
        assertEquals(y, h.game.enemies.enemies[9].posY);
        assertEquals(scroll, field(h.game.stage, "scrollOffset"));
        assertEquals(4, h.game.state);
        h.press(Harness.RIGHT_SOFT);
        // Right soft resumes straight away, with state 3 right after the tap.
        assertEquals(3, h.game.state);
    }

    /** Job 11: the game menu continues, opens settings and returns, and exits. */
    @Test
    public void gameMenuContinuesAndExits() {
        h = Harness.atMainMenu();
        h.newGame();
        // Left soft opens the game menu: game state 0, menu 5.
        h.press(Harness.LEFT_SOFT);
        assertEquals(0, h.game.state);
        assertEquals(5, h.menu());
        // Two DOWN presses reach entry 2, settings (menu 3); right soft returns to the game menu,
        // not to the main menu.
        h.press(Harness.DOWN);
        h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        assertEquals(3, h.menu());
        h.press(Harness.RIGHT_SOFT);
        assertEquals(5, h.menu());
        // Two UP presses go back to entry 0, continue, which resumes play.
        h.press(Harness.UP);
        h.press(Harness.UP);
        h.press(Harness.FIRE);
        assertEquals(3, h.game.state);
        h.press(Harness.LEFT_SOFT);
        // UP from entry 0 wraps to the last entry, exit, which ends the MIDlet.
        h.press(Harness.UP);
        h.press(Harness.FIRE);
        Harness.waitFor("the MIDlet to end", h::ended);
    }

    /** Job 12: '#' and the game menu's save entry write the game; any key returns to where it was. */
    @Test
    public void saveWritesTheGameAndReturns() throws IOException {
        h = Harness.atMainMenu();
        h.newGame();
        // '#' saves at once and shows the save notice, state 6.
        h.press('#');
        assertEquals(6, h.game.state);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Harness.readRecord("LastLandInfo")));
        // The record starts with the level and then the lives, 1 and 3 for a new game.
        assertEquals(1, in.readInt());
        assertEquals(3, in.readInt());
        // Any key leaves the notice for where the save was made from, here play.
        h.press(Harness.FIRE);
        assertEquals(3, h.game.state);

        h.press(Harness.LEFT_SOFT);
        // DOWN in the game menu picks the save entry. After saving from there, '1' returns to the
        // game menu (5), not to play.
        h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        assertEquals(6, h.game.state);
        h.press('1');
        h.waitMenu(5);
        h.press(Harness.DOWN);
        // The game menu keeps its index: the save entry at 1 plus one DOWN gives 2.
        assertEquals(2, field(field(h.game, "menuScreen"), "menuIndex"));
    }

    /** Job 13: the load entry restores level, lives, score, ship, enemies and items. */
    @Test
    public void loadRestoresTheSavedGame() {
        h = Harness.atMainMenu();
        Harness.Save save = new Harness.Save();
        save.level = 2;
        save.lives = 2;
        save.score = 1234;
        save.pattern = 4;
        save.scroll = 600;
        // The second enemy starts above the screen at y -80; the kinds 5 and 6 must come back in
        // slots 0 and 1.
        save.enemies = new int[][] {{5, 40, 60}, {6, 100, -80}};
        save.items = new int[][] {{6, 10, 100}};
        h.load(save.bytes());
        assertEquals(2, h.game.currentLevel);
        assertEquals(2, h.game.lives);
        // Score and scroll are checked with >= because play resumes when loading finishes and can
        // add to both before these reads.
        assertTrue(h.game.score >= 1234);
        assertEquals(4, field(h.game.hero, "attackPattern"));
        assertEquals(5, h.game.enemies.enemies[0].kind);
        assertEquals(6, h.game.enemies.enemies[1].kind);
        assertTrue((Integer) field(h.game.stage, "scrollOffset") >= 600);
        // The item comes back at its saved x of 10.
        assertEquals(10, ((Item) ((Vector) field(h.game.items, "items")).elementAt(0)).posX);
    }

    /** A game saved with '#' loads back in a new start with its ship and its waiting enemies. */
    @Test
    public void saveAndLoadRoundTrip() {
        h = Harness.atMainMenu();
        h.newGame();
        h.game.keyPressed(Harness.RIGHT);
        // Moving past x 120 makes the saved position differ from the start, 76.
        Harness.waitFor("the ship to move right", () -> h.game.hero.posX > 120);
        h.game.keyReleased(Harness.RIGHT);
        h.press('#');
        // After a '#' save the enemies are waiting, so their positions do not change before they
        // are read.
        assertTrue((Boolean) field(h.game.enemies, "waiting"));
        int x = h.game.hero.posX;
        String enemies = enemies();
        byte[] record = Harness.readRecord("LastLandInfo");
        // The record was copied out first, and load writes it back for the new MIDlet.
        h.close();

        h = Harness.atMainMenu();
        h.load(record);
        assertEquals(x, h.game.hero.posX);
        // Three lives come back from the new game's save.
        assertEquals(3, h.game.lives);
        assertEquals(enemies, enemies());
    }

    private String enemies() {
        StringBuffer b = new StringBuffer();
        // Records kind and position for all ten enemy slots, so a round trip can be compared as
        // one string.
        for (int i = 0; i < 10; i++) {
            Enemy e = h.game.enemies.enemies[i];
            b.append(e.kind).append('@').append(e.posX).append(',').append(e.posY).append(' ');
        }
        return b.toString();
    }

    /**
     * The ship moving up before any sideways move is drawn; shots and bodies against the ship,
     * player shots against enemies and the boss, the boss's debris, in a paused game.
     */
    @Test
    public void collisionRules() {
        h = Harness.atMainMenu();
        h.newGame();
        // UP is held and never released, so the ship is still moving up (kind 2) when the
        // right-soft pause freezes it.
        h.game.keyPressed(Harness.UP);
        h.game.keyPressed(Harness.RIGHT_SOFT);
        h.waitState(4);
        PlayerCharacter hero = h.game.hero;
        // Super mode from the start of the game would block the hits tested below.
        hero.superMode = false;
        assertEquals(2, hero.kind);
        Image ship = Image.createImage(176, 208);
        hero.paint(ship.getGraphics());
        int[] pixel = new int[1];
        // A mutable image starts all white, so a non-white pixel at (12, 15) inside the 25 by 32
        // ship proves it was drawn.
        ship.getRGB(pixel, 0, 1, hero.posX + 12, hero.posY + 15, 1, 1);
        assertNotEquals("the ship is drawn while it moves up", 0xffffff, pixel[0] & 0xffffff);
        assertEquals(9, hero.health);
        Bullet shot = bullet(8, hero.posX, hero.posY);
        // A kind 8 shot takes 3 health, from 9 to 6, and is used up; in super mode, a kind 9 shot
        // takes nothing.
        shot.handlePlayerCollision(hero);
        assertEquals(6, hero.health);
        assertFalse(shot.alive);
        hero.superMode = true;
        bullet(9, hero.posX, hero.posY).handlePlayerCollision(hero);
        assertEquals(6, hero.health);
        hero.superMode = false;
        hero.kind = PlayerCharacter.roleCast;
        Enemy body = h.game.enemies.enemies[0];
        body.posX = hero.posX;
        body.posY = hero.posY;
        // Touching an enemy body during the cast costs no health but kills the enemy.
        body.handlePlayerCollision(hero);
        assertEquals(6, hero.health);
        assertFalse(body.alive);

        // Two enemies are stacked at (50, 50). One shot at (55, 55) kills only the first, is used
        // up, and scores 10.
        Enemy first = h.game.enemies.enemies[1], second = h.game.enemies.enemies[2];
        first.posX = second.posX = 50;
        first.posY = second.posY = 50;
        int score = h.game.score;
        Bullet playerShot = bullet(1, 55, 55);
        playerShot.checkEnemies(h.game.enemies);
        assertFalse(first.alive);
        assertTrue(second.alive);
        assertFalse(playerShot.alive);
        assertEquals(score + 10, h.game.score);
        // A second shot finds the first enemy dead and kills the second, for 20 points in all.
        bullet(1, 55, 55).checkEnemies(h.game.enemies);
        assertFalse("a killed enemy absorbs no shot", second.alive);
        assertEquals(score + 20, h.game.score);

        BossSprite boss = h.game.boss;
        // After reset, one shot takes hit points from 50 to 49 and sets the boss's kind to 2.
        boss.reset();
        boss.posX = 50;
        bullet(1, 60, 30).collideWithTarget(boss);
        assertEquals(49, boss.hitPoints);
        assertEquals(2, boss.kind);
        // Once the boss is dead, a shot neither hurts it nor is used up.
        boss.dead = true;
        Bullet absorbed = bullet(1, 60, 30);
        absorbed.collideWithTarget(boss);
        assertEquals(49, boss.hitPoints);
        assertTrue(absorbed.alive);

        h.game.explosions.clear();
        // Debris starts with negative frames as delays; one render pass counts them down by one,
        // so some are still negative.
        h.game.explosions.spawnDebris(boss);
        h.game.explosions.renderAll(Image.createImage(176, 208).getGraphics());
        int waiting = 0;
        for (Object debris : (Vector) field(h.game.explosions, "particles"))
            if (((ExplosionSprite) debris).frame < 0)
                waiting++;
        assertTrue("debris delays count down one frame a pass", waiting > 0);

        boss.posX = hero.posX;
        boss.posY = hero.posY;
        // Super mode blocks boss contact. Without it, and in normal flight (kind 1), contact drops
        // health from 6 to 0.
        hero.superMode = true;
        boss.checkCollision(hero);
        assertEquals(6, hero.health);
        hero.superMode = false;
        hero.kind = 1;
        boss.checkCollision(hero);
        assertEquals(0, hero.health);
    }

    private static Bullet bullet(int kind, int x, int y) {
        Bullet b = new Bullet();
        b.kind = kind;
        b.posX = x;
        b.posY = y;
        // A 7 by 7 box, small enough that the (55, 55) shot overlaps only enemies placed at (50,
        // 50).
        b.width = 7;
        b.height = 7;
        return b;
    }
}
