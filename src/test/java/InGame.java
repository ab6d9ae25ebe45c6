import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// steps in the in-game menu (MenuScreen2) shared by the menu tests
final class InGame {
    /**
     * Each test class must assign this before calling any helper.
     */
    static GameScreen game;

    static Object get(String name) {
        return Phone.field(game.listPanel, name);
    }

    static int num(String name) {
        // The cast fails if the field is null or not an Integer.
        return (Integer) get(name);
    }

    // left soft key on the map, the tab that many steps right, entered
    static void tab(int tab) {
        Phone.press(Phone.SOFT_LEFT);
        Trade.presses(Phone.RIGHT, tab);
        Phone.press(Phone.DOWN);
        assertEquals(tab, num("activeTab"));
    }

    // right soft key until the map is back
    static void close() {
        // State 10 is the menu; at most four backs are pressed before map state 1 is required.
        for (int i = 0; i < 4 && GameScreen.gameState == 10; i++) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        assertEquals(1, GameScreen.gameState);
    }

    // after a door: free play on the given map
    static void arrive(int map) {
        // Five extra frames after arrival let the map start before any keys are pressed.
        Phone.waitUntil("map " + map, () -> GameScreen.nextId == map && GameScreen.gameState == 1 && !(Boolean) Phone.field(game, "changingMap"), 100);
        Phone.waitFrames(5);
    }

    static StageInfo selected() {
        return (StageInfo) get("selectedItem");
    }

    // FIRE on the selected bag item, then the entry of its menu
    static void entry(String label) {
        Phone.press(Phone.FIRE);
        String[] labels = (String[]) get("menuLabels");
        // The labels are read once; the assert stops the loop if the label is never found in the
        // list.
        for (int i = 0; !labels[num("cursor")].equals(label); i++) {
            assertTrue(label, i < labels.length);
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    // the shown message (colour marks aside: wrapping repeats them), then FIRE closes it
    static void message(String text) {
        assertTrue(text, Trade.messageShown(game));
        // Both sides drop the marks, so "#Áo Rồng/Thành công" compares as "Áo Rồng Thành công"
        // without the marks.
        assertEquals(text.replaceAll("[#$*@/&]", "") + "\n", Trade.messages(game).replaceAll("[#$*@/&]", ""));
        Phone.press(Phone.FIRE);
        assertFalse(Trade.messageShown(game));
    }

    // a yes/no box: to "Có" (the given choice field = 1), then FIRE
    static void yes(String choice) {
        // A single RIGHT moves the choice to 1 ("Có").
        if (num(choice) != 1) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }

    static int[] pixels(int x, int y, int w, int h) {
        // A scan width of w gives a row-major array of w x h ARGB values.
        return Phone.screen().getRGB(x, y, w, h, null, 0, w);
    }
}
