/*
 * Saves the career held on the canvas to record 1 of the "gamedata" store and reads it back. The
 * tests check that the name, rank, arena and an attribute survive the round trip. Others overwrite
 * the stored record and expect loadCareer to return false with rank 21, arena 0 and the name
 * "Bruiser".
 */
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The career record is checked when it is loaded: a record of the wrong size or with a value out of range resets the career
public class CareerRecordTest
{
    /**
     * One running game is shared by all tests in the class, so fields one test sets stay on the
     * canvas for the next.
     */
    static BoxingCanvas canvas;

    @BeforeClass
    public static void started()
    {
        canvas = Phone.atTitle().canvas;
    }

    static byte[] record() throws Exception
    {
        // Opened with false, so the store must already exist from the game's own saves.
        RecordStore store = RecordStore.openRecordStore("gamedata", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    static void store(byte[] data) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("gamedata", false);
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
    }

    @Test
    public void aSavedCareerLoadsBack()
    {
        canvas.careerName = "Ali";
        canvas.careerRank = 7;
        canvas.arena = 3;
        canvas.careerAttrs[2] = 40;
        assertTrue(canvas.saveCareer());
        canvas.careerRank = 1;
        canvas.careerName = "";
        assertTrue(canvas.loadCareer());
        assertEquals("Ali", canvas.careerName);
        assertEquals(7, canvas.careerRank);
        assertEquals(3, canvas.arena);
        assertEquals(40, canvas.careerAttrs[2]);
    }

    @Test
    public void aSevenLetterNameLoadsBack()
    {
        canvas.careerName = "Bruiser";
        assertTrue(canvas.saveCareer());
        canvas.careerName = "";
        assertTrue(canvas.loadCareer());
        assertEquals("Bruiser", canvas.careerName);
    }

    @Test
    public void aRecordOfTheWrongSizeIsRejected() throws Exception
    {
        canvas.careerRank = 7;
        // Replaces the saved career with 120 zero bytes, a size loadCareer must refuse.
        store(new byte[120]);
        assertFalse(canvas.loadCareer());
        // Rank goes from 7 to 21, so a refused load resets the career rather than leaving it as it
        // was.
        assertEquals(21, canvas.careerRank);
    }

    @Test
    public void aValueOutOfRangeResetsTheCareer() throws Exception
    {
        canvas.careerName = "Ali";
        canvas.careerRank = 7;
        assertTrue(canvas.saveCareer());
        byte[] data = record();
        // Changes a single byte of an otherwise valid record, and the loader must find that value
        // out of range.
        data[119] = 5;
        store(data);
        assertFalse(canvas.loadCareer());
        assertEquals("Bruiser", canvas.careerName);
        assertEquals(21, canvas.careerRank);
        assertEquals(0, canvas.arena);
    }
}
