/**
 * Game entity that walks tile paths: followPath or followPathBounded is called once per update,
 * and each call either computes and stores a path with PathFinder, marks the current node reached,
 * or takes one step toward it through stepForward. Positions are pixels and tiles are 16 pixels,
 * so tile coordinates are shifted left by 4. Path nodes run destination-first, so pathIndex counts
 * down from the end.
 */
public class Walker extends Entity {

	public boolean wanders;
	public boolean finished;
	public boolean looping;

	public int homeX;
	public int homeY;

	public int tileX;
	public int tileY;

	public int speed;
	private int path[][];

	private int pathIndex;

	public int levelUpState;
	public int levelUpTick;
	public int statusEffect;
	public int statusTimer;

	public int damageTimer;

	Animation levelUpAnimation;
	public int shield;

	int turnCounter;
	public int hp;
	public int mp;
	public int experience;
	public int nextLevelExp;
	public int maxHp;
	public int attack;
	public int defense;

	public int magicAttack;
	public int magicDefense;

	public int maxMp;
	public boolean casting;

	int[] recentDamage = {-1, -1, -1};
	int directionCount = 0;
	int idleTicks = 0;

	/**
	 * Creates a walker; the start position is aligned to a multiple of 4.
	 */
	public Walker( GameScreen screen, byte mapId, int typeId, int x, int y, int sheet, int slot ) {

		// x / 4 << 2 rounds a non-negative start down to a multiple of 4, e.g. 47 becomes 44, so
		// 4-pixel steps can land exactly on 16-pixel node coordinates.
		super( screen, mapId, typeId, x / 4 << 2, y / 4 << 2, 0, 0, (byte) 4, sheet, slot );

		levelUpState = -1;
		levelUpTick = 1;
		statusEffect = -1;
		statusTimer = 1;

		hp = 1;
		mp = 1;
		experience = 1;
		nextLevelExp = 1;
		maxHp = 1;
		maxMp = 1;

		damageTimer = 0;
		turnCounter = 0;
		wanders = false;
		finished = false;
		casting = false;
		looping = false;

		homeX = x - x % 4;
		homeY = y - y % 4;
	}

	/**
	 * Keeps the last three directions, newest at index 0, and drops the oldest, e.g. {5,-1,-1}
	 * after pushing 7 becomes {7,5,-1}.
	 */
	public final void pushDamage( int direction ) {
		for( int i = 2; i > 0; i-- )
			recentDamage[i] = recentDamage[i - 1];
		recentDamage[0] = direction;
	}

	/**
	 * Faces the opposite way of the next path node and steps back towards it.
	 * @return true if no path exists or the end of the path was reached
	 */
	public final boolean followPath( int x, int y, boolean usePathfinding ) {
		PathFinder pathFinder;
		if( path == null ) {
			pathFinder = new PathFinder( game, this );
			// The start tile leans toward the target: posX 44 (44 % 16 = 12 > 8) gives tile 3 when
			// the target is to the right and 2 when it is to the left, while posX 40 gives 2 or 1.
			int fromX = ( x > posX ) ? ( posX % 16 > 8 ? ( posX / 16 ) + 1 : ( posX / 16 ) ) : ( posX % 16 > 8 ? ( posX / 16 ) : ( posX / 16 ) - 1 );
			int fromY = ( y > posY ) ? ( posY % 16 > 8 ? ( posY / 16 ) + 1 : ( posY / 16 ) ) : ( posY % 16 > 8 ? ( posY / 16 ) : ( posY / 16 ) - 1 );
			int[][] nodes = pathFinder.findPath( fromX, fromY, x / 16, y / 16 );
			if( nodes == null )
				return true;
			path = nodes;
			// The last entry is the node nearest the start, since findPath lists nodes from the
			// destination back; an empty path sets -1, which ends the walk on the next call.
			pathIndex = path.length - 1;
		} else if( pathIndex >= 0 ) {
			if( posX == path[pathIndex][0] << 4 && posY == path[pathIndex][1] << 4 ) {
				pathIndex--;
			} else {
				int dir = -1;
				int offset = 0;
				int estX = path[pathIndex][0] << 4;
				int estY = path[pathIndex][1] << 4;
				// The horizontal gap is closed first; the walker moves vertically only once estX
				// equals posX.
				dir = estX - posX > 0 ? 3 : estX - posX < 0 ? 2 : dir;
				// Facing is reversed, so a node below gives direction 0 and one to the right gives
				// 2, and the negative step then moves toward it, e.g. direction 2 with step -4
				// adds 4 to posX.
				if( dir == -1 ) {
					offset = estY - posY > 0 ? 1 : 0;
					dir = offset == 0 ? 1 : 0;
				} else {
					dir = dir == 2 ? 3 : 2;
				}
				setDirection( dir, 1, -1 );
				stepForward( -4, false );
			}
		} else if( pathIndex == -1 ) {
			normalizeDirection();
			// Clearing the path makes the next call search anew.
			path = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Faces the next path node and steps towards it without overshooting it.
	 * @return true if no path exists or the end of the path was reached
	 */
	public final boolean followPathBounded( int x, int y, boolean usePathfinding ) {
		PathFinder pathFinder;
		if( path == null ) {
			pathFinder = new PathFinder( game, this );
			int fromX = ( x > posX ) ? ( posX % 16 > 8 ? ( posX / 16 ) + 1 : ( posX / 16 ) ) : ( posX % 16 > 8 ? ( posX / 16 ) : ( posX / 16 ) - 1 );
			int fromY = ( y > posY ) ? ( posY % 16 > 8 ? ( posY / 16 ) + 1 : ( posY / 16 ) ) : ( posY % 16 > 8 ? ( posY / 16 ) : ( posY / 16 ) - 1 );
			int[][] nodes = pathFinder.findPath( fromX, fromY, x / 16, y / 16 );
			if( nodes == null )
				return true;
			path = nodes;
			pathIndex = path.length - 1;
		} else if( pathIndex >= 0 ) {
			if( posX == path[pathIndex][0] << 4 && posY == path[pathIndex][1] << 4 ) {
				pathIndex--;
			} else {
				int dir = -1;
				int offset = 0;
				int estX = path[pathIndex][0] << 4;
				int estY = path[pathIndex][1] << 4;
				dir = estX - posX > 0 ? 3 : estX - posX < 0 ? 2 : dir;
				if( dir == -1 ) {
					offset = estY - posY > 0 ? 1 : 0;
					// Unlike followPath, facing matches travel here: 1 moves down and 0 moves up.
					dir = offset;
				}
				setDirection( dir, 1, -1 );
				int step2 = moveStep;
				// The step is clamped to the remaining distance so the node is hit exactly, e.g.
				// with moveStep 6 going from posX 40 to a node at 48 moves 6, then 2.
				switch( dir ) {
					case 2: //lz
						if( posX - ( path[pathIndex][0] << 4 ) < step2 )
							step2 = posX - ( path[pathIndex][0] << 4 );
						break;
					case 3://pr
						if( ( path[pathIndex][0] << 4 ) - posX < step2 )
							step2 = ( path[pathIndex][0] << 4 ) - posX;
						break;
					case 0: //up
						if( posY - ( path[pathIndex][1] << 4 ) < step2 )
							step2 = posY - ( path[pathIndex][1] << 4 );
						break;
					case 1://dn
						if( ( path[pathIndex][1] << 4 ) - posY < step2 )
							step2 = ( path[pathIndex][1] << 4 ) - posY;
						break;
				}
				stepForward( step2, false );
			}
		} else if( pathIndex == -1 ) {
			normalizeDirection();
			path = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Moves by the given step in the current direction.
	 * @param step distance to move
	 * @param collision if set, the move is refused when the target is blocked
	 */
	final boolean stepForward( int step, boolean collision ) {

		// Only directions 4 to 7 move; direction % 4 then picks the axis and sign.
		if( ( direction ) / 4 != 1 )
			return false;

		Animation.getCollisionRect( game.painter.getAnimation( mapId, sheet ), direction, frame );

		// With collision set, a nonzero result from tryMove refuses the move and leaves the
		// position unchanged.
		if( collision&&( game.tryMove( this, direction % 4 ) != 0 ) )
			return false;


		switch( direction % 4 ) {
			case 0:
				posY -= step;
				break;
			case 1:
				posY += step;
				break;
			case 2:
				posX -= step;
				break;
			case 3:
				posX += step;
				break;
		}
		return true;
	}
}
