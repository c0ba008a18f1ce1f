/*
 * Checks how a strings table is chosen: select sets the microedition.locale property and asks the
 * one shared canvas to pick a table, whose index lands in the static language field. German,
 * Spanish, French, Italian and British English each find a table. Chinese gets -1 and a missing
 * locale gets 1, and both give English text. Bars split text 172 into two lines.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The strings tables: one per language, picked by the phone's locale, with '|' breaking a text into lines
public class TextTableTest
{
    /**
     * Shared by all tests, so each test sets the locale it needs rather than relying on what the
     * last one left.
     */
    static BoxingCanvas canvas;

    @BeforeClass
    public static void started()
    {
        canvas = Phone.atTitle().canvas;
    }

    static boolean select(String locale)
    {
        System.setProperty("microedition.locale", locale);
        // The result is true only when a table matched the locale, which the tests below assert.
        return canvas.selectLocale(1);
    }

    @Test
    public void eachLanguageHasItsTable()
    {
        String[] locales = {"de-DE", "es-ES", "fr-FR", "it-IT", "en-GB"};
        // Indexes run de 0, en 1, es 2, fr 3, it 4, so the locale order in this array is not the
        // index order.
        int[] indexes = {0, 2, 3, 4, 1};
        String[] quit = {"Beenden", "Salir", "Quitter", "Esci", "Quit"};
        for (int n = 0; n < locales.length; n++)
        {
            assertTrue(select(locales[n]));
            assertEquals(indexes[n], BoxingCanvas.language);
            assertEquals(quit[n], canvas.getText(13));
            assertTrue(canvas.getText(172).startsWith("Tutori"));
        }
    }

    @Test
    public void otherLanguagesGetEnglish()
    {
        assertFalse(select("zh-CN"));
        assertEquals(-1, BoxingCanvas.language);
        assertEquals("Quit", canvas.getText(13));
    }

    @Test
    public void aPhoneWithoutALocaleGetsEnglish()
    {
        System.clearProperty("microedition.locale");
        assertFalse(canvas.selectLocale(1));
        assertEquals(1, BoxingCanvas.language);
        assertEquals("Quit", canvas.getText(13));
    }

    @Test
    public void barsBreakTextsIntoLines()
    {
        select("en-US");
        // Text 172 at width 36 returns 1 while lines holds two entries, broken after "Abandon
        // the".
        assertEquals(1, canvas.prepareText(36, canvas.getFont(), 172));
        assertEquals("[Abandon the, current game?]", canvas.lines.toString());
    }
}
