/*
 * Toggles music twice from the Options item. After each toggle it checks the painted label, the
 * static flag on BoxingCanvas and the first byte of record 1 in the "gamesett" store.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OptionsTest
{
    static int savedMusic()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("gamesett", false);
            byte[] settings = store.getRecord(1);
            store.closeRecordStore();
            // The first settings byte holds the music flag: 1 for on, 0 for off.
            return settings[0];
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void musicTurnsOffAndOnAndIsSaved()
    {
        Phone phone = Phone.atTitle();
        phone.press(Phone.FIRE);
        phone.pauseItem(3);
        phone.waitForText("Music: On\n");

        phone.press(Phone.FIRE);
        phone.waitForText("Music: Off\n");
        assertFalse(BoxingCanvas.musicEnabled);
        // Polls rather than asserts once, so the store write may land some time after the label
        // changes.
        phone.waitUntil(() -> savedMusic() == 0);

        phone.press(Phone.FIRE);
        phone.waitForText("Music: On\n");
        assertTrue(BoxingCanvas.musicEnabled);
        phone.waitUntil(() -> savedMusic() == 1);
    }
}
