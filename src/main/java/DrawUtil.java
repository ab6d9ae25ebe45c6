/*
 * Static helpers for a game's screen drawing, text layout, number parsing and simple geometry,
 * built on the platform's Graphics and Image classes. Sprite-sheet drawing goes through
 * drawImageCell and tileImageInClip, which set a clip and then reset it to the whole
 * GameScreen.canvas game area. Text with colour markers is split by wrapText and painted by
 * drawColoredText; drawDialog and drawScrollList are built on these two. Shared static state
 * includes the random generator, the skipNextChar flag, the cached fadeBuffer and the star arrays.
 * Several parsing and wrapping loops only run while GameCanvas2.running is true.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {

	/**
	 * Read only by randomInt; drawStarfield makes its own generator.
	 */
	private static Random random = new Random();  //  khoi tao bien random va cho gia tri = gia tri random

	/**
	 * Set by '^' in drawColoredText and cleared when the next character is drawn; being static, a
	 * '^' at the very end of one string makes the first character of the next per-character call
	 * print literally.
	 */
	private static boolean skipNextChar = false;

	/**
	 * Returns a new outer array one row longer; existing rows are shared by reference. rows must
	 * be non-empty because rows[0] is read, and the length of row is not checked.
	 */
	public static int[][] appendRow(int[][] rows, int[] row) {
		int[][] result = new int[rows.length + 1][rows[0].length];
		System.arraycopy(rows, 0, result, 0, rows.length);
		result[rows.length] = row;
		return result;
	}

	/**
	 * Linear scan; each element must be an int[] of at least two entries, and only the first two
	 * are compared. An empty vector gives false.
	 */
	public static boolean containsPair(int first, int second, Vector pairs) {
		boolean ret = false;  // khoi tao ret va gan = false
		int k = pairs.size();
		for (int i = 0; i < k; i++) {
			int[] pair = (int[]) pairs.elementAt(i);
			if ((pair[0] == first) && (pair[1] == second)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Maps key codes to one-bit flags: '0' to '9' (48 to 57) give bits 7 to 16, '*' (42) gives bit
	 * 17 and '#' (35) gives bit 18. For example, 53 ('5') gives 4096, which is 1 << 12. Any other
	 * code gives 0.
	 */
	public static int keyToBit(int keyCode) {
		int bit = 0;
		switch (keyCode) {
			case 48:
				bit = 0x80;
				break;
			case 49:
				bit = 256;
				break;
			case 50:
				bit = 1 << 9;
				break;
			case 51:
				bit = 1 << 10;
				break;
			case 52:
				bit = 2048;
				break;
			case 53:
				bit = 4096;
				break;
			case 54:
				bit = 8192;
				break;
			case 55:
				bit = 16384;
				break;
			case 56:
				bit = 32768;
				break;
			case 57:
				bit = 65536;
				break;
			case 42:
				bit = 131072;
				break;
			case 35:
				bit = 262144;
				break;
		}
		return bit;
	}

	/**
	 * Shifts the whole image so that its point (offsetX, offsetY) lands at (x, y), and only the
	 * width by height window is shown. Any clip the caller had set is replaced by the full game
	 * area afterwards.
	 */
	public static void drawImageClipped(Graphics g, Image img, int x, int y, int offsetX, int offsetY, int width, int height) {
		g.setClip(x, y, width, height);
		g.drawImage(img, x - offsetX, y - offsetY, 0);
		g.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);// set clip cho cua so
	}

	/**
	 * Walks backwards to the last '/' and returns the text before it. For example, "a/b/c" gives
	 * "a/b" and "a/" gives "a". A slash at index 0, or no slash at all, gives "".
	 */
	static String parentPath(String path) {
		int i = path.length() - 1;
		int j = path.length();
		String str = path.substring(i, j);
		while (str.equals("/") == false) {  // neu chuoi str == "/" thi chi luc này moi tra ve false
			if (--i >= 0)
				;
			else
				break;
			str = path.substring(i, --j);
		}
		String s = "";
		if (i > 0)
			s = path.substring(0, i);
		return s;
	}

	/**
	 * Lazy loader: a non-null image is returned unchanged. On a load failure it prints the path
	 * and returns null, so callers must allow for null.
	 */
	public static Image loadImage(Image img, String path) {
		if (img != null)
			return img;
		try {
			img = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("createImage " + path + " error");
		}
		return img;
	}

	/**
	 * Draws cell index of a sprite sheet, numbered row-major with img width / tileW columns,
	 * intersected with the caller's current clip. For example, with clipX 10 and clipW 100, a tile
	 * at x 100 with tileW 20 overruns 110, so w = 10.
	 */
	public static void tileImageInClip(Graphics g, Image img, int x, int y, int tileW, int tileH, int index) {
		int i = img.getWidth() / tileW;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int _x = x > clipX ? x : clipX;
		int _y = y > clipY ? y : clipY;
		int w = 0;
		int h = 0;
		if (x > clipX) {
			if (x + tileW <= clipX + clipW) {
				w = tileW;
			} else if (x + tileW > clipX + clipW) {
				w = clipX + clipW - x;
			}
		} else if (x + tileW >= clipX + clipW) {
			w = clipW;
		} else if (x + tileW < clipX + clipW) {
			w = x + tileW - clipX;
		}

		if (y > clipY) {
			if (y + tileH <= clipY + clipH) {
				h = tileH;
			} else if (y + tileH > clipY + clipH) {
				h = clipY + clipH - y;
			}
		} else if (y + tileH >= clipY + clipH) {
			h = clipH;
		} else if (y + tileH < clipY + clipH) {
			h = y + tileH - clipY;
		}
		g.setClip(_x, _y, w, h);
		int sx = 0;
		int sy = 0;
		// _x and _y were moved to the clip edge; sx and sy take that shift back out, so the sheet
		// stays aligned to x and y.
		if (x < clipX) {
			sx = clipX - x;
		}
		if (y < clipY) {
			sy = clipY - y;
		}
		// With 4 columns, index 5 is column 1, row 1, so the sheet is drawn tileW to the left of
		// and tileH above the cell origin.
		g.drawImage(img, _x - (index % i) * tileW - sx, _y - (index / i) * tileH - sy, 0);
		g.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
	}

	/**
	 * Same cell maths as tileImageInClip, but the caller's clip is not intersected, only replaced
	 * and then reset to the game area.
	 */
	public static void drawImageCell(Graphics g, Image img, int x, int y, int tileW, int tileH, int index) {
		int i = img.getWidth() / tileW;
		g.setClip(x, y, tileW, tileH);
		g.drawImage(img, x - (index % i) * tileW, y - (index / i) * tileH, 0);
		g.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
	}

	/**
	 * Masking the sign bit keeps the dividend non-negative, so a positive bound gives 0 to bound -
	 * 1. A bound of 0 returns 0 instead of dividing by zero.
	 */
	public static int randomInt(int bound) {
		if (bound == 0)
			return 0;
		if (random != null)
			return ((random.nextInt() & 0x7FFFFFFF) % bound);
		return -1;
	}

	/**
	 * Encodes two flags as high * 2 + low, so (1, 0) gives 2. Only exact 0 or 1 inputs are
	 * recognised; anything else gives 0.
	 */
	public static byte packBits(int highBit, int lowBit) {
		int i = 0;
		if ((highBit == 0) && (lowBit == 0))
			i = 0;
		else if ((highBit == 1) && (lowBit == 0))
			i = 2;
		else if ((highBit == 0) && (lowBit == 1))
			i = 1;
		else if ((highBit == 1) && (lowBit == 1))
			i = 3;
		return (byte) i;
	}

	/**
	 * A null image is skipped silently; transform and anchor are passed straight to
	 * Graphics.drawRegion.
	 */
	public static void drawImageRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		if (img == null)
			return;
		g.drawRegion(img, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	/**
	 * Breaks text into lines no wider than maxWidth pixels, measured with GameCanvas2.font. The
	 * markers # $ * @ / and the escape ^ stay in the line text and count toward its width, for
	 * drawColoredText to interpret later. '&' forces a break and is dropped. Returns null when no
	 * line was produced.
	 */
	static String[] wrapText(String text, int maxWidth) {
		String leadingMarker = null;
		String colorMarker = null;
		Object line = "";
		int i = 0;
		Vector lines = new Vector();
		// leading colour marker; while set, the carried-over colour is not prefixed to a line
		if (text.length() > 0) {
			leadingMarker = text.substring(0, 1);
			if (!leadingMarker.equals("#") && !leadingMarker.equals("$") && !leadingMarker.equals("*") && !leadingMarker.equals("@"))
				leadingMarker = null;
		}
		// Each pass builds one line. While a colour marker is active, the new line is prefixed
		// with that marker so the colour carries over the break.
		while (GameCanvas2.running) {
			line = "";
			int lineWidth = 0;
			if (colorMarker != null && leadingMarker == null)
				line = appendTo(new StringBuffer(colorMarker), (String) line);
			Object charText;
			while (text.length() > 0) { //phien dich tung ki tu cua paramstring thanh chu
				String ch = text.substring(0, 1);
				Object previousLine = line;
				if (ch.equals("^")) {
					i = 1;
				} else if (ch.equals("#")) {
					if (i == 0) {
						colorMarker = ch;
					} else {
						i = 0;
					}
				} else if (ch.equals("$")) {
					if (i == 0) {
						colorMarker = ch;
					} else {
						i = 0;
					}
				} else if (ch.equals("*")) {
					if (i == 0) {
						colorMarker = ch;
					} else {
						i = 0;
					}
				} else if (ch.equals("@")) {
					if (i == 0) {
						colorMarker = ch;
					} else {
						i = 0;
					}
				} else if (ch.equals("/")) {
					if (i == 0)
						colorMarker = null;
					else
						i = 0;
				} else if (ch.equals("&")) {  // cat ki tu &
					// '&' is consumed without being kept. Consecutive '&' characters create no
					// empty lines because only a non-empty line is emitted.
					text = text.substring(1, text.length());
					if (line.equals("") == false) {
						lines.addElement(line);
						line = "";
						lineWidth = 0;
					}
					continue;
				}
				charText = text.substring(0, 1);
				line = appendTo(new StringBuffer((String) line), (String) charText);
				lineWidth += GameCanvas2.font.stringWidth((String) charText);
				// The character is appended first and measured afterwards. On overflow the line
				// reverts and text is not advanced, so the character starts the next line. For
				// example, with maxWidth 20 and 6 px characters, the 4th character (24 px) breaks
				// the line.
				if (lineWidth > maxWidth) {
					line = previousLine;
					break;
				}
				text = text.substring(1, text.length());
				leadingMarker = null;
			}
			if (line.equals("") == false)
				lines.addElement(line);
			if (text.length() <= 0)
				break;
		}
		String[] data = null;
		int k = lines.size();
		if (k > 0) {
			data = new String[k];
			lines.copyInto(data);
		}
		return data;
	}

	/**
	 * Shows count = height / (fontHeight + 2) rows starting at firstIndex, clamped to the range 0
	 * to length - count, and returns the clamped index so the caller can keep it. The scrollbar
	 * gives each item step = (height - 30) / length pixels, and the remainder falseY centres the
	 * track. For example, height 130 with 7 items gives step 14 and falseY 2.
	 */
	public static int drawScrollList(GameCanvas2 c, Graphics g, String[] data, int firstIndex, int x, int y, int width, int height, boolean paramBoolean) {
		if (data == null || data.length == 0)
			return 0;
		int color = g.getColor();

		int count = (height / (GameCanvas2.fontHeight + 2));
		if (count > data.length)
			count = data.length;
		int step = ((height - 30) / data.length);

		int falseY = ((height - 30) % data.length);
		if (firstIndex > data.length - count)
			firstIndex = data.length - count;
		if (firstIndex < 0) {
			firstIndex = 0;
		}
		g.setColor(color);
		for (int i = firstIndex; i < firstIndex + count; i++) {
			drawColoredText(g, data[i], x + 5, (y + (i - firstIndex) * (GameCanvas2.fontHeight + 2) + 5), 0);
		}
		g.setColor(0x5a6b73);

		g.drawRect(x + width - 4, y + 10 + falseY / 2, 4, height - 21 - falseY);
		g.drawLine(x + width, y + 13 + falseY / 2, x + width - 4, y + 13 + falseY / 2);
		g.drawLine(x + width, y + height - 14 - falseY / 2, x + width - 4, y + height - 14 - falseY / 2);
		g.setColor(0xa9a9ab);
		g.fillRect(x + width - 3, y + 15 + falseY / 2 + firstIndex * step, 3, step * count);
		return firstIndex;
	}

	/**
	 * Stacks the buttons with equal gaps of (height - n * buttonHeight) / (n + 1). For example,
	 * height 100, 2 labels and buttonHeight 24 give a gap of 17 and buttons at y + 17 and y + 58.
	 * The returned arrowPos[1] is set only for the selected index and stays 0 otherwise.
	 */
	public static int[] drawButtons(String[] labels, Graphics g, int selected, int x, int y, int width, int height, boolean focus) {
		int[] arrowPos = new int[2];
		int buttonHeight = GameCanvas2.fontHeight << 1;
		int halfWidth = width / 2;
		int offset = (height - (labels.length * buttonHeight)) / (labels.length + 1);
		int buttonY = y + offset;
		for (int k = 0; k < labels.length; k++) {
			int buttonX = x + (width - halfWidth - GameCanvas2.fontCharWidth) / 2;
			g.setColor(0xA16800);
			g.fillRoundRect(buttonX, buttonY, halfWidth + GameCanvas2.fontCharWidth, buttonHeight, 7, 7);//vuong 4 canh
			if ((selected == k) && (focus)) {
				// The two arrow cells on the selected button move by one pixel every 3 frames
				// through frameTick / 3 % 2.
				drawImageCell(g, GameScreen.backImage, buttonX - 17 - GameScreen.frameTick / 3 % 2, buttonY + buttonHeight / 2 - 7, 13, 13, 3); //couple left
				drawImageCell(g, GameScreen.backImage, buttonX + halfWidth + 13 + GameScreen.frameTick / 3 % 2, buttonY + buttonHeight / 2 - 7, 13, 13, 2);//couple right
			}
			g.setColor(0xeed892);
			g.fillRect(buttonX + 4, buttonY + 4, halfWidth + GameCanvas2.fontCharWidth - 8, buttonHeight - 8);
			drawShadowText(g, labels[k], x + (width - GameCanvas2.font.stringWidth(labels[k])) / 2, (buttonY + GameCanvas2.fontHeight / 2), 0x302200, 0xDAA000);
			if (selected == k) {
				arrowPos[1] = buttonY + ((GameCanvas2.fontHeight / 3) << 1) + 5;
			}
			buttonY += offset + buttonHeight;
		}
		arrowPos[0] = x + (width / 5) * 3;
		return arrowPos;
	}

	/**
	 * Four white copies offset by one pixel, then black on top, so the graphics colour is black
	 * afterwards.
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int paramInt3, int paramInt4, int paramInt5) {
		g.setColor(16777215);
		g.drawString(text, x - 1, y, 0);
		g.drawString(text, x + 1, y, 0);
		g.drawString(text, x, y - 1, 0);
		g.drawString(text, x, y + 1, 0);
		g.setColor(0);
		g.drawString(text, x, y, 0);
	}

	/**
	 * Yes/no box: the wrapped text sets the frame height to (3 + lines) * fontHeight, centred
	 * vertically. For example, game height 200, fontHeight 12 and 2 lines give a box 60 high at y
	 * 70. The frame image is loaded once and kept in GameScreen.frameImage. Returns the arrow
	 * position beside the chosen option.
	 */
	public static int[] drawDialog(GameScreen screen, String text, Graphics g, int choice) {
		String[] lines = null;
		int[] arrowPos = new int[2];
		lines = wrapText(text, GameScreen.canvas.gameAreaWidth - 30);
		if ((GameScreen.frameImage == null)) {
			GameScreen.frameImage = loadImage(GameScreen.frameImage, "/kuang.png");
		}
		NineSlice.drawNineSlice(g, GameScreen.frameImage, 0, ((GameScreen.canvas.gameAreaHeight - (3 + lines.length) * screen.fontHeight) / 2)
				, GameScreen.canvas.gameAreaWidth, (3 + lines.length) * screen.fontHeight);
		NineSlice.drawNineSlice(g, GameScreen.frameImage, 0, ((GameScreen.canvas.gameAreaHeight - (3 + lines.length) * screen.fontHeight) / 2)
				, GameScreen.canvas.gameAreaWidth, (3 + lines.length) * screen.fontHeight);
		g.setColor(16777215);
		for (int i = 0; i < lines.length; i++) {
			drawColoredText(g, lines[i], 15, ((GameScreen.canvas.gameAreaHeight - (3 + lines.length) * screen.fontHeight) / 2) + 6 + (screen.fontHeight + 3) * i, 0);
		}
		// The option row sits at half the screen height plus half the height of the text block.
		g.drawString("Có", 30, ((GameScreen.canvas.gameAreaHeight) >> 1) + (lines.length * (screen.fontHeight + 3) >> 1), 0);
		g.drawString("Không", (GameScreen.canvas.gameAreaWidth - 30 - (screen.charWidth)), ((GameScreen.canvas.gameAreaHeight) >> 1) + (lines.length * (screen.fontHeight + 3) >> 1), 0);
		arrowPos[1] = ((GameScreen.canvas.gameAreaHeight) >> 1) + (lines.length * (screen.fontHeight + 3) >> 1) + (screen.fontHeight >> 1);
		if (choice == 1) {// 1: "Có", otherwise "Không"
			arrowPos[0] = 30 + screen.charWidth + 2;
		} else {
			arrowPos[0] = GameScreen.canvas.gameAreaWidth - 28;
		}
		return arrowPos;
	}

	/**
	 * Same layout as drawDialog, but each line is centred and drawn with drawString, so its
	 * markers are printed rather than applied.
	 */
	public static int[] drawDialogCentered(GameScreen screen, String text, Graphics g, int choice) {
		String[] lines = null;
		int[] arrowPos = new int[2];
		lines = wrapText(text, GameScreen.canvas.gameAreaWidth - 30);
		if ((GameScreen.frameImage == null)) {
			GameScreen.frameImage = loadImage(GameScreen.frameImage, "/kuang.png");
		}
		NineSlice.drawNineSlice(g, GameScreen.frameImage, 0, ((GameScreen.canvas.gameAreaHeight - (3 + lines.length) * screen.fontHeight) / 2)
				, GameScreen.canvas.gameAreaWidth, (3 + lines.length) * screen.fontHeight);
		NineSlice.drawNineSlice(g, GameScreen.frameImage, 0, ((GameScreen.canvas.gameAreaHeight - (3 + lines.length) * screen.fontHeight) / 2)
				, GameScreen.canvas.gameAreaWidth, (3 + lines.length) * screen.fontHeight);
		g.setColor(16777215);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], GameScreen.canvas.gameAreaWidth >> 1, ((GameScreen.canvas.gameAreaHeight - (3 + lines.length) * screen.fontHeight) / 2) + 6 + (screen.fontHeight + 3) * i, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawString("Có", 30, ((GameScreen.canvas.gameAreaHeight) >> 1) + (lines.length * (screen.fontHeight + 3) >> 1), 0);
		g.drawString("Không", (GameScreen.canvas.gameAreaWidth - 30 - (screen.charWidth)), ((GameScreen.canvas.gameAreaHeight) >> 1) + (lines.length * (screen.fontHeight + 3) >> 1), 0);
		arrowPos[1] = ((GameScreen.canvas.gameAreaHeight) >> 1) + (lines.length * (screen.fontHeight + 3) >> 1) + (screen.fontHeight >> 1);
		if (choice == 1) {// 1: "Có", otherwise "Không"
			arrowPos[0] = 30 + screen.charWidth + 2;
		} else {
			arrowPos[0] = GameScreen.canvas.gameAreaWidth - 28;
		}
		return arrowPos;
	}

	/**
	 * Uses 7x7 cells of GameScreen.smallDigits with 13 cells per style: digits 0 to 9, then '/',
	 * '+' and '-' at 10 to 12. For example, '+' in style 1 is cell 24. Any other character makes
	 * parseInt throw.
	 */
	public static void drawDigits(Graphics g, int x, int y, String text, int style, boolean paramBoolean) {
		if (style < 0)
			style = 0;
		int length = text.length();
		int k = 0;
		for (int m = 0; m < length; m++) {
			int cell;
			if (text.substring(m, m + 1).equals("/")) {
				cell = 10 + style * 13;
			} else if (text.substring(m, m + 1).equals("+")) {
				cell = 11 + style * 13;
			} else if (text.substring(m, m + 1).equals("-")) {
				cell = 12 + style * 13;
			} else {
				cell = Integer.parseInt(text.substring(m, m + 1)) + style * 13;
			}
			drawImageCell(g, GameScreen.smallDigits, x + m * 7, y + k, 7, 7, cell);
		}
	}

	/**
	 * Uses 5x8 cells. Digits move by style * 11, but '/', '+' and '-' are fixed at cells 21, 32
	 * and 10 whatever the style.
	 */
	public static void drawImageDigits(Graphics g, Image img, int x, int y, String text, int style, boolean paramBoolean) {
		if (style < 0)
			style = 0;
		int length = text.length();
		int k = 0;
		for (int m = 0; m < length; m++) {
			int cell;
			if (text.substring(m, m + 1).equals("/")) {
				cell = 21;
			} else if (text.substring(m, m + 1).equals("+")) {
				cell = 32;
			} else if (text.substring(m, m + 1).equals("-")) {
				cell = 10;
			} else {
				cell = Integer.parseInt(text.substring(m, m + 1)) + style * 11;
			}
			drawImageCell(g, img, x + m * 5, y + k, 5, 8, cell);
		}
	}

	/**
	 * Centres the digits on centerX. For example, "123" with tileW 8 at centerX 50 puts the digits
	 * at 38, 46 and 54. Only the characters 0 to 9 parse.
	 */
	public static void drawImageNumber(Graphics g, Image img, int centerX, int y, String text, int style, int tileW, int tileH) {
		int length = text.length();
		int k = 0;
		for (int m = 0; m < length; m++) {
			int cell = Integer.parseInt(text.substring(m, m + 1)) + style * 10;
			drawImageCell(g, img, centerX + m * tileW - length * tileW / 2, y + k, tileW, tileH, cell);
		}
	}

	/**
	 * Four one-pixel shadow copies are drawn first; the graphics colour is left at textColor.
	 */
	public static void drawShadowText(Graphics g, String text, int x, int y, int textColor, int shadowColor) {
		g.setColor(shadowColor);
		g.drawString(text, x - 1, y, 0);
		g.drawString(text, x, y + 1, 0);
		g.drawString(text, x + 1, y, 0);
		g.drawString(text, x, y - 1, 0);
		g.setColor(textColor);
		g.drawString(text, x, y, 0);
	}

	/**
	 * Applies the markers kept by wrapText: '#' red, '*' blue, '@' magenta, '$' another fixed
	 * colour, and '/' back to the colour on entry. '^' prints the next character literally. '&'
	 * draws two spaces but advances only by the width of '&'. Text with no marker takes one
	 * drawString, and the entry colour is restored at the end.
	 */
	static void drawColoredText(Graphics g, String text, int x, int y, int paramInt3) {
		int baseColor = g.getColor();
		if ((text.indexOf("#") == -1) && (text.indexOf("$") == -1) && (text.indexOf("^") == -1) && (text.indexOf("*") == -1) && (text.indexOf("/") == -1) && (text.indexOf("@") == -1) && (text.indexOf("&") == -1)) {
			g.drawString(text, x, y, 0);
		} else {
			int length = text.length();
			int drawX = x;
			for (int m = 0; m < length; m++) {
				String ch = text.substring(m, m + 1);
				if (ch.equals("^")) {
					skipNextChar = true;
					continue;
				}
				if (skipNextChar) {
					skipNextChar = false;
					g.drawString(ch, drawX, y, 0);
					drawX += GameCanvas2.font.stringWidth(ch);
				} else {
					boolean isMarker = false;
					if (ch.equals("#")) {
						g.setColor(16711680);
						isMarker = true;
					} else if (ch.equals("$")) {
						g.setColor(29853);
						isMarker = true;
					} else if (ch.equals("*")) {
						g.setColor(255);
						isMarker = true;
					} else if (ch.equals("@")) {
						g.setColor(16711935);
						isMarker = true;
					} else if (ch.equals("/")) {
						g.setColor(baseColor);
						isMarker = true;
					} else if (ch.equals("&")) {
						g.drawString("  ", drawX, y, 0);
						drawX += GameCanvas2.font.stringWidth(ch);
						continue;
					}
					if (!isMarker) {
						g.drawString(ch, drawX, y, 0);
						drawX += GameCanvas2.font.stringWidth(ch);
					}
				}
			}
		}
		g.setColor(baseColor);
	}

	static String appendTo(StringBuffer buffer, String text) {
		return buffer.append(text).toString();
	}

	/**
	 * Fills a panel, then draws four nested one-pixel rectangles, each 1 px further in. The first
	 * width-- makes the outer drawRect span exactly width pixels.
	 */
	static void drawFrame(Graphics g, int x, int y, int width, int height, boolean paramBoolean, int cornerStyle) {
		width--;
		int cornerWidth = 0;
		Image image = null;
		if (cornerStyle == 1)
			image = GameScreen.cornerImage1;
		else if (cornerStyle == 2)
			image = GameScreen.cornerImage2;
		else if (cornerStyle == 3)
			image = GameScreen.cornerImage3;
		g.setColor(0xf5e2c1);
		g.fillRect(x + 2, y + 2, width, height - 4);
		g.setColor(0);
		g.drawRect(x, y, width, height);
		x++;
		y++;
		width -= 2;
		height -= 2;
		g.drawRect(x, y, width, height);
		x++;
		y++;
		width -= 2;
		height -= 2;
		g.setColor(8866074);
		g.drawRect(x, y, width, height);
		x++;
		y++;
		width -= 2;
		height -= 2;
		g.setColor(0);
		g.drawRect(x, y, width, height);
		// Restores the outer rectangle after the three insets, so the corner images land on its
		// corners.
		x -= 3;
		y -= 3;
		width += 6;
		height += 6;
		if (image != null) {
			cornerWidth = image.getWidth();
			int cornerHeight = image.getHeight();
			drawImageRegion(g, image, 0, 0, cornerWidth, cornerHeight, 0, x, y, 0);
			// The corner images use drawRegion transforms: 2 mirrors for top-right, 1 (mirror plus
			// 180 degrees) flips vertically for bottom-left, and 3 rotates 180 degrees for
			// bottom-right.
			drawImageRegion(g, image, 0, 0, cornerWidth, cornerHeight, 2, x + width - cornerWidth + 1, y, 0);
			drawImageRegion(g, image, 0, 0, cornerWidth, cornerHeight, 1, x, y + height - cornerHeight + 1, 0);
			drawImageRegion(g, image, 0, 0, cornerWidth, cornerHeight, 3, x + width - cornerWidth + 1, y + height - cornerHeight + 1, 0);
		}
	}

	/**
	 * Compares squared distances to avoid a square root; points exactly on the circle count as
	 * outside.
	 */
	static boolean isInCircle(int x, int y, int centerX, int centerY, int radius) {
		return ((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY) < radius * radius);
	}

	/**
	 * Uses strict bounds, so points on an edge are outside. The rectangle comes first and the
	 * point last, the opposite order to isInBar.
	 */
	static boolean isInRect(int rectX, int rectY, int width, int height, int x, int y) {
		return ((x < rectX + width) && (x > rectX) && (y < rectY + height) && (y > rectY));
	}

	/**
	 * Open-interval box overlap; boxes that only touch do not count.
	 */
	static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return ((x2 > x1 - w2) && (x2 < x1 + w1) && (y2 > y1 - h2) && (y2 < y1 + h1));
	}

	/**
	 * Same test as rectsOverlap on Rect fields; a null on either side gives false.
	 */
	static boolean overlaps(Rect a, Rect b) {
		if ((a == null) || (b == null))
			return false;
		return ((b.x > a.x - b.width) && (b.x < a.x + a.width) && (b.y > a.y - b.height) && (b.y < a.y + a.height));
	}

	/**
	 * Swaps within pairs (0,1), (2,3) and so on; negatives pair as (-2,-1).
	 */
	public static int toOddNeighbor(int value) {
		return (value % 2 == 0 ? value + 1 : value - 1);
	}

	/**
	 * Rows are separated by ',' and fields by '&'. For example, "1&2,3&4" with columns 2 gives
	 * {{1,2},{3,4}}. Each row must hold exactly columns fields for parseIntArray.
	 */
	public static int[][] parseIntGrid(String text, int columns) {
		int i = 0, end = 0, start = 0;
		int rowCount = 1;
		while (GameCanvas2.running) {
			start = text.indexOf(",", start);
			if (start == -1)
				break;
			start++;
			rowCount++;
		}
		start = 0;
		int[][] arr = new int[rowCount][columns];
		for (i = 0; i < rowCount; i++) {
			if ((end = text.indexOf(",", start)) == -1)
				end = text.length();
			arr[i] = parseIntArray(text.substring(start, end), columns);
			start = end + 1;
		}
		return arr;
	}

	/**
	 * Counts '&' to size the array, so "5&6&7" gives {5,6,7}; text with no '&' is parsed as one
	 * value.
	 */
	public static int[] parseIntList(String text) {
		int i = 0;
		int count = 1;
		while (GameCanvas2.running) {
			i = text.indexOf("&", i);
			if (i != -1) {
				count++;
				i++;
			} else if (count == 1) {
				int[] arr = new int[1];
				arr[0] = Integer.parseInt(text);
				return arr;
			} else
				break;
		}
		return parseIntArray(text, count);
	}

	/**
	 * The first count - 1 fields end at the next '&'; the last field runs to the end of the text.
	 */
	public static int[] parseIntArray(String text, int count) {
		int start = 0;
		int end = 0;
		int[] arr = new int[count];
		int index = 0;
		while (GameCanvas2.running) {
			if (index == arr.length - 1)
				end = text.length();
			else
				end = text.indexOf("&", start);
			arr[index] = Integer.parseInt(text.substring(start, end));
			if (index == arr.length - 1)
				break;
			start = end + 1;
			index++;
		}
		return arr;
	}

	/**
	 * The major axis moves 4 units and the minor axis a truncated proportional share. For example,
	 * (0,0) to (10,5) gives (4, 20/10 = 2). Equal distances, including the same point, give 4 on
	 * both axes.
	 */
	public static int[] computeStep(int fromX, int fromY, int toX, int toY, int paramInt5) {
		int stepX = 0;
		int stepY = 0;
		if (Math.abs(fromX - toX) > Math.abs(fromY - toY)) {
			stepX = toX < fromX ? -4 : 4;
			stepY = toY < fromY ? -((Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX)) :
					(Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX);
		} else if (Math.abs(fromX - toX) < Math.abs(fromY - toY)) {
			stepY = toY < fromY ? -4 : 4;
			stepX = toX < fromX ? -((Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY)) :
					(Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY);
		} else {
			stepY = toY < fromY ? -4 : 4;
			stepX = toX < fromX ? -4 : 4;
		}
		int[] arr = new int[2];
		arr[0] = stepX;
		arr[1] = stepY;
		return arr;
	}

	/**
	 * Two rows of ARGB pixels holding black at the current alpha, reused while the alpha matches.
	 */
	private static int[] fadeBuffer;

	/**
	 * alpha 255 fills opaque black and 0 draws nothing. Otherwise the buffer is blended with
	 * processAlpha true, two rows per drawRGB call.
	 */
	public static void drawFade(Graphics g, int paramInt1, int paramInt2, int width, int height, int paramInt5, int alpha) {
		if (alpha == 255) {
			g.setClip(0, 0, width, height);
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			return;
		} else if (alpha == 0)
			return;
		// the fade is always black; only the alpha is taken from alpha
		if (fadeBuffer == null || (0x00FFFFFF & fadeBuffer[0]) != 0
				|| (alpha != (fadeBuffer[0] >>> 24))) {
			fadeBuffer = new int[width << 1];
			int color = (alpha << 24) & 0xFF000000;
			int i = 0;
			for (; i < fadeBuffer.length; i++) {
				fadeBuffer[i] = color;
			}
		}
		for (int i = 0; i < height / 2; i++) {
			g.setClip(0, 0, width, height);
			g.drawRGB(fadeBuffer, 0, width, 0, 0 + (i << 1), width, 2, true);
		}
	}

	/**
	 * Forces the next drawFade to rebuild its buffer.
	 */
	public static void clearFade() {
		fadeBuffer = null;
	}

	// sao
	private static boolean starsReady = false;

	/**
	 * Seeded from random.nextInt() % 100, so a coordinate may start negative; the modulo wrap on
	 * the first move brings it into range.
	 */
	private static int[] starX = new int[80];

	private static int[] starY = new int[80];

	/**
	 * Horizontal drift per frame: -1, 0 or 1.
	 */
	private static int[] starDX = new int[80];

	/**
	 * Non-zero draws one pixel; zero draws a 2x2 outline.
	 */
	private static byte[] starIsDot = new byte[80];

	private static boolean starsMoving = true;

	/**
	 * Call once per frame. Stars rise 1 px and drift by starDX, and positions wrap modulo width
	 * and height.
	 */
	public static void drawStarfield(Graphics g, int width, int height) {
		Random random = new Random();
		if (!starsReady) {
			for (int i = 0; i < 80; i++) {
				starX[i] = (random.nextInt() % 100 * width) / 100;
				starY[i] = (random.nextInt() % 100 * height) / 100;
				starDX[i] = random.nextInt() % 2;
				starIsDot[i] = (byte) (random.nextInt() % 2);
			}
			starsReady = true;
		} else {
			g.setColor(0xffffff);
			if (starsMoving) {
				if (starTimer > 1) {
					starTimer--;
				} else {
					// The reload gives 13 to 27 frames, because nextInt() % 8 ranges from -7 to 7.
					starTimer = 20 + random.nextInt() % 8;
					// Repeats until nextInt() % 2 is non-zero, leaving starDir at -1 or 1.
					while ((starDir = random.nextInt() % 2) == 0)
						;
				}
			}
			int i = 0;
			for (; i < 80; i++) {
				if (starsMoving) {
					starX[i] += starDX[i];
					starY[i] -= 1;
					starX[i] = (starX[i] + width) % width;
					starY[i] = (starY[i] + height) % height;
				}
				if (starIsDot[i] != 0)
					g.drawLine(starX[i], starY[i], starX[i], starY[i]);
				else {
					g.drawRect(starX[i], starY[i], 1, 1);
				}
			}
		}
	}

	private static int starDir;

	private static int starTimer;

	/**
	 * Inclusive on every edge. For example, barX 10 and width 5 accept x from 10 to 15.
	 */
	public static boolean isInBar(int x, int y, int barX, int barY, int width, int height) {
		return ((x >= barX) && (x <= barX + width) && (y >= barY) && (y <= barY + height));
	}

}
