import java.util.Vector;

public final class Unit extends Entity {
   public int x;
   public int y;
   public int z;
   public int attack = 0;
   public int defense = 0;
   public Vector items = null;
   public int gold = 0;
   public int lifetime = -1;
   public int startDelay = -1;
   public boolean active3 = true;
   public int level = 1;
   public int count;
   public Walker owner;
   public int index;
   int column;
   int row;
   int width;
   int height;
   int damage; // skill damage at its level (SpriteUpdater.applyLevelStats)
   int area; // skill range / radius, kind-4 buff time at its level
   int cost; // HP or MP cost at its level
   int originX; // where the sprite was spawned
   int originY;
   boolean released; // launched: runs on without waiting for its owner's frame

   /**
    * Passes zero coordinates and fixed arguments to Entity along with kind, id and variant. Units
    * are always created non-solid.
    */
   public Unit(GameScreen screen, byte kind, int id, int variant) {
      super(screen, kind, id, 0, 0, 0, 0, (byte)4, 2, variant);
      this.solid = false;
   }
}
