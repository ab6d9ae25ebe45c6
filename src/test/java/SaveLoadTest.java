/*
 * Changes the new game in several ways — chest 0 opened, the sword taken off, a skill upgraded,
 * the free point spent — then saves in two places. In the cave on map 2 the save is refused and
 * slot 1 keeps "Không"; on map 1 it succeeds. state() flattens the map, place, coins, bag,
 * equipment, skills, quest counts, opened chests and stats into one string, taken before returning
 * to the main menu and again after loading slot 1, so one assertEquals shows any value that did
 * not come back. Last, chest 0 is checked to stay open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

// save (refused in the @noSave cave, then slot 1 on map 1) and the round trip: back to the main menu,
// Continue, slot 1: map, place, Ma tinh, bag, equipment, skills, quests and the opened chest come back
public class SaveLoadTest {
    static GameScreen game;

    // slot 1 in the System tab's save list
    static void save() {
        // Tab 5 is the System tab: DOWN and FIRE open the save list, DOWN and FIRE pick slot 1
        // (slot 0 is the auto-save).
        InGame.tab(5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    /**
     * The parts are always appended in one fixed order, so two equal strings mean every listed
     * value matches; an empty equipment slot prints as "-".
     */
    static String state(GameScreen g) {
        StringBuilder s = new StringBuilder(GameScreen.nextId + " " + g.player.posX + "," + g.player.posY + " " + GameScreen.coins);
        for (Object item : g.player.bagItems) {
            s.append(' ').append(item((StageInfo) item));
        }
        for (StageInfo item : g.player.equippedItems) {
            s.append(" e").append(item == null ? "-" : item(item));
        }
        for (Unit skill : g.player.skillIcons) {
            s.append(" s").append(skill.level);
        }
        for (Setting quest : Config.items) {
            s.append(" q").append(quest.count);
        }
        // Each opened chest is an int[] whose first two entries are printed, as in " c1/0".
        for (Object chest : g.openedChests) {
            s.append(" c").append(((int[]) chest)[0]).append('/').append(((int[]) chest)[1]);
        }
        Player2 p = g.player; // the attributes, the free points, what they and the set bonus give
        s.append(Arrays.toString(new int[] {p.power, p.physical, p.knowledge, p.tech, p.baseLuck, p.statPoints, p.skillPoints,
                p.maxHp, p.maxMp, p.attack, p.defense, p.magicAttack, p.magicDefense, p.dodgeBonus, p.critBonus}));
        return s.append(' ').append(g.player.selectedSkill).append(Arrays.toString(g.player.statusCounters)).toString();
    }

    static String item(StageInfo item) {
        // Three small potions, type 5 entry 0, print as "5/0x3".
        return item.typeIndex + "/" + item.entryIndex + "x" + item.count;
    }

    @Test
    public void saveAndLoad() {
        game = InGame.game = Phone.newGame();
        Phone.hold(Phone.DOWN, 8);
        Phone.press(Phone.KEY_5); // chest 0: 3 Bình máu nhỏ
        Trade.skip(game);
        // The chest gave its 3 potions, which the end of the test uses to show that it cannot be
        // opened again.
        assertEquals(3, Trade.count(game, 5, 0));
        Phone.hold(Phone.UP, 16);
        Trade.quests(game);
        InGame.tab(1);
        Phone.press(Phone.UP);
        Trade.presses(Phone.LEFT, 3);
        InGame.entry("Tháo xuống"); // Kiếm Rồng
        InGame.close();
        InGame.tab(2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        InGame.yes("confirmChoice");
        InGame.message("《Trảm kích》Nâng cấp thành công");
        InGame.close();
        InGame.tab(0);
        Phone.press(Phone.KEY_5); // the free attribute point on power
        assertEquals(0, game.player.statPoints);
        InGame.close();

        Phone.hold(Phone.DOWN, 8);
        // Walks right until map 2 is entered.
        Battle.walk(Phone.RIGHT, () -> GameScreen.nextId == 2); // past the wolf
        InGame.arrive(2);
        save();
        InGame.message("Trước mắt không có cách gì bảo vệ nơi này");
        // The refused save leaves slot 1's label unchanged.
        assertEquals("Không", Phone.canvas.timeLabels[1]);
        InGame.close();
        Phone.hold(Phone.LEFT, 8);
        InGame.arrive(1);

        save();
        InGame.message("Lưu trữ thành công");
        // The list's new label for slot 1 is hours and minutes, matching \d+:\d\d, such as "0:01".
        String label = ((String[]) InGame.get("taskNames"))[1];
        assertTrue(label, label.matches("\\d+:\\d\\d"));
        assertEquals(label, Phone.canvas.timeLabels[1]);
        Phone.screenshot("save-slot-label");
        // Taken before leaving, as the reference for the comparison after loading.
        String saved = state(game);
        Phone.press(Phone.SOFT_RIGHT);
        // After the right soft key, four DOWNs and FIRE reach the return to the main menu, and
        // RIGHT then FIRE answer its question with "Có".
        Trade.presses(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT); // back to the main menu: "Có"
        Phone.press(Phone.FIRE);

        Phone.waitUntil("the main menu", () -> Phone.canvas.screen instanceof MenuScreen, 30);
        MenuScreen menu = (MenuScreen) Phone.canvas.screen;
        // Skips the fade-in and waits for the menu's state 99 before any key is pressed.
        Phone.menuItems();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // Continue
        // The Continue list shows the same label that the save wrote.
        assertEquals(label, ((String[]) Phone.field(menu, "items"))[1]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // slot 1
        game = InGame.game = Phone.play();
        Phone.screenshot("load-restored");
        // Every value in the string has to match the one taken before leaving.
        assertEquals(saved, state(game));

        // Left and then down bring him back to chest 0.
        Phone.hold(Phone.LEFT, 24);
        Phone.hold(Phone.DOWN, 8);
        Phone.press(Phone.KEY_5); // chest 0 stays open
        Phone.waitFrames(5);
        // No message and still 3 potions: the chest stays open after loading.
        assertFalse(Trade.messageShown(game));
        assertEquals(3, Trade.count(game, 5, 0));
    }
}
