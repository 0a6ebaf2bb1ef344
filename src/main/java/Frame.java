// One piece of a picture sheet. The art is missing: each piece is a blank placeholder, a plain
// rectangle of one colour and the size that the game needs.
public class Frame {
    final int width;
    final int height;
    final int color;

    Frame(int width, int height, int color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }
}
