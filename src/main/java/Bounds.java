/**
 * One tile definition of a .map file (TileMap.readMap).
 */
public final class Bounds {
	public short startX; // tile id (the value stored in the layers)
	public short startY; // tile set id (ImageEntry.sortKey)
	public short endX; // source x in the tile set image
	public short endY; // source y
	public byte moveX; // source width
	public byte moveY; // source height
	public byte alignX; // flip x
	public byte alignY; // flip y
}
