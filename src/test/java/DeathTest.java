import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// dying at 0 HP: the revive prompt (billing answers unpaid), without billing "Đã trọng thương", the cave's death event
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest {
    /**
     * Restores billing even when step 2 fails before its own reset.
     */
    @AfterClass
    public static void billingBack() {
        Flow.enabled = true;
    }

    // from the main menu: new game, intro skipped, free play on the start map
    static GameScreen newGame() {
        Phone.waitUntil("the main menu", () -> Phone.canvas.screen instanceof MenuScreen, 40);
        Phone.menuItems();
        return Phone.startNewGame();
    }

    // with 1 HP left, next to the monster, until its bite kills the player and his hurt pose has played out
    static void die(GameScreen game) {
        // 1 HP, so the next bite kills.
        game.player.hp = 1;
        Phone.waitUntil("the killing bite", () -> game.player.hp == 0, 300);
        // Death is handled once a prompt action is set or the game state leaves 1.
        Phone.waitUntil("death handled", () -> Flow.action != -1 || GameScreen.gameState != 1, 40);
        Phone.waitFrames(1); // the frame that handles it ends
    }

    @Test
    public void step1ThePaidReviveAnsweredUnpaid() {
        GameScreen game = Phone.newGame();
        Phone.hold(Phone.DOWN, 22); // to the wolf
        die(game);
        // Action 5 is the revive prompt.
        assertEquals(5, Flow.action); // "Hồi sinh"
        Phone.waitUntil("the prompt", () -> Battle.shown(game, "Gửi 1 tin nhắn SMS để mua Hồi sinh ?"), 3);
        Battle.screenshot("death-revive-prompt"); // the prompt, "Cần" left, "Trở lại" right
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Battle.shown(game, "Gửi tin nhắn không thành công, chưa thanh toán."));
        // An unpaid revive keeps the prompt open and the hero at 0 HP.
        assertEquals(5, Flow.action);
        assertEquals(0, game.player.hp);
        Phone.press(Phone.SOFT_RIGHT); // "Trở lại"
        assertEquals(-1, Flow.action);
        Phone.waitUntil("the main menu", () -> Phone.canvas.screen instanceof MenuScreen, 40);
    }

    @Test
    public void step2WithoutBillingBadlyWounded() {
        Flow.enabled = false; // a build without the SMS billing
        GameScreen game = newGame();
        Phone.hold(Phone.DOWN, 22);
        die(game);
        // Without billing, death sets action 2012.
        assertEquals(2012, Flow.action);
        assertTrue(Battle.shown(game, "Đã trọng thương, bấm xác nhận để trở về !"));
        Battle.screenshot("death-badly-wounded");
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the main menu", () -> Phone.canvas.screen instanceof MenuScreen, 40);
        assertEquals(-1, Flow.action);
        Flow.enabled = true;
    }

    @Test
    public void step3TheCavesDeathEvent() {
        GameScreen game = newGame();
        // The cave leader's bite is what kills here.
        Battle.approach(game, Battle.toCave(game)); // up to the wolf leader (out of its reach at the door)
        die(game);
        // The map's death event replaces both prompts.
        assertEquals(-1, Flow.action); // no prompt: the map's event (conEvent 0) runs instead
        assertEquals(4, GameScreen.gameState);
        assertEquals("Ẩn sĩ", Phone.field(game, "dialogText"));
        Phone.waitFrames(10);
        Battle.screenshot("death-cave-event"); // the hermit speaks
        // At most 4 presses through the hermit's dialog.
        for (int i = 0; i < 4 && GameScreen.gameState == 4; i++) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(18, GameScreen.gameState); // GAMEOVER @a=1: the /over1 text
        Battle.screenshot("death-cave-over");
    }
}
