import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation { /** class representing an animation */
	private Image[] images = null;
	private int imageCount = 1;
	private String[] imageNames = null;
	private short[][] parts = null;

	private short[][] frames = null;

	private short[][][] frameParts = null;

	private short[][] sequences = null;

	private int[][] bounds = null;

	public Animation(String fileName) {
		Animation.load(this, fileName);
	}

	static void release(Animation le) {
		if (le == null) {
			return;
		}
		le.images = null;
		le.imageNames = null;

		le.parts = null;

		le.frames = null;

		le.frameParts = null;

		le.sequences = null;

	}

	static int sequenceCount(Animation le) {
		if (le == null) {
			return 0;
		}
		return le.sequences.length;
	}

	static int frameCount(Animation le, int sequenceIndex) {
		if (le == null) {
			return 0;
		}
		return le.sequences[sequenceIndex].length;
	}

	/**
	 * 在指定位置绘制指定序列的指定帧。
	 * <p>
	 * 每个图素按其变换方式（0-7）绘制，并对绘制位置作相应的偏移。
	 */
	public static void draw(Animation le, Graphics g, int animX, int animY,
			int sequenceIndex, int frame, boolean reverse) {

		if (le == null) {
			return;
		}
		if (sequenceIndex >= le.sequences.length) {
			sequenceIndex = 0;
		}

		if (frame > le.sequences[sequenceIndex].length - 1) {
			frame = 0;
		}
		int xx = 0;
		int yy = 0;
		short frameIndex = le.sequences[sequenceIndex][frame];
		for (int j = 0; j < le.frameParts[frameIndex].length; j++) {
			short[] part = le.frameParts[frameIndex][j];
			int actx = 0;
			int acty = 0;
			short[] ent = le.parts[part[0]];

			int spin = 0;
			switch (part[3]) {
			case 0:
				spin = 0;
				break;
			case 1:
				spin = 5;
				actx = -ent[3];
				break;
			case 2:
				spin = 3;
				actx = -ent[2];
				acty = -ent[3];
				break;
			case 3:
				spin = 6;
				acty = -ent[2];
				break;
			case 4:
				spin = 2;
				actx = -ent[2];
				break;
			case 5:
				spin = 7;
				actx = -ent[3];
				acty = -ent[2];
				break;
			case 6:
				spin = 1;
				acty = -ent[3];
				break;
			case 7:
				spin = 4;
				break;
			}
			Image img = le.images[ent[4]];
			if (img == null) {
				le.images[ent[4]] = DrawUtil.loadImage(le.images[ent[4]],
						le.imageNames[ent[4]]);
				img = le.images[ent[4]];
			}
			DrawUtil.drawImageRegion(g, img, ent[0], ent[1], ent[2], ent[3],
					spin, animX + part[1] + actx, animY + part[2] + acty, 0x14);
		}
	}

	/**
	 * reads an animation from a resource file
	 */
	private static boolean load(Animation le, String fileName) {
		boolean result = false;
		try {
			InputStream inputStream = Animation.class.getResourceAsStream(
					fileName);
			DataInputStream inString = new DataInputStream(inputStream);

			String filePath = DrawUtil.parentPath(fileName);
			boolean flg = true;
			byte[] sign = { 'J', 'A', 'C', 'K' };
			byte[] ver = { '0', '1', '0' };
			byte[] byteVector = new byte[sign.length + ver.length];
			inString.read(byteVector);
			for (int i = 0; i < sign.length; i++) {
				if (sign[i] != byteVector[i]) {
					flg = false;
				}
			}
			for (int j = 0; j < ver.length; j++) {
				if (ver[j] != byteVector[j + 4]) {
					flg = false;
				}
			}
			if (!flg) {
				System.out.println("not this ani type");
				inString.close();
				return false;
			}
			le.imageCount = inString.readByte();
			le.images = new Image[le.imageCount];
			le.imageNames = new String[le.imageCount];
			for (int i = 0; i < le.imageCount; i++) {
				String imgName = inString.readUTF();
				le.imageNames[i] = filePath + imgName;
			}
			le.parts = new short[inString.read()][5];
			for (int i = 0; i < le.parts.length; i++) {
				le.parts[i][4] = inString.readByte(); // 图片编号
				le.parts[i][0] = inString.readShort(); // 裁剪区域x坐标
				le.parts[i][1] = inString.readShort(); // 裁剪区域y坐标
				le.parts[i][2] = inString.readShort(); // 图素宽度
				le.parts[i][3] = inString.readShort(); // 图素高度
			}
			le.frames = new short[inString.readShort()][8];
			le.frameParts = new short[le.frames.length][][];
			for (int i = 0; i < le.frames.length; i++) {
				le.frames[i][0] = inString.readByte(); // 碰撞区域左上x坐标
				le.frames[i][1] = inString.readByte(); // 碰撞区域左上y坐标
				le.frames[i][2] = inString.readByte(); // 碰撞区域右下x坐标
				le.frames[i][3] = inString.readByte(); // 碰撞区域右下y坐标
				le.frames[i][4] = inString.readShort(); // 打击区域左上x坐标
				le.frames[i][5] = inString.readShort(); // 打击区域左上y坐标
				le.frames[i][6] = inString.readShort(); // 打击区域右下x坐标
				le.frames[i][7] = inString.readShort(); // 打击区域右下y坐标
				le.frameParts[i] = new short[inString.read()][4];
				for (int j = 0; j < le.frameParts[i].length; j++) {
					le.frameParts[i][j][0] = inString.readShort(); // 图素编号
					le.frameParts[i][j][1] = inString.readShort(); // 显示位置x坐标
					le.frameParts[i][j][2] = inString.readShort(); // 显示位置y坐标
					le.frameParts[i][j][3] = inString.readByte(); // 变换方式 0-7
				}
			}
			le.sequences = new short[inString.read()][];
			for (int i = 0; i < le.sequences.length; i++) {
				le.sequences[i] = new short[inString.read()];
				for (int j = 0; j < le.sequences[i].length; j++) {
					le.sequences[i][j] = inString.readShort();
				}
			}
			le.bounds = Animation.computeBounds(le);
			inString.close();
			inString = null;
			inputStream.close();
			inputStream = null;
			System.gc();
			result = true;
		} catch (Exception ex) {
			System.out.println("ani load error " + fileName);
		}

		return result;
	}

	private static int[][] computeBounds(Animation le) {
		int[][] rects = new int[le.frameParts.length][2];
		for (int i = 0; i < rects.length; i++) {
			short minX = 999;
			short minY = 999;
			int mxx = -999;
			int myy = -999;
			for (int p = 0; p < le.frameParts[i].length; p++) {
				short[] part = le.frameParts[i][p];
				int gx = 0;
				int gy = 0;
				short[] gp = le.parts[part[0]];
				switch (part[3]) {
				case 1:
					gx = -gp[3];
					break;
				case 2:
					gx = -gp[2];
					gy = -gp[3];
					break;
				case 6:
					gy = -gp[3];
					break;
				case 3:
					gy = -gp[2];
					break;
				case 4:
					gx = -gp[2];
					break;
				case 5:
					gx = -gp[3];
					gy = -gp[2];
					break;
				}
				if (part[1] < minX) {
					minX = part[1];
				}
				if (part[2] < minY) {
					minY = part[2];
				}
				if (part[1] + gp[2] + gx > mxx) {
					mxx = part[1] + gp[2] + gx;
				}
				if (part[2] + gp[3] + gy > myy) {
					myy = part[2] + gp[3] + gy;
				}
			}
			rects[i][0] = mxx - minX;
			rects[i][1] = myy - minY;
		}
		return rects;
	}

	static int[] getBounds(Animation le, int sequenceIndex, int frameIndex) {

		if (le == null) {
			return null;
		}
		if (sequenceIndex >= le.sequences.length) {
			sequenceIndex = 0;
		}
		if (frameIndex >= le.sequences[sequenceIndex].length) {
			frameIndex = 0;
		}
		int[] rect = null;
		try {
			rect = le.bounds[le.sequences[sequenceIndex][frameIndex]];
		} catch (Exception exx) {
		}
		return rect;
	}

	/**
	 * retrieves the action rectangle for an animation frame
	 * 
	 * @param le
	 *            the animation
	 * @param sequenceIndex
	 *            the sequence index
	 * @param frameIndex
	 *            the frame index
	 * @return the action rectangle, or null if it is empty
	 */
	static Rect getSourceRect(Animation le, int sequenceIndex, int frameIndex) {
		if (le == null) {
			return null;
		}
		if (sequenceIndex >= le.sequences.length) {
			sequenceIndex = 0;
		}
		if (frameIndex >= le.sequences[sequenceIndex].length) {
			frameIndex = 0;
		}
		short g = le.sequences[sequenceIndex][frameIndex];
		short x = le.frames[g][4];
		short y = le.frames[g][5];
		int width = le.frames[g][6] - le.frames[g][4];
		int height = le.frames[g][7] - le.frames[g][5];
		short ax = x;
		short ay = y;
		int aw = width;
		int ah = height;
		Rect rect = new Rect(ax, ay, aw, ah);
		rect.x = ax;
		rect.y = ay;
		rect.width = aw;
		rect.height = ah;
		if (rect.width == 0 && rect.height == 0) {
			return null;
		}
		return rect;
	}

	/**
	 * retrieves the collision rectangle for an animation frame
	 * 
	 * @param le
	 *            the animation
	 * @param sequenceIndex
	 *            the sequence index
	 * @param frameIndex
	 *            the frame index
	 * @return the collision rectangle, or null if it is empty
	 */
	public static Rect getCollisionRect(Animation le, int sequenceIndex,
			int frameIndex) {

		if (sequenceIndex >= le.sequences.length) {
			sequenceIndex = 0;
		}
		if (frameIndex >= le.sequences[sequenceIndex].length) {
			frameIndex = 0;
		}
		short g = le.sequences[sequenceIndex][frameIndex];
		short x = le.frames[g][0];
		short y = le.frames[g][1];
		int width = le.frames[g][2] - le.frames[g][0];
		int height = le.frames[g][3] - le.frames[g][1];
		short ax = x;
		short ay = y;
		int aw = width;
		int ah = height;
		Rect rect = new Rect(ax, ay, aw, ah);
		rect.x = ax;
		rect.y = ay;
		rect.width = aw;
		rect.height = ah;
		if (rect.width == 0 && rect.height == 0) {
			return null;
		}
		return rect;
	}
}
