/*
 * Drives a career from the title screen into a title fight and checks the promotion that follows.
 * With the rank forced to 16, the opponent screen offers a title fight against boxer 14. Winning
 * it sets the rank to 15 and passes through the champion and title-won screens. It ends on
 * GameScreen2 in division 1, still at rank 15. Each Select press comes only after a wait for the
 * expected state, so the key lands on that screen.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

// Beating the division's best as its number two wins the title and moves the boxer up a division
public class PromotionTest
{
    @Test
    public void theTitleFightPromotes()
    {
        Phone phone = Phone.atTitle();
        phone.newCareer();
        // Rank 16 is set directly rather than fought for; from it the next opponent pick is the
        // title fight.
        phone.canvas.careerRank = 16;
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 23);
        phone.waitForText("Title fight");
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 13);
        assertEquals(14, phone.canvas.opponentBoxer);

        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.screen() instanceof RaceScreen && phone.state() == 2);
        // Wearing the opponent out first lets the punching below finish the fight and reach state
        // 10.
        phone.wearOutOpponent();
        phone.punchUntil(() -> phone.state() == 10);
        assertEquals(15, phone.canvas.careerRank);
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 12);
        phone.waitForText("New champion!\nRocky\n");
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 19);
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 20);
        phone.waitForText("Title won!\nRegional champion\n");
        // Select is pressed only once the left soft key reads 2, which it reaches after the
        // title-won text appears.
        phone.waitUntil(() -> phone.canvas.leftSoftKey == 2);
        phone.press(Phone.FIRE);

        phone.waitUntil(() -> phone.screen() instanceof GameScreen2 && phone.state() == 44);
        assertEquals(1, phone.canvas.careerDivision);
        assertEquals(15, phone.canvas.careerRank);
    }
}
