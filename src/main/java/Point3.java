/**
 * One object of a .map file: position and type.
 */
public final class Point3 {
	/**
	 * A plain holder: all three stay 0 until the map reader sets them.
	 */
	public int mapX;
	public int mapY;
	public int mapType;
}
