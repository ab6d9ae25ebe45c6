/**
 * The spirit (pet) that follows the player; drawn from the monster list of /option/ani.txt.
 */
public final class Enemy extends Entity {
	byte spriteId; // animation index of the spirit
	int variant; // spirit level

	public Enemy(GameScreen game, byte spriteId, int typeId, int variant, int x, int y, int direction) {
		super(game, spriteId, typeId, x, y, 0, direction, (byte) 4, 4, 0);
		this.spriteId = spriteId;
		this.variant = variant;
	}
}
