/*
 * Plays a career from the game's first run. It creates a boxer, picks and beats the first
 * opponent, spends the training points won, then opens the record, the attributes and the next
 * menu screen. Phone's key presses drive every step, and the test waits on screen states and
 * painted texts while it checks the career fields on the canvas.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CareerTest
{
    @Test
    public void createABoxerBeatAnOpponentAndSpendTheTrainingPoints()
    {
        Phone phone = Phone.atTitle();
        BoxingCanvas canvas = phone.canvas;
        phone.newCareer();
        assertEquals(21, canvas.careerRank);
        assertEquals("[270, 270, 27, 27, 27]", java.util.Arrays.toString(canvas.careerAttrs));

        phone.waitForText("Choose opponent");
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 23);
        phone.waitForText(ImageLoader.boxerNames[19][1]);
        phone.press(Phone.FIRE);
        phone.waitForText("Fight\nRecord");
        // The first opponent offered is boxer 19, whose name the test waited for before
        // confirming.
        assertEquals(19, canvas.opponentBoxer);
        assertEquals(1000, canvas.roundPoints);

        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.screen() instanceof RaceScreen && phone.state() == 2);
        phone.wearOutOpponent();
        // Punching stops once state 10 is reached, where the result text is painted.
        phone.punchUntil(() -> phone.state() == 10);
        phone.waitForText("You win");
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 11);
        phone.press(Phone.FIRE);

        phone.waitUntil(() -> phone.screen() instanceof GameScreen2 && phone.state() == 44);
        // The win lowers the rank number from 21 to 20, counts one win and pays 1000, the round
        // points shown before the fight.
        assertEquals(20, canvas.careerRank);
        assertEquals(1, canvas.careerWins);
        assertEquals(1000, canvas.careerMoney);
        assertEquals(10, GameScreen2.pendingScore);
        // Holding right for 1.5 s spends all 10 pending points on the first attribute, which then
        // reads 370 instead of 270, or 10 per point.
        phone.hold(Phone.RIGHT, 1500);
        assertEquals(0, GameScreen2.pendingScore);
        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> phone.state() == 13);
        assertEquals(370, canvas.careerAttrs[0]);
        phone.waitForText("Choose opponent");

        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 18);
        String record = phone.shows();
        // The painted text is the assertion message, so a failure shows what the screen held.
        assertTrue(record, record.contains("Wins by KO\n1\n") && record.contains("Wins: 1\nLosses: 0\n"));
        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> phone.state() == 13);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 19);
        // The health of 370 is shown as 37%.
        phone.waitForText("HEA\n37%");
        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> phone.state() == 13);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 45);
        phone.waitForText("6\nRocky\n");
    }
}
