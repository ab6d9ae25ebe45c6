import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// billing stand-in: the SMS script gates (NPC 2 "Gói đặc biệt") and the premium shop answer unpaid;
// only the last step sets Flow.paid and sees the goods granted and slot 0 saved
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingTest {
    static final String FAILED = "Gửi tin nhắn không thành công, chưa thanh toán.\n";
    static GameScreen game;

    /**
     * One game for all steps; they run in name order, so each step starts where the last one
     * ended.
     */
    @BeforeClass
    public static void toShopkeeper() {
        game = Phone.newGame();
        Phone.hold(Phone.RIGHT, 12);
        Phone.hold(Phone.UP, 8);
    }

    @Test
    public void step1SmsGateUnpaid() {
        Trade.talk(game);
        Trade.choose(3); // ISSMS @costid=1 -> the unpaid branch: a speech, then SMS @costid=1
        Phone.waitUntil("the speech", () -> GameScreen.gameState == 4, 10);
        Trade.presses(Phone.KEY_5, 2);
        Phone.waitUntil("the prompt", () -> Flow.action == 1 && Trade.messageShown(game), 10);
        assertEquals("Gửi 1 tin nhắn SMS để mua Mua thêm Ma tinh ?\n", Trade.messages(game));
        Phone.press(Phone.SOFT_LEFT); // "Cần"
        assertEquals(FAILED, Trade.messages(game));
        // An unpaid send leaves the coins untouched.
        assertEquals(10000, GameScreen.coins);
        Phone.waitFrames(2);
        Phone.screenshot("billing-sms-unpaid");
        Phone.press(Phone.SOFT_RIGHT); // "Trở lại"
        assertEquals(-1, Flow.action);
        assertFalse(Trade.messageShown(game));
        // Before GAMESTART the right soft key opens no premium shop, so the state stays 1.
        Phone.press(Phone.SOFT_RIGHT); // no premium shop before GAMESTART
        assertEquals(1, GameScreen.gameState);
    }

    @Test
    public void step2PremiumShopUnpaid() {
        Phone.hold(Phone.DOWN, 4);
        Phone.hold(Phone.RIGHT, 20); // the door to map 2
        Battle.arrive(game, 2);
        Phone.hold(Phone.RIGHT, 16);
        Phone.hold(Phone.UP, 8);
        Trade.talk(game);
        Trade.choose(1); // "Khởi đầu mới": GAMESTART
        Trade.skip(game);
        assertTrue((Boolean) Phone.field(game, "cancelled"));
        // After GAMESTART the coins stand at 1000.
        assertEquals(1000, GameScreen.coins);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(12, GameScreen.gameState);
        Phone.press(Phone.FIRE); // "Song bội phụ trợ"
        Phone.waitUntil("the prompt", () -> Trade.messageShown(game), 5);
        assertEquals("Gửi 1 tin nhắn SMS để mua Song bội phụ trợ ?\n", Trade.messages(game));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(FAILED, Trade.messages(game));
        assertFalse(Flow.doubleRewards);
        assertEquals(1000, GameScreen.coins);
        Phone.waitFrames(2);
        Phone.screenshot("billing-premium-unpaid");
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(-1, Flow.action);
        assertEquals(12, GameScreen.gameState);
    }

    @Test
    public void step3PaidGrantsAndSaves() throws Exception {
        // Reset in finally, so a failure here leaves later tests unpaid.
        Flow.paid = true;
        try {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE); // "Mua thêm Ma tinh"
            Phone.waitUntil("the prompt", () -> Flow.action == 1, 5);
            assertTrue(Trade.messages(game).startsWith("Đã mởMua thêm Ma tinh\n"));
            Phone.press(Phone.SOFT_LEFT);
            assertEquals("Mua thành công\nLưu trữ thành công\n", Trade.messages(game));
            // 1000 + 20000 from the purchase.
            assertEquals(21000, GameScreen.coins);
            assertEquals(-1, Flow.action);
            // Slot 0 is the store "RPGGame0", record 1.
            RecordStore store = RecordStore.openRecordStore("RPGGame0", false);
            byte[] slot = store.getRecord(1);
            store.closeRecordStore();
            // five ints (sign byte + 4 bytes little-endian) and three booleans, then the coins
            assertEquals(1, slot[28]);
            // The top byte is not masked, so its sign carries into the int.
            assertEquals(21000, (slot[29] & 0xff) | (slot[30] & 0xff) << 8 | (slot[31] & 0xff) << 16 | slot[32] << 24);
        } finally {
            Flow.paid = false;
        }
    }
}
