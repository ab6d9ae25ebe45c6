/**
 * Stand-in for the SMS billing flow of the phone build, and the game's own settings.
 *
 * Billing: the real class sent SMS through an operator's payment SDK, which is not part of this
 * project. Here every purchase answers unpaid: isDone(), isReady(id) and unlock(id) answer false
 * (the prompt then shows errorFor's failure text) and doubleRewards stays off. Only a test may set
 * {@link #paid}; nothing in the game writes it.
 *
 * Settings (saved by GameSaver) and the level cap work for real.
 */
public final class Flow {
    // settings, saved and loaded by GameSaver
    static boolean soundEnabled = true;
    static boolean musicEnabled = true;
    static boolean vibrationEnabled = true;
    static boolean hintsEnabled = true;
    // slot 0 (auto-save) is offered in the load and save lists
    static boolean autoSaveEnabled = true;
    static int volume = 20;
    static int slotIndex = 0;
    static int maxLevel = 99;

    // billing is offered (SMS script steps, revive prompt, premium shop)
    static boolean enabled = true;
    static boolean ready = true;
    static boolean doubleRewards = false;

    // purchase in progress: -1 none; 2012 = dead without billing, waiting for a key
    static int action = -1;
    static int flowState = -1;
    static boolean flowPending = false;
    static int progress = 0;
    static int goal = 1;
    static boolean failed = false;
    static boolean playSound = false;
    // the SDK's account data: none in this build
    static String appId = "";
    static String idPrefix = "";

    // for tests only: makes every purchase answer paid
    static boolean paid = false;

    private static boolean textShown = false;
    private static final String[] NAMES = {"Song bội phụ trợ", "Mua thêm Ma tinh", "Tăng cấp", "Trang bị cao cấp",
            "Tẩy điểm", "Hồi sinh", "Điểm kỹ năng"};

    // shows the purchase prompt for id
    static void start(int id) {
        action = id;
        flowState = id;
        flowPending = true;
        progress = 0;
        goal = 1;
        failed = false;
        textShown = false;
    }

    // the prompt text of a purchase, once per prompt (the caller queues it), then null
    static String buildText(int id, String extra) {
        if (textShown) {
            return null;
        }
        textShown = true;
        String name = id >= 0 && id < NAMES.length ? NAMES[id] : "gói " + id;
        return "Gửi 1 tin nhắn SMS để mua " + name + " ?";
    }

    // sends the SMS; true when it went through
    static boolean isDone() {
        return paid;
    }

    static String errorFor(int id, String extra) {
        return "Gửi tin nhắn không thành công, chưa thanh toán.";
    }

    // is the content with this cost id bought
    static boolean isReady(int id) {
        return paid;
    }

    // shop entry: shows the purchase prompt; true when it is already paid
    static boolean unlock(int id) {
        start(id);
        return paid;
    }

    // the goods of the paid actions 0, 7, 8 and 9 (GameScreen.handleAction)
    static void process(int id) {
        if (id == 0) {
            doubleRewards = true;
        }
    }
}
