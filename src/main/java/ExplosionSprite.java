/*
 * Shows a short explosion animation from a strip of 38 by 38 pixel frames on the shared explode
 * image. Each draw paints the current frame, moves the sprite 3 pixels down and advances the
 * frame, and the sprite marks itself dead once it reaches frame 6.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.ImageUtil;

public class ExplosionSprite extends Sprite {

	private static Image explodeImage;
	private static final byte frameCount = 3; // unused constant

	public ExplosionSprite() {
	}

	public ExplosionSprite(int x, int y) {
		alive = true;
		posX = x;
		posY = y;
		resetFrame();
		width = 38;
		height = 38;
	}

	public final void save(DataOutputStream out) {
		super.save(out);
	}

	public final void load(DataInputStream in) {
		super.load(in);
	}

	public static void loadExplodeImage() {
		if (explodeImage == null)
			explodeImage = ImageUtil.loadImage("/images/explode.png");
	}

	public void draw(Graphics g) {
		// The frame is cut from the strip by column, so frame 2 starts at x = 76; the bottom edge
		// is drawn at posY.
		ImageUtil.drawRegion(g, explodeImage, posX, posY - height, width * frame, 0, width, height);
		posY += 3;
		if (frame >= 6) {
			alive = false;
		}
		advanceFrame(7);
	}
}
