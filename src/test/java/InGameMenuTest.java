import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the in-game menu: tabs, status, bag, sockets, system (last: back to the main menu);
// Kiếm 2 (level 3) and Nhẫn đồng (no socket) bought first at NPC 2's shop
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {
    /**
     * The tests run in name order and share this game, so each one starts where the one before it
     * left off.
     */
    static GameScreen game;
    static Player2 player;

    @BeforeClass
    public static void buyAtTheShop() {
        // The helpers in InGame read the same game through their own field.
        game = InGame.game = Phone.newGame();
        player = game.player;
        Phone.hold(Phone.RIGHT, 12);
        Phone.hold(Phone.UP, 8);
        Trade.talk(game);
        Trade.choose(0); // "Mua đồ"
        Phone.waitUntil("the shop", () -> GameScreen.gameState == 7, 10);
        Phone.press(Phone.RIGHT); // Kiếm 2
        Trade.presses(Phone.FIRE, 4); // quantity 1, "Có", the message
        Phone.press(Phone.DOWN); // Nhẫn đồng
        Trade.presses(Phone.FIRE, 4);
        Phone.press(Phone.SOFT_RIGHT);
        // The product is 1 only when exactly one of each item was bought.
        assertEquals(1, Trade.count(game, 0, 1) * Trade.count(game, 4, 0));
    }

    @Test
    public void t1Tabs() {
        int x = player.posX;
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(10, GameScreen.gameState);
        int[] frames = new int[20];
        for (int i = 0; i < frames.length; i++) {
            Phone.waitFrames(1);
            frames[i] = player.frame;
        }
        // Twenty frames with the same player frame show that the map does not animate while the
        // menu is open.
        assertEquals("the map stands still", 1, Arrays.stream(frames).distinct().count());
        Phone.screenshot("igm-tab-status");
        // The tab bar is saved here so the next step can show that RIGHT repaints it at once.
        int[] bar = InGame.pixels(32, 20, 176, 20);
        Phone.press(Phone.RIGHT); // Vật phẩm, shown at once
        // RIGHT only moves the highlight; activeTab stays -1 until DOWN enters the tab.
        assertEquals(1, InGame.num("savedTab"));
        assertEquals(-1, InGame.num("activeTab"));
        assertFalse("the tab bar", Arrays.equals(bar, InGame.pixels(32, 20, 176, 20)));
        Phone.screenshot("igm-tab-items");
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT); // wraps to Hệ thống
        Phone.press(Phone.DOWN);
        // Tab 5 is Hệ thống.
        assertEquals(5, InGame.num("activeTab"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(-1, InGame.num("activeTab"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);
        // Keys pressed in the menu never move the hero.
        assertEquals(x, player.posX);
    }

    @Test
    public void t2Status() {
        // Saved now to show that levelling up leaves the set bonus unchanged.
        int dodge = player.dodgeBonus, critical = player.critBonus; // with the Rồng set's bonus
        Phone.hold(Phone.LEFT, 12);
        Phone.hold(Phone.UP, 1); // NPC 1: the quests three times, 3 x 50 EXP, level 2
        for (int i = 0; i < 3; i++) {
            Trade.quests(game);
        }
        assertEquals(2, player.level);
        // Both bonuses are compared in one string so a failure shows the two values together.
        assertEquals(dodge + "/" + critical, player.dodgeBonus + "/" + player.critBonus);
        InGame.tab(0);
        int power = player.power, attack = player.attack;
        // This level-up gave 2 points; both go to power below.
        assertEquals(2, player.statPoints);
        Phone.press(Phone.KEY_5); // power
        assertEquals(power + 1, player.power);
        assertEquals(attack + player.attackPerPower, player.attack);
        Phone.press(Phone.KEY_5);
        assertEquals(0, player.statPoints);
        Phone.press(Phone.RIGHT);
        int physique = player.physical;
        // With no points left, 5 changes nothing.
        Phone.press(Phone.KEY_5); // no point left
        assertEquals(physique, player.physical);
        Phone.screenshot("igm-status");
        InGame.close();
    }

    @Test
    public void t3Bag() {
        InGame.tab(1);
        Phone.press(Phone.DOWN); // the bag: Kiếm 2 (level 3)
        InGame.entry("Trang bị");
        InGame.message("Chưa đạt tới đẳng cấp của trang bị");
        // The failed equip leaves the weapon slot as it was.
        assertEquals(24, player.equippedItems[0].entryIndex);
        InGame.entry("Thuộc tính vật phẩm");
        assertTrue(Trade.messages(game).startsWith("@Kiếm 2"));
        Phone.press(Phone.FIRE);

        // Áo and Giày Rồng off: the set bonus (3 pieces) goes with the second, comes back with Giày
        Phone.press(Phone.UP);
        Phone.press(Phone.UP); // the equipment slots, Giày
        int[] slot = InGame.pixels(100, 54, 16, 16); // Áo's icon
        Phone.press(Phone.LEFT);
        int hp = player.maxHp;
        // With hp below the lowered max, a change would show that removing a piece healed.
        player.hp = 100; // hurt: taking a piece off heals nothing
        InGame.entry("Tháo xuống");
        assertNull(player.equippedItems[2]);
        // Taking off Áo Rồng costs its 250.
        assertEquals(hp - 250, player.maxHp);
        assertEquals(100, player.hp);
        Phone.press(Phone.RIGHT);
        assertFalse("Áo's icon gone", Arrays.equals(slot, InGame.pixels(100, 54, 16, 16)));
        InGame.entry("Tháo xuống");
        // Giày Rồng and the 3-piece bonus together count 300 - 250 = 50.
        assertEquals(hp - 300, player.maxHp);
        Phone.screenshot("igm-unequipped");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN); // the bag: Kiếm 2, Nhẫn đồng, Áo, Giày
        // Giày is fourth in the bag, three steps from Kiếm 2.
        Trade.presses(Phone.RIGHT, 3);
        InGame.entry("Trang bị");
        assertEquals(3, player.equippedItems[3].typeIndex);
        // Putting Giày back on returns those 50.
        assertEquals(hp - 250, player.maxHp);

        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT); // Thuốc
        Phone.press(Phone.DOWN); // Bình máu đặc biệt
        int life = player.hp;
        assertTrue(life < player.maxHp);
        InGame.entry("Sử dụng");
        // The potion restores 500, capped at maxHp; one of the stack is used, leaving 99.
        assertEquals(Math.min(life + 500, player.maxHp), player.hp);
        assertEquals(99, Trade.count(game, 5, 3));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT); // Bình ma lực đặc biệt
        int[] hud = InGame.pixels(172, 296, 16, 16); // the icon on key *
        InGame.entry("Phím tắt");
        Phone.screenshot("igm-shortcut");
        Phone.press(Phone.FIRE); // Phím *
        assertEquals(7, player.equippedSkillSlots[0][1]);
        assertFalse("the icon on key *", Arrays.equals(hud, InGame.pixels(172, 296, 16, 16)));
        InGame.entry("Sắp xếp vật phẩm");
        // After sorting, typeIndex never decreases along the bag.
        for (int i = 1; i < player.bagItems.size(); i++) {
            assertTrue(((StageInfo) player.bagItems.elementAt(i - 1)).typeIndex <= ((StageInfo) player.bagItems.elementAt(i)).typeIndex);
        }
        Trade.presses(Phone.RIGHT, 2); // a later potion, back, the tab again: its first bag from the first item
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Re-entering the tab starts its list from the first item again.
        assertEquals(0, InGame.num("listIndex"));
        InGame.close();
    }

    @Test
    public void t4Sockets() {
        InGame.tab(1);
        Phone.press(Phone.DOWN); // sorted: Kiếm 2, Áo Rồng, Nhẫn đồng
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        InGame.entry("Tương khảm");
        // Nhẫn đồng has no socket.
        InGame.message("Trang bị không có khả năng tương khảm");
        Phone.press(Phone.LEFT); // Áo Rồng, 2 sockets
        StageInfo armour = InGame.selected();
        InGame.entry("Tương khảm"); // the gems: Ma thạch Mũ, Áo, Giày
        Phone.press(Phone.FIRE);
        // The first gem, Ma thạch Mũ, does not fit armour.
        InGame.message("Ma thạch không phù hợp với trang bị");
        int coins = GameScreen.coins;
        // Each socketing costs 300 and one Ma thạch Áo, and fills the next socket with gem 2.
        for (int gem = 1; gem <= 2; gem++) {
            if (gem == 2) {
                InGame.entry("Tương khảm");
            }
            Phone.press(Phone.RIGHT); // Ma thạch Áo
            Phone.press(Phone.FIRE);
            Phone.screenshot("igm-socket-ask");
            InGame.yes("cursor");
            InGame.message("#Áo Rồng/Tương khảm*Ma thạch Áo/Thành công");
            assertEquals(coins - 300 * gem, GameScreen.coins);
            assertEquals(5 - gem, Trade.count(game, 8, 2));
            assertEquals(2, armour.socketGems[gem - 1]);
        }
        InGame.entry("Tương khảm");
        Phone.press(Phone.FIRE);
        // Both sockets are full, so a third gem is refused.
        InGame.message("Tương khảm đã đủ");
        Phone.press(Phone.SOFT_RIGHT);
        int hp = player.maxHp;
        InGame.entry("Trang bị"); // 250 and 2 x 30 from the gems
        assertEquals(hp + 310, player.maxHp);
        InGame.close();
    }

    @Test
    public void t5System() {
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN); // Hệ thống
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN); // music
        Phone.press(Phone.RIGHT);
        // Turning music on also sets GameScreen.soundOn and creates the sound player.
        assertTrue((Boolean) InGame.get("musicOn"));
        assertTrue(GameScreen.soundOn); // the next map's music follows it
        assertNotNull(SoundManager.player);
        Phone.screenshot("igm-music-on");
        Phone.press(Phone.LEFT);
        assertFalse((Boolean) InGame.get("musicOn"));
        // Turning music off releases the player.
        assertNull(SoundManager.player);
        Phone.press(Phone.DOWN); // auto potions
        // This only checks that RIGHT flips the flag, whatever it started as.
        boolean auto = player.hasChanged;
        Phone.press(Phone.RIGHT);
        assertEquals(!auto, player.hasChanged);
        Phone.press(Phone.DOWN); // help
        Phone.press(Phone.FIRE);
        assertTrue(((String[]) InGame.get("taskNames"))[0].startsWith("Phím 2, 4, 6, 8"));
        Phone.screenshot("igm-help");
        Phone.press(Phone.SOFT_RIGHT);
        Trade.presses(Phone.DOWN, 5); // back to the main menu
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT); // "Có"
        Phone.screenshot("igm-to-main-menu");
        Phone.press(Phone.FIRE);
        // This test runs last because it leaves the game.
        Phone.waitUntil("the main menu", () -> Phone.canvas.screen instanceof MenuScreen, 30);
    }
}
