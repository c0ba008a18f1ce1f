/*
 * Stand-in for the carrier billing SDK's host callback (outside code, not available here).
 * The order dialog calls it back: restartGame() after a paid order, exitGame() on Exit.
 */
public interface GameHost {
    void restartGame();

    void exitGame();

    void hook();
}
