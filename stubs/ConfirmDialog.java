import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Stand-in for the carrier billing SDK's order dialog (outside code, not available here).
 * It shows the title, text and key labels it is given. OK places no order: no network is
 * used and the order address is never called; the billing answer is always "unpaid", so
 * nothing is activated and the game is shown again. Exit calls the host's exitGame().
 */
public class ConfirmDialog extends Canvas {
    private GameHost host;
    private String text;
    private int leftKey;
    private int rightKey;
    private String okLabel;
    private String exitLabel;
    private Display display;
    private Displayable returnTo;

    public ConfirmDialog(GameHost host, String orderUrl, String title, String text, int leftKey, int rightKey,
                         int width, int height, boolean flag, String successText, String okLabel, String exitLabel) {
        this.host = host;
        this.text = text;
        this.leftKey = leftKey;
        this.rightKey = rightKey;
        this.okLabel = okLabel;
        this.exitLabel = exitLabel;
        setTitle(title);
        setFullScreenMode(true);
    }

    public void show(Display display, ConfirmDialog dialog, Displayable returnTo) {
        dialog.display = display;
        dialog.returnTo = returnTo;
        display.setCurrent(dialog);
    }

    protected void paint(Graphics g) {
        Font font = Font.getFont(0, 0, 8);
        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(16777215);
        g.drawString(getTitle(), getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
        int y = 20 + font.getHeight();
        int start = 0;
        for (int i = 1; i <= text.length(); i++) {
            if (i == text.length() || font.substringWidth(text, start, i - start + 1) > getWidth() - 10) {
                g.drawSubstring(text, start, i - start, 5, y, Graphics.TOP | Graphics.LEFT);
                y += font.getHeight();
                start = i;
            }
        }
        g.drawString(okLabel, 2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(exitLabel, getWidth() - 2, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == leftKey) {
            // "Order failed: unpaid"
            Alert unpaid = new Alert(getTitle(), "\u8ba2\u8d2d\u672a\u6210\u529f\uff1a\u672a\u4ed8\u8d39", null, AlertType.INFO);
            unpaid.setTimeout(2000);
            display.setCurrent(unpaid, returnTo);
        } else if (keyCode == rightKey) {
            host.exitGame();
        }
    }
}
