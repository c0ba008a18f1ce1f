/*
 * Opens About and then each help topic from the pause menu, checking the start of each text. Then
 * it picks the item below the last topic, confirms abandoning the game and expects the overlay
 * with action 20 and its text.
 */
import org.junit.Test;

public class HelpTest
{
    @Test
    public void helpTopicsAndAboutShowTheirTexts()
    {
        Phone phone = Phone.atTitle();
        phone.press(Phone.FIRE);
        phone.pauseItem(5);
        phone.waitForText("\u53d1\u884c\u5546:\u793a\u4f8b\u516c\u53f8\n\u63d0\u4f9b\u5546:\u6837\u4f8b\u5de5\u4f5c\u5ba4\n");
        phone.press(Phone.SOFT_RIGHT);

        phone.pauseItem(4);
        String[] topics = {"Left/right or 4/6:\nmove.\n", "Punching tires your\n", "Create your boxer and\n", "\u51fb\u8d25\u5bf9\u624b\n"};
        for (int topic = 0; topic < topics.length; topic++)
        {
            phone.waitForText("Controls\nFighting\n");
            // The list keeps the last selection on return, so one DOWN moves on to the next topic.
            if (topic > 0)
            {
                phone.press(Phone.DOWN);
            }
            phone.press(Phone.FIRE);
            phone.waitForText(topics[topic]);
            phone.press(Phone.SOFT_RIGHT);
        }
        phone.waitForText("Controls\nFighting\n");
        // One DOWN past the fourth topic reaches the next item, which asks to abandon the current
        // game.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitForText("Abandon the\ncurrent game?\n");
        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> phone.overlay(20));
        phone.waitForText("Learn the basics in\n");
    }
}
