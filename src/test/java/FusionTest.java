/*
 * Drives the smith's synthesis screen (state 17) through key presses alone and checks coins and
 * item counts after each attempt. A paid fusion of two kinds of material is followed by a refused
 * pair with no recipe, then a purchase elsewhere that drains the coins and a repeat fusion refused
 * for lack of money. `put` fills one slot, `fuse` fills both and presses the button, and each
 * waits on the shared `game` for the message.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// synthesis at NPC 3 (Thợ rèn, GOTOEQUIP): 2x Ma thạch Mũ (8,1) + 2x Ma thạch Áo (8,2) -> Ma thạch Giày (8,3) for 300
public class FusionTest {
    static GameScreen game;

    // a material of the list into the selected slot, with a quantity
    static void put(int key, int moves, int quantity) {
        Phone.press(Phone.FIRE);
        Trade.presses(key, moves);
        Phone.press(Phone.FIRE);
        Trade.presses(Phone.UP, quantity);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN); // "放入"
        Phone.press(Phone.FIRE);
    }

    // both slots filled, then the button
    static void fuse(int first, int second, int quantity) {
        put(Phone.RIGHT, first, quantity);
        Phone.press(Phone.DOWN);
        put(Phone.RIGHT, second, quantity);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The result message can take many frames to appear, so the assertions after `fuse` read
        // it only once it shows.
        Phone.waitUntil("a message", () -> Trade.messageShown(game), 200);
    }

    static void toSmith() {
        Trade.talk(game);
        Phone.waitUntil("the synthesis screen", () -> GameScreen.gameState == 17, 10);
    }

    @Test
    public void synthesise() {
        game = Phone.newGame();
        Phone.hold(Phone.RIGHT, 24);
        Phone.hold(Phone.UP, 8);
        toSmith();
        fuse(0, 1, 2);
        assertEquals("Mất*300/金币\n", Trade.messages(game));
        // Paying 300 leaves 9700, so the game starts with 10000 coins.
        assertEquals(9700, GameScreen.coins);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the result", () -> Trade.messageShown(game), 100);
        assertEquals("Chúc mừng người đã giành được *Ma thạch Giày\n", Trade.messages(game));
        // Two taken from each material leave 3 each, and the fused kind rises to 6.
        assertEquals(3, Trade.count(game, 8, 1));
        assertEquals(3, Trade.count(game, 8, 2));
        assertEquals(6, Trade.count(game, 8, 3));
        Phone.screenshot("fusion-result");
        Phone.press(Phone.FIRE);

        // Moves back up from the button to the first slot.
        Trade.presses(Phone.UP, 2);
        fuse(0, 1, 1); // one (8,2) and one (8,3): no recipe
        assertEquals("Vật phẩm đã chọn không thể hợp thành\n", Trade.messages(game));
        assertEquals(9700, GameScreen.coins);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);

        Phone.hold(Phone.LEFT, 12); // NPC 2: 19 eggs for 9500
        Phone.hold(Phone.UP, 1);
        Trade.talk(game);
        Trade.choose(0);
        Phone.press(Phone.DOWN);
        Trade.presses(Phone.RIGHT, 3);
        Phone.press(Phone.FIRE);
        // Raising the quantity from 1 eighteen times gives 19 eggs, and 9700 - 9500 leaves 200
        // coins.
        Trade.presses(Phone.UP, 18);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(200, GameScreen.coins);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.hold(Phone.RIGHT, 12);
        Phone.hold(Phone.UP, 1);
        toSmith();
        fuse(0, 1, 2);
        // 200 coins are short of the 300 fee, so nothing is spent or consumed.
        assertEquals("Không đủ tiền\n", Trade.messages(game));
        assertEquals(200, GameScreen.coins);
        assertEquals(3, Trade.count(game, 8, 1));
        assertEquals(6, Trade.count(game, 8, 3));
        Phone.waitFrames(2);
        Phone.screenshot("fusion-no-money");
    }
}
