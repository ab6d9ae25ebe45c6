/**
 * A node of the path search (PathFinder): map cell, costs and the node it was reached from.
 */
public final class BattleHud {
	public int x;
	public int y;
	public int cost; // from the start
	public int heuristic; // estimate to the goal
	public int total; // cost + heuristic
	public BattleHud parent;

	public BattleHud(PathFinder owner, byte x, byte y) {
		this.x = x;
		this.y = y;
	}
}
