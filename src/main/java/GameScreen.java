import javax.microedition.lcdui.Graphics;

// Base of the menu and fight screens: loading behind the canvas's loading bar, and the hooks the canvas calls
public abstract class GameScreen implements Runnable
{
    protected BoxingCanvas canvas;
    public int state;
    protected long stateTime;
    protected int loadProgress;
    protected boolean loaded;
    private int pendingState;
    private Thread loader;

    public GameScreen(BoxingCanvas canvas)
    {
        this.canvas = canvas;
        loaded = false;
        state = -1;
        pendingState = -1;
    }

    public BoxingCanvas getCanvas()
    {
        return canvas;
    }

    public boolean isReady()
    {
        return loaded;
    }

    public int getLoadProgress()
    {
        return loadProgress;
    }

    public int getSubState()
    {
        return state;
    }

    public void start(int param)
    {
        pendingState = param;
        load();
    }

    // Loads on a thread of its own; a call while a load is still running is ignored
    public synchronized void load()
    {
        if (loader == null || !loader.isAlive())
        {
            loader = new Thread(this);
            loader.start();
        }
    }

    public void run()
    {
        init();
        if (loaded && pendingState != -1)
        {
            setState(pendingState);
            pendingState = -1;
        }
    }

    public void init()
    {
        initGame();
    }

    public void destroy()
    {
        loaded = false;
        release();
    }

    protected abstract void initGame();

    public abstract void release();

    public abstract void setState(int state);

    public abstract void handleKeys(int keys, int softKeys);

    public abstract void update(long delta);

    public abstract void paint(Graphics graphics);

    public abstract void pause();

    public abstract void resume();

    public abstract void refreshSoftKeys();
}
