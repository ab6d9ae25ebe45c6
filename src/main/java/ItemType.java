import javax.microedition.lcdui.Image;

public final class ItemType {
	// Item information per type
	public int kind;
	/**
	 * Loaded lazily from imgSrc by drawItem and cleared by ItemConfig.clearImages.
	 */
	public Image icon;
	public String imgSrc; // Icon image resource path
	public ItemEntry[] items;
}
