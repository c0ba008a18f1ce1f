/*
 * Uses held keys on the new boxer's points screen and reads back the shown percentages and
 * GameScreen2.pendingScore after each hold.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

// A new boxer's 135 attribute points: at most 30 on an attribute, none taken below zero
public class PointsRulesTest
{
    @Test
    public void attributePointsAreCapped()
    {
        Phone phone = Phone.atTitle();
        phone.newBoxerScreen();
        assertEquals(135, GameScreen2.pendingScore);

        // A 1.2 s hold is long enough to reach the cap, so the attribute stops at 30% with 105
        // points left.
        phone.hold(Phone.RIGHT, 1200);
        phone.waitForText("HEA\n30%\n");
        assertEquals(105, GameScreen2.pendingScore);
        phone.hold(Phone.LEFT, 1500);
        phone.waitForText("HEA\n0%\n");
        assertEquals(135, GameScreen2.pendingScore);

        for (int row = 0; row < 5; row++)
        {
            phone.hold(Phone.RIGHT, 1200);
            phone.press(Phone.DOWN);
        }
        // Four rows take 30 each, 120 points, which leaves 15 for the last row.
        phone.waitForText("HEA\n30%\nSTA\n30%\nSTR\n30%\nSPE\n30%\nRES\n15%\n");
        assertEquals(0, GameScreen2.pendingScore);
        // With the pool empty, the test expects leftSoftKey to be 2.
        assertEquals(2, phone.canvas.leftSoftKey);
    }
}
