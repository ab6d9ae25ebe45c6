/*
 * Uses the quest tab and the quest dialogue on one game, shared with the InGame helper through
 * InGame.game. t1 reads the quests, takes two more for level 2, walks to map 2 and runs its "Khởi
 * đầu mới" event until the achievement shows, then checks it in the System tab. t2 starts on map
 * 2, where t1 left the hero, and walks back to map 1 to buy from the shop and try a socket. The
 * tests run in name order and depend on it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the quests from NPC 1 in the quest tab; level 2 (3 x 50 EXP from NPC 1) pays "Tân thủ" once
// NPC 6's GAMESTART (map 2) has run; then, with the bag emptied by it, a socket without gems
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestMenuTest {
    static GameScreen game;

    @BeforeClass
    public static void start() {
        // The 8 frames up put the hero where each of the Trade.quests calls below is made.
        game = InGame.game = Phone.newGame();
        Phone.hold(Phone.UP, 8);
    }

    @Test
    public void t1QuestsAndAchievement() {
        Trade.quests(game);
        assertEquals(0, game.player.selectedSkill);
        InGame.tab(4);
        assertEquals("[Đưa thư]", Arrays.toString((String[]) InGame.get("taskNames")));
        Phone.screenshot("qm-quests");
        Phone.press(Phone.FIRE); // the main quest
        assertTrue(Trade.messages(game).startsWith("Trưởng làng nhờ ngươi diệt một"));
        // The markup characters are stripped so that the closing text can be compared: "Đã giết
        // chết", then the 0 kills so far, then "chỉ".
        assertTrue(Trade.messages(game).replaceAll("[#$*@/&\n]", "").endsWith("Đã giết chết0chỉ"));
        Phone.screenshot("qm-main-quest");
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // the side quest
        assertTrue(Trade.messages(game).startsWith("Mang thư của trưởng làng"));
        Phone.press(Phone.FIRE);
        InGame.close();

        // The two more quests reach level 2, yet the achievement stays locked until map 2's event
        // runs.
        Trade.quests(game);
        Trade.quests(game);
        assertEquals(2, game.player.level);
        assertFalse(game.player.unlockedAchievements[0]);
        Phone.hold(Phone.DOWN, 8);
        Phone.hold(Phone.RIGHT, 32); // the door to map 2
        InGame.arrive(2);
        Phone.hold(Phone.RIGHT, 16);
        Phone.hold(Phone.UP, 8);
        Trade.talk(game);
        Trade.choose(1); // "Khởi đầu mới"
        // At most 10 presses of 5 through the event's lines; the loop stops early once
        // game.cancelled is set.
        for (int i = 0; i < 10 && !game.cancelled; i++) {
            Phone.press(Phone.KEY_5);
        }
        Phone.waitUntil("the achievement", () -> Trade.messages(game).contains("Tân thủ"), 100);
        Phone.screenshot("qm-achievement");
        InGame.message("Đạt được#Tân thủ/Được thành tựu&Đạt cấp 2, thưởng 500 ma tinh.");
        assertTrue(game.player.unlockedAchievements[0]);
        assertEquals(1500, GameScreen.coins); // GAMESTART's 1000, and 500

        InGame.tab(5);
        Phone.press(Phone.FIRE); // the achievements: Tân thủ in blue
        Phone.waitFrames(2);
        Phone.screenshot("qm-achievements");
        // 0xFF0000FF is opaque blue in ARGB; one such pixel in the 160x40 area at (40,70) is
        // enough.
        assertTrue(Arrays.stream(InGame.pixels(40, 70, 160, 40)).anyMatch(c -> c == 0xFF0000FF));
        Phone.press(Phone.FIRE);
        InGame.message("&*Đã đạt được/Đạt cấp 2, thưởng 500 ma tinh.");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        InGame.message("&#Chưa đạt được/Đạt cấp 5, thưởng 5 bình máu nhỏ.");
        InGame.close();
    }

    @Test
    public void t2SocketWithoutGems() {
        Phone.hold(Phone.DOWN, 8);
        Phone.hold(Phone.LEFT, 24); // back to map 1, at (296, 192)
        InGame.arrive(1);
        // Left and then up bring him to the NPC whose second choice is the shop.
        Phone.hold(Phone.LEFT, 12);
        Phone.hold(Phone.UP, 8);
        Trade.talk(game);
        Trade.choose(0); // "Mua đồ"
        // gameState 7 is the shop screen.
        Phone.waitUntil("the shop", () -> GameScreen.gameState == 7, 10);
        Trade.presses(Phone.FIRE, 4); // Kiếm 1
        Phone.press(Phone.SOFT_RIGHT);
        InGame.tab(1);
        // DOWN to the bag's second entry, whose list holds the socket action.
        Phone.press(Phone.DOWN);
        InGame.entry("Tương khảm");
        // The bag holds no gems, so socketing is refused with this message.
        InGame.message("Không có vật liệu tương khảm");
        InGame.close();
    }
}
