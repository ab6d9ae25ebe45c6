/*
 * Checks the Continue list while the store is empty, starts a new game through the skipped intro,
 * then saves on slot 1 from the game menu, goes back to the main menu and loads that slot. The
 * steps share one canvas and menu and run in name order. step3 plays on the game that step2
 * started: the position it loads back is step2's start, (200,192), moved by step3's walk to the
 * right.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// new game and continue, from the main menu (the saves start empty: Phone runs MicroEmulator with "--rms memory")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    static GameCanvas2 canvas;
    static MenuScreen menu;

    @BeforeClass
    public static void toMenu() {
        canvas = Phone.mainMenu(Phone.SOFT_RIGHT);
        menu = (MenuScreen) canvas.screen;
    }

    /**
     * Reads a MenuScreen field by name, private ones included.
     */
    static Object menu(String name) {
        return Phone.field(menu, name);
    }

    @Test
    public void step1EmptySlots() {
        // DOWN to item 1 (Continue), then FIRE opens its slot list.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertArrayEquals(new String[] {"Tự động lưu trữ", "Không", "Không"}, (String[]) menu("items"));
        // Slot 1 is empty, so FIRE shows a notice instead of loading anything.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(true, menu("confirming")); // "Không có lưu trữ"
        Phone.screenshot("continue-empty-slot");
        Phone.press(Phone.FIRE);
        assertEquals(false, menu("confirming"));
        // The right soft key closes the list and stays on the same menu screen, with no game
        // started.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(false, menu("inSubmenu"));
        assertTrue(canvas.screen == menu);
    }

    @Test
    public void step2NewGame() {
        // UP goes back to item 0, the new game.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(true, menu("showingNotice"));
        assertTrue(((String[]) menu("lines"))[0].startsWith("Ngày xưa"));
        Phone.waitFrames(40);
        Phone.screenshot("newgame-intro");
        Phone.press(Phone.SOFT_RIGHT); // "Bỏ qua"
        // play waits up to 400 frames for free play, so it also covers the map being loaded.
        GameScreen game = Phone.play();
        assertEquals(1, GameScreen.nextId); // /option/init.txt: map 1, (200,192), facing down
        assertEquals(200, game.player.posX);
        assertEquals(192, game.player.posY);
        assertEquals(1, game.player.direction % 4);
        assertEquals(10000, GameScreen.coins);
        Phone.screenshot("newgame-start-map");
    }

    @Test
    public void step3Continue() {
        GameScreen game = (GameScreen) canvas.screen;
        // 8 frames to the right move him 32 px, 4 px a frame: 200 becomes 232.
        Phone.hold(Phone.RIGHT, 8);
        assertEquals(232, game.player.posX);
        // game menu, Hệ thống tab: save on slot 1, then "trở về Menu chính"
        for (int key : new int[] {Phone.SOFT_LEFT, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE}) {
            Phone.press(key);
        }
        // The slot 1 label that the save writes; the Continue list shows the same text further
        // down.
        assertEquals("0:01", canvas.timeLabels[1]);
        Phone.screenshot("continue-saved"); // "Lưu trữ thành công"
        for (int key : new int[] {Phone.FIRE, Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE}) {
            Phone.press(key);
        }
        // The second sequence closes the notice and takes the game menu's return to the main menu;
        // the switch may take several frames.
        Phone.waitUntil("the main menu", () -> canvas.screen == menu, 20);
        // FIRE skips the fade-in, as Phone.menuItems does but without its wait for state 99; then
        // DOWN and FIRE open Continue.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("0:01", ((String[]) menu("items"))[1]);
        Phone.press(Phone.DOWN);
        Phone.waitFrames(10);
        Phone.screenshot("continue-slots");
        Phone.press(Phone.FIRE);
        GameScreen loaded = Phone.play();
        // Loading builds a new GameScreen instead of reusing the old one.
        assertNotSame(game, loaded);
        assertEquals(1, GameScreen.nextId);
        assertEquals(232, loaded.player.posX);
        assertEquals(192, loaded.player.posY);
        // Facing 3 is what the walk to the right in this step left him with, and it is restored.
        assertEquals(3, loaded.player.direction % 4);
        Phone.screenshot("continue-loaded");
    }
}
