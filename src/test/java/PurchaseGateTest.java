/*
 * Checks the purchase gate on a fresh start. Select on the title opens a ConfirmDialog with the
 * expected title. The left soft key returns to the canvas without activating anything. Select
 * opens the dialog again while the state stays 1, and the right soft key ends the MIDlet.
 */
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PurchaseGateTest
{
    @Test
    public void selectOnTheTitleOrdersTheFullPriceGameAndStaysLocked()
    {
        Phone phone = Phone.start("en-US");
        phone.waitUntil(() -> phone.state() == 1);
        Display display = Display.getDisplay(phone.midlet);

        phone.press(Phone.FIRE);
        phone.waitUntil(() -> display.getCurrent() instanceof ConfirmDialog);
        // The title is compared with the escaped string exactly as the game hands it to the
        // dialog.
        assertEquals("\u5168\u4ef7\u7248", display.getCurrent().getTitle());

        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> display.getCurrent() == phone.canvas);
        assertFalse(Activation.isActivated());
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> display.getCurrent() instanceof ConfirmDialog);
        // State 1 unchanged shows the refused order left the game on its title.
        assertEquals(1, phone.state());

        phone.press(Phone.SOFT_RIGHT);
        phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }
}
