/*
 * Static drawing helpers fixed to a 176x208 screen. loadImage wraps Image.createImage. drawRegion
 * shows one frame of a sprite sheet through the clip. drawLines and drawText lay out string arrays
 * such as aboutText in one shared font.
 */
package util;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image and text helpers shared by every screen of the 176x208 game.
 */
public class ImageUtil {

    /**
     * drawLines and drawText both set this font and measure widths and row heights with it, so the
     * layout matches what is drawn.
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Entries beginning with 'T' are headings: drawText centres them and drops the 'T'.
     */
    public static final String[] aboutText = {"T关于", "纵版射击游戏。", "驾驶战机飞入月球，", "躲避敌人的攻击，",
            "消灭来袭的敌机，", "打败每关的BOSS，", "共有四关，", "通关即胜利。",
            "T适用机型", "176x208屏幕的", "MIDP 2.0手机。"};

    private static final int margin = 10;

    /**
     * Returns null when the image cannot be read; the error is printed.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the width x height part of image that starts at (srcX, srcY) with its top-left corner
     * at (x, y), by clipping, then restores the clip to the whole screen.
     */
    public static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        // Clip to the destination box, then shift the whole image so that source point (srcX,
        // srcY) lands on (x, y); for example, with srcX 25 and x 76 the image is drawn at x 51,
        // and only columns 25 to 25+width show.
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        // The clip is reset to the full screen rather than to whatever clip the caller had before.
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Lines from..to-1, each centred on the screen width, the first with its top at y, one font
     * height apart.
     */
    public static void drawLines(Graphics g, String[] lines, int from, int to, int y, int color) {
        g.setColor(color);
        g.setFont(font);
        for (int i = from; i < to; i++) {
            // Centring example: a string 60 pixels wide gets x = (176 - 60) / 2 = 58.
            g.drawString(lines[i], (176 - font.stringWidth(lines[i])) / 2, y + (i - from) * font.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Lines from..to-1, stopping at the end of text, rowHeight apart. A line that starts with 'T'
     * is a heading, drawn centred without the 'T'; the others start at the left margin.
     */
    public static void drawText(Graphics g, String[] text, int from, int to, int rowHeight, int color) {
        g.setColor(color);
        g.setFont(font);
        // The text.length bound lets a caller pass a page end past the last line without an index
        // error.
        for (int i = from; i < to && i < text.length; i++) {
            // Rows are counted from `from`, so every page starts at the top margin of 10.
            int y = margin + (i - from) * rowHeight;
            if (text[i].startsWith("T")) {
                String heading = text[i].substring(1);
                g.drawString(heading, (176 - font.stringWidth(heading)) / 2, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(text[i], margin, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
