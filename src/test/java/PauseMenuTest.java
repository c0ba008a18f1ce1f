import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PauseMenuTest
{
    @Test
    public void everyItemOpensAndItsConfirmsGoBack()
    {
        Phone phone = Phone.atTitle();
        phone.press(Phone.FIRE);
        phone.pauseItem(1);
        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> phone.state() == 7);

        phone.press(Phone.SOFT_RIGHT);
        phone.waitForText("Resume\nQuick fight\nCareer\nOptions\nHelp\nAbout\nQuit\n");
        phone.pauseItem(0);
        phone.waitUntil(() -> !phone.canvas.isOverlayActive());
        assertEquals(7, phone.state());

        phone.pauseItem(1);
        phone.waitForText("Abandon the\ncurrent game?\nYes\nNo\n");
        phone.press(Phone.SOFT_RIGHT);
        phone.pauseItem(3);
        phone.waitForText("Music: On\n");
        phone.press(Phone.SOFT_RIGHT);
        phone.pauseItem(4);
        phone.waitForText("Controls\nFighting\nCareer\nAttributes\nTutorial\n");
        phone.press(Phone.SOFT_RIGHT);
        phone.pauseItem(5);
        phone.waitForText("\u53d1\u884c\u5546:\u793a\u4f8b\u516c\u53f8\n");
        phone.press(Phone.SOFT_RIGHT);
        phone.pauseItem(6);
        phone.waitForText("\u4f60\u786e\u5b9a\u9000\u51fa\u5417\uff1f\nYes\nNo\n");
        phone.press(Phone.SOFT_RIGHT);

        phone.pauseItem(2);
        phone.waitForText("Abandon the\ncurrent game?\nYes\nNo\n");
        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> phone.state() == 16);
        assertFalse(phone.canvas.isOverlayActive());
        assertEquals(1, phone.canvas.getPlayMode());
    }
}
