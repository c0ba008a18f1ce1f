/*
 * Walks the quick-fight setup from the title. It leaves the tutorial through pause item 1, then
 * moves through the boxer and arena screens (states 7, 8 and 9), steering with Right and
 * confirming with Select. On the fight screen it checks the chosen boxers, the arena, the round
 * limit and the names shown in the HUD.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuickFightTest
{
    @Test
    public void pickBoxersAndArenaThenFight()
    {
        Phone phone = Phone.atTitle();
        phone.press(Phone.FIRE);
        phone.pauseItem(1);
        phone.waitForText("Leave the tutorial?");
        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> phone.state() == 7);
        phone.press(Phone.RIGHT);
        phone.waitForText("Choose your boxer");
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 8);
        phone.press(Phone.RIGHT);
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.state() == 9);
        phone.waitForText("Choose arena");
        // The heading is centred on x = 88 by taking half its titleFont width off the centre; a
        // 60-pixel heading starts at 58.
        assertEquals(88 - (phone.canvas.titleFont.stringWidth("Choose arena") >> 1), phone.drawnAt("Choose arena"));
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);

        phone.waitUntil(() -> phone.screen() instanceof RaceScreen && phone.state() == 2);
        assertEquals(1, phone.canvas.playerBoxer);
        assertEquals(3, phone.canvas.opponentBoxer);
        assertEquals(1, phone.canvas.arena);
        assertEquals(6, phone.canvas.getRoundLimit());
        String hud = phone.shows();
        // The HUD starts with entry [1] of boxerNames for boxer 1, then for boxer 3, one per line.
        assertTrue(hud, hud.startsWith(ImageLoader.boxerNames[1][1] + "\n" + ImageLoader.boxerNames[3][1] + "\n"));
    }
}
