import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

// "more games" and the exit with its links: the MIDlet started with a descriptor that sets MIDlet-Info-URL and Exit-Link-1
public class LinksTest {
    // MicroEmulator headless answers platformRequest with this message (it stands in for the phone's browser)
    static final List<String> opened = new CopyOnWriteArrayList<>();

    /**
     * Only the emulator's exact message text for the address counts as a match.
     */
    static boolean asked(String url) {
        return opened.contains("MIDlet requests that the device handle the following URL: " + url);
    }

    static Object menu(String name) {
        return Phone.field(Phone.canvas.screen, name);
    }

    @Test
    public void moreGamesAndExitNotice() {
        // The listener is registered before the MIDlet starts; it adds from another thread while
        // the test polls, hence the copy-on-write list.
        Message.addListener((level, title, text, error) -> opened.add(text));
        // The descriptor must be set before mainMenu starts the MIDlet.
        Phone.jad = "src/test/resources/links.jad";
        Phone.mainMenu(Phone.SOFT_RIGHT);
        Phone.press(Phone.UP);
        // UP from item 0 wraps to the last item, 6.
        assertEquals(6, menu("selected")); // item 6 is there and the list wraps to it
        Phone.screenshot("links-more-games");
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the more-games address opened", () -> asked("http://example.com/games"), 20);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(false, menu("inSubmenu"));
        Phone.press(Phone.DOWN);
        // DOWN from 6 wraps back to 0.
        assertEquals(0, menu("selected"));

        Phone.press(Phone.SOFT_RIGHT); // the notice from the menu only goes back ("Trở lại")
        assertEquals(true, menu("showingOverlay"));
        // Opened from the menu, backing out of the notice only closes it.
        assertEquals(false, menu("exitOnBack"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(false, menu("showingOverlay"));
        // Closing the notice keeps the MIDlet running.
        assertTrue(GameCanvas2.running);

        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE); // exit: the notice with "Xem" / "Thoát ra"
        assertEquals(true, menu("showingOverlay"));
        // Opened through exit, backing out leaves the game.
        assertEquals(true, menu("exitOnBack"));
        Phone.waitFrames(40);
        Phone.screenshot("links-exit-notice");
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the exit link opened", () -> asked("http://example.com/rpg2"), 20);
        Phone.canvas.keyPressed(Phone.SOFT_RIGHT);
        Phone.waitUntil("the MIDlet's end", () -> !GameCanvas2.running, 5);
    }
}
