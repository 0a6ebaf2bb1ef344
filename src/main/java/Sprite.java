/*
 * Plays one sequence of an animation set for one object: setAnimation and setFrame set the step
 * and load its time, update counts the time down, moves on through the steps and adds each new
 * step's move to the position, and painting, size and hitbox queries read the frame that the
 * current step names. An animation set has to be set before any sequence, since setFrame reads its
 * times.
 */
import javax.microedition.lcdui.Graphics;

// A game object: an animation set, the sequence it plays and where it stands.
public class Sprite {
    /**
     * Positions are shorts, so setX and setY cut values to 16 bits: 40000 is kept as -25536.
     */
    public short posX;
    public short posY;
    public int tag;
    private Animation set;
    private int sequence;
    private int step;
    /**
     * Time left on the current step in ms; 0 or less means the step is due to end.
     */
    private int frameTimer;
    private boolean ended;

    public void setX(int x) {
        this.posX = (short) x;
    }

    public void setY(int y) {
        this.posY = (short) y;
    }

    public int getX() {
        return this.posX;
    }

    public int getY() {
        return this.posY;
    }

    public void setAnimationSet(Animation set) {
        this.set = set;
    }

    public Animation getAnimationSet() {
        return this.set;
    }

    // starts the sequence from its first frame, also when it is the one playing
    public void setAnimation(int sequence) {
        this.sequence = sequence;
        this.setFrame(0);
    }

    public int getAnimation() {
        return this.sequence;
    }

    // moves the sequence on by ms; false once a sequence that plays once has ended (it holds its
    // last frame)
    public boolean update(int ms) {
        if (this.ended) {
            return false;
        }
        // A large ms can pass several steps in one call: with 40 ms steps and 30 left, update(100)
        // moves on two steps and leaves 10.
        this.frameTimer -= ms;
        while (this.frameTimer <= 0) {
            if (this.step + 1 < this.getFrameCount()) {
                ++this.step;
            } else if (this.set.sequenceLoops[this.sequence]) {
                this.step = 0;
            } else {
                // The step stays on the last frame with the timer at 0; later calls return false
                // until setFrame or setAnimation clears ended.
                this.frameTimer = 0;
                this.ended = true;
                return false;
            }
            // A step's move is applied once, when the step is entered; setFrame adds none, so the
            // first step's move applies only when a loop wraps back to it.
            this.frameTimer += this.set.sequenceTimes[this.sequence][this.step];
            this.posX += this.set.sequenceMoveX[this.sequence][this.step];
            this.posY += this.set.sequenceMoveY[this.sequence][this.step];
        }
        return true;
    }

    public int getFrame() {
        return this.step;
    }

    public void setFrame(int step) {
        this.step = step;
        this.ended = false;
        // The step must lie within the sequence; it gets its whole time, so it plays from its
        // start.
        this.frameTimer = this.set.sequenceTimes[this.sequence][step];
    }

    public int getFrameCount() {
        return this.set.sequenceFrames[this.sequence].length;
    }

    public int getFrameTimer() {
        return this.frameTimer;
    }

    public AnimationFrame getFrameData() {
        return this.set.frameData[this.set.sequenceFrames[this.sequence][this.step]];
    }

    public void paint(Graphics graphics) {
        this.getFrameData().paint(graphics, this.posX, this.posY, 0);
    }

    public int getWidth(int flags) {
        return this.getFrameData().getWidth(flags);
    }

    public int getHeight(int flags) {
        return this.getFrameData().getHeight(flags);
    }

    public void getBounds(Hitbox box) {
        AnimationFrame frame = this.getFrameData();
        // Screen box: the sprite position plus the top-left piece offset, with the frame's
        // measured size.
        box.x = this.posX + frame.getLeft();
        box.y = this.posY + frame.getTop();
        box.width = frame.getWidth(0);
        box.height = frame.getHeight(0);
    }

    public int getHitboxGroupCount() {
        return this.getFrameData().hitboxes.length;
    }

    // copies the boxes of one group of the frame, relative to the sprite, and tells how many
    public int getHitboxes(Hitbox[] boxes, int group) {
        int[][] groups = this.getFrameData().hitboxes;
        // Groups beyond the frame's count give 0 boxes; the count is also capped by the caller's
        // array, so extra boxes of the frame are left out.
        if (group >= groups.length) {
            return 0;
        }
        int[] data = groups[group];
        int count = Math.min(data.length / 4, boxes.length);
        for (int i = 0; i < count; i++) {
            // Unlike getBounds, the boxes are not shifted by the sprite position.
            boxes[i].x = data[i * 4];
            boxes[i].y = data[i * 4 + 1];
            boxes[i].width = data[i * 4 + 2];
            boxes[i].height = data[i * 4 + 3];
        }
        return count;
    }
}
