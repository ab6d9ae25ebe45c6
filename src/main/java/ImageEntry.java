import javax.microedition.lcdui.Image;

/**
 * One tile set of a .map file: id, image path and the image, loaded when first drawn.
 */
public final class ImageEntry {
	public byte sortKey; // tile set id
	public String name; // image path
	/**
	 * Null until the tile set is first drawn.
	 */
	public Image image;
}
