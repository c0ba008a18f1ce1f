import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import static org.junit.Assert.assertTrue;

// Test helper: runs BoxingMIDlet in MicroEmulator's headless runtime as the phone does,
// sends it key presses and reads the texts it paints (it is the Graphics the canvas paints on).
class Phone extends Graphics
{
    /**
     * These are the key codes the emulator uses. They are negative, so they never clash with digit
     * keys sent as characters such as '3' and '9'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    // MicroEmulator's device, counting the vibrations the game asks for
    public static class Device extends J2SEDevice
    {
        /**
         * The count is static, so it adds up over every Phone started in this JVM.
         */
        static int vibrations;

        public boolean vibrate(int duration)
        {
            vibrations++;
            return true;
        }
    }

    private static Common emulator;
    BoxingMIDlet midlet;
    BoxingCanvas canvas;
    private Graphics screen;
    private StringBuffer painted = new StringBuffer();
    private HashMap paintedX = new HashMap();

    static Phone start(String locale)
    {
        System.setProperty("microedition.locale", locale);
        try
        {
            Headless headless = new Headless();
            // Headless keeps its emulator in a private field. Reflection reaches it so the tests
            // can start and restart the MIDlet themselves.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(headless);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        // Record stores are held in memory, and the device is 240 by 320, the same size as the
        // image in attach.
        emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--usesystemclassloader", "--resizableDevice", "240", "320", "BoxingMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), Device.class);
        emulator.initMIDlet(true);
        return attach();
    }

    // Starts the MIDlet again on the same device, whose record stores are kept
    static Phone restart()
    {
        // Clearing instance lets attach tell whether a new MIDlet actually started.
        BoxingMIDlet.instance = null;
        emulator.initMIDlet(true);
        return attach();
    }

    private static Phone attach()
    {
        Phone phone = new Phone();
        phone.midlet = BoxingMIDlet.instance;
        assertTrue("BoxingMIDlet did not start", phone.midlet != null);
        phone.canvas = (BoxingCanvas) field(phone.midlet, "gameCanvas");
        // This off-screen image receives everything painted through this Phone, so real drawing
        // still happens.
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

    // Opens the pause menu with the Menu soft key and picks an item (0 Resume ... 6 Quit)
    void pauseItem(int item)
    {
        // The menu is opened only when it is not showing, so pauseItem also works from inside the
        // open menu.
        if (!overlay(1))
        {
            press(SOFT_RIGHT);
        }
        waitUntil(() -> overlay(1));
        // The item must be one the menu has, because this loop has no limit of its own.
        while (canvas.menuSelection != item)
        {
            press(DOWN);
        }
        press(FIRE);
    }

    // From the title of a first run: leaves the tutorial for a quick fight, boxer 0 against boxer 1 in the first arena
    void quickFight()
    {
        leaveTutorialFor(1, 7);
        // The three FIRE presses confirm the boxer, the opponent and the arena as they are
        // preselected.
        press(FIRE);
        press(FIRE);
        press(FIRE);
        waitUntil(() -> screen() instanceof RaceScreen && state() == 2);
    }

    // From the title of a first run: creates a career boxer with the points split evenly, and waits for the career menu
    void newCareer()
    {
        newBoxerScreen();
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        waitUntil(() -> state() == 17);
        press(SOFT_LEFT);
        waitUntil(() -> state() == 13);
    }

    // From the title of a first run: leaves the tutorial for a career and waits for the new boxer's points screen
    void newBoxerScreen()
    {
        leaveTutorialFor(2, 16);
    }

    // From the title of a first run: picks the pause item, confirms leaving the tutorial and waits for the menu state
    void leaveTutorialFor(int item, int target)
    {
        // FIRE on the title of a first run starts the tutorial, and SOFT_LEFT answers yes to
        // leaving it.
        press(FIRE);
        pauseItem(item);
        press(SOFT_LEFT);
        waitUntil(() -> state() == target);
    }

    // The opponent worn out: no health left and knocked down twice already, so his next knockdown is a knockout
    void wearOutOpponent()
    {
        set(boxer("opponentCar"), "energy", new Integer(0));
        set(boxer("opponentCar"), "resets", new Byte((byte) 2));
    }

    RacingCar boxer(String name)
    {
        return (RacingCar) field(screen(), name);
    }

    // Fights with hooks aimed under or over the opponent's guard until the condition holds;
    // the opponent is kept passive, so that the test's punches decide the fight
    void punchUntil(BooleanSupplier condition)
    {
        // A fight gets 60 s, longer than the 20 s that waitUntil allows.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean())
        {
            assertTrue("fight went on; state " + state(), System.currentTimeMillis() < end);
            RacingCar player = boxer("playerCar");
            RacingCar opponent = boxer("opponentCar");
            if (state() != 2 || player == null)
            {
                sleep(50);
            }
            else
            {
                // The opponent is set passive on every pass, on whichever boxer the screen holds
                // at that moment.
                opponent.setInactive(true);
                // Beyond 70 apart the player walks right. Otherwise '9' goes under a high guard
                // and '3' over a low one.
                press(player.distanceTo(opponent) > 70 ? RIGHT : opponent.isForward() ? '9' : '3');
            }
        }
    }

    // A field of the owner, or a static field when the owner is a class
    private static Field declared(Object owner, String name)
    {
        // The walk up the superclasses finds inherited private fields. For a static field,
        // Field.get ignores the owner, so passing a Class works.
        for (Class c = owner instanceof Class ? (Class) owner : owner.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e) {}
        }
        throw new RuntimeException("no field " + name);
    }

    static Object field(Object owner, String name)
    {
        try
        {
            return declared(owner, name).get(owner);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value)
    {
        try
        {
            declared(owner, name).set(owner, value);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

    GameScreen screen()
    {
        return (GameScreen) field(canvas, "currentScreen");
    }

    int state()
    {
        GameScreen s = screen();
        // While there is no screen or it is still loading, this returns -1, which no awaited state
        // equals.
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
            // The message carries the state, the overlay and the painted texts, so a timeout shows
            // where the run stuck.
            assertTrue("timed out; state " + state() + ", overlay " + field(canvas, "pendingAction") + ", screen shows: " + shows(), System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    // A key press as long as a finger's: held until the game loop has seen it, then released
    void press(int key)
    {
        hold(key, 0);
    }

    void hold(int key, long ms)
    {
        send(key, true);
        sleep(ms);
        send(key, false);
    }

    // Queues the key event as the phone does, and lets the game loop start two ticks: the one that takes it and one after
    private void send(int key, boolean down)
    {
        MIDletAccess running = MIDletBridge.getMIDletAccess();
        DisplayAccess access = running == null ? null : running.getDisplayAccess();
        if (access == null)
        {
            return; // the MIDlet has ended: the phone has nothing to send the key to
        }
        if (down)
        {
            access.keyPressed(key);
        }
        else
        {
            access.keyReleased(key);
        }
        boolean[] dispatched = {false};
        // The callback is queued behind the key event, so once it has run, the key has been
        // delivered.
        access.getDisplay().callSerially(() -> dispatched[0] = true);
        BooleanSupplier playing = () -> access.getCurrent() == canvas && MIDletBridge.getCurrentMIDlet() == midlet;
        // The wait also ends if the canvas is no longer shown or the MIDlet changed, as when a key
        // opens a dialog or quits.
        waitUntil(() -> dispatched[0] || !playing.getAsBoolean());
        for (int ticks = 0; ticks < 2; ticks++)
        {
            Object clock = field(canvas, "elapsedMillis");
            // clock is the value before the wait, so any change in elapsedMillis counts as a new
            // tick.
            waitUntil(() -> !clock.equals(field(canvas, "elapsedMillis")) || !playing.getAsBoolean());
        }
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
        paintedX.clear();
        // This clears any translation a previous paint left, so drawing starts at the top-left of
        // the image.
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
            // A paint failure becomes part of the text instead of being thrown, so waitForText
            // keeps retrying and a timeout shows it.
            painted.append("<paint failed: ").append(e).append('>');
        }
        return painted.toString();
    }

    void waitForText(String text)
    {
        waitUntil(() -> shows().contains(text));
    }

    // The x at which the last repaint drew the text, from its left edge
    int drawnAt(String text)
    {
        // A text not drawn in the last repaint gives null, and the unboxing then throws
        // NullPointerException.
        return (Integer) paintedX.get(text);
    }

    public void drawString(String s, int x, int y, int anchor)
    {
        painted.append(s).append('\n');
        // The x is recorded as passed, before the anchor or translation apply. A text drawn twice
        // keeps its last x.
        paintedX.put(s, new Integer(x));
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
