import java.util.Vector;

/**
 * Finds path between two positions in map.
 */
public final class PathFinder {

	private Vector openList = new Vector();
	private Vector closedList = new Vector();
	private BattleHud[][] nodes;
	private GameScreen map;

	/**
	 * Creates a new path finder
	 */
	public PathFinder( GameScreen map, Entity master ) {
		this.map = map;
		// One node per tile, indexed [column][row].
		nodes = new BattleHud[map.map.columns][map.map.rows];
		for( byte tileX = 0; tileX < map.map.columns; tileX++ )
			for( byte tileY = 0; tileY < map.map.rows; tileY++ ) {
				nodes[tileX][tileY] = new BattleHud( this, tileX, tileY );
			}
	}

	/**
	 * Finds path from current position to destination
	 * @param fromX start tile column, no path is searched if less than zero
	 * @param fromY start tile row, no path is searched if less than zero
	 * @param x destination tile column
	 * @param y destination tile row
	 * 
	 * @return coords of most suitable path by X and Y, or null for negative input
	 */
	public final int[][] findPath( int fromX, int fromY, int x, int y ) {
		if( ( fromX < 0 ) | ( fromY < 0 ) || x < 0 || y < 0 )
			return null;

		openList.removeAllElements();
		closedList.removeAllElements();
				
		BattleHud cur = nodes[fromX][fromY];
		cur.cost = 0;
		cur.heuristic = Math.abs( cur.x - x ) + Math.abs( cur.y - y );
		cur.total = cur.cost + cur.heuristic;
		// The start node is its own parent, which is what stops path reconstruction.
		cur.parent = cur;
		openList.addElement( cur );    
		int[][] path = null;
		int[][] dirs = {
			{0, -1}, {-1, 0}, {1, 0}, {0, 1}
		};

		int i;
		do {
			try {
				Vector list = openList;
				int min = Integer.MAX_VALUE;
				BattleHud all = null;
				// Linear scan for the open node with the lowest total; on a tie the earliest-added
				// node wins.
				for( i = 0; i < list.size(); i++ ) {
					int val = ( (BattleHud) list.elementAt( i ) ).total;
					if( min > val ) {
						min = val;
						all = (BattleHud) list.elementAt( i );
					}
				}
				cur = all;
				openList.removeElement( cur );
				closedList.addElement( cur );
				for( i = 0; i < dirs.length; i++ ) {
					// Border rows and columns are never entered; with 10 rows only rows 1 to 8 are
					// searched.
					if( ( cur.y + dirs[i][1] <= 0 ) ||
						( cur.y + dirs[i][1] > map.map.rows - 2 ) )
						continue;
					if( ( cur.x + dirs[i][0] <= 0 ) ||
						( cur.x + dirs[i][0] > map.map.columns - 2 ) )
						continue;
					BattleHud test = nodes[cur.x + dirs[i][0]][cur.y + dirs[i][1]];
					if( closedList.contains( test ) )
						continue;
					if( map.isBlocked( test.x, test.y ) != 0 )
						continue;
					int cost = cur.cost;
					// Only straight directions exist, so every step costs 16 against a heuristic
					// in whole tiles; 3 steps out and 2 tiles from the goal gives 3*16+2 = 50.
					cost = dirs[i][0] != 0 && dirs[i][1] != 0 ? cost + 32 : cost + 16;
					if( !openList.contains( test ) ) {
						openList.addElement( test );
						test.parent = cur;
						test.cost = cost;
						test.heuristic = Math.abs( test.x - x ) + Math.abs( test.y - y );
						test.total = test.cost + test.heuristic;
					} else if( cost < test.cost ) {
						test.parent = cur;
						test.cost = cost;
						test.heuristic = Math.abs( test.x - x ) + Math.abs( test.y - y );
						test.total = test.cost + test.heuristic;
					}
				}
				// The goal is tested after its neighbours are expanded, so reaching it still adds
				// them to the open list.
				if( cur.x == x && cur.y == y ) {
					Vector x_ = new Vector();
					Vector y_ = new Vector();
					// Walks parents back from the goal, excluding the start tile, so path[0] is
					// the destination and the last entry is the first step.
					while( GameCanvas2.running ) {
						if( cur.x == fromX && cur.y == fromY || cur.parent == cur )
							break;
						x_.addElement( new Integer( cur.x ) );
						y_.addElement( new Integer( cur.y ) );
						cur = cur.parent;
					}
					path = new int[x_.size()][ 2 ];
					for( i = 0; i < x_.size(); i++ ) {
						path[i][0] = ( (Integer) x_.elementAt( i ) ).intValue();
						path[i][1] = ( (Integer) y_.elementAt( i ) ).intValue();
					}
					break;
				}
				// An exhausted open list leaves path null, meaning the goal is unreachable.
				if( openList.isEmpty() )
					break;
			} catch( Exception e ) {
				e.printStackTrace();
				break;
			}
		} while( GameCanvas2.running );
		return path;
	}    
}
