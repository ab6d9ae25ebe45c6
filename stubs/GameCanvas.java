/**
 * Stand-in for the operator SMS payment SDK (its class GameCanvas, entry point runApplication),
 * which GameScreen.refreshScreen calls to buy an item. The SDK is not part of this project:
 * the purchase answers unpaid (false) unless a test has set Flow.paid.
 */
public final class GameCanvas {
    static boolean runApplication(Object midlet, GameCanvas2 canvas, String text, String appId, int count,
            boolean confirm, String gameName, String tag) {
        return Flow.paid;
    }
}
