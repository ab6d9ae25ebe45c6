/**
 * A trigger area of a map script (#rectArea): entering it facing dir (4 = any) fires the rect event with the same id.
 */
public final class Spawn {
	/**
	 * Tied to its rect event only by this id.
	 */
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public int dir;
}
