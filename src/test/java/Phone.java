import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Test helper: runs BoxingMIDlet in MicroEmulator's headless runtime as the phone does,
// sends it key presses and reads the texts it paints (it is the Graphics the canvas paints on).
class Phone extends Graphics
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    BoxingMIDlet midlet;
    BoxingCanvas canvas;
    private Graphics screen;
    private StringBuffer painted = new StringBuffer();

    static Phone start(String locale)
    {
        System.setProperty("microedition.locale", locale);
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "BoxingMIDlet"});
        return attach();
    }

    // Starts the MIDlet again on the same device, whose record stores are kept
    static Phone restart() throws Exception
    {
        BoxingMIDlet.instance = null;
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((Common) instance.get(null)).initMIDlet(true);
        return attach();
    }

    private static Phone attach()
    {
        Phone phone = new Phone();
        phone.midlet = BoxingMIDlet.instance;
        assertTrue("BoxingMIDlet did not start", phone.midlet != null);
        phone.canvas = (BoxingCanvas) field(phone.midlet, "gameCanvas");
        phone.screen = Image.createImage(240, 320).getGraphics();
        return phone;
    }

    // Starts the game, passes the purchase gate by the activation stand-in's test call, and waits for the title
    static Phone atTitle()
    {
        Activation.setActivated(true);
        Phone phone = start("en-US");
        phone.waitUntil(() -> phone.state() == 1);
        return phone;
    }

    static Object field(Object owner, String name)
    {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            }
            catch (NoSuchFieldException e) {}
            catch (IllegalAccessException e)
            {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name);
    }

    GameScreen screen()
    {
        return (GameScreen) field(canvas, "currentScreen");
    }

    int state()
    {
        GameScreen s = screen();
        return s == null || !s.isReady() ? -1 : s.state;
    }

    boolean overlay(int action)
    {
        return canvas.isOverlayActive() && (Integer) field(canvas, "pendingAction") == action;
    }

    void waitUntil(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out; state " + state() + ", screen shows: " + shows(), System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    void press(int key)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        sleep(150);
    }

    void press(char key)
    {
        press((int) key);
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {}
    }

    // Repaints the current screen from scratch and returns the texts it draws
    synchronized String shows()
    {
        painted.setLength(0);
        screen.translate(-screen.getTranslateX(), -screen.getTranslateY());
        try
        {
            if (screen() != null)
            {
                screen().refreshSoftKeys();
            }
            canvas.paint(this);
        }
        catch (RuntimeException e)
        {
            painted.append("<paint failed: ").append(e).append('>');
        }
        return painted.toString();
    }

    void waitForText(String text)
    {
        waitUntil(() -> shows().contains(text));
    }

    public void drawString(String s, int x, int y, int anchor)
    {
        painted.append(s).append('\n');
        screen.drawString(s, x, y, anchor);
    }

    public void drawSubstring(String s, int offset, int len, int x, int y, int anchor)
    {
        drawString(s.substring(offset, offset + len), x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor)
    {
        screen.drawImage(img, x, y, anchor);
    }

    public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
    {
        screen.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        screen.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int w, int h)
    {
        screen.drawRect(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h)
    {
        screen.fillRect(x, y, w, h);
    }

    public void setColor(int rgb)
    {
        screen.setColor(rgb);
    }

    public void setColor(int r, int g, int b)
    {
        screen.setColor(r, g, b);
    }

    public int getColor()
    {
        return screen.getColor();
    }

    public void setFont(Font font)
    {
        screen.setFont(font);
    }

    public Font getFont()
    {
        return screen.getFont();
    }

    public void setClip(int x, int y, int w, int h)
    {
        screen.setClip(x, y, w, h);
    }

    public void clipRect(int x, int y, int w, int h)
    {
        screen.clipRect(x, y, w, h);
    }

    public int getClipX()
    {
        return screen.getClipX();
    }

    public int getClipY()
    {
        return screen.getClipY();
    }

    public int getClipWidth()
    {
        return screen.getClipWidth();
    }

    public int getClipHeight()
    {
        return screen.getClipHeight();
    }

    public void translate(int x, int y)
    {
        screen.translate(x, y);
    }

    public int getTranslateX()
    {
        return screen.getTranslateX();
    }

    public int getTranslateY()
    {
        return screen.getTranslateY();
    }
}
