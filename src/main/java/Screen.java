/*
 * Methods a screen implements: reset, show, update, paint and pointer presses.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen {
   public void reset();

   public void show();

   public void update();

   public void paint(Graphics graphics);

   public void pointerPressed(int x, int y);
}
