/*
 * Drives the main menu by key presses and reads MenuScreen's private fields by reflection to check
 * the highlighted item, the submenu flag and the sound choices. The menu is reached once, in
 * toMenu, and every step shares that canvas and screen; the steps run in name order and each
 * starts where the last one stopped, so step2 must leave item 0 highlighted for step3's open(2).
 * step6 ends the MIDlet, so it has to run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the main menu's jobs, reached with the right soft key ("Không") at the sound prompt
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static GameCanvas2 canvas;
    static MenuScreen menu;

    @BeforeClass
    public static void toMenu() {
        // mainMenu starts the emulator at most once per JVM, waits for the splash screen's state
        // 2, answers it with the right soft key and skips the fade-in, so the menu's items are
        // already showing here.
        canvas = Phone.mainMenu(Phone.SOFT_RIGHT);
        menu = (MenuScreen) canvas.screen;
    }

    static int selected() {
        return (Integer) Phone.field(menu, "selected");
    }

    static boolean inSubmenu() {
        return (Boolean) Phone.field(menu, "inSubmenu");
    }

    /**
     * The loop stops only when the item is highlighted, so item must be an index that DOWN can
     * reach (0 to 5 in these steps).
     */
    static void open(int item) {
        while (selected() != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        // FIRE on the item has to open its page, or the step fails here.
        assertTrue(inSubmenu());
    }

    @Test
    public void step1RightSoftKeyLeavesMusicOff() {
        // Answering the prompt with the right soft key never turns the sound on, so no player is
        // created.
        assertFalse(GameScreen.soundOn);
        assertNull(SoundManager.player);
    }

    @Test
    public void step2Navigate() {
        assertEquals(0, selected());
        Phone.press(Phone.DOWN);
        assertEquals(1, selected());
        // The 2 key moves up like UP does: 1 becomes 0.
        Phone.press('2');
        assertEquals(0, selected());
        Phone.press(Phone.LEFT);
        assertEquals(5, selected()); // wraps; item 6 only with a "more games" address
        Phone.screenshot("menu-exit-item");
        // RIGHT wraps forward from 5 back to 0, and that is where step3 starts.
        Phone.press(Phone.RIGHT);
        assertEquals(0, selected());
    }

    @Test
    public void step3SoundSettings() {
        open(2);
        // The page starts from the answer at the prompt (off), and RIGHT on its first line turns
        // it on.
        assertEquals(Boolean.FALSE, Phone.field(menu, "soundOn"));
        Phone.press(Phone.RIGHT);
        assertEquals(Boolean.TRUE, Phone.field(menu, "soundOn"));
        // On the second line, RIGHT sets the volume that is checked as 30 below.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.screenshot("menu-sound");
        // The left soft key leaves the page and applies its choices to GameScreen and
        // SoundManager, which the next asserts read.
        Phone.press(Phone.SOFT_LEFT);
        assertFalse(inSubmenu());
        assertTrue(GameScreen.soundOn); // the game's sound flag: the maps' music and the sound page follow it
        assertEquals(30, SoundManager.volume);
        assertEquals(0, SoundManager.currentTrack);
        // A loop count of -1 means the track repeats without end.
        assertEquals(-1, Phone.field(SoundManager.player, "iLoopCount"));
    }

    @Test
    public void step4Help() {
        open(3);
        // The help page reuses the items field for its text lines.
        String[] lines = (String[]) Phone.field(menu, "items");
        assertTrue(lines[0].startsWith("Phím 2, 4, 6, 8")); // /help
        Phone.screenshot("menu-help");
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(inSubmenu());
    }

    @Test
    public void step5About() {
        open(4);
        String[] lines = (String[]) Phone.field(menu, "items");
        assertEquals("RPG", lines[0]);
        Phone.screenshot("menu-about");
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(inSubmenu());
    }

    @Test
    public void step6Exit() {
        open(5);
        // While the exit confirmation is open, selected holds 2012; the right soft key cancels it,
        // and item 5 is highlighted again.
        assertEquals(2012, selected());
        Phone.screenshot("menu-exit-confirm");
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(inSubmenu());
        assertEquals(5, selected());
        Phone.press(Phone.FIRE);
        // The 5 key is sent straight to the canvas with no release and no frame wait, since the
        // frame loop stops once the MIDlet ends.
        canvas.keyPressed(Phone.KEY_5);
        Phone.waitUntil("the MIDlet's end", () -> !GameCanvas2.running, 5);
    }
}
