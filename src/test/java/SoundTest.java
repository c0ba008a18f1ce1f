/*
 * Checks which sounds and vibrations a quick fight requests, reading the static currentTrack by
 * reflection. Track 0 plays at the bell, and track 1 plays after the first landed punch, with no
 * vibration. At least two vibrations occur by the knockdown in state 4. Once music is off through
 * pause item 3, a landed punch starts no track.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SoundTest
{
    static int track()
    {
        return ((Byte) Phone.field(BoxingCanvas.class, "currentTrack")).intValue();
    }

    @Test
    public void bellPunchesDazeAndKnockdownAskForSoundAndVibration()
    {
        Phone phone = Phone.atTitle();
        phone.quickFight();
        assertEquals(0, track());

        RacingCar opponent = phone.boxer("opponentCar");
        int health = opponent.getEnergyValue();
        phone.punchUntil(() -> opponent.getEnergyValue() < health);
        phone.waitUntil(() -> track() == 1);
        assertEquals(0, Phone.Device.vibrations);

        // With energy set to 0, the next landed punch knocks the opponent down.
        Phone.set(opponent, "energy", new Integer(0));
        phone.punchUntil(() -> phone.state() == 4);
        assertTrue(Phone.Device.vibrations >= 2);

        phone.waitUntil(() -> phone.state() == 2);
        phone.pauseItem(3);
        phone.press(Phone.FIRE);
        phone.waitForText("Music: Off\n");
        phone.press(Phone.SOFT_RIGHT);
        phone.pauseItem(0);
        // The track is reset to -1 so that any track started by the punch below would show up.
        Phone.set(BoxingCanvas.class, "currentTrack", new Byte((byte) -1));
        int now = opponent.getEnergyValue();
        phone.punchUntil(() -> opponent.getEnergyValue() < now);
        assertEquals(-1, track());
    }
}
