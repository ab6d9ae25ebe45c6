import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {

	private static Random random = new Random();  //  khoi tao bien random va cho gia tri = gia tri random

	private static boolean skipNextChar = false;

	public static int[][] appendRow(int[][] paramArrayOfInt, int[] paramArrayOfInt1) {
		int[][] arrayOfInt = new int[paramArrayOfInt.length + 1][paramArrayOfInt[0].length];
		System.arraycopy(paramArrayOfInt, 0, arrayOfInt, 0, paramArrayOfInt.length);
		arrayOfInt[paramArrayOfInt.length] = paramArrayOfInt1;
		return arrayOfInt;
	}

	public static boolean containsPair(int paramInt1, int paramInt2, Vector paramVector) {
		boolean ret = false;  // khoi tao ret va gan = false
		int k = paramVector.size();
		for (int i = 0; i < k; i++) {
			int[] pair = (int[]) paramVector.elementAt(i);
			if ((pair[0] == paramInt1) && (pair[1] == paramInt2)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public static int keyToBit(int paramInt) {
		int i = 0;
		switch (paramInt) {
			case 48:
				i = 0x80;
				break;
			case 49:
				i = 256;
				break;
			case 50:
				i = 1 << 9;
				break;
			case 51:
				i = 1 << 10;
				break;
			case 52:
				i = 2048;
				break;
			case 53:
				i = 4096;
				break;
			case 54:
				i = 8192;
				break;
			case 55:
				i = 16384;
				break;
			case 56:
				i = 32768;
				break;
			case 57:
				i = 65536;
				break;
			case 42:
				i = 131072;
				break;
			case 35:
				i = 262144;
				break;
		}
		return i;
	}

	public static void drawImageClipped(Graphics g, Image img, int x, int y, int offsetX, int offsetY, int width, int height) {
		g.setClip(x, y, width, height);
		g.drawImage(img, x - offsetX, y - offsetY, 0);
		g.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);// set clip cho cua so
	}

	static String parentPath(String paramString) {
		int i = paramString.length() - 1;
		int j = paramString.length();
		String str = paramString.substring(i, j);
		while (str.equals("/") == false) {  // neu chuoi str == "/" thi chi luc này moi tra ve false
			if (--i >= 0)
				;
			else
				break;
			str = paramString.substring(i, --j);
		}
		String s = "";
		if (i > 0)
			s = paramString.substring(0, i);
		return s;
	}

	public static Image loadImage(Image img, String paramString) {
		if (img != null)
			return img;
		try {
			img = Image.createImage(paramString);
		} catch (Exception e) {
			System.out.println("createImage " + paramString + " error");
		}
		return img;
	}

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
		if (x < clipX) {
			sx = clipX - x;
		}
		if (y < clipY) {
			sy = clipY - y;
		}
		g.drawImage(img, _x - (index % i) * tileW - sx, _y - (index / i) * tileH - sy, 0);
		g.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
	}

	public static void drawImageCell(Graphics g, Image img, int x, int y, int tileW, int tileH, int index) {
		int i = img.getWidth() / tileW;
		g.setClip(x, y, tileW, tileH);
		g.drawImage(img, x - (index % i) * tileW, y - (index / i) * tileH, 0);
		g.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
	}

	public static int randomInt(int paramInt) {
		if (paramInt == 0)
			return 0;
		if (random != null)
			return ((random.nextInt() & 0x7FFFFFFF) % paramInt);
		return -1;
	}

	public static byte packBits(int paramInt1, int paramInt2) {
		int i = 0;
		if ((paramInt1 == 0) && (paramInt2 == 0))
			i = 0;
		else if ((paramInt1 == 1) && (paramInt2 == 0))
			i = 2;
		else if ((paramInt1 == 0) && (paramInt2 == 1))
			i = 1;
		else if ((paramInt1 == 1) && (paramInt2 == 1))
			i = 3;
		return (byte) i;
	}

	public static void drawImageRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		if (img == null)
			return;
		g.drawRegion(img, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	static String[] wrapText(String paramString, int paramInt) {
		String str1 = null;
		String s1 = null;
		Object localObject = "";
		int i = 0;
		Vector localVector = new Vector();
		// leading colour marker; while set, the carried-over colour is not prefixed to a line
		if (paramString.length() > 0) {
			str1 = paramString.substring(0, 1);
			if (!str1.equals("#") && !str1.equals("$") && !str1.equals("*") && !str1.equals("@"))
				str1 = null;
		}
		while (GameCanvas2.running) {
			localObject = "";
			int j = 0;
			if (s1 != null && str1 == null)
				localObject = appendTo(new StringBuffer(s1), (String) localObject);
			Object localObject3;
			while (paramString.length() > 0) { //phien dich tung ki tu cua paramstring thanh chu
				String str2 = paramString.substring(0, 1);
				Object localObject1 = localObject;
				if (str2.equals("^")) {
					i = 1;
				} else if (str2.equals("#")) {
					if (i == 0) {
						s1 = str2;
					} else {
						i = 0;
					}
				} else if (str2.equals("$")) {
					if (i == 0) {
						s1 = str2;
					} else {
						i = 0;
					}
				} else if (str2.equals("*")) {
					if (i == 0) {
						s1 = str2;
					} else {
						i = 0;
					}
				} else if (str2.equals("@")) {
					if (i == 0) {
						s1 = str2;
					} else {
						i = 0;
					}
				} else if (str2.equals("/")) {
					if (i == 0)
						s1 = null;
					else
						i = 0;
				} else if (str2.equals("&")) {  // cat ki tu &
					paramString = paramString.substring(1, paramString.length());
					if (localObject.equals("") == false) {
						localVector.addElement(localObject);
						localObject = "";
						j = 0;
					}
					continue;
				}
				localObject3 = paramString.substring(0, 1);
				localObject = appendTo(new StringBuffer((String) localObject), (String) localObject3);
				j += GameCanvas2.font.stringWidth((String) localObject3);
				if (j > paramInt) {
					localObject = localObject1;
					break;
				}
				paramString = paramString.substring(1, paramString.length());
				str1 = null;
			}
			if (localObject.equals("") == false)
				localVector.addElement(localObject);
			if (paramString.length() <= 0)
				break;
		}
		String[] data = null;
		int k = localVector.size();
		if (k > 0) {
			data = new String[k];
			localVector.copyInto(data);
		}
		return data;
	}

	public static int drawScrollList(GameCanvas2 c, Graphics g, String[] data, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, boolean paramBoolean) {
		if (data == null || data.length == 0)
			return 0;
		int color = g.getColor();

		int count = (paramInt5 / (GameCanvas2.fontHeight + 2));
		if (count > data.length)
			count = data.length;
		int step = ((paramInt5 - 30) / data.length);

		int falseY = ((paramInt5 - 30) % data.length);
		if (paramInt1 > data.length - count)
			paramInt1 = data.length - count;
		if (paramInt1 < 0) {
			paramInt1 = 0;
		}
		g.setColor(color);
		for (int i = paramInt1; i < paramInt1 + count; i++) {
			drawColoredText(g, data[i], paramInt2 + 5, (paramInt3 + (i - paramInt1) * (GameCanvas2.fontHeight + 2) + 5), 0);
		}
		g.setColor(0x5a6b73);

		g.drawRect(paramInt2 + paramInt4 - 4, paramInt3 + 10 + falseY / 2, 4, paramInt5 - 21 - falseY);
		g.drawLine(paramInt2 + paramInt4, paramInt3 + 13 + falseY / 2, paramInt2 + paramInt4 - 4, paramInt3 + 13 + falseY / 2);
		g.drawLine(paramInt2 + paramInt4, paramInt3 + paramInt5 - 14 - falseY / 2, paramInt2 + paramInt4 - 4, paramInt3 + paramInt5 - 14 - falseY / 2);
		g.setColor(0xa9a9ab);
		g.fillRect(paramInt2 + paramInt4 - 3, paramInt3 + 15 + falseY / 2 + paramInt1 * step, 3, step * count);
		return paramInt1;
	}

	public static int[] drawButtons(String[] paramArrayOfString, Graphics g, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, boolean focus) {
		int[] LcurentX = new int[2];
		int i = GameCanvas2.fontHeight << 1;
		int firtLayerW = paramInt4 / 2;
		int offset = (paramInt5 - (paramArrayOfString.length * i)) / (paramArrayOfString.length + 1);
		int j = paramInt3 + offset;
		for (int k = 0; k < paramArrayOfString.length; k++) {
			int l = paramInt2 + (paramInt4 - firtLayerW - GameCanvas2.fontCharWidth) / 2;
			g.setColor(0xA16800);
			g.fillRoundRect(l, j, firtLayerW + GameCanvas2.fontCharWidth, i, 7, 7);//vuong 4 canh
			if ((paramInt1 == k) && (focus)) {
				drawImageCell(g, GameScreen.backImage, l - 17 - GameScreen.frameTick / 3 % 2, j + i / 2 - 7, 13, 13, 3); //couple left
				drawImageCell(g, GameScreen.backImage, l + firtLayerW + 13 + GameScreen.frameTick / 3 % 2, j + i / 2 - 7, 13, 13, 2);//couple right
			}
			g.setColor(0xeed892);
			g.fillRect(l + 4, j + 4, firtLayerW + GameCanvas2.fontCharWidth - 8, i - 8);
			drawShadowText(g, paramArrayOfString[k], paramInt2 + (paramInt4 - GameCanvas2.font.stringWidth(paramArrayOfString[k])) / 2, (j + GameCanvas2.fontHeight / 2), 0x302200, 0xDAA000);
			if (paramInt1 == k) {
				LcurentX[1] = j + ((GameCanvas2.fontHeight / 3) << 1) + 5;
			}
			j += offset + i;
		}
		LcurentX[0] = paramInt2 + (paramInt4 / 5) * 3;
		return LcurentX;
	}

	public static void drawOutlinedText(Graphics g, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
		g.setColor(16777215);
		g.drawString(paramString, paramInt1 - 1, paramInt2, 0);
		g.drawString(paramString, paramInt1 + 1, paramInt2, 0);
		g.drawString(paramString, paramInt1, paramInt2 - 1, 0);
		g.drawString(paramString, paramInt1, paramInt2 + 1, 0);
		g.setColor(0);
		g.drawString(paramString, paramInt1, paramInt2, 0);
	}

	public static int[] drawDialog(GameScreen paramGameScreen, String paramString, Graphics g, int paramInt3) {
		String[] str = null;
		int[] LcurentX = new int[2];
		str = wrapText(paramString, GameScreen.canvas.gameAreaWidth - 30);
		if ((GameScreen.frameImage == null)) {
			GameScreen.frameImage = loadImage(GameScreen.frameImage, "/kuang.png");
		}
		NineSlice.drawNineSlice(g, GameScreen.frameImage, 0, ((GameScreen.canvas.gameAreaHeight - (3 + str.length) * paramGameScreen.fontHeight) / 2)
				, GameScreen.canvas.gameAreaWidth, (3 + str.length) * paramGameScreen.fontHeight);
		NineSlice.drawNineSlice(g, GameScreen.frameImage, 0, ((GameScreen.canvas.gameAreaHeight - (3 + str.length) * paramGameScreen.fontHeight) / 2)
				, GameScreen.canvas.gameAreaWidth, (3 + str.length) * paramGameScreen.fontHeight);
		g.setColor(16777215);
		for (int i = 0; i < str.length; i++) {
			drawColoredText(g, str[i], 15, ((GameScreen.canvas.gameAreaHeight - (3 + str.length) * paramGameScreen.fontHeight) / 2) + 6 + (paramGameScreen.fontHeight + 3) * i, 0);
		}
		g.drawString("Có", 30, ((GameScreen.canvas.gameAreaHeight) >> 1) + (str.length * (paramGameScreen.fontHeight + 3) >> 1), 0);
		g.drawString("Không", (GameScreen.canvas.gameAreaWidth - 30 - (paramGameScreen.charWidth)), ((GameScreen.canvas.gameAreaHeight) >> 1) + (str.length * (paramGameScreen.fontHeight + 3) >> 1), 0);
		LcurentX[1] = ((GameScreen.canvas.gameAreaHeight) >> 1) + (str.length * (paramGameScreen.fontHeight + 3) >> 1) + (paramGameScreen.fontHeight >> 1);
		if (paramInt3 == 1) {// 1: "Có", otherwise "Không"
			LcurentX[0] = 30 + paramGameScreen.charWidth + 2;
		} else {
			LcurentX[0] = GameScreen.canvas.gameAreaWidth - 28;
		}
		return LcurentX;
	}

	public static int[] drawDialogCentered(GameScreen paramGameScreen, String paramString, Graphics g, int paramInt3) {
		String[] str = null;
		int[] LcurentX = new int[2];
		str = wrapText(paramString, GameScreen.canvas.gameAreaWidth - 30);
		if ((GameScreen.frameImage == null)) {
			GameScreen.frameImage = loadImage(GameScreen.frameImage, "/kuang.png");
		}
		NineSlice.drawNineSlice(g, GameScreen.frameImage, 0, ((GameScreen.canvas.gameAreaHeight - (3 + str.length) * paramGameScreen.fontHeight) / 2)
				, GameScreen.canvas.gameAreaWidth, (3 + str.length) * paramGameScreen.fontHeight);
		NineSlice.drawNineSlice(g, GameScreen.frameImage, 0, ((GameScreen.canvas.gameAreaHeight - (3 + str.length) * paramGameScreen.fontHeight) / 2)
				, GameScreen.canvas.gameAreaWidth, (3 + str.length) * paramGameScreen.fontHeight);
		g.setColor(16777215);
		for (int i = 0; i < str.length; i++) {
			g.drawString(str[i], GameScreen.canvas.gameAreaWidth >> 1, ((GameScreen.canvas.gameAreaHeight - (3 + str.length) * paramGameScreen.fontHeight) / 2) + 6 + (paramGameScreen.fontHeight + 3) * i, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawString("Có", 30, ((GameScreen.canvas.gameAreaHeight) >> 1) + (str.length * (paramGameScreen.fontHeight + 3) >> 1), 0);
		g.drawString("Không", (GameScreen.canvas.gameAreaWidth - 30 - (paramGameScreen.charWidth)), ((GameScreen.canvas.gameAreaHeight) >> 1) + (str.length * (paramGameScreen.fontHeight + 3) >> 1), 0);
		LcurentX[1] = ((GameScreen.canvas.gameAreaHeight) >> 1) + (str.length * (paramGameScreen.fontHeight + 3) >> 1) + (paramGameScreen.fontHeight >> 1);
		if (paramInt3 == 1) {// 1: "Có", otherwise "Không"
			LcurentX[0] = 30 + paramGameScreen.charWidth + 2;
		} else {
			LcurentX[0] = GameScreen.canvas.gameAreaWidth - 28;
		}
		return LcurentX;
	}

	public static void drawDigits(Graphics g, int paramInt1, int paramInt2, String paramString, int paramInt3, boolean paramBoolean) {
		if (paramInt3 < 0)
			paramInt3 = 0;
		int j = paramString.length();
		int k = 0;
		for (int m = 0; m < j; m++) {
			int n;
			if (paramString.substring(m, m + 1).equals("/")) {
				n = 10 + paramInt3 * 13;
			} else if (paramString.substring(m, m + 1).equals("+")) {
				n = 11 + paramInt3 * 13;
			} else if (paramString.substring(m, m + 1).equals("-")) {
				n = 12 + paramInt3 * 13;
			} else {
				n = Integer.parseInt(paramString.substring(m, m + 1)) + paramInt3 * 13;
			}
			drawImageCell(g, GameScreen.smallDigits, paramInt1 + m * 7, paramInt2 + k, 7, 7, n);
		}
	}

	public static void drawImageDigits(Graphics g, Image img, int paramInt1, int paramInt2, String paramString, int paramInt3, boolean paramBoolean) {
		if (paramInt3 < 0)
			paramInt3 = 0;
		int j = paramString.length();
		int k = 0;
		for (int m = 0; m < j; m++) {
			int n;
			if (paramString.substring(m, m + 1).equals("/")) {
				n = 21;
			} else if (paramString.substring(m, m + 1).equals("+")) {
				n = 32;
			} else if (paramString.substring(m, m + 1).equals("-")) {
				n = 10;
			} else {
				n = Integer.parseInt(paramString.substring(m, m + 1)) + paramInt3 * 11;
			}
			drawImageCell(g, img, paramInt1 + m * 5, paramInt2 + k, 5, 8, n);
		}
	}

	public static void drawImageNumber(Graphics g, Image img, int paramInt1, int paramInt2, String paramString, int paramInt3, int tileW, int tileH) {
		int j = paramString.length();
		int k = 0;
		for (int m = 0; m < j; m++) {
			int n = Integer.parseInt(paramString.substring(m, m + 1)) + paramInt3 * 10;
			drawImageCell(g, img, paramInt1 + m * tileW - j * tileW / 2, paramInt2 + k, tileW, tileH, n);
		}
	}

	public static void drawShadowText(Graphics g, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		g.setColor(paramInt4);
		g.drawString(paramString, paramInt1 - 1, paramInt2, 0);
		g.drawString(paramString, paramInt1, paramInt2 + 1, 0);
		g.drawString(paramString, paramInt1 + 1, paramInt2, 0);
		g.drawString(paramString, paramInt1, paramInt2 - 1, 0);
		g.setColor(paramInt3);
		g.drawString(paramString, paramInt1, paramInt2, 0);
	}

	static void drawColoredText(Graphics g, String paramString, int paramInt1, int paramInt2, int paramInt3) {
		int i = g.getColor();
		if ((paramString.indexOf("#") == -1) && (paramString.indexOf("$") == -1) && (paramString.indexOf("^") == -1) && (paramString.indexOf("*") == -1) && (paramString.indexOf("/") == -1) && (paramString.indexOf("@") == -1) && (paramString.indexOf("&") == -1)) {
			g.drawString(paramString, paramInt1, paramInt2, 0);
		} else {
			int j = paramString.length();
			int k = paramInt1;
			for (int m = 0; m < j; m++) {
				String str1 = paramString.substring(m, m + 1);
				if (str1.equals("^")) {
					skipNextChar = true;
					continue;
				}
				if (skipNextChar) {
					skipNextChar = false;
					g.drawString(str1, k, paramInt2, 0);
					k += GameCanvas2.font.stringWidth(str1);
				} else {
					boolean bool = false;
					if (str1.equals("#")) {
						g.setColor(16711680);
						bool = true;
					} else if (str1.equals("$")) {
						g.setColor(29853);
						bool = true;
					} else if (str1.equals("*")) {
						g.setColor(255);
						bool = true;
					} else if (str1.equals("@")) {
						g.setColor(16711935);
						bool = true;
					} else if (str1.equals("/")) {
						g.setColor(i);
						bool = true;
					} else if (str1.equals("&")) {
						g.drawString("  ", k, paramInt2, 0);
						k += GameCanvas2.font.stringWidth(str1);
						continue;
					}
					if (!bool) {
						g.drawString(str1, k, paramInt2, 0);
						k += GameCanvas2.font.stringWidth(str1);
					}
				}
			}
		}
		g.setColor(i);
	}

	static String appendTo(StringBuffer paramStringBuffer, String paramString) {
		return paramStringBuffer.append(paramString).toString();
	}

	static void drawFrame(Graphics g, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean, int paramInt5) {
		paramInt3--;
		int i = 0;
		Image image = null;
		if (paramInt5 == 1)
			image = GameScreen.cornerImage1;
		else if (paramInt5 == 2)
			image = GameScreen.cornerImage2;
		else if (paramInt5 == 3)
			image = GameScreen.cornerImage3;
		g.setColor(0xf5e2c1);
		g.fillRect(paramInt1 + 2, paramInt2 + 2, paramInt3, paramInt4 - 4);
		g.setColor(0);
		g.drawRect(paramInt1, paramInt2, paramInt3, paramInt4);
		paramInt1++;
		paramInt2++;
		paramInt3 -= 2;
		paramInt4 -= 2;
		g.drawRect(paramInt1, paramInt2, paramInt3, paramInt4);
		paramInt1++;
		paramInt2++;
		paramInt3 -= 2;
		paramInt4 -= 2;
		g.setColor(8866074);
		g.drawRect(paramInt1, paramInt2, paramInt3, paramInt4);
		paramInt1++;
		paramInt2++;
		paramInt3 -= 2;
		paramInt4 -= 2;
		g.setColor(0);
		g.drawRect(paramInt1, paramInt2, paramInt3, paramInt4);
		paramInt1 -= 3;
		paramInt2 -= 3;
		paramInt3 += 6;
		paramInt4 += 6;
		if (image != null) {
			i = image.getWidth();
			int j = image.getHeight();
			drawImageRegion(g, image, 0, 0, i, j, 0, paramInt1, paramInt2, 0);
			drawImageRegion(g, image, 0, 0, i, j, 2, paramInt1 + paramInt3 - i + 1, paramInt2, 0);
			drawImageRegion(g, image, 0, 0, i, j, 1, paramInt1, paramInt2 + paramInt4 - j + 1, 0);
			drawImageRegion(g, image, 0, 0, i, j, 3, paramInt1 + paramInt3 - i + 1, paramInt2 + paramInt4 - j + 1, 0);
		}
	}

	static boolean isInCircle(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
		return ((paramInt1 - paramInt3) * (paramInt1 - paramInt3) + (paramInt2 - paramInt4) * (paramInt2 - paramInt4) < paramInt5 * paramInt5);
	}

	static boolean isInRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
		return ((paramInt5 < paramInt1 + paramInt3) && (paramInt5 > paramInt1) && (paramInt6 < paramInt2 + paramInt4) && (paramInt6 > paramInt2));
	}

	static boolean isNearRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8) {
		return ((paramInt5 > paramInt1 - paramInt7) && (paramInt5 < paramInt1 + paramInt3) && (paramInt6 > paramInt2 - paramInt8) && (paramInt6 < paramInt2 + paramInt4));
	}

	static boolean overlaps(Rect paramRectangle1, Rect paramRectangle2) {
		if ((paramRectangle1 == null) || (paramRectangle2 == null))
			return false;
		return ((paramRectangle2.x > paramRectangle1.x - paramRectangle2.width) && (paramRectangle2.x < paramRectangle1.x + paramRectangle1.width) && (paramRectangle2.y > paramRectangle1.y - paramRectangle2.height) && (paramRectangle2.y < paramRectangle1.y + paramRectangle1.height));
	}

	public static int toOddNeighbor(int paramInt) {
		return (paramInt % 2 == 0 ? paramInt + 1 : paramInt - 1);
	}

	public static int[][] parseIntGrid(String paramString, int paramInt) {
		int i = 0, m = 0, k = 0;
		int j = 1;
		while (GameCanvas2.running) {
			k = paramString.indexOf(",", k);
			if (k == -1)
				break;
			k++;
			j++;
		}
		k = 0;
		int[][] arr = new int[j][paramInt];
		for (i = 0; i < j; i++) {
			if ((m = paramString.indexOf(",", k)) == -1)
				m = paramString.length();
			arr[i] = parseIntArray(paramString.substring(k, m), paramInt);
			k = m + 1;
		}
		return arr;
	}

	public static int[] parseIntList(String paramString) {
		int i = 0;
		int j = 1;
		while (GameCanvas2.running) {
			i = paramString.indexOf("&", i);
			if (i != -1) {
				j++;
				i++;
			} else if (j == 1) {
				int[] arr = new int[1];
				arr[0] = Integer.parseInt(paramString);
				return arr;
			} else
				break;
		}
		return parseIntArray(paramString, j);
	}

	public static int[] parseIntArray(String paramString, int paramInt) {
		int i = 0;
		int j = 0;
		int[] arr = new int[paramInt];
		int k = 0;
		while (GameCanvas2.running) {
			if (k == arr.length - 1)
				j = paramString.length();
			else
				j = paramString.indexOf("&", i);
			arr[k] = Integer.parseInt(paramString.substring(i, j));
			if (k == arr.length - 1)
				break;
			i = j + 1;
			k++;
		}
		return arr;
	}

	public static int[] computeStep(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
		int i = 0;
		int j = 0;
		if (Math.abs(paramInt1 - paramInt3) > Math.abs(paramInt2 - paramInt4)) {
			i = paramInt3 < paramInt1 ? -4 : 4;
			j = paramInt4 < paramInt2 ? -((Math.abs(paramInt2 - paramInt4) << 2) / Math.abs(paramInt1 - paramInt3)) :
					(Math.abs(paramInt2 - paramInt4) << 2) / Math.abs(paramInt1 - paramInt3);
		} else if (Math.abs(paramInt1 - paramInt3) < Math.abs(paramInt2 - paramInt4)) {
			j = paramInt4 < paramInt2 ? -4 : 4;
			i = paramInt3 < paramInt1 ? -((Math.abs(paramInt1 - paramInt3) << 2) / Math.abs(paramInt2 - paramInt4)) :
					(Math.abs(paramInt1 - paramInt3) << 2) / Math.abs(paramInt2 - paramInt4);
		} else {
			j = paramInt4 < paramInt2 ? -4 : 4;
			i = paramInt3 < paramInt1 ? -4 : 4;
		}
		int[] arr = new int[2];
		arr[0] = i;
		arr[1] = j;
		return arr;
	}

	private static int[] fadeBuffer;

	public static void drawFade(Graphics g, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
		if (paramInt6 == 255) {
			g.setClip(0, 0, paramInt3, paramInt4);
			g.setColor(0);
			g.fillRect(0, 0, paramInt3, paramInt4);
			return;
		} else if (paramInt6 == 0)
			return;
		// the fade is always black; only the alpha is taken from paramInt6
		if (fadeBuffer == null || (0x00FFFFFF & fadeBuffer[0]) != 0
				|| (paramInt6 != (fadeBuffer[0] >>> 24))) {
			fadeBuffer = new int[paramInt3 << 1];
			int color = (paramInt6 << 24) & 0xFF000000;
			int i = 0;
			for (; i < fadeBuffer.length; i++) {
				fadeBuffer[i] = color;
			}
		}
		for (int i = 0; i < paramInt4 / 2; i++) {
			g.setClip(0, 0, paramInt3, paramInt4);
			g.drawRGB(fadeBuffer, 0, paramInt3, 0, 0 + (i << 1), paramInt3, 2, true);
		}
	}

	public static void clearFade() {
		fadeBuffer = null;
	}

	// sao
	private static boolean starsReady = false;

	private static int[] starX = new int[80];

	private static int[] starY = new int[80];

	private static int[] starDX = new int[80];

	private static byte[] starIsDot = new byte[80];

	private static boolean starsMoving = true;

	public static void drawStarfield(Graphics g, int paramInt1, int paramInt2) {
		Random random = new Random();
		if (!starsReady) {
			for (int i = 0; i < 80; i++) {
				starX[i] = (random.nextInt() % 100 * paramInt1) / 100;
				starY[i] = (random.nextInt() % 100 * paramInt2) / 100;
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
					starTimer = 20 + random.nextInt() % 8;
					while ((starDir = random.nextInt() % 2) == 0)
						;
				}
			}
			int i = 0;
			for (; i < 80; i++) {
				if (starsMoving) {
					starX[i] += starDX[i];
					starY[i] -= 1;
					starX[i] = (starX[i] + paramInt1) % paramInt1;
					starY[i] = (starY[i] + paramInt2) % paramInt2;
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

	public static boolean isInBar(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
		return ((paramInt1 >= paramInt3) && (paramInt1 <= paramInt3 + paramInt5) && (paramInt2 >= paramInt4) && (paramInt2 <= paramInt4 + paramInt6));
	}

}
