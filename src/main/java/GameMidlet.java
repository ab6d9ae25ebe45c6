/*
 * Entry point: the constructor gets the display and builds one GameCanvas2 bound to this MIDlet,
 * startApp shows that canvas only on its first call, and destroyApp asks the canvas to exit,
 * swallowing any exception.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	
    private Display display = null;
    private static GameCanvas2 gameCanvas = null;
    private boolean started;


    public GameMidlet() {
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas2(this);
    }
    protected void destroyApp(boolean unconditional) {
        try {
            gameCanvas.exitMidlet();
        } catch (Exception e) {
        }   
    }
    protected void pauseApp() {
    }

    protected void startApp() {
        if (!started) {
            display.setCurrent(gameCanvas);
            started = true;
        }
    }
}
