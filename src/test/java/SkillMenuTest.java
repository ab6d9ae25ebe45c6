import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the spirit's skill slots (Sách Hộ thể bought first at NPC 2's book shop) and the skill tree
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkillMenuTest {
    static GameScreen game;

    @BeforeClass
    public static void buyABook() {
        game = InGame.game = Phone.newGame();
        Phone.hold(Phone.RIGHT, 12);
        Phone.hold(Phone.UP, 8);
        Trade.talk(game);
        Trade.choose(1); // "Mua sách"
        Phone.waitUntil("the shop", () -> GameScreen.gameState == 7, 10);
        Trade.presses(Phone.RIGHT, 3); // Sách Hộ thể
        Trade.presses(Phone.FIRE, 4);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, Trade.count(game, 11, 0));
        assertEquals(9600, GameScreen.coins);
    }

    static int level(int skill) {
        return game.player.skillIcons[skill].level;
    }

    @Test
    public void t1SpiritSkillSlots() {
        InGame.tab(3); // Tinh linh: Thủy (6,2) to level 3
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        StageInfo spirit = InGame.selected();
        assertEquals(2, spirit.entryIndex);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN); // upgrade
        for (int i = 0; i < 2; i++) {
            Phone.press(Phone.FIRE);
            InGame.yes("levelUpChoice");
            InGame.message("Thăng cấp thành công");
        }
        assertEquals(3, spirit.count);
        InGame.close();

        InGame.tab(1);
        Phone.press(Phone.LEFT); // the third bag tab: spirits, gems, books
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(spirit, InGame.selected());
        InGame.entry("Kỹ năng thú nuôi");
        Phone.press(Phone.DOWN); // slot 2 needs level 6
        Phone.press(Phone.FIRE);
        InGame.message("Đẳng cấp chưa đủ");
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE); // slot 1: 1000, always opens
        Phone.screenshot("skm-open-ask");
        InGame.yes("cursor");
        InGame.message("Mở thành công");
        assertEquals(1, spirit.skillSlots[0][0]);
        assertEquals(7900, GameScreen.coins);
        int[] slot = InGame.pixels(130, 82, 12, 12);
        Phone.press(Phone.FIRE); // the books
        Phone.press(Phone.FIRE);
        Phone.screenshot("skm-teach-ask");
        InGame.yes("cursor"); // 1 x 500
        InGame.message("#Tiểu tinh linh Thủy/ Đã học *Sách Hộ thể/");
        assertEquals("[2, 11, 0]", Arrays.toString(spirit.skillSlots[0]));
        assertEquals(7400, GameScreen.coins);
        assertEquals(0, Trade.count(game, 11, 0));
        assertFalse("the book in the slot", Arrays.equals(slot, InGame.pixels(130, 82, 12, 12)));
        Phone.screenshot("skm-taught");
        Phone.press(Phone.FIRE);
        InGame.message("Item không có kỹ năng");
        Phone.press(Phone.SOFT_RIGHT);
        InGame.close();
    }

    @Test
    public void t2SkillTree() {
        InGame.tab(2); // Trảm kích
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN); // Băng tiễn
        assertEquals(3, InGame.num("cursor"));
        int[] key1 = InGame.pixels(106, 296, 16, 16);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // "Phím tắt"
        Phone.screenshot("skm-keys");
        Phone.press(Phone.FIRE); // "Phím 1"
        assertEquals(3, game.player.quickSlots[0]);
        assertFalse("the icon on key 1", Arrays.equals(key1, InGame.pixels(106, 296, 16, 16)));

        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN); // Kiên cường (passive, level 3)
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        InGame.message("Không thể thiết lập kỹ năng bị động");
        Phone.press(Phone.UP); // "Thăng cấp": 1500, then 2500 (half price)
        int hp = game.player.maxHp;
        for (int cost = 1500; cost <= 2500; cost += 1000) {
            if (cost > 1500) {
                Phone.press(Phone.FIRE);
            }
            Phone.press(Phone.FIRE);
            assertEquals(cost, InGame.num("costAmount"));
            InGame.yes("confirmChoice");
            InGame.message("《Kiên cường》Nâng cấp thành công");
        }
        assertEquals(5, level(4));
        assertEquals(hp + 20, game.player.maxHp);
        assertEquals(3400, GameScreen.coins);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        InGame.message("Đã đạt cấp cao nhất");

        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP); // Trảm kích, level 3: 3000, then 5000
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.screenshot("skm-upgrade-ask");
        InGame.yes("confirmChoice");
        InGame.message("《Trảm kích》Nâng cấp thành công");
        assertEquals(4, level(0));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        InGame.yes("confirmChoice");
        InGame.message("Không đủ tiền");
        assertEquals(4, level(0));
        assertEquals(400, GameScreen.coins);
        InGame.close();
    }
}
