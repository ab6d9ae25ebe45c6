import static org.junit.Assert.assertEquals;

import org.junit.Test;

// J34 hatching at NPC 4 (Tiên nữ, GOTOPET), the parts that can be played: the egg itself is refused as written
// (FusionScreen mode 3 places only type 9), so only the missing-piece messages are reached
public class HatchTest {
    @Test
    public void missingPiecesJ34() {
        GameScreen game = Phone.newGame();
        Phone.hold(Phone.RIGHT, 12); // NPC 2, "Mua sách": Hồn tinh Phong
        Phone.hold(Phone.UP, 8);
        Trade.talk(game);
        Trade.choose(1);
        Trade.presses(Phone.FIRE, 3);
        assertEquals(1, Trade.count(game, 9, 0));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.hold(Phone.LEFT, 24);
        Phone.hold(Phone.UP, 1);
        Trade.talk(game);
        Trade.choose(0); // "Ấp trứng"
        Phone.waitUntil("the hatching screen", () -> GameScreen.gameState == 16, 10);

        Phone.press(Phone.UP); // the button, both slots empty
        Phone.press(Phone.FIRE);
        assertEquals("Mời đặt Item vào trước\n", Trade.messages(game));
        Phone.press(Phone.FIRE);
        for (int slot = 0; slot < 2; slot++) { // the crystal (after the five spirits) into both slots
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            Trade.presses(Phone.RIGHT, 5);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.DOWN); // "Trang bị"
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("Thiếu trứng thú nuôi, không thể hợp thành\n", Trade.messages(game));
        Phone.waitFrames(2);
        Phone.screenshot("hatch-no-egg");
        assertEquals(1, Trade.count(game, 9, 0));
    }
}
