/*
 * Runs a quick fight. It punches until the opponent loses health, then wears him out so that the
 * next knockdown ends the fight. It checks the knockdown action, the win text, where that text is
 * placed and the knockdown count in the stats.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FightTest
{
    @Test
    public void punchesLandAKnockdownIsCountedAndTheFightEndsInAResult()
    {
        Phone phone = Phone.atTitle();
        phone.quickFight();
        RacingCar opponent = phone.boxer("opponentCar");
        int health = opponent.getEnergyValue();
        phone.punchUntil(() -> opponent.getEnergyValue() < health);

        phone.wearOutOpponent();
        phone.punchUntil(() -> phone.state() == 4);
        assertEquals(10, opponent.getAction());

        phone.waitUntil(() -> phone.state() == 10);
        assertTrue(phone.shows().contains("You win\nby knockout\n"));
        // The text is centred on x 88, so its left edge is 88 minus half its width in the small
        // font.
        assertEquals(88 - (phone.canvas.getSmallFont().stringWidth("by knockout") >> 1), phone.drawnAt("by knockout"));
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 11);
        String stats = phone.shows();
        assertTrue(stats, stats.startsWith("Fight stats\n"));
        assertTrue(stats, stats.contains("Knockdowns\n1\n"));
    }
}
