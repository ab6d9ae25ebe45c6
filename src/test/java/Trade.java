import java.util.Vector;

// steps shared by the shop, fusion and billing tests: talking to an NPC, the message box, the bag
final class Trade {
    // the queued messages of the message box, each one's wrapped lines joined again
    static String messages(GameScreen game) {
        StringBuilder text = new StringBuilder();
        for (Object lines : (Vector<?>) Phone.field(game, "messageQueue")) {
            text.append(String.join("", (String[]) lines)).append('\n');
        }
        return text.toString();
    }

    static boolean messageShown(GameScreen game) {
        return (Boolean) Phone.field(game, "messageShowing");
    }

    // 5 in front of an NPC, its speech read to the end
    static void talk(GameScreen game) {
        Phone.press(Phone.KEY_5);
        Phone.waitUntil("the speech", () -> GameScreen.gameState == 4, 30);
        for (int i = 0; i < 10 && GameScreen.gameState == 4; i++) {
            Phone.press(Phone.KEY_5);
        }
    }

    // in the choice box: the entry that many steps down
    static void choose(int entry) {
        Phone.waitUntil("the choice box", () -> GameScreen.gameState == 8, 30);
        for (int i = 0; i < entry; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.KEY_5);
    }

    // 5 until the script has run out and no message is left
    static void skip(GameScreen game) {
        for (int i = 0; i < 40; i++) {
            Phone.waitFrames(3);
            if (GameScreen.gameState == 1 && !messageShown(game) && Phone.field(game, "step") == null
                    && Phone.field(game, "activeMenu") == null) {
                return;
            }
            if (messageShown(game) || GameScreen.gameState == 4) {
                Phone.press(Phone.KEY_5);
            }
        }
        throw new AssertionError("the script did not end");
    }

    // in front of NPC 1: "Nhận nhiệm vụ", its script to the end (the quests, the letter, 100 Ma tinh, 50 EXP)
    static void quests(GameScreen game) {
        talk(game);
        choose(0);
        skip(game);
    }

    static void presses(int key, int times) {
        for (int i = 0; i < times; i++) {
            Phone.press(key);
        }
    }

    static int count(GameScreen game, int type, int index) {
        int count = 0;
        for (Object o : game.player.bagItems) {
            StageInfo item = (StageInfo) o;
            if (item.typeIndex == type && item.entryIndex == index) {
                count += item.count;
            }
        }
        return count;
    }
}
