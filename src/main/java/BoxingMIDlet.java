/*
 * Runs the boxing game as a MIDlet and gives it a host through GameHost. The constructor builds
 * the canvas, its thread and the shared soft-key commands, and reads a license byte from a bundled
 * resource. startApp shows the canvas full screen, resumes it if it was paused and starts a fresh
 * game thread when none is running; pauseApp forwards to the canvas. showOrderDialog picks the
 * order text and request string from the license byte and then the freeEdition and purchased
 * flags, with later checks overriding earlier ones. The static instance and Command fields let
 * other classes reach the running MIDlet and its commands.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BoxingMIDlet extends MIDlet implements GameHost {
    public static boolean enabled = true;

    /**
     * freeEdition and purchased are read only by showOrderDialog, where each replaces the texts
     * chosen from licenseCode; purchased is checked last, so it wins when both are true.
     */
    public static boolean freeEdition = false;
    public static boolean purchased = false;
    /**
     * Set once in the constructor: false only when the license byte equals 4.
     */
    public static boolean licensed;
    public static boolean promoEnabled = false;
    public static boolean portalBuild = false;
    public static boolean carrierBuild = false;

    private boolean started = false;
    private BoxingCanvas gameCanvas;

    private Display display;
    /**
     * Replaced in startApp whenever the current thread is not alive, because a Java Thread cannot
     * be started twice.
     */
    public Thread gameThread;
    public static BoxingMIDlet instance;
    public static Command noCommand;
    public static Command okCommand;
    public static Command selectCommand;
    public static Command backCommand;
    public static Command yesCommand;
    public static Command cancelCommand;
    public static Command menuCommand;
    public static Command nextCommand;
    public static Command skipCommand;
    public static Command pauseCommand;
    public static Command startCommand;
    public static Command clearCommand;
    public static Command doneCommand;
    //1:正式版免费；2:正式版8折；3:正式版全价
    int licenseCode;

    /**
     * The canvas must exist before any Command is built, since every label except doneCommand's
     * comes from gameCanvas.getText.
     */
    public BoxingMIDlet() {
        started = false;
        instance = this;

        display = Display.getDisplay(this);
        gameCanvas = new BoxingCanvas(this);
        // An unstarted thread reports isAlive() as false, so the first startApp replaces this one
        // with a new thread and starts that.
        gameThread = new Thread(gameCanvas);
        noCommand      = new Command(gameCanvas.getText(80), Command.EXIT,   20);
        okCommand      = new Command(gameCanvas.getText(81), Command.OK,     20);
        selectCommand  = new Command(gameCanvas.getText(82), Command.OK,     20);
        backCommand    = new Command(gameCanvas.getText(83), Command.BACK,   20);
        yesCommand     = new Command(gameCanvas.getText(84), Command.OK,     20);
        cancelCommand  = new Command(gameCanvas.getText(85), Command.BACK,   20);
        menuCommand    = new Command(gameCanvas.getText(86), Command.SCREEN, 20);
        nextCommand    = new Command(gameCanvas.getText(87), Command.SCREEN, 20);
        skipCommand    = new Command(gameCanvas.getText(88), Command.OK,     20);
        pauseCommand   = new Command(gameCanvas.getText(89), Command.SCREEN, 20);
        startCommand   = new Command(gameCanvas.getText(90), Command.OK,     20);
        clearCommand   = new Command(gameCanvas.getText(91), Command.OK,     20);
        // Unlike the others, this label is a literal rather than a getText entry.
        doneCommand    = new Command("\u8d2d\u4e70",         Command.OK,     20);
        // InputStream.read returns one byte as 0 to 255, or -1 on an empty stream; for example 4
        // gives licensed false, while 1, 2, 3 or -1 all give true.
        loadLicense("/ns");
        licensed = (licenseCode != 4);
    }

    /**
     * Called by the application manager on first launch and again after each pause, so every step
     * here must be safe to repeat.
     */
    public void startApp() {
        try {
            gameCanvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(gameCanvas);
            // Clears any listener so no command handler is attached while the full-screen canvas
            // is current.
            gameCanvas.setCommandListener(null);
            if (!started) {
                started = true;
            }
            // Undoes the canvas pause set by pauseApp when the app comes back to the foreground.
            if (gameCanvas.isPaused()) {
                gameCanvas.resume();
            }
            if (!gameThread.isAlive()) {
                gameThread = new Thread(gameCanvas);
                gameThread.start();
            }
        } catch (Exception e) {
        }
    }

    public void pauseApp() {
        if (gameCanvas != null) {
            gameCanvas.pause();
        }
    }

    /**
     * The unconditional flag argument is ignored; the thread field is only cleared before the
     * manager is told the app has ended.
     */
    public void destroyApp(boolean b) {
        if (gameThread != null) {
            gameThread = null;
        }

        this.notifyDestroyed();
    }

    /**
     * MIDP Command labels are fixed at construction, so new objects are made to pick up changed
     * text; screens still holding the old objects keep the old labels until the new ones are
     * added.
     */
    public void rebuildCommands() {
        noCommand      = new Command(gameCanvas.getText(80), Command.EXIT,   20);
        okCommand      = new Command(gameCanvas.getText(81), Command.OK,     20);
        selectCommand  = new Command(gameCanvas.getText(82), Command.OK,     20);
        backCommand    = new Command(gameCanvas.getText(83), Command.BACK,   20);
        yesCommand     = new Command(gameCanvas.getText(84), Command.OK,     20);
        cancelCommand  = new Command(gameCanvas.getText(85), Command.BACK,   20);
        menuCommand    = new Command(gameCanvas.getText(86), Command.SCREEN, 20);
        nextCommand    = new Command(gameCanvas.getText(87), Command.SCREEN, 20);
        skipCommand    = new Command(gameCanvas.getText(88), Command.OK,     20);
        pauseCommand   = new Command(gameCanvas.getText(89), Command.SCREEN, 20);
        startCommand   = new Command(gameCanvas.getText(90), Command.OK,     20);
        clearCommand   = new Command(gameCanvas.getText(91), Command.OK,     20);
        doneCommand    = new Command(gameCanvas.getText(91), Command.OK,     20);
    }

    /**
     * Only the first byte of the resource is read; the rest is ignored.
     */
    public void loadLicense(String resource) {
        InputStream is = null;
        try {
            is = this.getClass().getResourceAsStream(resource);
            licenseCode = is.read();
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try { is.close(); } catch (IOException e2) {}
            }
        }
    }

    /**
     * The defaults equal the case 3 texts, so any licenseCode other than 1 or 2 produces the
     * full-price order.
     */
    public void showOrderDialog() {
        String name = "\u5168\u4ef7\u7248";
        String description = "Nova\u7cbe\u54c1\u6e38\u620f\uff0c12\u5143\u6b63\u5f0f\u7248\u6c38\u4e45\u6fc0\u6d3b\uff01\u4e00\u6b21\u6fc0\u6d3b\u6c38\u4e45\u4f7f\u7528.";
        String confirmMsg = "\u6fc0\u6d3b\u6210\u529f,\u6536\u8d3912\u5143\uff0c\u611f\u8c22\u60a8\u4f7f\u7528\u6b63\u7248\u6e38\u620f\u4ea7\u54c1!";
        String serviceCode = "CP_ID_1";
        String productCode = "CHANNEL_ID";
        String cpServiceId = "PACKAGE_ID";
        // The request is a query string built from the service, package and channel identifiers;
        // each branch below rebuilds it with its own service id.
        String command = "http://gmp.i139.cn/bizcontrol/OrderSingleGame?sender=202&cpId=" + serviceCode + "&cpServiceId=" + "SERVICE_ID_1" + "&packageId=" + cpServiceId + "&channelId=" + productCode;
        switch (licenseCode) {
            case 1:
                name = "\u514d\u8d39\u7248";
                description = "Nova\u7cbe\u54c1\u6e38\u620f\uff0c\u6b63\u5f0f\u7248\u514d\u8d39\u6fc0\u6d3b.\u4e00\u6b21\u6fc0\u6d3b\u6c38\u4e45\u4f7f\u7528.";
                String cpServiceId1 = "SERVICE_ID_2";
                confirmMsg = "\u6fc0\u6d3b\u6210\u529f,\u611f\u8c22\u60a8\u4f7f\u7528\u6b63\u7248\u6e38\u620f\u4ea7\u54c1!";
                command = "http://gmp.i139.cn/bizcontrol/OrderSingleGame?sender=202&cpId=" + serviceCode + "&cpServiceId=" + cpServiceId1 + "&packageId=" + cpServiceId + "&channelId=" + productCode;
                break;
            case 2:
                name = "\u6253\u6298\u7248";
                description = "Nova\u7cbe\u54c1\u6e38\u620f\uff0c12\u5143\u6b63\u5f0f\u72488\u629810\u5143\u8d85\u503c\u6fc0\u6d3b\uff01\u4e00\u6b21\u6fc0\u6d3b\u6c38\u4e45\u4f7f\u7528.";
                String cpServiceId2 = "SERVICE_ID_3";
                confirmMsg = "\u6fc0\u6d3b\u6210\u529f,\u6536\u8d3910\u5143\uff0c\u611f\u8c22\u60a8\u4f7f\u7528\u6b63\u7248\u6e38\u620f\u4ea7\u54c1!";
                command = "http://gmp.i139.cn/bizcontrol/OrderSingleGame?sender=202&cpId=" + serviceCode + "&cpServiceId=" + cpServiceId2 + "&packageId=" + cpServiceId + "&channelId=" + productCode;
                break;
            case 3:
                name = "\u5168\u4ef7\u7248";
                description = "Nova\u7cbe\u54c1\u6e38\u620f\uff0c12\u5143\u6b63\u5f0f\u7248\u6c38\u4e45\u6fc0\u6d3b\uff01\u4e00\u6b21\u6fc0\u6d3b\u6c38\u4e45\u4f7f\u7528.";
                String cpServiceId3 = "SERVICE_ID_1";
                confirmMsg = "\u6fc0\u6d3b\u6210\u529f,\u6536\u8d3912\u5143\uff0c\u611f\u8c22\u60a8\u4f7f\u7528\u6b63\u7248\u6e38\u620f\u4ea7\u54c1!";
                command = "http://gmp.i139.cn/bizcontrol/OrderSingleGame?sender=202&cpId=" + serviceCode + "&cpServiceId=" + cpServiceId3 + "&channelId=" + productCode;
                break;
        }
        // Applied after the switch, so a free edition uses these texts whatever licenseCode holds.
        if (freeEdition) {
            name = "";
            String serviceCode02 = "CP_ID_2";
            description = "Nova\u7cbe\u54c1\u6e38\u620f\uff0c12\u5143\u6b63\u5f0f\u7248\u6c38\u4e45\u6fc0\u6d3b\uff01\u4e00\u6b21\u6fc0\u6d3b\u6c38\u4e45\u4f7f\u7528.";
            String cpServiceId02 = "SERVICE_ID_4";
            confirmMsg = "\u6fc0\u6d3b\u6210\u529f,\u6536\u8d3912\u5143\uff0c\u611f\u8c22\u60a8\u4f7f\u7528\u6b63\u7248\u6e38\u620f\u4ea7\u54c1!";
            command = "http://gmp.i139.cn/bizcontrol/OrderSingleGame?sender=202&cpId=" + serviceCode02 + "&cpServiceId=" + cpServiceId02 + "&channelId=" + productCode;
        }
        // Checked last: for licenseCode 2 with purchased true, the dialog shows the purchased
        // texts, not the discounted ones.
        if (purchased) {
            name = "";
            String serviceCode02 = "CP_ID_1";
            description = "\u6b22\u8fce\u4f7f\u7528Nova\u7cbe\u54c1\u6e38\u620f\uff0c\u8bf7\u6309\u786e\u8ba4\u540e\u8054\u7f51\u6fc0\u6d3b.12\u5143\u6b63\u5f0f\u7248\u6c38\u4e45\u6fc0\u6d3b\uff01\u4e00\u6b21\u6fc0\u6d3b\u6c38\u4e45\u4f7f\u7528.";
            String cpServiceId02 = "SERVICE_ID_5";
            confirmMsg = "\u60a8\u5df2\u8d2d\u4e70\u6210\u529f\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f.";
            command = "http://gmp.i139.cn/bizcontrol/OrderSingleGame?sender=202&cpId=" + serviceCode02 + "&cpServiceId=" + cpServiceId02 + "&channelId=" + productCode;
        }
        // The numeric arguments are passed through unchanged; the last two literals are the
        // dialog's two button labels.
        ConfirmDialog order = new ConfirmDialog(this, command, name, description, -6, -7, 240, 320, false, confirmMsg, "\u786e\u5b9a", "\u9000\u51fa");
        // show receives the display, the dialog itself and the canvas.
        order.show(display, order, this.gameCanvas);
    }

    /**
     * Only saves the career through the canvas; nothing else is reset here.
     */
    public void restartGame() {
        gameCanvas.saveCareer();
    }

    /**
     * Calls notifyDestroyed directly, so destroyApp's clearing of gameThread is skipped on this
     * path.
     */
    public void exitGame() {
        this.notifyDestroyed();
    }

    /**
     * Both GameHost callbacks below have empty bodies, so calls to them have no effect here.
     */
    public void hook() {
    }

    public void showPromo() {
    }
}
