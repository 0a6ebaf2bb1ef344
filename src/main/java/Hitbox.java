// A box on the screen or on a frame. A box with no width or height meets nothing.
public class Hitbox {
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * Boxes at indices the old array has are kept as they are; the others start empty. A null old
     * array gives all new boxes.
     */
    public static Hitbox[] createArray(Hitbox[] old, int n) {
        Hitbox[] boxes = new Hitbox[n];
        for (int i = 0; i < n; i++) {
            boxes[i] = old != null && i < old.length ? old[i] : new Hitbox();
        }
        return boxes;
    }

    private boolean isEmpty() {
        return this.width <= 0 || this.height <= 0;
    }

    public boolean intersects(Hitbox other) {
        // Strict comparisons: boxes at x 0 width 10 and at x 10 only touch and do not meet.
        return !this.isEmpty() && !other.isEmpty() && this.x < other.x + other.width && other.x < this.x + this.width
                && this.y < other.y + other.height && other.y < this.y + this.height;
    }

    public boolean contains(Hitbox other) {
        return !this.isEmpty() && !other.isEmpty() && other.x >= this.x && other.y >= this.y
                && other.x + other.width <= this.x + this.width && other.y + other.height <= this.y + this.height;
    }

    /**
     * The right and bottom edges are outside: a box at x 0 width 10 holds 9 but not 10.
     */
    public boolean containsPoint(int px, int py) {
        return !this.isEmpty() && px >= this.x && py >= this.y && px < this.x + this.width && py < this.y + this.height;
    }
}
