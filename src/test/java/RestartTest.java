/*
 * Checks that settings and career survive a restart. A new career is made, pause item 3 is opened
 * and toggled with Select, and the game quits through item 6. The restarted game must load music
 * off, play mode 1 and the fresh career, and Select on its title leads straight to choosing an
 * opponent.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RestartTest
{
    @Test
    public void settingsAndCareerSurviveARestart()
    {
        Phone phone = Phone.atTitle();
        phone.newCareer();
        phone.pauseItem(3);
        phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_RIGHT);
        phone.pauseItem(6);
        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);

        // Music is forced on before restarting, so finding it off proves the stored setting was
        // read.
        BoxingCanvas.musicEnabled = true;
        Phone again = Phone.restart();
        assertFalse(BoxingCanvas.musicEnabled);
        assertEquals(1, again.canvas.getPlayMode());
        assertTrue(again.canvas.careerFresh);
        assertEquals("Rocky", again.canvas.careerName);
        assertEquals(21, again.canvas.careerRank);
        assertEquals("[270, 270, 27, 27, 27]", java.util.Arrays.toString(again.canvas.careerAttrs));
        again.waitUntil(() -> again.state() == 1);
        again.press(Phone.FIRE);
        again.waitUntil(() -> again.state() == 13);
        again.waitForText("Rocky\nChoose opponent\n");
    }
}
