/*
 * Records each distinct state passed from launch until the title (state 1) and checks their order.
 * It then checks that the game thread runs and that the screen shows only the Skip label. Finally,
 * the left soft key clears softKeyState while the state stays 1.
 */
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest
{
    @Test
    public void logosThenTitle()
    {
        Phone phone = Phone.start("en-US");
        Vector states = new Vector();
        phone.waitUntil(() ->
        {
            Integer state = new Integer(phone.state());
            if (!states.contains(state))
            {
                states.addElement(state);
            }
            return phone.state() == 1;
        });
        // Any -1 recorded along the way is dropped before the sequence is compared.
        states.removeElement(new Integer(-1));
        assertEquals("[48, 49, 46, 1]", states.toString());
        assertTrue(phone.midlet.gameThread.isAlive());
        assertEquals("Skip\n", phone.shows());
        phone.press(Phone.SOFT_LEFT);
        assertEquals(0, BoxingCanvas.softKeyState);
        assertEquals(1, phone.state());
    }
}
