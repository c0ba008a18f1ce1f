/*
 * Goes through every pause menu item. Resume closes the overlay and keeps state 7. Items 1 and 3
 * to 6 each show their screen and the right soft key backs out of it. Confirming Career leaves for
 * state 16 with play mode 1.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PauseMenuTest
{
    @Test
    public void everyItemOpensAndItsConfirmsGoBack()
    {
        Phone phone = Phone.atTitle();
        phone.leaveTutorialFor(1, 7);

        phone.press(Phone.SOFT_RIGHT);
        phone.waitForText("Resume\nQuick fight\nCareer\nOptions\nHelp\nAbout\nQuit\n");
        phone.pauseItem(0);
        phone.waitUntil(() -> !phone.canvas.isOverlayActive());
        assertEquals(7, phone.state());

        // Each item is paired by index with the text its screen must paint.
        int[] items = {1, 3, 4, 5, 6};
        String[] shown = {"Abandon the\ncurrent game?\nYes\nNo\n", "Music: On\n", "Controls\nFighting\nCareer\nAttributes\nTutorial\n",
                "\u53d1\u884c\u5546:\u793a\u4f8b\u516c\u53f8\n", "\u4f60\u786e\u5b9a\u9000\u51fa\u5417\uff1f\nYes\nNo\n"};
        for (int n = 0; n < items.length; n++)
        {
            phone.pauseItem(items[n]);
            phone.waitForText(shown[n]);
            phone.press(Phone.SOFT_RIGHT);
        }

        phone.pauseItem(2);
        phone.waitForText("Abandon the\ncurrent game?\nYes\nNo\n");
        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> phone.state() == 16);
        assertFalse(phone.canvas.isOverlayActive());
        assertEquals(1, phone.canvas.getPlayMode());
    }
}
