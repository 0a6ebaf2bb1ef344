import javax.microedition.lcdui.Graphics;

// An animation set: its frames and its numbered sequences. A sequence is a list of steps, each
// showing a frame for some ms and moving the sprite by (moveX, moveY) as the step begins; it
// either plays once or loops.
public class Animation {
    Frame[] frames;
    AnimationFrame[] frameData;
    /**
     * Indexed by sequence, then step; a sequence's four step arrays share one length. Its frame
     * numbers index frameData.
     */
    int[][] sequenceFrames;
    int[][] sequenceTimes;
    int[][] sequenceMoveX;
    int[][] sequenceMoveY;
    boolean[] sequenceLoops;

    /**
     * The sheet's pieces, which the piece indexes of every frame refer to.
     */
    public void setFrames(Frame[] frames) {
        this.frames = frames;
    }

    public AnimationFrame getFrame(int i) {
        return this.frameData[i];
    }

    public int getFrameCount() {
        return this.frameData.length;
    }

    public void paintFrame(Graphics graphics, int i, int x, int y, int flags) {
        this.frameData[i].paint(graphics, x, y, flags);
    }
}
