import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A font of the game. The glyph art is missing: the text is drawn with the handset's font of the
// glyphs' height, white with a black shadow, so that it reads on black, brown and the placeholders.
public class TextFont {
    private final Font font;

    private TextFont(Font font) {
        this.font = font;
    }

    public static TextFont load(Frame[] glyphs) {
        int height = glyphs[0].height;
        int size = height < 12 ? Font.SIZE_SMALL : height < 16 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
        return new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size));
    }

    public void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(text, x, y, anchor);
    }

    int stringWidth(String text) {
        return this.font.stringWidth(text);
    }

    int getHeight() {
        return this.font.getHeight();
    }
}
