/*
 * Stand-in for the carrier SDK's one-time promo record (outside code, not available here).
 * The promo is off in this build (BoxingMIDlet.promoEnabled), so it counts as done.
 */
public class PromoStatus {
    public static boolean isDone() {
        return true;
    }
}
