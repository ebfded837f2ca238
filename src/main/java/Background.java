/*
 * Draws the stage backdrop, the moving scenery sprites and the HUD, and drives the vertical scroll
 * that starts the boss. loadStage must run first for each level: it loads the images, builds the
 * layers array, sets the threshold and leaves scrolling paused. Each frame, updateScroll adds 3 to
 * scrollOffset unless paused. drawBackground tiles the images by that offset, and render draws the
 * HUD over everything. writeState and readState keep paused, scrollOffset and every layer in one
 * fixed order, and readState reuses the layers that loadStage built.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.ImageUtil;

public class Background {

	private Image backAllImage;
	private Image backImage;
	private Image elementImage;
	private Image numberImage;
	private Image redNumberImage;
	private GameCanvas game;
	private Random random;
	private final int speedA = 21;
	private final int speedB = 2;
	private final int barY = 72;
	private final int barStep = 3;
	private final int barX = 143;
	private final int digitStep = 4;
	private MapTool[] layers;
	/**
	 * Pixels added per unpaused frame to scrollOffset and to each layer's posY, so scenery and
	 * backdrop move at the same rate.
	 */
	private final byte shift = 3;
	private int scrollOffset;
	/**
	 * Offset past which updateScroll starts the boss. It is set by initThreshold, and a level
	 * outside 1 to 4 keeps the previous value.
	 */
	private int scrollThreshold;
	private boolean paused;

	public Background(GameCanvas game) {
		this.game = game;
		this.random = game.random;
		MapTool.setGame(game);
	}

	/**
	 * Written in the same order that readState reads. A failed header write is only printed, and
	 * the layers are still written.
	 */
	public final void writeState(DataOutputStream dos) {
		try {
			dos.writeBoolean(paused);
			dos.writeInt(scrollOffset);
			dos.writeInt(layers.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (int i = 0; i < layers.length; ++i) {
			layers[i].save(dos);
		}
	}

	/**
	 * If the header read fails, layerCount stays 0 and no layer is read. layers must already hold
	 * layerCount entries, so loadStage for the same level has to run first.
	 */
	public final void readState(DataInputStream dis) {
		int layerCount = 0;
		try {
			paused = dis.readBoolean();
			scrollOffset = dis.readInt();
			layerCount = dis.readInt();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (int i = 0; i < layerCount; ++i) {
			layers[i].load(dis);
		}
	}

	public void pause() {
		this.paused = true;
	}

	public void resume() {
		this.paused = false;
	}

	/**
	 * Level 1 gets 4 layers at y 100, 0, -100 and -200 with kinds 1 to 6. Levels 2 and 3 get 2
	 * kind-0 layers at y 0 and -150. Level 4 gets 4 layers with kinds 1 to 3. Reloading resets the
	 * offset to 0 and pauses, so nothing scrolls until resume is called.
	 */
	public void loadStage() {
		MapTool.loadImages();
		scrollOffset = 0;
		initThreshold();
		pause();
		backImage = null;
		if (game.currentLevel != 1) {
			backImage = ImageUtil.loadImage((new StringBuffer()).append("/images/back").append(game.currentLevel).append(".png")
					.toString());
		}
		switch (game.currentLevel) {
		case 1:
			backImage = null;
			if (backAllImage == null) {
				backAllImage = ImageUtil.loadImage("/images/backAll.png");
			}
			layers = new MapTool[4];
			for (int i = 0; i < layers.length; ++i) {
				layers[i] = new MapTool();
				layers[i].setPositionAndKind(randomX(), 100 - 100 * i,
						randomRange(1, 6));
			}
			break;
		case 2:
			if (backAllImage == null) {
				backAllImage = ImageUtil.loadImage("/images/backAll.png");
			}
			layers = new MapTool[2];
			for (int i = 0; i < layers.length; ++i) {
				layers[i] = new MapTool();
				layers[i].setPositionAndKind(randomX(), -150 * i, 0);
			}
			break;
		case 3:
			if (backAllImage == null) {
				backAllImage = ImageUtil.loadImage("/images/backAll.png");
			}
			layers = new MapTool[2];
			for (int i = 0; i < layers.length; ++i) {
				layers[i] = new MapTool();
				layers[i].setPositionAndKind(randomX(), -150 * i, 0);
			}
			break;
		case 4:
			backAllImage = null;
			layers = new MapTool[4];
			for (int i = 0; i < layers.length; ++i) {
				layers[i] = new MapTool();
				layers[i].setPositionAndKind(randomX(), 100 - 100 * i,
						randomRange(1, 3));
			}
			break;
		}
		if (this.elementImage == null) {
			this.elementImage = ImageUtil.loadImage("/images/element.png");
		}
		if (this.numberImage == null) {
			this.numberImage = ImageUtil.loadImage("/images/number.png");
		}
		if (this.redNumberImage == null) {
			this.redNumberImage = ImageUtil.loadImage("/images/redNumber.png");
		}
	}

	private final void initThreshold() {
		switch (game.currentLevel) {
		case 1:
			scrollThreshold = 10000;
			break;
		case 2:
			scrollThreshold = 10000;
			break;
		case 3:
			scrollThreshold = 15000;
			break;
		case 4:
			scrollThreshold = 15000;
			break;
		}
	}

	/**
	 * Each tiling takes the offset modulo the image height and draws copies one height apart. For
	 * example, a 208-high image at offset 300 gives 92, so level 1 draws copies at -116 and 92 and
	 * the screen stays covered.
	 */
	public void drawBackground(Graphics g) {
		switch (game.currentLevel) {
		case 1:
			int offsetMod1 = scrollOffset % backAllImage.getHeight();
			g.drawImage(backAllImage, 0, -backAllImage.getHeight() + offsetMod1, 0);
			g.drawImage(backAllImage, 0, offsetMod1, 0);
			break;
		case 2:
			g.drawImage(backAllImage, 0, 0, 0);
			int offsetMod2 = scrollOffset % backImage.getHeight();
			for (int i = 0; i < 6; ++i) {
				g.drawImage(backImage, 0, (i - 1) * backImage.getHeight()
						+ offsetMod2, 0);
			}
			break;
		case 3:
			g.drawImage(backAllImage, 0, 0, 0);
			int offsetMod3 = scrollOffset % backImage.getHeight();
			for (int i = 0; i < 4; ++i) {
				g.drawImage(backImage, 0, (i - 1) * backImage.getHeight()
						+ offsetMod3, 0);
			}
			break;
		case 4:
			int offsetMod4 = scrollOffset % backImage.getHeight();
			g.drawImage(backImage, 0, offsetMod4, 0);
			// This second copy sits 208 pixels above the first, 208 being the screen height used
			// throughout these files.
			g.drawImage(backImage, 0, -208 + offsetMod4, 0);
			break;
		}
		if (game.currentLevel == 1 || game.currentLevel == 4) {
			drawFloaters(g);
		}
	}

	/**
	 * The boss starts once scrolling passes the threshold, but only while the hero is not dying,
	 * still has health, and game.boss is not alive. Pausing also stops the offset from growing.
	 */
	public final void updateScroll() {
		if (game.hero.kind != PlayerCharacter.roleDying
				&& game.hero.health > 0 && scrollOffset > scrollThreshold
				&& !game.boss.alive) {
			pause();
			game.triggerBoss();
		}
		// The pause comes first, so the frame that starts the boss adds nothing to the offset.
		if (!paused) {
			scrollOffset += shift;
		}
	}

	/**
	 * Birds are drawn first so the element image and the HUD cover them.
	 */
	public void render(Graphics g) {
		switch (game.currentLevel) {
		case 2:
		case 3:
			if (game.state == game.statePlaying) {
				drawBirds(g);
			}
			break;
		}
		g.drawImage(this.elementImage, 0, 0, 0);
		// HUD: lives in 1 digit at x 21, score in 5 digits at x 72, health bar at x 143.
		drawNumber(g, game.lives, 1, 21, 2);
		drawNumber(g, game.score, 5, 72, 3);
		drawBar(g, 143, 4, game.hero.health);
	}

	/**
	 * One 2x5 block per health point, 3 pixels apart. Health 9 draws blocks starting at x 143
	 * through x 167, and zero or negative health draws nothing.
	 */
	private void drawBar(Graphics g, int x, int y, int health) {
		g.setColor(0xff0000);
		if (health > 0) {
			for (int i = 0; i < health; ++i) {
				fillRectangle(g, x + barStep * i, y, 2, 5);
			}
			return;
		}
	}

	/**
	 * A layer still above y 208 moves and draws. A layer past 208 is not drawn that frame: it is
	 * moved 70 to 119 pixels above its ring predecessor, which keeps the layers spaced. Kind 4 is
	 * pinned near the right edge at x 127 to 156.
	 */
	private final void drawFloaters(Graphics gc) {
		for (int i = 0; i < layers.length; ++i) {
			if (layers[i].posY < 208) {
				if (!paused) {
					layers[i].posY += shift;
				}
				layers[i].drawSprite(gc);
			} else {
				int prevIndex = previousLayer(i);
				int kindRand = randomRange(1, 4);
				int xPos = randomX();
				if (kindRand == 4) {
					xPos = 176 - 20 - Math.abs(random.nextInt() % 30);
				}
				int yPos = layers[prevIndex].posY - 70
						- Math.abs(random.nextInt() % 50);
				layers[i].setPositionAndKind(xPos, yPos, kindRand);
			}
		}
	}

	/**
	 * Works like drawFloaters but uses drawBackdrop, always kind 0, and a wider gap of 150 to 249
	 * pixels above the previous layer.
	 */
	private final void drawBirds(Graphics gc) {
		for (int j = 0; j < layers.length; ++j) {
			if (layers[j].posY < 208) {
				if (!paused) {
					layers[j].posY += shift;
				}
				layers[j].drawBackdrop(gc);
			} else {
				int prevIdx = previousLayer(j);
				int posX = randomX();
				int posY = layers[prevIdx].posY - 150
						- Math.abs(random.nextInt() % 100);
				layers[j].setPositionAndKind(posX, posY, 0);
			}
		}
	}

	private final void fillRectangle(Graphics g, int x, int y, int width,
			int height) {
		g.fillRect(x, y, width, height);
	}

	/**
	 * The remainder lies in -145..145, so Math.abs gives an x from 0 to 145.
	 */
	private final int randomX() {
		return Math.abs(random.nextInt() % 146);
	}

	/**
	 * Treats layers as a ring, so layer 0 is placed relative to the last layer.
	 */
	private final int previousLayer(int index) {
		if (index == 0) {
			return layers.length - 1;
		}
		return index - 1;
	}

	/**
	 * Inclusive on both ends. For randomRange(1, 6), the remainder's magnitude is 0 to 5, so the
	 * result is 1 to 6.
	 */
	private final int randomRange(int min, int max) {
		return Math.abs(random.nextInt() % (max - min + 1)) + min;
	}

	/**
	 * number.png holds 7x9 digit cells side by side, with digit d at x 7*d.
	 */
	private void drawDigit(Graphics g, int x, int y, int digit) {
		ImageUtil.drawRegion(g, this.numberImage, x, y, digit * 7, 0, 7, 9);
	}

	/**
	 * Digits are stored lowest first and drawn highest first, padded with leading zeros. For
	 * example, 1234 at width 5 draws 01234, and 123456 keeps only its low five digits, drawing
	 * 23456. Zero draws all zeros.
	 */
	private void drawNumber(Graphics g, int number, int width, int x, int y) {
		int[] digits = new int[width];
		int n = number;
		int idx = 0;
		for (int i = digits.length - 1; i >= 0; --i) {
			digits[i] = 0;
		}
		while (n != 0 && idx < digits.length) {
			digits[idx++] = n % 10;
			n /= 10;
		}
		for (int i = digits.length - 1; i >= 0; --i) {
			drawDigit(g, x + 7 * (digits.length - 1 - i), y, digits[i]);
		}
	}
}
