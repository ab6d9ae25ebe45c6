/*
 * Loads sprite animations built from image clip parts out of a binary resource and draws them. The
 * constructor calls load, which checks a fixed signature and version header. It then reads image
 * names relative to the file's folder, clip parts, frames carrying collision and hit boxes plus
 * placed parts, and sequences of frame indices, and finally precomputes each frame's bounding
 * size. draw and the rectangle queries reach a frame through sequences[sequence][frame] and reset
 * an out-of-range sequence or frame index to 0. Images load lazily on first draw. Most static
 * methods return 0 or null for a null animation.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation { /** class representing an animation */
	/**
	 * Filled per index on first draw from the matching imageNames entry.
	 */
	private Image[] images = null;
	private int imageCount = 1;
	private String[] imageNames = null;
	/**
	 * Each row is {clip x, clip y, width, height, image index}.
	 */
	private short[][] parts = null;

	/**
	 * Each row holds collision box corners in slots 0-3 and hit box corners in slots 4-7.
	 */
	private short[][] frames = null;

	/**
	 * Per frame, rows of {part index, x, y, transform code 0-7}.
	 */
	private short[][][] frameParts = null;

	/**
	 * Each sequence lists indices into frames and frameParts.
	 */
	private short[][] sequences = null;

	/**
	 * Per frame {width, height}, filled by computeFrameSizes after loading.
	 */
	private int[][] frameSizes = null;

	public Animation(String fileName) {
		Animation.load(this, fileName);
	}

	/**
	 * Drops the image and table references but keeps frameSizes. Because sequences becomes null,
	 * the animation must not be drawn or queried afterwards.
	 */
	static void release(Animation anim) {
		if (anim == null) {
			return;
		}
		anim.images = null;
		anim.imageNames = null;

		anim.parts = null;

		anim.frames = null;

		anim.frameParts = null;

		anim.sequences = null;

	}

	static int sequenceCount(Animation anim) {
		if (anim == null) {
			return 0;
		}
		return anim.sequences.length;
	}

	static int frameCount(Animation anim, int sequenceIndex) {
		if (anim == null) {
			return 0;
		}
		return anim.sequences[sequenceIndex].length;
	}

	/**
	 * 在指定位置绘制指定序列的指定帧。
	 * <p>
	 * 每个图素按其变换方式（0-7）绘制，并对绘制位置作相应的偏移。
	 */
	public static void draw(Animation anim, Graphics g, int animX, int animY,
			int sequenceIndex, int frame, boolean reverse) {

		if (anim == null) {
			return;
		}
		if (sequenceIndex >= anim.sequences.length) {
			sequenceIndex = 0;
		}

		if (frame > anim.sequences[sequenceIndex].length - 1) {
			frame = 0;
		}
		short frameIndex = anim.sequences[sequenceIndex][frame];
		for (int j = 0; j < anim.frameParts[frameIndex].length; j++) {
			short[] part = anim.frameParts[frameIndex][j];
			int offsetX = 0;
			int offsetY = 0;
			short[] clip = anim.parts[part[0]];

			int transform = 0;
			switch (part[3]) {
			case 0:
				transform = 0;
				break;
			case 1:
				transform = 5;
				// Depending on the transform code, the position moves left or up by the clip's
				// width or height. For example, code 2 on a 16×8 clip draws at part x−16, y−8.
				offsetX = -clip[3];
				break;
			case 2:
				transform = 3;
				offsetX = -clip[2];
				offsetY = -clip[3];
				break;
			case 3:
				transform = 6;
				offsetY = -clip[2];
				break;
			case 4:
				transform = 2;
				offsetX = -clip[2];
				break;
			case 5:
				transform = 7;
				offsetX = -clip[3];
				offsetY = -clip[2];
				break;
			case 6:
				transform = 1;
				offsetY = -clip[3];
				break;
			case 7:
				transform = 4;
				break;
			}
			// Images are decoded only when a part first needs them, and the result is cached in
			// the same slot.
			Image img = anim.images[clip[4]];
			if (img == null) {
				anim.images[clip[4]] = DrawUtil.loadImage(anim.images[clip[4]],
						anim.imageNames[clip[4]]);
				img = anim.images[clip[4]];
			}
			DrawUtil.drawImageRegion(g, img, clip[0], clip[1], clip[2], clip[3],
					transform, animX + part[1] + offsetX, animY + part[2] + offsetY, 0x14);
		}
	}

	/**
	 * reads an animation from a resource file
	 */
	private static boolean load(Animation anim, String fileName) {
		boolean result = false;
		try {
			InputStream inputStream = Animation.class.getResourceAsStream(
					fileName);
			DataInputStream dataIn = new DataInputStream(inputStream);

			// Image names in the file are relative to the animation's folder, so they are prefixed
			// with its parent path.
			String filePath = DrawUtil.parentPath(fileName);
			boolean valid = true;
			byte[] sign = { 'J', 'A', 'C', 'K' };
			byte[] version = { '0', '1', '0' };
			byte[] header = new byte[sign.length + version.length];
			dataIn.read(header);
			for (int i = 0; i < sign.length; i++) {
				if (sign[i] != header[i]) {
					valid = false;
				}
			}
			for (int j = 0; j < version.length; j++) {
				if (version[j] != header[j + 4]) {
					valid = false;
				}
			}
			if (!valid) {
				System.out.println("not this ani type");
				dataIn.close();
				return false;
			}
			// Counts use mixed widths: images and parts as bytes, frames as a short, parts per
			// frame, sequence count and sequence lengths as unsigned bytes.
			anim.imageCount = dataIn.readByte();
			anim.images = new Image[anim.imageCount];
			anim.imageNames = new String[anim.imageCount];
			for (int i = 0; i < anim.imageCount; i++) {
				String imgName = dataIn.readUTF();
				anim.imageNames[i] = filePath + imgName;
			}
			anim.parts = new short[dataIn.read()][5];
			for (int i = 0; i < anim.parts.length; i++) {
				// The file stores the image index before the clip rectangle, but it is kept in
				// slot 4.
				anim.parts[i][4] = dataIn.readByte(); // 图片编号
				anim.parts[i][0] = dataIn.readShort(); // 裁剪区域x坐标
				anim.parts[i][1] = dataIn.readShort(); // 裁剪区域y坐标
				anim.parts[i][2] = dataIn.readShort(); // 图素宽度
				anim.parts[i][3] = dataIn.readShort(); // 图素高度
			}
			anim.frames = new short[dataIn.readShort()][8];
			anim.frameParts = new short[anim.frames.length][][];
			for (int i = 0; i < anim.frames.length; i++) {
				anim.frames[i][0] = dataIn.readByte(); // 碰撞区域左上x坐标
				anim.frames[i][1] = dataIn.readByte(); // 碰撞区域左上y坐标
				anim.frames[i][2] = dataIn.readByte(); // 碰撞区域右下x坐标
				anim.frames[i][3] = dataIn.readByte(); // 碰撞区域右下y坐标
				anim.frames[i][4] = dataIn.readShort(); // 打击区域左上x坐标
				anim.frames[i][5] = dataIn.readShort(); // 打击区域左上y坐标
				anim.frames[i][6] = dataIn.readShort(); // 打击区域右下x坐标
				anim.frames[i][7] = dataIn.readShort(); // 打击区域右下y坐标
				anim.frameParts[i] = new short[dataIn.read()][4];
				for (int j = 0; j < anim.frameParts[i].length; j++) {
					anim.frameParts[i][j][0] = dataIn.readShort(); // 图素编号
					anim.frameParts[i][j][1] = dataIn.readShort(); // 显示位置x坐标
					anim.frameParts[i][j][2] = dataIn.readShort(); // 显示位置y坐标
					anim.frameParts[i][j][3] = dataIn.readByte(); // 变换方式 0-7
				}
			}
			anim.sequences = new short[dataIn.read()][];
			for (int i = 0; i < anim.sequences.length; i++) {
				anim.sequences[i] = new short[dataIn.read()];
				for (int j = 0; j < anim.sequences[i].length; j++) {
					anim.sequences[i][j] = dataIn.readShort();
				}
			}
			// Needs frames and parts already read, because sizes come from part placements and
			// clip dimensions.
			anim.frameSizes = Animation.computeFrameSizes(anim);
			dataIn.close();
			dataIn = null;
			inputStream.close();
			inputStream = null;
			System.gc();
			result = true;
		} catch (Exception ex) {
			// Any read error leaves result false. The constructor ignores that result, so fields
			// read so far stay set and the rest stay null.
			System.out.println("ani load error " + fileName);
		}

		return result;
	}

	/**
	 * For each frame, the bounding width and height run from the smallest part origin to the
	 * largest far edge, using the same transform offsets as draw. Example: one part at (2, 3) with
	 * a 10×6 clip and code 0 gives maxX 12 and maxY 9, so the size is 10×6. A frame with no parts
	 * yields −1998 × −1998.
	 */
	private static int[][] computeFrameSizes(Animation anim) {
		int[][] sizes = new int[anim.frameParts.length][2];
		for (int i = 0; i < sizes.length; i++) {
			short minX = 999;
			short minY = 999;
			int maxX = -999;
			int maxY = -999;
			for (int p = 0; p < anim.frameParts[i].length; p++) {
				short[] part = anim.frameParts[i][p];
				int offsetX = 0;
				int offsetY = 0;
				short[] clip = anim.parts[part[0]];
				switch (part[3]) {
				case 1:
					offsetX = -clip[3];
					break;
				case 2:
					offsetX = -clip[2];
					offsetY = -clip[3];
					break;
				case 6:
					offsetY = -clip[3];
					break;
				case 3:
					offsetY = -clip[2];
					break;
				case 4:
					offsetX = -clip[2];
					break;
				case 5:
					offsetX = -clip[3];
					offsetY = -clip[2];
					break;
				}
				if (part[1] < minX) {
					minX = part[1];
				}
				if (part[2] < minY) {
					minY = part[2];
				}
				if (part[1] + clip[2] + offsetX > maxX) {
					maxX = part[1] + clip[2] + offsetX;
				}
				if (part[2] + clip[3] + offsetY > maxY) {
					maxY = part[2] + clip[3] + offsetY;
				}
			}
			sizes[i][0] = maxX - minX;
			sizes[i][1] = maxY - minY;
		}
		return sizes;
	}

	static int[] getFrameSize(Animation anim, int sequenceIndex, int frameIndex) {

		if (anim == null) {
			return null;
		}
		if (sequenceIndex >= anim.sequences.length) {
			sequenceIndex = 0;
		}
		if (frameIndex >= anim.sequences[sequenceIndex].length) {
			frameIndex = 0;
		}
		int[] size = null;
		try {
			// Returns the shared cached array rather than a copy. A lookup failure is swallowed
			// and gives null.
			size = anim.frameSizes[anim.sequences[sequenceIndex][frameIndex]];
		} catch (Exception exx) {
		}
		return size;
	}

	/**
	 * retrieves the action rectangle for an animation frame
	 * 
	 * @param anim
	 *            the animation
	 * @param sequenceIndex
	 *            the sequence index
	 * @param frameIndex
	 *            the frame index
	 * @return the action rectangle, or null if it is empty
	 */
	static Rect getActionRect(Animation anim, int sequenceIndex, int frameIndex) {
		if (anim == null) {
			return null;
		}
		if (sequenceIndex >= anim.sequences.length) {
			sequenceIndex = 0;
		}
		if (frameIndex >= anim.sequences[sequenceIndex].length) {
			frameIndex = 0;
		}
		// Width and height are right minus left. For example, a hit box of 4,2 to 20,18 gives
		// Rect(4, 2, 16, 16); an all-zero box gives null.
		short frame = anim.sequences[sequenceIndex][frameIndex];
		short x = anim.frames[frame][4];
		short y = anim.frames[frame][5];
		int width = anim.frames[frame][6] - anim.frames[frame][4];
		int height = anim.frames[frame][7] - anim.frames[frame][5];
		Rect rect = new Rect(x, y, width, height);
		if (rect.width == 0 && rect.height == 0) {
			return null;
		}
		return rect;
	}

	/**
	 * retrieves the collision rectangle for an animation frame
	 * 
	 * @param anim
	 *            the animation
	 * @param sequenceIndex
	 *            the sequence index
	 * @param frameIndex
	 *            the frame index
	 * @return the collision rectangle, or null if it is empty
	 */
	public static Rect getCollisionRect(Animation anim, int sequenceIndex,
			int frameIndex) {

		if (sequenceIndex >= anim.sequences.length) {
			sequenceIndex = 0;
		}
		if (frameIndex >= anim.sequences[sequenceIndex].length) {
			frameIndex = 0;
		}
		// Reads the byte-sized collision corners. Each call builds a new Rect, so callers may
		// shift it in place, as ActorUpdater does.
		short frame = anim.sequences[sequenceIndex][frameIndex];
		short x = anim.frames[frame][0];
		short y = anim.frames[frame][1];
		int width = anim.frames[frame][2] - anim.frames[frame][0];
		int height = anim.frames[frame][3] - anim.frames[frame][1];
		Rect rect = new Rect(x, y, width, height);
		if (rect.width == 0 && rect.height == 0) {
			return null;
		}
		return rect;
	}
}
