/*
 * Checks that quitting through pause item 6 saves the career before the MIDlet ends. Money set to
 * 1234 before quitting is zeroed afterwards, and loadCareer must bring 1234 back, so the value can
 * only come from the stored record.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuitTest
{
    @Test
    public void quitSavesTheCareerAndEndsTheMidlet()
    {
        Phone phone = Phone.atTitle();
        phone.press(Phone.FIRE);
        phone.canvas.careerMoney = 1234;
        phone.pauseItem(6);
        phone.waitForText("\u4f60\u786e\u5b9a\u9000\u51fa\u5417\uff1f\n");
        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);

        phone.canvas.careerMoney = 0;
        assertTrue(phone.canvas.loadCareer());
        assertEquals(1234, phone.canvas.careerMoney);
    }
}
