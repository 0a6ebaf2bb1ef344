/*
 * Reads a text pack on first use, caches its entries by entry number, and turns single entries
 * into picture sheets, animation sets, images and text tables. entry() is the only way to the
 * cache: a miss reads the whole pack through readPack, which keeps each entry as its header line
 * plus, for anim and text, the block lines up to end. The loaders then split those lines with
 * tokens() and numbers(), so a malformed number surfaces as a NumberFormatException from the
 * loader.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Reads the game's resources. An id is pack << 10 | entry; pack n is the text file /packn.txt.
// Entries are named by their whole id.
// Each entry starts with a line "kind entry ...":
//   image E W H #RRGGBB          a picture: a plain rectangle of one colour
//   pieces E #RRGGBB WxH ...     the pieces of a picture sheet (a #RRGGBB token changes the colour)
//   anim E ... end               an animation set: lines "frame P DX DY [P DX DY ...]" (pieces P at
//                                offsets), "box GROUP X Y W H" and "step SX SY" for the frame above,
//                                "seq once|loop F:MS[:DX:DY][*N] ..." for sequences 0, 1, ...
//   text E ... end               the texts: lines "ID text", \n breaks a line
// Lines that start with # are comments.
public class GameResources {
    /**
     * Pack number (id >> 10) to a Hashtable of entry number (id & 1023) to the entry's lines; the
     * header line is element 0 and any block lines follow it.
     */
    private static final Hashtable packs = new Hashtable();

    /**
     * Tokens 0 and 1 are the kind and entry; from token 2 on, a colour token sets the colour of
     * the sizes after it, so "#FF0000 4x4 8x2 #00FF00 1x1" yields three frames, the first two red,
     * and sizes before any colour get 0.
     */
    public static Frame[] loadFrames(int id) {
        String[] tokens = tokens((String) entry(id).elementAt(0));
        Vector pieces = new Vector();
        int color = 0;
        for (int i = 2; i < tokens.length; i++) {
            if (tokens[i].charAt(0) == '#') {
                color = color(tokens[i]);
            } else {
                int[] size = numbers(tokens[i], 'x');
                pieces.addElement(new Frame(size[0], size[1], color));
            }
        }
        Frame[] frames = new Frame[pieces.size()];
        pieces.copyInto(frames);
        return frames;
    }

    /**
     * Walks the block lines in order: box and step lines write to the last frame line read, so
     * they need a frame line above them. Sequence lines are kept as token arrays, numbered in the
     * order they appear, and expanded once all frames are read.
     */
    public static Animation loadAnimation(int id) {
        Vector lines = entry(id);
        Animation animation = new Animation();
        Vector frames = new Vector();
        Vector sequences = new Vector();
        AnimationFrame frame = null;
        for (int i = 1; i < lines.size(); i++) {
            String[] tokens = tokens((String) lines.elementAt(i));
            if (tokens[0].equals("frame")) {
                // Every token after the word frame is a number, read as the piece triples.
                int[] pieces = new int[tokens.length - 1];
                for (int j = 1; j < tokens.length; j++) {
                    pieces[j - 1] = Integer.parseInt(tokens[j]);
                }
                frame = new AnimationFrame(animation, pieces);
                frames.addElement(frame);
            } else if (tokens[0].equals("box")) {
                int group = Integer.parseInt(tokens[1]);
                int[][] groups = frame.hitboxes;
                // Growing the group array fills skipped groups with empty arrays, so a box for
                // group 1 on a frame without boxes also creates an empty group 0.
                if (group >= groups.length) {
                    frame.hitboxes = new int[group + 1][];
                    System.arraycopy(groups, 0, frame.hitboxes, 0, groups.length);
                    for (int j = groups.length; j <= group; j++) {
                        frame.hitboxes[j] = new int[0];
                    }
                }
                int[] boxes = frame.hitboxes[group];
                // Each box line appends its four numbers to the group by copying into an array
                // four longer.
                frame.hitboxes[group] = new int[boxes.length + 4];
                System.arraycopy(boxes, 0, frame.hitboxes[group], 0, boxes.length);
                for (int j = 0; j < 4; j++) {
                    frame.hitboxes[group][boxes.length + j] = Integer.parseInt(tokens[2 + j]);
                }
            } else if (tokens[0].equals("step")) {
                frame.frameStepX = Integer.parseInt(tokens[1]);
                frame.frameStepY = Integer.parseInt(tokens[2]);
            } else if (tokens[0].equals("seq")) {
                sequences.addElement(tokens);
            }
        }
        animation.frameData = new AnimationFrame[frames.size()];
        frames.copyInto(animation.frameData);
        int count = sequences.size();
        animation.sequenceFrames = new int[count][];
        animation.sequenceTimes = new int[count][];
        animation.sequenceMoveX = new int[count][];
        animation.sequenceMoveY = new int[count][];
        animation.sequenceLoops = new boolean[count];
        for (int s = 0; s < count; s++) {
            String[] tokens = (String[]) sequences.elementAt(s);
            // Any word other than loop makes the sequence play once.
            animation.sequenceLoops[s] = tokens[1].equals("loop");
            Vector steps = new Vector();
            for (int j = 2; j < tokens.length; j++) {
                int star = tokens[j].indexOf('*');
                // A token such as 3:80:2:0*4 gives repeat 4 and the step [3, 80, 2, 0], added four
                // times as the same array; without a star the step is added once.
                int repeat = star < 0 ? 1 : Integer.parseInt(tokens[j].substring(star + 1));
                int[] step = numbers(star < 0 ? tokens[j] : tokens[j].substring(0, star), ':');
                for (int k = 0; k < repeat; k++) {
                    steps.addElement(step);
                }
            }
            int length = steps.size();
            animation.sequenceFrames[s] = new int[length];
            animation.sequenceTimes[s] = new int[length];
            animation.sequenceMoveX[s] = new int[length];
            animation.sequenceMoveY[s] = new int[length];
            for (int k = 0; k < length; k++) {
                int[] step = (int[]) steps.elementAt(k);
                animation.sequenceFrames[s][k] = step[0];
                animation.sequenceTimes[s][k] = step[1];
                // Moves are read only when both DX and DY are given; F:MS and F:MS:DX leave the
                // moves at the arrays' 0.
                if (step.length > 3) {
                    animation.sequenceMoveX[s][k] = step[2];
                    animation.sequenceMoveY[s][k] = step[3];
                }
            }
        }
        return animation;
    }

    /**
     * Creates a mutable image of W by H from tokens 2 and 3 and fills all of it with the colour of
     * token 4.
     */
    public static Image getImage(int id) {
        String[] tokens = tokens((String) entry(id).elementAt(0));
        Image image = Image.createImage(Integer.parseInt(tokens[2]), Integer.parseInt(tokens[3]));
        Graphics graphics = image.getGraphics();
        graphics.setColor(color(tokens[4]));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        return image;
    }

    // the texts of a text entry, by their ids
    static String[] loadTexts(int id) {
        Vector lines = entry(id);
        String[] texts = new String[0];
        // The array grows to the highest id seen, so ids may come in any order and ids that are
        // skipped stay null.
        for (int i = 1; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            // Each line needs a space after its id; the text is the rest of the line, trimmed.
            int textId = Integer.parseInt(line.substring(0, space));
            if (textId >= texts.length) {
                String[] grown = new String[textId + 1];
                System.arraycopy(texts, 0, grown, 0, texts.length);
                texts = grown;
            }
            String raw = line.substring(space + 1).trim();
            StringBuffer text = new StringBuffer(raw.length());
            for (int k = 0; k < raw.length(); k++) {
                // A backslash followed by n becomes one line break, and ++k steps over the n.
                if (raw.startsWith("\\n", k)) {
                    text.append('\n');
                    ++k;
                } else {
                    text.append(raw.charAt(k));
                }
            }
            texts[textId] = text.toString();
        }
        return texts;
    }

    // drops what was read; what was loaded from it stays usable
    public static void flush() {
        // The next entry() call reads its pack from the resource again.
        packs.clear();
    }

    private static Vector entry(int id) {
        // Pack in the high bits, entry in the low ten: id 2051 is pack 2, entry 3.
        Integer pack = new Integer(id >> 10);
        Hashtable entries = (Hashtable) packs.get(pack);
        if (entries == null) {
            entries = readPack(id >> 10);
            packs.put(pack, entries);
        }
        Vector lines = (Vector) entries.get(new Integer(id & 1023));
        if (lines == null) {
            // An unknown entry fails at once instead of giving the loaders null.
            throw new IllegalArgumentException("no resource " + id);
        }
        return lines;
    }

    private static Hashtable readPack(int pack) {
        String text;
        try {
            InputStream in = GameResources.class.getResourceAsStream("/pack" + pack + ".txt");
            StringBuffer buffer = new StringBuffer();
            byte[] chunk = new byte[1024];
            // Chunks of up to 1024 bytes are appended until read reports no more bytes.
            for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
                buffer.append(new String(chunk, 0, n));
            }
            in.close();
            text = buffer.toString();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read pack " + pack);
        }
        Hashtable entries = new Hashtable();
        Vector lines = null;
        boolean block = false;
        int start = 0;
        // Scans line by line; block tells whether lines go to the current anim or text entry until
        // its end line.
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            // Blank and # lines are skipped before the block check, so comment lines may also sit
            // inside an anim or text block.
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (block) {
                if (line.equals("end")) {
                    block = false;
                } else {
                    lines.addElement(line);
                }
                continue;
            }
            String[] tokens = tokens(line);
            lines = new Vector();
            lines.addElement(line);
            // Only the entry part of the header's number is the key; a later entry with the same
            // entry number replaces the earlier one.
            entries.put(new Integer(Integer.parseInt(tokens[1]) & 1023), lines);
            // Only anim and text open a block; an image or pieces entry is its header line alone.
            block = tokens[0].equals("anim") || tokens[0].equals("text");
        }
        return entries;
    }

    // "#RRGGBB"
    private static int color(String token) {
        // The digits after # are read as hex: #FF8000 gives 0xFF8000.
        return Integer.parseInt(token.substring(1), 16);
    }

    private static String[] tokens(String line) {
        Vector tokens = new Vector();
        int start = -1;
        // The loop runs one past the end so the last token is closed; runs of spaces and tabs
        // count as one separator and give no empty tokens.
        for (int i = 0; i <= line.length(); i++) {
            boolean space = i == line.length() || line.charAt(i) == ' ' || line.charAt(i) == '\t';
            if (space && start >= 0) {
                tokens.addElement(line.substring(start, i));
                start = -1;
            } else if (!space && start < 0) {
                start = i;
            }
        }
        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        return result;
    }

    private static int[] numbers(String token, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Splits on every separator, so 4x4 gives [4, 4], while an empty part, as in 3::80,
        // reaches parseInt and throws NumberFormatException.
        for (int at = token.indexOf(separator); at >= 0; at = token.indexOf(separator, start)) {
            parts.addElement(token.substring(start, at));
            start = at + 1;
        }
        parts.addElement(token.substring(start));
        int[] numbers = new int[parts.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = Integer.parseInt((String) parts.elementAt(i));
        }
        return numbers;
    }
}
