import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;

// logos, the sound prompt, the left soft key ("Có") turns music on and opens the main menu
public class StartTest {
    @Test
    public void leftSoftKeyTurnsMusicOnAndOpensTheMenu() throws Exception {
        GameCanvas2 canvas = Phone.start();
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        Phone.waitUntil("the splash", () -> canvas.screen instanceof SplashScreen, 5);
        assertEquals((byte) 1, Phone.field(canvas.screen, "state")); // the one logo of logoNames on white
        Phone.waitFrames(2);
        Phone.screenshot("start-logo");
        assertEquals(0xFFFFFF, Phone.screen().getRGB(5, 5) & 0xFFFFFF);
        BufferedImage logo = ImageIO.read(StartTest.class.getResource("/logo.png"));
        assertEquals(logo.getRGB(0, 30), Phone.screen().getRGB((240 - logo.getWidth()) / 2, 160)); // its left edge, centred
        Phone.waitUntil("the sound prompt", () -> (Byte) Phone.field(canvas.screen, "state") == 2, 400);
        assertEquals("Bật âm thanh ?", Phone.field(canvas.screen, "soundPrompt"));
        Phone.waitFrames(2);
        Phone.screenshot("start-sound-prompt");

        Phone.press(Phone.SOFT_LEFT);
        Phone.waitUntil("the main menu", () -> canvas.screen instanceof MenuScreen, 10);
        assertTrue(GameScreen.soundOn);
        assertEquals(20, SoundManager.volume);
        assertEquals(0, SoundManager.currentTrack);
        assertNotNull(SoundManager.player);
        assertEquals(-1, Phone.field(SoundManager.player, "iLoopCount"));
        Phone.menuItems();
        Phone.screenshot("start-main-menu");
    }
}
