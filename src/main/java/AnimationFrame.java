/*
 * Draws a frame by filling each of its pieces with the piece's colour at the anchor plus the
 * piece's offset, and measures the frame's bounding box from the same pieces. Offsets may be
 * negative, so the box can start left of or above the anchor; sprites use these measurements for
 * bounds.
 */
import javax.microedition.lcdui.Graphics;

// One drawable frame of an animation set: pieces of the set's sheet at offsets from the anchor,
// the hitbox groups (group 0 the body, group 1 a strike) and the steps of a formation.
public class AnimationFrame {
    public int frameStepX;
    public int frameStepY;
    final Animation set;
    /**
     * Triples of piece index into set.frames, x offset and y offset, so the length is a multiple
     * of three.
     */
    final int[] pieces;
    /**
     * One int array per hitbox group, each a run of x, y, width, height quadruples; there are no
     * groups until a box line grows the array.
     */
    int[][] hitboxes = new int[0][];

    AnimationFrame(Animation set, int[] pieces) {
        this.set = set;
        this.pieces = pieces;
    }

    public void paint(Graphics graphics, int x, int y, int flags) {
        for (int i = 0; i < this.pieces.length; i += 3) {
            Frame piece = this.set.frames[this.pieces[i]];
            graphics.setColor(piece.color);
            graphics.fillRect(x + this.pieces[i + 1], y + this.pieces[i + 2], piece.width, piece.height);
        }
    }

    int getLeft() {
        // With no pieces the box collapses to the anchor at 0; otherwise MAX_VALUE is only a seed
        // that the first offset replaces.
        int left = this.pieces.length == 0 ? 0 : Integer.MAX_VALUE;
        for (int i = 0; i < this.pieces.length; i += 3) {
            left = Math.min(left, this.pieces[i + 1]);
        }
        return left;
    }

    int getTop() {
        int top = this.pieces.length == 0 ? 0 : Integer.MAX_VALUE;
        for (int i = 0; i < this.pieces.length; i += 3) {
            top = Math.min(top, this.pieces[i + 2]);
        }
        return top;
    }

    public int getWidth(int flags) {
        // The right edge starts at the left edge so an empty frame measures 0; pieces at x -4
        // width 10 and x 2 width 3 give right 6, left -4, width 10.
        int right = this.getLeft();
        for (int i = 0; i < this.pieces.length; i += 3) {
            right = Math.max(right, this.pieces[i + 1] + this.set.frames[this.pieces[i]].width);
        }
        return right - this.getLeft();
    }

    public int getHeight(int flags) {
        // Same measure downwards: the lowest piece bottom minus the top offset.
        int bottom = this.getTop();
        for (int i = 0; i < this.pieces.length; i += 3) {
            bottom = Math.max(bottom, this.pieces[i + 2] + this.set.frames[this.pieces[i]].height);
        }
        return bottom - this.getTop();
    }
}
