/**
 * A map mechanism ("organ": switch, push block, pressure plate, gate, trap) of a #organ block,
 * or an object of a .map file. Its row of /option/organ.txt (ActorUpdater.tileCache) gives
 * {type, ani, stop, dead, magic, wait, hurt}; ActorUpdater drives it.
 */
public final class Tile extends Entity {
	int kind; // organ type: 0 object, 1 switch, 2 push block, 3 plate, 4/6 gate, 5 trap
	boolean active2 = true; // not yet switched / opened / disarmed
	boolean walkable; // drawn upright among the sprites (false: drawn flat under them)
	int removable; // 1 = a switch that is removed when hit
	int[] pathPoints; // ids of the organs this one waits for (@condition)
	int hitTime; // trap period in frames
	int damage; // trap damage

	public Tile(GameScreen game, int index, int type, int x, int y) {
		// The animation comes from column 1 of the organ's row, cast to a byte; type must be a row
		// of tileCache.
		super(game, (byte) game.hud.tileCache[type][1], index, x, y, 0, 0, (byte) 4, 3, 0);
		// Columns 0, 2, 3, 5 and 6 are read here; column 4 is not read in this constructor.
		int[] organ = game.hud.tileCache[type];
		this.kind = organ[0];
		this.walkable = organ[2] != 0;
		this.removable = organ[3];
		this.hitTime = organ[5];
		this.damage = organ[6];
	}
}
