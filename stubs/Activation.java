/*
 * Stand-in for the carrier billing SDK's activation record (outside code, not available here).
 * Nothing in the game activates it: it answers false unless a test's own call sets it.
 */
public class Activation {
    private static boolean activated = false;

    public static boolean isActivated() {
        return activated;
    }

    static void setActivated(boolean flag) {
        activated = flag;
    }
}
