/**
 * A pickup on the map: kind 0 = dropped item, 1 = dropped coins, 2 = treasure box.
 */
public final class Bullet {
	public int kind;
	public int x;
	public int y;
	// drops (kind 0 and 1)
	public int amount; // item type, or the coin amount
	public int bonus; // item index
	// treasure box (kind 2)
	public int type; // item type, -99 = coins
	public int tid; // item index, or the coin amount
	public int index; // box number in its map
	public int count; // item count

	public Bullet(int kind, int x, int y) {
		this.kind = kind;
		this.x = x;
		this.y = y;
	}
}
