/*
 * Steps through one frame group of a SpriteSheet by elapsed time and draws the current frame. play
 * picks a group and rewinds it when asked or when the group changes. update spends the elapsed
 * milliseconds frame by frame, then either wraps to the first frame or stops on the last one. draw
 * has the sheet paint that frame, mirrored or not, from the sheet or its alternate set.
 */
import javax.microedition.lcdui.Graphics;

// Plays one sprite group of a SpriteSheet: each frame is shown for its duration in ms.
public final class AnimatedSprite {

    private SpriteSheet sheet;
    private boolean useAlt;
    /**
     * Stays at -1 until the first play, and update and draw do nothing while it is negative.
     */
    private int group = -1;
    private int frame;
    private int time;
    private boolean loop;
    private boolean running;
    private boolean mirrored;

    public AnimatedSprite(SpriteSheet sheet, boolean useAlt) {
        this.sheet = sheet;
        this.useAlt = useAlt;
    }

    public void play(int grp, boolean restart, boolean loop) {
        if (restart || grp != group) {
            frame = 0;
            time = 0;
        }
        group = grp;
        this.loop = loop;
        running = true;
    }

    public void update(int ms) {
        if (group < 0) return;
        time += ms;
        // Leftover time carries into the next call: with 100 ms frames, update(250) from frame 0
        // ends on frame 2 with time 50.
        while (running) {
            int duration = sheet.getPartDuration(group, frame);
            // A duration of zero or less counts as 1 ms, so each pass spends time and the loop
            // ends.
            if (duration <= 0) duration = 1;
            if (time < duration) break;
            time -= duration;
            frame++;
            if (frame >= sheet.getPartCount(group)) {
                if (loop) {
                    frame = 0;
                } else {
                    // Without looping, the sprite steps back onto the last frame and stops: with 3
                    // frames, frame 3 returns to 2.
                    frame--;
                    running = false;
                }
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        if (group >= 0) sheet.drawFrame(g, group, frame, x, y, mirrored, useAlt);
    }

    public boolean isPlaying() {
        return running;
    }

    public int getAnimationId() {
        return group;
    }

    public int getFrame() {
        return frame;
    }

    public void setLooping(boolean loop) {
        this.loop = loop;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }
}
