/*
 * Draws a resizable frame from an image cut into a 3x3 grid. Each piece clips to one cell-sized
 * area and offsets the whole image so the wanted cell lands inside the clip. Edges and corners are
 * drawn after the centre and cover any tile that runs past, and the clip is finally reset to the
 * full canvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NineSlice {

   public static void drawNineSlice(Graphics graphics, Image image, int x, int y, int width, int height) {
      int cellWidth = image.getWidth() / 3;
      int cellHeight = image.getHeight() / 3;

      int col;
      int row;
      for(col = cellWidth; col < width - cellWidth; col += cellWidth) {
         for(row = cellHeight; row < height - cellHeight; row += cellHeight) {
            graphics.setClip(x + col, y + row, cellWidth, cellHeight);
            // The image is offset by one cell so its middle cell falls in the clip. With 16-pixel
            // cells and width 100, tiles start at 16 through 80, and the last one is covered by
            // the right edge.
            graphics.drawImage(image, x + col - cellWidth, y + row - cellHeight, 20);
         }
      }

      for(col = cellWidth; col < width - cellWidth; col += cellWidth) {
         graphics.setClip(x + col, y, cellWidth, cellHeight);
         graphics.drawImage(image, x + col - cellWidth, y, 20);
         graphics.setClip(x + col, y + height - cellHeight, cellWidth, cellHeight);
         // Anchor 36 (BOTTOM|LEFT) at y + height lines the image's bottom row up with the frame's
         // bottom edge.
         graphics.drawImage(image, x + col - cellWidth, y + height, 36);
      }

      for(row = cellHeight; row < height - cellHeight; row += cellHeight) {
         graphics.setClip(x, y + row, cellWidth, cellHeight);
         graphics.drawImage(image, x, y + row - cellHeight, 20);
         graphics.setClip(x + width - cellWidth, y + row, cellWidth, cellHeight);
         graphics.drawImage(image, x + width, y + row - cellHeight, 24);
      }

      graphics.setClip(x, y, cellWidth, cellHeight);
      graphics.drawImage(image, x, y, 20);
      graphics.setClip(x + width - cellWidth, y, cellWidth, cellHeight);
      graphics.drawImage(image, x + width, y, 24);
      graphics.setClip(x, y + height - cellHeight, cellWidth, cellHeight);
      graphics.drawImage(image, x, y + height, 36);
      graphics.setClip(x + width - cellWidth, y + height - cellHeight, cellWidth, cellHeight);
      graphics.drawImage(image, x + width, y + height, 40);
      graphics.setClip(0, 0, GameScreen.canvas.getWidth(), GameScreen.canvas.getHeight());
   }
}
