import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

// A fight loads the boxers' body group twice: plainly for the player, recoloured into the alternate set for the opponent.
// Releasing one of the two leaves the other's images.
public class SpriteSheetTest
{
    @Test
    public void releasingThePlainCopyKeepsTheAlternateOne()
    {
        BoxingCanvas canvas = Phone.atTitle().canvas;
        SpriteSheet sheet = new SpriteSheet();
        sheet.readFrameRects(canvas.resources.openImageStream(1096));
        sheet.readGroups(canvas.resources.openImageStream(1097));
        sheet.loadFrameImages(canvas.resources, 0);
        sheet.setUseAlt(true);
        sheet.loadFrameImages(canvas.resources, 0);
        // Switched back to the plain set so releaseFrameImages acts on the plain copy.
        sheet.setUseAlt(false);

        sheet.releaseFrameImages(0);
        // Index of the image behind group 0's first part frame; the same slot is checked in both
        // arrays.
        int image = sheet.getRectImage(sheet.getPartFrame(0, 0, 0));
        assertNull(((Image[]) Phone.field(sheet, "frameImages"))[image]);
        assertNotNull(((Image[]) Phone.field(sheet, "altImages"))[image]);
    }
}
