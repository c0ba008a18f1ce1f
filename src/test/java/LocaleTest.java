/*
 * Starts the game with a French locale and checks that the skip prompt and the pause menu are
 * painted in French.
 */
import org.junit.Test;

public class LocaleTest
{
    @Test
    public void textsFollowThePhonesLanguage()
    {
        Activation.setActivated(true);
        Phone phone = Phone.start("fr-FR");
        phone.waitUntil(() -> phone.state() == 1);
        phone.waitForText("Passer\n");
        phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForText("Reprendre\nCombat rapide\nCarri\u00e8re\nOptions\nAide\n\u00c0 propos\nQuitter\n");
    }
}
