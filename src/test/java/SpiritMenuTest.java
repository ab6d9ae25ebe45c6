import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the Tinh linh tab: deploy, recall, upgrade a spirit to its top level (9700 of the 10000 Ma tinh);
// then a socket with too little Ma tinh left
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpiritMenuTest {
    static GameScreen game;
    static Player2 player;

    @BeforeClass
    public static void start() {
        game = InGame.game = Phone.newGame();
        player = game.player;
    }

    // the Tinh linh tab, the spirit in the bottom-left (Thủy) or bottom-right (Hỏa) slot chosen
    static StageInfo spirit(boolean fire) {
        InGame.tab(3);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        if (fire) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        return InGame.selected();
    }

    @Test
    public void t0EachSlotPicksTheSpiritItDraws() {
        InGame.tab(3);
        String[] elements = (String[]) InGame.get("elements");
        int[] keys = {0, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.RIGHT}, slots = {0, 1, 4, 2, 3};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != 0) {
                Phone.press(keys[i]);
            }
            assertEquals(slots[i], InGame.num("babyIndex"));
            String name = ItemConfig.getEntry(InGame.selected()).name;
            assertTrue(name, name.endsWith(elements[slots[i]]));
        }
        InGame.close();
    }

    @Test
    public void t1DeployRecallUpgrade() {
        StageInfo water = spirit(false);
        assertEquals(2, water.entryIndex);
        int[] icon = InGame.pixels(5, 5, 16, 16);
        Phone.press(Phone.FIRE); // "Thả"
        assertSame(water, player.equippedItems[5]);
        assertFalse("the spirit's icon", Arrays.equals(icon, InGame.pixels(5, 5, 16, 16)));
        InGame.close();
        int x = player.equipSprite.posX;
        Phone.hold(Phone.LEFT, 16);
        assertTrue("the spirit follows", player.equipSprite.posX < x);
        Phone.screenshot("spm-following");

        spirit(false);
        Phone.press(Phone.FIRE); // recalled
        assertNull(player.equippedItems[5]);
        assertNull(player.equipSprite);
        Phone.press(Phone.FIRE); // out again
        assertNotNull(player.equipSprite);

        Phone.press(Phone.DOWN); // upgrade: 200, 500, 1000, 3000, 5000
        int[] costs = {200, 500, 1000, 3000, 5000};
        for (int level = 1; level <= 5; level++) {
            int coins = GameScreen.coins;
            Phone.press(Phone.FIRE);
            assertEquals(costs[level - 1], InGame.num("levelUpCost"));
            if (level == 1) {
                Phone.screenshot("spm-upgrade-ask");
            }
            InGame.yes("levelUpChoice");
            InGame.message("Thăng cấp thành công");
            assertEquals(level + 1, water.count);
            assertEquals(coins - costs[level - 1], GameScreen.coins);
        }
        Phone.press(Phone.FIRE);
        InGame.message("Trước mắt Tinh linh đã đạt cấp cao nhất");
        assertEquals(6, water.count);

        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.RIGHT); // Hỏa: 200 paid, 500 not
        Phone.press(Phone.FIRE);
        StageInfo fire = InGame.selected();
        assertEquals(3, fire.entryIndex);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        InGame.yes("levelUpChoice");
        InGame.message("Thăng cấp thành công");
        Phone.press(Phone.FIRE);
        InGame.yes("levelUpChoice");
        InGame.message("Không đủ tiền");
        assertEquals(2, fire.count);
        assertEquals(100, GameScreen.coins);
        InGame.close();
    }

    @Test
    public void t2SocketWithoutMoney() {
        InGame.tab(1);
        Phone.press(Phone.UP); // Giày Rồng off
        InGame.entry("Tháo xuống");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        InGame.entry("Tương khảm");
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT); // Ma thạch Giày
        Phone.press(Phone.FIRE);
        InGame.yes("cursor");
        InGame.message("Không đủ ma tinh");
        assertEquals(-1, InGame.selected().socketGems[0]);
        assertEquals(5, Trade.count(game, 8, 3));
        Phone.press(Phone.SOFT_RIGHT);
        InGame.close();
    }
}
