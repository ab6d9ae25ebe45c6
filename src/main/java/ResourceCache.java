// Lazily loads and caches animation resources by category.
public final class ResourceCache {

   String[] animationPaths;
   Animation[] animations;
   String[] effectPaths;
   Animation[] effects;
   String[] imagePaths;
   Animation[] images;
   String[] bitmapPaths;
   Animation[] bitmaps;
   String[] spritePaths;
   Animation[] sprites;
   public ResourceCache(GameScreen screen){}
   public final Animation getElement(int index, int type) {
      switch(type) {
      case 0:
         // images
         if(index >= this.images.length) {
            return null;
         }

         // Check if images[index] is null
         if(this.images[index]==null) {
            // If the request is not cached, new image created based on the corresponding path
        	 this.images[index] = new Animation(this.imagePaths[index]);
         }

         return this.images[index];
      case 1:
         // effects
         if(this.effects[index] == null) {
            this.effects[index] = new Animation(this.effectPaths[index]);
         }

         return this.effects[index];
      case 2:
         // animations
         if(this.animations[index] == null) {
            this.animations[index] = new Animation(this.animationPaths[index]);
         }

         return this.animations[index];
      case 3:
         if(this.bitmaps[index] == null) {
            this.bitmaps[index] = new Animation(this.bitmapPaths[index]);
         }

         return this.bitmaps[index];
      case 4:
      default:
         return null;
      case 5:
         if(this.sprites[index] == null) {
            this.sprites[index] = new Animation(this.spritePaths[index]);
         }

         return this.sprites[index];
      }
   }

   public final void releaseAll() {
	   // Release all Graphic Effects from memory
	   
      int i;
      for(i = 0; i < this.effects.length; ++i) {
         if(this.effects[i] != null) {
            Animation.release(this.effects[i]);
         }

         this.effects[i] = null;
      }

      // Release all Images from memory
      for(i = 0; i < this.images.length; ++i) {
         if(this.images[i] != null) {
            Animation.release(this.images[i]);
         }

         this.images[i] = null;
      }

      // Release all Sprites from memory
      for(i = 0; i < this.sprites.length; ++i) {
         if(this.sprites[i] != null) {
            Animation.release(this.sprites[i]);
         }

         this.sprites[i] = null;
      }

      // Release all Animations from memory
      for(i = 0; i < this.animations.length; ++i) {
         if(this.animations[i] != null) {
            Animation.release(this.animations[i]);
         }

         this.animations[i] = null;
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
               int valueStart = data.indexOf("=", data.indexOf("@ani=", lineEnd));
               lineEnd = data.indexOf("\r\n", valueStart);
               entries[n] = data.substring(valueStart + 1, lineEnd);
            }

            return entries;
         }
      }
   }
}
