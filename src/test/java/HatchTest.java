import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// hatching at NPC 4 (Tiên nữ, GOTOPET): an egg and a soul crystal bought at NPC 2, the missing-piece
// messages, then the egg hatched into a spirit
public class HatchTest {
    @Test
    public void hatch() {
        GameScreen game = Phone.newGame();
        Phone.hold(Phone.RIGHT, 12); // NPC 2, "Mua sách": Hồn tinh Phong
        Phone.hold(Phone.UP, 8);
        Trade.talk(game);
        Trade.choose(1);
        // This buys one Hồn tinh Phong, item (9,0).
        Trade.presses(Phone.FIRE, 3);
        assertEquals(1, Trade.count(game, 9, 0));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        Trade.talk(game);
        Trade.choose(0); // "Mua đồ": Trứng thú nuôi
        Phone.waitUntil("the shop", () -> GameScreen.gameState == 7, 10);
        Phone.press(Phone.DOWN);
        Trade.presses(Phone.RIGHT, 3);
        Trade.presses(Phone.FIRE, 3); // quantity 1, "Có"
        assertEquals(1, Trade.count(game, 6, 20));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.hold(Phone.LEFT, 24);
        Phone.hold(Phone.UP, 1);
        Trade.talk(game);
        Trade.choose(0); // "Ấp trứng"
        Phone.waitUntil("the hatching screen", () -> GameScreen.gameState == 16, 10);

        // Pressing the button before either slot is filled must give the "put an item in first"
        // message.
        Phone.press(Phone.UP); // the button, both slots empty
        Phone.press(Phone.FIRE);
        assertEquals("Mời đặt Item vào trước\n", Trade.messages(game));
        Phone.press(Phone.FIRE);
        // Six steps right skip the five spirits and the egg, so the crystal lands in both slots
        // and the egg check fails.
        for (int slot = 0; slot < 2; slot++) { // the crystal (after the five spirits and the egg) into both slots
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            Trade.presses(Phone.RIGHT, 6);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.DOWN); // "Trang bị"
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("Thiếu trứng thú nuôi, không thể hợp thành\n", Trade.messages(game));
        Phone.waitFrames(2);
        Phone.screenshot("hatch-no-egg");
        Phone.press(Phone.FIRE);

        // Removing the crystal from the second slot leaves five entries before the egg, so five
        // steps right reach it.
        Phone.press(Phone.UP); // the second slot: the crystal taken out ("Tháo xuống"), the egg put in
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Trade.presses(Phone.RIGHT, 5);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Hatching takes longer than a menu step, hence the wait of up to 200.
        Phone.waitUntil("the spirit", () -> Trade.messageShown(game), 200);
        Phone.screenshot("hatch-spirit");
        String message = Trade.messages(game);
        // The spirit's name varies, so only the fixed parts of the message are checked.
        assertTrue(message, message.startsWith("Chúc mừng ngươi nhận được *") && message.contains(" tinh linh "));
        // Both pieces are used up by the hatch.
        assertEquals(0, Trade.count(game, 6, 20));
        assertEquals(0, Trade.count(game, 9, 0));
        // The egg (6,20) is gone, so six items of type 6 means the five spirits plus the new one.
        assertEquals(6, game.player.findItemsById(new int[] {6}).size());
    }
}
