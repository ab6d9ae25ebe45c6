import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs GameMidlet the way a phone does: MicroEmulator headless in this JVM (one start per JVM;
 * surefire gives each test class its own JVM), a 240x320 device, GameMidlet.jad as its descriptor.
 * Keys go through the canvas' keyPressed/keyReleased with the device's key codes.
 */
final class Phone {
    // MicroEmulator's key codes (Nokia style soft keys)
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * The digit keys use their character codes, unlike the negative codes of the soft and arrow
     * keys.
     */
    static final int KEY_5 = '5';

    static GameCanvas2 canvas;
    // the MIDlet descriptor; a test class may set another before start() (e.g. one with MIDlet-Info-URL)
    static String jad = "GameMidlet.jad";

    /**
     * Only the first call starts the emulator; later ones return the same canvas, so a test
     * class's steps share one game.
     */
    static synchronized GameCanvas2 start() {
        if (canvas == null) {
            // the game's dice (DrawUtil.randomInt) seeded: the monsters roam the same way each run
            try {
                // The seed must be set before the MIDlet starts, or its first rolls are unseeded.
                Field dice = DrawUtil.class.getDeclaredField("random");
                dice.setAccessible(true);
                dice.set(null, new Random(1));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // "--rms memory" keeps the saves in memory, so each JVM starts with empty slots;
            // 240x320 is the size the pixel checks rely on.
            Headless.main(new String[] {"--propertiesjad", jad, "--rms", "memory", "--usesystemclassloader",
                    "--resizableDevice", "240", "320", "GameMidlet"});
            canvas = GameScreen.canvas; // set by the canvas' constructor
        }
        return canvas;
    }

    // waits until the condition holds, failing after the given number of frames
    static void waitUntil(String what, BooleanSupplier condition, int frames) {
        // A wall-clock bound in case the frames stop: 2 s plus four nominal frame times each; with
        // a frameDelay of 50, 10 frames give 2000 + 2000 = 4000 ms.
        long deadline = System.currentTimeMillis() + 2000 + 4L * frames * GameCanvas2.frameDelay;
        int end = canvas.frameCounter + frames;
        while (!condition.getAsBoolean()) {
            // Fails on whichever runs out first, the frame count or the time.
            assertTrue("timed out waiting for: " + what, canvas.frameCounter < end && System.currentTimeMillis() < deadline);
            sleep(5);
        }
    }

    static void waitFrames(int frames) {
        int end = canvas.frameCounter + frames;
        // One frame more than awaited, so reaching the end frame itself doesn't time out.
        waitUntil(frames + " frames", () -> canvas.frameCounter >= end, frames + 1);
    }

    // a key pressed and held for two frames, then released
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        // Down across two frame ticks so a frame sees it, and one more after release, so
        // back-to-back presses count as separate ones.
        waitFrames(2);
        canvas.keyReleased(keyCode);
        waitFrames(1);
    }

    // from the start: the sound prompt answered with the given soft key, then the menu shown without its fade-in
    static GameCanvas2 mainMenu(int softKey) {
        start();
        // State 2 is the sound prompt; the splash gets up to 400 frames to reach it.
        waitUntil("the sound prompt", () -> canvas.screen instanceof SplashScreen && ((Byte) field(canvas.screen, "state")) == 2, 400);
        press(softKey);
        waitUntil("the main menu", () -> canvas.screen instanceof MenuScreen, 10);
        menuItems();
        return canvas;
    }

    // the main menu's fade-in skipped with 5: its items shown
    static void menuItems() {
        press(FIRE);
        // State 99 is the items shown.
        waitUntil("the menu items", () -> (Byte) field(canvas.screen, "state") == 99, 10);
    }

    // from the start: the main menu, then a new game
    static GameScreen newGame() {
        mainMenu(SOFT_RIGHT);
        return startNewGame();
    }

    // from the main menu's items: item 0, the intro skipped with the right soft key ("Bỏ qua"), the start map in free play
    static GameScreen startNewGame() {
        press(FIRE);
        press(SOFT_RIGHT);
        return play();
    }

    // the game screen shown, then free play on its map
    static GameScreen play() {
        waitUntil("the game screen", () -> canvas.screen instanceof GameScreen, 20);
        GameScreen game = (GameScreen) canvas.screen;
        // Free play is game state 1 with no map change under way; loading the map may take up to
        // 400 frames.
        waitUntil("free play", () -> game.player != null && GameScreen.gameState == 1 && !(Boolean) field(game, "changingMap"), 400);
        return game;
    }

    // a key held down for the given number of frames
    static void hold(int keyCode, int frames) {
        canvas.keyPressed(keyCode);
        waitFrames(frames);
        canvas.keyReleased(keyCode);
        waitFrames(1);
    }

    // a field of any object, private ones too
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class: a field declared in a superclass
            // fails the test here.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static BufferedImage screen() {
        // The device display's backing image, as MicroEmulator's J2SE device keeps it.
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }

    // writes what the phone shows to target/screens/<name>.png
    static void screenshot(String name) {
        try {
            File file = new File("target/screens/" + name + ".png");
            file.getParentFile().mkdirs();
            ImageIO.write(screen(), "png", file);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
