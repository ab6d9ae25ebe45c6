/*
 * Runs the game's frame loop on its own thread and routes input and painting to whichever Screen
 * is current. The constructor measures the font, reads MIDlet properties, prepares shared
 * GameScreen state and the sound player, loads settings, then shows the splash before starting the
 * thread. Each frame, update swaps screens when the static nextScreen changes and then lets the
 * screen update; repaint and serviceRepaints paint it before the loop sleeps. Key events are
 * folded into two static bitmasks that screens read during their update.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: frame loop, keys, fonts and the switch between the splash, the menu and the game.
 */
public final class GameCanvas2 extends Canvas implements Runnable {
    GameMidlet midlet;
    // while (running) stands for while (true) in the screens; false only once the MIDlet exits
    static boolean running = false;
    /**
     * Milliseconds each frame should last; run sleeps only the remainder, so at 50 a frame that
     * takes 30 ms sleeps 20, and a frame taking 60 ms does not sleep at all.
     */
    static int frameDelay = 50;
    int frameCounter = 0;

    static Font font = null;
    static int fontHeight;
    static int fontCharWidth;
    int gameAreaWidth;
    int gameAreaHeight;

    // keys held now (bits, see DrawUtil.keyToBit) and keys pressed since the last frame
    static int keyState = 0;
    /**
     * Cleared at the end of every update, so each press is seen by exactly one screen update, even
     * if the key is released within the same frame.
     */
    static int keyDown = 0;

    // 1 = main menu, 0 = game; -1 = the splash, shown first
    static int nextScreen = -1;
    // -1 = new game, else the save slot to load
    static int slotToLoad = -1;
    /**
     * Set to 1 to leave the game: the next update clears it and switches to the main menu.
     */
    static int quitRequest = 0;
    static int mode = 0;
    private int shownScreen = -1;
    Screen screen = null;

    static String gameName = "RPG";
    String[] timeLabels = {"Không", "Không", "Không"};
    String aboutText;
    static String[] logoNames = {"logo.png"};
    static String url = null;
    static boolean hasUrl = false;
    static boolean hasExitLinks = false;
    static String lastText = null;
    boolean inputLocked = false;
    boolean inCity = true;

    public GameCanvas2(GameMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        gameAreaWidth = getWidth();
        gameAreaHeight = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();
        fontCharWidth = font.stringWidth("一");
        aboutText = new StringBuffer().append(midlet.getAppProperty("MIDlet-Name")).append("&Phiên bản ")
                .append(midlet.getAppProperty("MIDlet-Version")).append("&").append(midlet.getAppProperty("MIDlet-Vendor"))
                .append("&").append(midlet.getAppProperty("MIDlet-Description")).toString();
        url = midlet.getAppProperty("MIDlet-Info-URL");
        hasUrl = url != null;
        readExitLinks();
        // Set before images and settings load, so static loaders that read resources through
        // GameScreen.canvas, as MonsterTemplates.readLines does, can reach it.
        GameScreen.canvas = this;
        GameScreen.soundPlayer = new SoundManager();
        GameScreen.loadImages();
        new GameSaver(null, this).loadSettings();
        screen = SplashScreen.getInstance(this);
        screen.show();
        // Set before the thread starts; otherwise run would find it false and return at once.
        running = true;
        new Thread(this).start();
    }

    // exit notices: MIDlet properties "Exit-Link-1", "Exit-Link-2", ... each "url|image path|text"
    private void readExitLinks() {
        // Counts consecutive numbered properties and stops at the first gap, so Exit-Link-3 is
        // ignored when Exit-Link-2 is missing.
        int count = 0;
        while (midlet.getAppProperty("Exit-Link-" + (count + 1)) != null) {
            count++;
        }
        hasExitLinks = count > 0;
        MenuScreen.links = new String[count];
        MenuScreen.imagePaths = new String[count];
        MenuScreen.descriptions = new String[count];
        for (int i = 0; i < count; i++) {
            String link = midlet.getAppProperty("Exit-Link-" + (i + 1));
            // Each value needs two '|' characters: "a|b|c" gives first 1 and second 3, splitting
            // into "a", "b" and "c".
            int first = link.indexOf('|');
            int second = link.indexOf('|', first + 1);
            MenuScreen.links[i] = link.substring(0, first);
            MenuScreen.imagePaths[i] = link.substring(first + 1, second);
            MenuScreen.descriptions[i] = link.substring(second + 1);
        }
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            long used = System.currentTimeMillis() - start;
            if (used < frameDelay) {
                try {
                    Thread.sleep(frameDelay - used);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void update() {
        if (quitRequest == 1) {
            quitRequest = 0;
            nextScreen = 1;
        }
        // shownScreen and nextScreen both start at -1, so the splash stays until something else
        // sets nextScreen; 0 builds a fresh GameScreen, and any other value shows the menu.
        if (nextScreen != shownScreen) {
            screen.reset();
            shownScreen = nextScreen;
            Screen next;
            if (nextScreen == 0) {
                next = GameScreen.create(this);
            } else {
                next = MenuScreen.getInstance(this);
            }
            screen = null; // nothing to paint until the new screen has loaded
            next.show();
            screen = next;
        }
        screen.update();
        keyDown = 0;
        frameCounter++;
    }

    protected void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
        }
    }

    /**
     * Tries DrawUtil's mapping first, then the soft keys -6 and -7, then the canvas game actions;
     * an unmapped key gives 0 and changes neither mask.
     */
    private int keyBit(int keyCode) {
        int bit = DrawUtil.keyToBit(keyCode);
        if (bit != 0) {
            return bit;
        }
        if (keyCode == -6) {
            return 32;
        }
        if (keyCode == -7) {
            return 64;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
        }
        return 0;
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keyState |= bit;
        keyDown |= bit;
    }

    protected void keyReleased(int keyCode) {
        // Clears only the held bit; keyDown keeps the press until the end of the frame.
        keyState &= ~keyBit(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        if (screen != null) {
            screen.pointerPressed(x, y);
        }
    }

    void clearKeys() {
        keyState = 0;
        keyDown = 0;
    }

    void addKeyDown(int bit) {
        keyState |= bit;
        keyDown |= bit;
    }

    /**
     * Marks keys as held without counting a new press in keyDown.
     */
    void addKeyDownMask(int mask) {
        keyState |= mask;
    }

    // the whole resource as UTF-8 text (a leading BOM stays), null when it is missing
    String readResourceText(String path) {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    // a save slot's label: played time as "h:mm"
    void setTimeText(int slot, long minutes) {
        // For example, 125 minutes gives m = 5 and the label "2:05".
        long m = minutes % 60;
        timeLabels[slot] = (minutes / 60) + (m < 10 ? ":0" : ":") + m;
    }

    // stops the music before the phone opens a link
    void stopMusic() {
        // Track -1 makes SoundManager.play stop the player and return without starting another
        // track.
        GameScreen.soundPlayer.play((byte) -1, 0);
    }

    void exitMidlet() {
        stopMusic();
        // The loop finishes its current frame and then ends.
        running = false;
        midlet.notifyDestroyed();
    }
}
