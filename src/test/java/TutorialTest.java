/*
 * Follows a first run from the title. Select shows intro overlay 20, and the left soft key enters
 * the tutorial on the RaceScreen in state 21. Pressing 5 until the step index reaches 2 brings up
 * the body-jab hint.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class TutorialTest
{
    @Test
    public void firstRunLeadsThroughTheIntroIntoTheTutorialSteps()
    {
        Phone phone = Phone.atTitle();
        phone.press(Phone.FIRE);
        phone.waitUntil(() -> phone.overlay(20));
        assertTrue(phone.shows().contains("Learn the basics in\nthe gym."));

        phone.press(Phone.SOFT_LEFT);
        phone.waitUntil(() -> phone.screen() instanceof RaceScreen && phone.state() == 21);
        phone.waitForText("Welcome! Move with\nleft and right.");
        phone.waitForText("Press 5 or Select to\njab to the head.");
        phone.waitUntil(() ->
        {
            // The key is pressed inside the wait, so it repeats until the jab registers and the
            // step advances.
            phone.press('5');
            return ((RaceScreen) phone.screen()).getCurrentIndex() == 2;
        });
        phone.waitForText("Down, then 5: jab to\nthe body.");
    }
}
