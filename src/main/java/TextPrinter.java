/*
 * setText splits the text at each newline, breakParagraph packs the words of each piece greedily
 * into lines, and addLine stores each line while keeping the widest width. paint then draws the
 * stored lines one font height apart. setText must run first, since it sets the font that the
 * measuring and painting methods use.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Breaks a text into lines no wider than a width (at spaces and at \n) and paints them as a block.
public class TextPrinter {
    private final Vector lines = new Vector();
    private TextFont font;
    private int textWidth;

    public TextPrinter(GameCanvas canvas) {
    }

    public void setText(TextFont font, String text, int width) {
        this.font = font;
        this.lines.removeAllElements();
        this.textWidth = 0;
        int start = 0;
        // The <= keeps an empty piece after a trailing newline, so "a\n" gives the lines "a" and
        // "".
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            this.breakParagraph(text.substring(start, end), width);
            start = end + 1;
        }
    }

    private void breakParagraph(String paragraph, int width) {
        String line = "";
        int start = 0;
        while (start <= paragraph.length()) {
            int end = paragraph.indexOf(' ', start);
            if (end < 0) {
                end = paragraph.length();
            }
            String word = paragraph.substring(start, end);
            start = end + 1;
            String longer = line.length() == 0 ? word : line + " " + word;
            // A line breaks only when it already holds a word, so a word wider than width sits
            // alone on its own line, unsplit.
            if (line.length() > 0 && this.font.stringWidth(longer) > width) {
                this.addLine(line);
                line = word;
            } else {
                line = longer;
            }
        }
        this.addLine(line);
    }

    private void addLine(String line) {
        this.lines.addElement(line);
        this.textWidth = Math.max(this.textWidth, this.font.stringWidth(line));
    }

    public int getLineCount() {
        return this.lines.size();
    }

    public int getLineHeight() {
        return this.font.getHeight();
    }

    public int getTextWidth() {
        return this.textWidth;
    }

    // x is the block's left edge; the lines are centred in the block when the anchor says so
    public void paint(Graphics graphics, int x, int y, int anchor) {
        for (int i = 0; i < this.lines.size(); i++) {
            String line = (String) this.lines.elementAt(i);
            int lineX = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                lineX += (this.textWidth - this.font.stringWidth(line)) / 2;
            }
            // Lines always go out left and top aligned, so y is the top of the first line whatever
            // the anchor says.
            this.font.drawString(graphics, line, lineX, y + i * this.getLineHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }
}
