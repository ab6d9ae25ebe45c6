/**
 * One tile definition of a .map file (TileMap.readMap).
 */
public final class Bounds {
	public short tileId; // tile id (the value stored in the layers)
	public short tileSetId; // tile set id (ImageEntry.sortKey)
	public short srcX; // source x in the tile set image
	public short srcY; // source y
	/**
	 * Width and height are bytes, so a size above 127 reads back negative.
	 */
	public byte srcWidth; // source width
	public byte srcHeight; // source height
	public byte flipX; // flip x
	public byte flipY; // flip y
}
