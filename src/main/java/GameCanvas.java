/*
 * Runs the game as a state machine on a full-screen canvas: run() repaints about every 100 ms, and
 * paint() both advances and draws whatever the current state value selects, while keyPressed
 * routes keys by the same state. Loading is spread over eleven paint calls in drawLoading, which
 * builds the shared world objects only on the first run and just resets them on later runs.
 * handleMenuCommand maps command strings to transitions. save and load write and read the level
 * header and then each world object in one fixed order, which SaveManager keeps in a record.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import score.ScoreLoader;
import sound.SoundPlayer;
import util.ImageUtil;

public class GameCanvas extends FullCanvas {
	public static final boolean debugMode = false;

	public final int screenWidth = 176;
	public final int screenHeight = 208;
	public final int viewWidth = 176;

	/**
	 * These are constant variables, so paint and keyPressed can use them as switch case labels;
	 * state always holds one of them.
	 */
	private final byte stateMenu = 0;
	private final byte stateLoading = 1;
	private final byte stateSetup = 2;
	public final byte statePlaying = 3;

	private final byte statePaused = 4;
	public final byte stateLevelClear = 5;
	private final byte stateSaving = 6;
	public final byte stateOver = 7;

	public final byte stateEnding = 8;
	public final byte stateFail = 9;
	private final byte stateSkip = 10;
	public final byte stateBoss = 11;

	public byte state;
	public int currentLevel;
	public int lives;
	public int score;

	private boolean soundEnabled;
	public Random random;

	private MenuScreen menuScreen;
	private MessageScreen messageScreen;
	public PlayerCharacter hero;
	public Background stage;
	public SpriteList bullets;
	public EnemySpawner enemies;
	public ParticleManager explosions;
	public ItemManager items;
	public BossSprite boss;
	public StoryDialog dialog;

	private final Font font = ImageUtil.font;

	private int frameCounter;
	private Image gameOverImage;

	private SoundPlayer startMusic;
	private SoundPlayer getToolMusic;
	private SoundPlayer explodeMusic;
	private SoundPlayer winMusic;
	private SoundPlayer failMusic;
	private SoundPlayer bossMusic;

	private boolean loadGame;
	/**
	 * Next step of drawLoading, from 0 to 10; it is zero whenever a load begins.
	 */
	private int loadStep = 0;
	/**
	 * True until the first load finishes, so objects and images are created once and only reset on
	 * later loads.
	 */
	private boolean firstRun;
	/**
	 * Set by the pause key and applied at the end of a playing frame, so the frame in progress is
	 * finished before the switch.
	 */
	private boolean pauseRequested = false;
	private byte returnState;
	private boolean running = true;
	private boolean exitRequested = false;

	public GameCanvas() {
		random = new Random();
		menuScreen = new MenuScreen(this);
		firstRun = true;
		initSounds();
		state = stateMenu;
	}

	/**
	 * The write order here must match the read order in load, or the loaded state will be misread;
	 * hero, stage and the lists exist only after a first load, so this needs that load done.
	 */
	public final void save(DataOutputStream out) {
		try {
			out.writeInt(currentLevel);
			out.writeInt(lives);
			out.writeInt(score);
		} catch (Exception e) {
			e.printStackTrace();
		}
		hero.save(out);
		stage.writeState(out);
		enemies.save(out);
		bullets.save(out);
		explosions.save(out);
		items.save(out);
	}

	/**
	 * Called from the last loading step, after every object it fills has been created; a failure
	 * reading the header is printed and the object reads still run.
	 */
	public final void load(DataInputStream in) {
		try {
			currentLevel = in.readInt();
			lives = in.readInt();
			score = in.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		hero.load(in);
		stage.readState(in);
		enemies.load(in);
		bullets.load(in);
		explosions.load(in);
		items.load(in);
	}

	private void initSounds() {
		startMusic = new SoundPlayer();
		startMusic.load("/sound/start.mid");
		getToolMusic = new SoundPlayer();
		getToolMusic.load("/sound/getTool.mid");
		winMusic = new SoundPlayer();
		winMusic.load("/sound/win.mid");
		failMusic = new SoundPlayer();
		failMusic.load("/sound/fail.mid");
		explodeMusic = new SoundPlayer();
		explodeMusic.load("/sound/explode.mid");
		bossMusic = new SoundPlayer();
		bossMusic.load("/sound/boss.mid");
	}

	/**
	 * Matches by name ending, so any name ending in "start" plays the start tune; names that match
	 * nothing play nothing, and nothing plays while sound is off.
	 */
	public final void playSound(String name) {
		if (!soundEnabled)
			return;
		if (name.endsWith("start")) {
			startMusic.play();
		} else if (name.endsWith("getTool")) {
			getToolMusic.play();
		} else if (name.endsWith("fail")) {
			failMusic.play();
		} else if (name.endsWith("win")) {
			winMusic.play();
		} else if (name.endsWith("explode")) {
			explodeMusic.play();
		} else if (name.endsWith("boss")) {
			bossMusic.setLoop(-1);
			bossMusic.play();
		}
	}

	/**
	 * Sound is only stopped while soundEnabled is true, so players are left as they are when the
	 * setting is off.
	 */
	public final void stopSounds() {
		if (!soundEnabled)
			return;
		startMusic.stop();
		getToolMusic.stop();
		failMusic.stop();
		explodeMusic.stop();
		winMusic.stop();
		bossMusic.stop();
	}

	private void checkSoundSetting() {
		soundEnabled = menuScreen.isSoundOn();
	}

	/**
	 * A new game starts at level 1 with 3 lives. A loaded game keeps the current values until
	 * SaveManager overwrites them during loading.
	 */
	public void startGame(boolean load) {
		loadGame = load;
		if (!load) {
			lives = 3;
			score = 0;
			currentLevel = 1;
		}
		state = stateLoading;
	}

	/**
	 * Each call draws the progress bar and does one load step, so a load takes eleven frames; the
	 * red bar is loadStep * 96 / 10 pixels wide, e.g. 48 at step 5.
	 */
	private void drawLoading(Graphics g, int y) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 208);
		g.setColor(0xffffff);
		g.fillRect(40, y, 96, 5);
		g.setColor(0xff0000);
		g.fillRect(40, y, loadStep * 96 / 10, 5);
		g.setFont(font);
		g.drawString("\u8f7d\u5165\u4e2d...", (176 - font.stringWidth("\u8f7d\u5165\u4e2d...")) / 2, y - font.getHeight(), Graphics.TOP | Graphics.LEFT);

		switch (loadStep) {
		case 0:
			if (firstRun)
				messageScreen = new MessageScreen(this);
			break;
		case 1:
			// Only the level is read here, so it is set before the stage is loaded in step 2; the
			// rest of the saved state is applied in step 10.
			if (loadGame)
				new SaveManager().loadLevel(this);
			if (firstRun) {
				boss = new BossSprite(this);
				dialog = new StoryDialog(this);
			}
			break;
		case 2:
			if (firstRun)
				stage = new Background(this);
			stage.loadStage();
			// A dead boss makes the playing frame draw enemies and items instead of the boss.
			boss.alive = false;
			break;
		case 3:
			if (firstRun)
				hero = new PlayerCharacter(this);
			hero.enterStage();
			break;
		case 4:
			if (firstRun) {
				bullets = new SpriteList(this);
				Bullet.init(this);
			}
			bullets.clear();
			break;
		case 5:
			if (firstRun) {
				enemies = new EnemySpawner(this);
				Enemy.init(this);
			}
			enemies.respawnAll();
			break;
		case 6:
			if (firstRun)
				ExplosionSprite.loadExplodeImage();
			break;
		case 7:
			if (firstRun)
				explosions = new ParticleManager(this);
			explosions.clear();
			break;
		case 8:
			if (firstRun)
				Item.init(this);
			checkSoundSetting();
			break;
		case 9:
			if (firstRun)
				items = new ItemManager(this);
			items.reset();
			break;
		case 10:
			// Set to -1 so the increment below leaves 0 for the next load.
			loadStep = -1;
			if (loadGame) {
				// Full state is restored last, because load writes into the hero, stage and lists
				// built in the steps above.
				new SaveManager().loadState(this);
				loadGame = false;
				state = statePlaying;
			} else {
				if (firstRun) {
					// The first new game goes through the intro screen, which continues to
					// statePlaying when it ends.
					messageScreen.setState(MessageScreen.STATE_INTRO);
					state = stateSkip;
				} else {
					playSound("start");
					state = statePlaying;
				}
			}
			firstRun = false;
			break;
		}
		loadStep++;
	}

	/**
	 * Starts the boss tune and the boss dialog state, and resets the boss while clearing bullets
	 * and explosions.
	 */
	public void triggerBoss() {
		playSound("boss");
		dialog.loadStage();
		state = stateBoss;
		boss.reset();
		bullets.clear();
		explosions.clear();
	}

	/**
	 * Resets the level's objects after the hero dies and play continues, while level, lives and
	 * score stay as they are.
	 */
	private void updateWorld() {
		hero.enterStage();
		bullets.clear();
		enemies.respawnAll();
		explosions.clear();
		items.reset();
		stage.loadStage();
	}

	public void showLevelClear() {
		state = stateLevelClear;
		stage.pause();
	}

	/**
	 * Game logic runs inside paint as well as drawing, so each state advances once per repaint
	 * that run() forces.
	 */
	public void paint(Graphics g) {
		switch (state) {
		case stateMenu:
			menuScreen.paint(g);
			break;
		case stateLoading:
			drawLoading(g, 170);
			break;
		case statePlaying:
			stage.drawBackground(g);
			// In a playing frame, layers are drawn in order, and stage.render comes last so it
			// sits on top of everything else.
			stage.updateScroll();
			hero.paint(g);
			bullets.render(g);
			// While the boss is alive, enemies and items are neither drawn nor updated, and hero
			// collisions are only checked until the boss is dead.
			if (!boss.alive) {
				enemies.render(g);
				items.renderAll(g);
			} else {
				boss.updateAndPaint(g);
				if (!boss.dead)
					boss.checkCollision(hero);
			}
			explosions.renderAll(g);
			stage.render(g);
			if (pauseRequested) {
				pauseRequested = false;
				state = statePaused;
			}
			break;
		case statePaused:
			// Only the text is drawn here, with no background, over whatever the screen holds.
			g.setColor(0xffffff);
			g.setFont(font);
			g.drawString("\u6682\u505c", (176 - font.stringWidth("\u6682\u505c")) / 2, 94, Graphics.TOP | Graphics.LEFT);
			break;
		case stateLevelClear:
			stage.drawBackground(g);
			g.setColor(0xffffff);
			g.setFont(font);
			switch (currentLevel) {
			case 1:
				g.drawString("\u90aa\u795e\u9003\u8d70\uff0c\u8fc7\u5173", (176 - font.stringWidth("\u90aa\u795e\u9003\u8d70\uff0c\u8fc7\u5173")) / 2, 94, Graphics.TOP | Graphics.LEFT);
				break;
			case 4:
				g.drawString("\u6d3b\u6293\u90aa\u795e\uff0c\u8fc7\u5173", (176 - font.stringWidth("\u90aa\u795e\u9003\u8d70\uff0c\u8fc7\u5173")) / 2, 94, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				g.drawString("\u6d88\u706dBOSS,\u8fc7\u5173", (176 - font.stringWidth("\u6d88\u706dBOSS,\u8fc7\u5173")) / 2, 94, Graphics.TOP | Graphics.LEFT);
				break;
			}
			// The message stays for 26 frames, at least about 2.6 s at the 100 ms frame pace;
			// after level 4 the result dialog follows, and otherwise the next level loads.
			frameCounter++;
			if (frameCounter > 25) {
				frameCounter = 0;
				if (currentLevel == 4) {
					dialog.showResult();
					state = stateBoss;
					playSound("win");
				} else {
					currentLevel++;
					state = stateLoading;
				}
			}
			break;
		case stateSaving:
			messageScreen.paint(g);
			break;
		case stateEnding:
			stage.drawBackground(g);
			if (gameOverImage == null)
				gameOverImage = ImageUtil.loadImage("/images/over.png");
			// The top 52 pixel rows of over.png are used here, while the fail state uses the next
			// 52 rows.
			ImageUtil.drawRegion(g, gameOverImage, (176 - gameOverImage.getWidth()) / 2, 70, 0, 0,
					gameOverImage.getWidth(), 52);
			frameCounter++;
			if (frameCounter > 25) {
				frameCounter = 0;
				// Clearing the image makes the next ending or fail screen load it again.
				gameOverImage = null;
				saveHighScore();
				handleMenuCommand("\u4e3b\u83dc\u5355");
			}
			break;
		case stateFail:
			stage.drawBackground(g);
			if (gameOverImage == null)
				gameOverImage = ImageUtil.loadImage("/images/over.png");
			ImageUtil.drawRegion(g, gameOverImage, (176 - gameOverImage.getWidth()) / 2, 70, 0, 52,
					gameOverImage.getWidth(), 52);
			frameCounter++;
			if (frameCounter > 25) {
				frameCounter = 0;
				gameOverImage = null;
				saveHighScore();
				handleMenuCommand("\u4e3b\u83dc\u5355");
			}
			break;
		case stateSkip:
			messageScreen.paint(g);
			g.setColor(0xffffff);
			g.setFont(font);
			g.drawString("\u8df3\u8fc7", 0, 208 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
			break;
		case stateBoss:
			stage.drawBackground(g);
			dialog.paint(g, 160);
			break;
		}
	}

	/**
	 * Only the fifth entry is compared and replaced; readScores must give at least five entries.
	 */
	private void saveHighScore() {
		ScoreLoader loader = new ScoreLoader();
		int[] scores = loader.readScores();
		if (scores[4] < score) {
			scores[4] = score;
			loader.writeScores(scores);
		}
	}

	public void keyPressed(int keyCode) {
		int key = mapKey(keyCode);
		switch (state) {
		case stateMenu:
			menuScreen.handleKey(key);
			break;
		case statePlaying:
			switch (key) {
			// On this canvas -7 and -6 are the right and left soft keys: the right one pauses, the
			// left opens the game menu, and '#' saves.
			case -7:
				pauseRequested = true;
				stopSounds();
				break;
			case -6:
				handleMenuCommand("\u6e38\u620f\u83dc\u5355");
				break;
			case '#':
				handleMenuCommand("\u4fdd\u5b58\u8fdb\u5ea6");
				break;
			default:
				hero.handleKey(key);
				break;
			}
			break;
		case statePaused:
			// Only the right soft key leaves the pause.
			if (key == -7)
				state = statePlaying;
			break;
		case stateSaving:
			messageScreen.handleKey(key);
			break;
		case stateSkip:
			messageScreen.handleKey(key);
			break;
		case stateBoss:
			dialog.handleKey(key);
			break;
		}
	}

	public void keyReleased(int keyCode) {
		int key = mapKey(keyCode);
		if (state == statePlaying) {
			hero.resetAction(key);
		}
	}

	/**
	 * Digit keys, both soft keys and '#' keep their raw codes, and all other keys become MIDP game
	 * actions, whose small positive values do not collide with the raw codes kept.
	 */
	private int mapKey(int keyCode) {
		int result;
		if ((keyCode < KEY_NUM0 || keyCode > KEY_NUM9) && keyCode != -6 && keyCode != -7 && keyCode != '#') {
			result = getGameAction(keyCode);
		} else {
			result = keyCode;
		}
		return result;
	}

	/**
	 * Commands are matched by exact string; a string that matches none of them is ignored.
	 */
	public final void handleMenuCommand(String command) {
		if (command.equals("\u4e3b\u83dc\u5355")) {
			stopSounds();
			state = stateMenu;
			menuScreen.handleAction("\u4e3b\u83dc\u5355");
		} else if (command.equals("\u6e38\u620f\u83dc\u5355")) {
			stopSounds();
			state = stateMenu;
			menuScreen.handleAction("\u6e38\u620f\u83dc\u5355");
		} else if (command.equals("\u4fdd\u5b58\u8fdb\u5ea6")) {
			saveGame();
		} else if (command.equals("\u4fdd\u5b58\u8fdb\u5ea6\u8fd4\u56de")) {
			// Goes back to the state saveGame recorded before the saving screen was shown.
			state = returnState;
		} else if (command.equals("\u65b0\u6e38\u620f")) {
			startGame(false);
		} else if (command.equals("\u7ee7\u7eed\u6e38\u620f")) {
			state = statePlaying;
			checkSoundSetting();
		} else if (command.equals("\u4e3b\u89d2\u6b7b\u4ea1\u7ee7\u7eed")) {
			updateWorld();
			state = statePlaying;
		} else if (command.equals("\u5f00\u59cb\u6e38\u620f")) {
			state = statePlaying;
		} else if (command.equals("\u4fdd\u5b58\u8fdb\u5ea6")) {
			saveGame();
		} else if (command.equals("\u8f7d\u5165\u8fdb\u5ea6")) {
			startGame(true);
		} else if (command.equals("\u6e38\u620f\u7ed3\u675f")) {
			state = stateFail;
		} else if (command.equals("\u9000\u51fa\u6e38\u620f")) {
			requestExit();
		}
	}

	/**
	 * The save result is not checked; returnState is taken before state changes, so the return
	 * command goes back to the screen that asked for the save.
	 */
	private final void saveGame() {
		new SaveManager().save(this);
		messageScreen.setState(MessageScreen.STATE_SAVE);
		returnState = state;
		state = stateSaving;
	}

	/**
	 * Makes run return at the start of its next loop pass.
	 */
	public void stopLoop() {
		running = false;
	}

	public void requestExit() {
		exitRequested = true;
	}

	/**
	 * Blocks the calling thread until stopLoop or requestExit; each frame sleeps for the rest of
	 * 100 ms, so a 30 ms repaint is followed by a 70 ms sleep.
	 */
	public boolean run() {
		running = true;
		do {
			if (!running || exitRequested) {
				return true;
			}
			long startTime = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed < 100L) {
				try {
					Thread.sleep(100L - elapsed);
				} catch (Exception e) {
				}
			}
		} while (!exitRequested);
		return true;
	}
}
