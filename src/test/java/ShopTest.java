import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// buy and sell at NPC 2 (Chủ tiệm), after NPC 1 has given the quest letter (7,0)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    static GameScreen game;

    /**
     * Runs once for the class: step2 talks to NPC 2 again after step1 has left the shop.
     */
    @BeforeClass
    public static void toShopkeeper() {
        game = Phone.newGame();
        Phone.hold(Phone.UP, 8);
        Trade.quests(game);
        assertEquals(1, Trade.count(game, 7, 0));
        Phone.hold(Phone.RIGHT, 12);
        Phone.hold(Phone.UP, 1);
    }

    static Object shop(String name) {
        // The shop's fields live on the game's scene object, not on the game.
        return Phone.field(Phone.field(game, "scene"), name);
    }

    @Test
    public void step1Buy() {
        Trade.talk(game);
        Trade.choose(0); // "Mua đồ": GOTOSHOP 0
        Phone.waitUntil("the shop", () -> GameScreen.gameState == 7, 10);
        assertEquals(14, ((Vector<?>) shop("items")).size());
        int coins = GameScreen.coins;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT); // Bình máu nhỏ, 20
        Phone.press(Phone.FIRE);
        // Quantity starts at 1; two UPs make 3, so 3 x 20 = 60 is paid.
        Trade.presses(Phone.UP, 2); // quantity 3
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT); // "Có"
        Phone.screenshot("shop-buy-confirm");
        Phone.press(Phone.FIRE);
        // The exact text, markup and all.
        assertEquals("Mua *3/个#Bình máu nhỏ/ 成功\n", Trade.messages(game));
        assertEquals(coins - 60, GameScreen.coins);
        assertEquals(3, Trade.count(game, 5, 0));
        Phone.waitFrames(2);
        Phone.screenshot("shop-bought");
        Phone.press(Phone.FIRE);

        Phone.press(Phone.DOWN);
        Trade.presses(Phone.RIGHT, 5); // Ma thạch Mũ needs 100 Cống hiến
        Trade.presses(Phone.FIRE, 3);
        assertEquals("Cần100Cống hiến\n", Trade.messages(game));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Trade.presses(Phone.RIGHT, 3); // Trứng thú nuôi, 21 x 500 > 10040
        Phone.press(Phone.FIRE);
        // Twenty UPs: quantity 21.
        Trade.presses(Phone.UP, 20);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("Ma tinh không đủ\n", Trade.messages(game));
        assertEquals(coins - 60, GameScreen.coins);
        // The refused buy changes nothing: coins, the 5 of (8,1) and none of (6,20) stay as they
        // were.
        assertEquals(5, Trade.count(game, 8, 1));
        assertEquals(0, Trade.count(game, 6, 20));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);
    }

    @Test
    public void step2Sell() {
        Trade.talk(game);
        Trade.choose(2); // "Bán đồ": GOTOSHOP -1
        Phone.waitUntil("the bag", () -> GameScreen.gameState == 7, 10);
        int coins = GameScreen.coins;
        Phone.press(Phone.DOWN); // tab "Thuốc"
        Phone.press(Phone.FIRE);
        // Selling pays 30 for 2 at a list price of 150: 15 each, a tenth.
        Phone.press(Phone.FIRE); // Bình máu đặc biệt (list price 150)
        assertArrayEquals(new String[] {"Thoát ra", "Giới thiệu chi tiết"}, (String[]) shop("options"));
        Phone.press(Phone.FIRE);
        // Quantity from 1 to 2.
        Phone.press(Phone.UP); // quantity 2
        Phone.press(Phone.FIRE);
        assertEquals("Bình máu đặc biệt *2/个  Tổng 30Ma tinh, đồng ý ?", shop("message"));
        Phone.screenshot("shop-sell-confirm"); // confirmed at once: the dialog opens on "Có"
        Phone.press(Phone.FIRE);
        assertEquals(coins + 30, GameScreen.coins);
        // 100 - 2 = 98.
        assertEquals(98, Trade.count(game, 5, 3));
        assertTrue(((Vector<?>) Phone.field(game, "noticeQueue")).contains("Thu được30Ma tinh"));
        Phone.waitFrames(2);
        Phone.screenshot("shop-sold");

        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN); // tab of the other items: spirits, the letter, gems
        Phone.press(Phone.FIRE);
        Trade.presses(Phone.RIGHT, 5);
        Phone.press(Phone.FIRE); // the letter is a quest item: no "Thoát ra" (sell)
        // A quest item has the detail option only, so FIRE reads it instead of selling it.
        assertArrayEquals(new String[] {"Giới thiệu chi tiết"}, (String[]) shop("options"));
        Phone.waitFrames(2);
        Phone.screenshot("shop-sell-quest-item");
        Phone.press(Phone.FIRE);
        assertTrue(Trade.messages(game).startsWith("@Thư của trưởng làng@Bức thư"));
        // Reading it sold nothing: the letter and the coins are unchanged.
        assertEquals(1, Trade.count(game, 7, 0));
        assertEquals(coins + 30, GameScreen.coins);
        Phone.press(Phone.FIRE); // the letter's text closed
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.RIGHT); // Ma thạch Mũ, sold: the tab listed again as it was opened, the five spirits too
        Trade.presses(Phone.FIRE, 3);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // One of (8,1) sold: 5 down to 4.
        assertEquals(4, Trade.count(game, 8, 1));
        // The tab's list rebuilt after the sale holds 9 entries.
        assertEquals(9, ((Vector<?>) shop("items")).size());
    }
}
