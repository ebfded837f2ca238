/*
 * Plays out the ends of a game through Harness. Each test loads a crafted save through the menus,
 * waits for game states, and pages the boss or outcome dialogue. It then checks lives, positions,
 * music players, particles and the high-score table, reading private fields by reflection. State
 * 11 is the dialogue, which hands control back to its endState. h holds the one MIDlet a test
 * launches, and close ends it so the next test starts fresh.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import score.ScoreLoader;

public class EndTest {
    private Harness h;

    @After
    public void close() {
        // h stays null if a test failed before launching anything.
        if (h != null)
            h.close();
    }

    private int dialogueLine() {
        // Unboxes the dialogue's private line counter, read through Harness.get.
        return (Integer) Harness.get(h.game.dialog, "lineIndex");
    }

    /**
     * Once boss and ship stand in place for a boss dialogue, pages the dialogue with FIRE, left soft, DOWN and RIGHT
     * until it hands back the given state.
     */
    private void pageDialogue(int endState) {
        // When the dialogue resumes play (endState 3), keys are sent only once the boss is centred
        // on x 88, half of 176, and the ship stands at y 168; other endings are paged at once.
        Harness.waitFor("boss and ship in place", () -> endState != 3
                || h.game.boss.posX == 88 - h.game.boss.width / 2 && h.game.hero.posY == 168);
        // Cycling through four different keys checks that each one advances the dialogue, not only
        // FIRE.
        int[] keys = {Harness.FIRE, Harness.LEFT_SOFT, Harness.DOWN, Harness.RIGHT};
        for (int i = 0; h.game.state == 11; i++) {
            int line = dialogueLine();
            h.press(keys[i % 4]);
            // Every key must either end the dialogue in endState or move it on by exactly one
            // line.
            assertTrue(h.game.state == endState || dialogueLine() == line + 1);
        }
        assertEquals(endState, h.game.state);
    }

    /** A save far into the level, with the strongest shots and health to outlast the boss. */
    private Harness.Save bossSave(int level, int scroll) {
        // Health 900, against the default 9, keeps the ship alive through the fight. Score 2000 is
        // the value levelFourBossWinsTheGame later expects at the top of the table.
        Harness.Save save = new Harness.Save();
        save.level = level;
        save.scroll = scroll;
        save.pattern = 7;
        save.health = 900;
        save.score = 2000;
        return save;
    }

    /** Job 7: at health 0 the ship explodes and dies; with lives left it revives at the bottom. */
    @Test
    public void deathWithLivesLeftRevives() {
        h = Harness.atMainMenu();
        Harness.Save save = new Harness.Save();
        save.lives = 2;
        // Health 0 makes the ship die as soon as the save is loaded.
        save.health = 0;
        h.load(save.bytes());
        Harness.waitFor("the ship to die", () -> h.game.hero.kind == PlayerCharacter.roleDying);
        // The death must have spawned explosion particles.
        assertFalse(((java.util.Vector) Harness.get(h.game.explosions, "particles")).isEmpty());
        Harness.waitFor("the revive", () -> h.game.hero.kind == PlayerCharacter.roleCast);
        assertEquals(1, h.game.lives);
        // After the revive, lives drop from 2 to 1, health is back to 9, the ship is at the bottom
        // (y 168) and super mode is on.
        assertEquals(9, h.game.hero.health);
        assertEquals(168, h.game.hero.posY);
        assertTrue(h.game.hero.superMode);
    }

    /** Jobs 7 and 16: the last life ends on the failure page and the fail screen; the score takes its rank. */
    @Test
    public void gameOverRanksTheHighScore() {
        h = Harness.atMainMenu();
        // Written unsorted on purpose: writeScores turns it into 500, 400, 300, 200, 100 before
        // the game ranks 350 into it.
        new ScoreLoader().writeScores(new int[] {100, 500, 300, 200, 400});
        Harness.Save save = new Harness.Save();
        save.lives = 1;
        save.health = 0;
        save.score = 350;
        h.load(save.bytes());
        h.waitState(11);
        assertEquals(0, h.game.lives);
        // UP must not leave the failure dialogue; only FIRE moves on, to state 9.
        h.press(Harness.UP);
        assertEquals(11, h.game.state);
        h.press(Harness.FIRE);
        assertEquals(9, h.game.state);
        h.waitMenu(2);
        // Four DOWN presses from the first main-menu entry reach the entry that opens menu state
        // 6, whose highScores field is read below.
        for (int i = 0; i < 4; i++)
            h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        assertEquals(6, h.menu());
        // 350 goes in between 400 and 300, and the lowest score, 100, drops off.
        assertArrayEquals(new int[] {500, 400, 350, 300, 200}, (int[]) Harness.get(Harness.get(h.game, "menuScreen"), "highScores"));
    }

    /** Job 8: past the threshold the level 1 boss enters, talks, fights, flees at 10 hit points; level 2 loads. */
    @Test
    public void levelOneBossFleesAndLevelTwoLoads() {
        h = Harness.atMainMenu();
        // Scroll 10001 starts level 1 past the point where its boss enters.
        h.load(bossSave(1, 10001).bytes());
        h.waitState(11);
        assertTrue(h.game.boss.alive);
        assertEquals(Player.STARTED, ((Player) Harness.get(Harness.get(h.game, "bossMusic"), "player")).getState());
        h.press(Harness.FIRE);
        assertEquals(0, dialogueLine());
        pageDialogue(3);
        Harness.waitFor("the boss to take hits", () -> h.game.boss.hitPoints < 50);
        h.waitState(5);
        // The boss leaves while it still has 1 to 10 hit points, not by dying.
        assertTrue(h.game.boss.hitPoints <= 10);
        assertFalse(h.game.boss.alive);
        Harness.waitFor("level 2", () -> h.game.currentLevel == 2 && h.game.state == 3);
        assertFalse(h.game.boss.alive);
        // 76 centres the 25-pixel-wide ship: 88 - 25 / 2 = 76.
        assertEquals(76, h.game.hero.posX);
    }

    /** Job 9: the level 4 boss explodes into debris; the win dialogue and ending save the score. */
    @Test
    public void levelFourBossWinsTheGame() {
        h = Harness.atMainMenu();
        h.load(bossSave(4, 15001).bytes());
        h.waitState(11);
        pageDialogue(3);
        Harness.waitFor("the boss to die", () -> h.game.boss.dead);
        // At least 20 particles tells the boss's debris apart from an ordinary explosion.
        assertTrue(((java.util.Vector) Harness.get(h.game.explosions, "particles")).size() >= 20);
        h.waitState(5);
        h.waitState(11);
        assertEquals(Player.STARTED, ((Player) Harness.get(Harness.get(h.game, "winMusic"), "player")).getState());
        // The win dialogue hands over to state 8 instead of resuming play, so pageDialogue does
        // not wait for the boss to be in place.
        assertEquals((byte) 8, Harness.get(h.game.dialog, "endState"));
        pageDialogue(8);
        h.waitMenu(2);
        // The ending stores bossSave's score of 2000, which tops the table.
        assertEquals(2000, new ScoreLoader().readScores()[0]);
    }
}
