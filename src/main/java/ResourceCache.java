// Lazily loads and caches animation resources by category.
public final class ResourceCache {

   /**
    * Each path array is parallel to the animation array after it: animation entry i is built from
    * path entry i on its first request.
    */
   String[] magicAnimPaths;
   Animation[] magicAnims;
   String[] npcAnimPaths;
   Animation[] npcAnims;
   String[] monsterAnimPaths;
   Animation[] monsterAnims;
   String[] spriteAnimPaths;
   Animation[] spriteAnims;
   String[] mapSpriteAnimPaths;
   Animation[] mapSpriteAnims;
   public ResourceCache(GameScreen screen){}
   /**
    * Returns the cached animation for an index in one category, building it on first use: 0
    * monsters, 1 NPCs, 2 magic, 3 sprites, 5 map sprites. Type 4 and unknown types return null.
    */
   public final Animation getAnimation(int index, int type) {
      switch(type) {
      case 0:
         // monsters
         if(index >= this.monsterAnims.length) {
            // Only monsters get this range check; the other categories need an index inside their
            // array.
            return null;
         }

         // Check if monsterAnims[index] is null
         if(this.monsterAnims[index]==null) {
            // If the request is not cached, new animation created based on the corresponding path
        	 this.monsterAnims[index] = new Animation(this.monsterAnimPaths[index]);
         }

         return this.monsterAnims[index];
      case 1:
         // npcs
         if(this.npcAnims[index] == null) {
            this.npcAnims[index] = new Animation(this.npcAnimPaths[index]);
         }

         return this.npcAnims[index];
      case 2:
         // magic
         if(this.magicAnims[index] == null) {
            this.magicAnims[index] = new Animation(this.magicAnimPaths[index]);
         }

         return this.magicAnims[index];
      case 3:
         if(this.spriteAnims[index] == null) {
            this.spriteAnims[index] = new Animation(this.spriteAnimPaths[index]);
         }

         return this.spriteAnims[index];
      case 4:
      default:
         return null;
      case 5:
         if(this.mapSpriteAnims[index] == null) {
            this.mapSpriteAnims[index] = new Animation(this.mapSpriteAnimPaths[index]);
         }

         return this.mapSpriteAnims[index];
      }
   }

   /**
    * Releases and clears the NPC, monster, map-sprite and magic caches so getAnimation rebuilds
    * them later; spriteAnims entries stay cached.
    */
   public final void releaseAll() {
	   // Release all NPC animations from memory
	   
      int i;
      for(i = 0; i < this.npcAnims.length; ++i) {
         if(this.npcAnims[i] != null) {
            Animation.release(this.npcAnims[i]);
         }

         this.npcAnims[i] = null;
      }

      // Release all monster animations from memory
      for(i = 0; i < this.monsterAnims.length; ++i) {
         if(this.monsterAnims[i] != null) {
            Animation.release(this.monsterAnims[i]);
         }

         this.monsterAnims[i] = null;
      }

      // Release all map sprite animations from memory
      for(i = 0; i < this.mapSpriteAnims.length; ++i) {
         if(this.mapSpriteAnims[i] != null) {
            Animation.release(this.mapSpriteAnims[i]);
         }

         this.mapSpriteAnims[i] = null;
      }

      // Release all magic animations from memory
      for(i = 0; i < this.magicAnims.length; ++i) {
         if(this.magicAnims[i] != null) {
            Animation.release(this.magicAnims[i]);
         }

         this.magicAnims[i] = null;
      }
   }

   static String[] parseEntries(String data, String prefix) {
      String countKey = prefix + "Count=";
      int start;
      if((start = data.indexOf(countKey, 0)) == -1) {
         return null;
      } else {
         int lineEnd = data.indexOf("\r\n", start);
         int count = Integer.parseInt(data.substring(data.indexOf("=", start) + 1, lineEnd));
         if(count == 0) {
            return null;
         } else {
            String[] entries = new String[count];
            for(int n = 0; n < count; ++n) {
               // The "=" found is the one inside "@ani=", since the search starts at that marker.
               int valueStart = data.indexOf("=", data.indexOf("@ani=", lineEnd));
               lineEnd = data.indexOf("\r\n", valueStart);
               entries[n] = data.substring(valueStart + 1, lineEnd);
            }

            return entries;
         }
      }
   }
}
