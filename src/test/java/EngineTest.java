/*
 * Checks the engine on the game's real resources with one started handset. Sprites are built
 * straight from resource ids: an animation set, its frames and a chosen sequence. Hitbox geometry
 * is checked on hand-made boxes. TextPrinter line breaking uses a loaded font. A record makes a
 * round trip through GameCanvas's static write and read buffers and the record store. The last
 * test sends a key press with no pause between down and up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the jobs rest on, on the game's own resources: sequences, movement, hitboxes, line
// breaking, the record store and a short key press.
public class EngineTest {
    private static ArcheryGame game;

    @BeforeClass
    public static void startHandset() {
        game = Handset.start();
    }

    /**
     * Loads the animation set and gives it its frames before the sprite takes it, then selects the
     * sequence.
     */
    private static Sprite sprite(int pictures, int set, int sequence) {
        Animation animation = GameResources.loadAnimation(set);
        animation.setFrames(GameResources.loadFrames(pictures));
        Sprite sprite = new Sprite();
        sprite.setAnimationSet(animation);
        sprite.setAnimation(sequence);
        return sprite;
    }

    @Test
    public void aSequenceThatPlaysOnceEndsAndHoldsItsLastFrameWhileALoopGoesOn() {
        // Sequence 1 starts with 150 ms on its timer. One update of 100 leaves 50. The next update
        // moves to frame 1 and still reports progress. After that, update returns false with the
        // timer at 0 and frame 1 held, because the sequence played only once. Selecting sequence 1
        // again restarts it at frame 0.
        Sprite cursor = sprite(1030, 1025, 1);
        assertEquals(150, cursor.getFrameTimer());
        assertTrue(cursor.update(100));
        assertEquals(50, cursor.getFrameTimer());
        assertTrue(cursor.update(100));
        assertEquals(1, cursor.getFrame());
        assertFalse(cursor.update(100));
        assertEquals(0, cursor.getFrameTimer());
        assertEquals(1, cursor.getFrame());
        assertFalse(cursor.update(100));
        cursor.setAnimation(1);
        assertEquals(0, cursor.getFrame());
        assertTrue(cursor.update(100));
        // Sequence 3 loops, so 20 updates of 100 ms, 2 s in all, each still return true.
        Sprite run = sprite(20499, 20489, 3);
        for (int i = 0; i < 20; i++) {
            assertTrue(run.update(100));
        }
    }

    @Test
    public void framesMoveTheSpriteAsTheyAdvance() {
        // After 200 ms the arrow is on frame 2, and the frames it passed moved it from (120, 245)
        // to (136, 165), which is 16 right and 80 up.
        Sprite arrow = sprite(10253, 10240, 7);
        arrow.setX(120);
        arrow.setY(245);
        arrow.update(200);
        assertEquals(2, arrow.getFrame());
        assertEquals(136, arrow.getX());
        assertEquals(165, arrow.getY());
    }

    @Test
    public void hitboxGroupsAreTheBodyAndTheStrike() {
        // Sequence 6 starts with one hitbox group. After 60 ms a second group appears, with one
        // box at local x 40 and width 44. The bounds then start at the sprite's x of 10 and are 84
        // wide, which is 40 + 44, the right edge of that box.
        Sprite hero = sprite(4103, 4098, 6);
        // Five empty slots for getHitboxes to fill. It returns how many it used.
        Hitbox[] boxes = Hitbox.createArray(null, 5);
        assertEquals(1, hero.getHitboxGroupCount());
        hero.update(60);
        assertEquals(2, hero.getHitboxGroupCount());
        assertEquals(1, hero.getHitboxes(boxes, 1));
        assertEquals(40, boxes[0].x);
        assertEquals(44, boxes[0].width);
        Hitbox bounds = new Hitbox();
        hero.setX(10);
        hero.getBounds(bounds);
        assertEquals(10, bounds.x);
        assertEquals(84, bounds.width);
    }

    @Test
    public void boxesMeetContainAndHoldPointsButEmptyOnesMeetNothing() {
        // Edges are half-open. A 50-wide box at 0 covers 0 to 49, so a box starting at 50 doesn't
        // meet it and point 50 is outside. The box at 40 with width 20 reaches 60, so it meets the
        // first box but isn't contained in it. A default Hitbox has no area, so it meets nothing
        // and holds no point.
        Hitbox a = box(0, 0, 50, 50);
        assertTrue(a.intersects(box(40, 40, 20, 20)));
        assertFalse(a.intersects(box(50, 0, 20, 20)));
        assertTrue(a.contains(box(10, 10, 30, 30)));
        assertFalse(a.contains(box(40, 40, 20, 20)));
        assertTrue(a.containsPoint(49, 0));
        assertFalse(a.containsPoint(50, 0));
        assertFalse(a.intersects(new Hitbox()));
        assertFalse(new Hitbox().containsPoint(0, 0));
    }

    private static Hitbox box(int x, int y, int width, int height) {
        Hitbox box = new Hitbox();
        box.x = x;
        box.y = y;
        box.width = width;
        box.height = height;
        return box;
    }

    @Test
    public void textBreaksIntoLinesNoWiderThanTheWidthAndAtLineBreaks() {
        TextFont font = TextFont.load(GameResources.loadFrames(1026));
        TextPrinter printer = new TextPrinter(game);
        // A short word fits on one line at width 200. The long text at width 100 needs more than
        // two lines, none of them wider than 100. A newline forces a break even where the text
        // would fit.
        printer.setText(font, "one", 200);
        assertEquals(1, printer.getLineCount());
        printer.setText(font, "Prince Ram of Ayodhya, son of King Dasharatha", 100);
        assertTrue(printer.getLineCount() > 2);
        assertTrue(printer.getTextWidth() <= 100);
        printer.setText(font, "a\nb", 200);
        assertEquals(2, printer.getLineCount());
    }

    @Test
    public void aRecordComesBackAsItWasWrittenAndAMissingOneIsNull() {
        // Record 3 is never written, so it loads as null.
        assertNull(game.loadRecord(3));
        // Eight bytes hold the two ints. -2 checks the sign and 70000 checks a value above 16
        // bits. Both position fields must start at 0 before writing and reading.
        GameCanvas.writeBuffer = new byte[8];
        GameCanvas.writePos = 0;
        GameCanvas.writeInt(-2);
        GameCanvas.writeInt(70000);
        game.saveRecord(0, GameCanvas.writeBuffer);
        GameCanvas.readBuffer = game.loadRecord(0);
        GameCanvas.readPos = 0;
        assertEquals(-2, GameCanvas.readInt());
        assertEquals(70000, GameCanvas.readInt());
        // The stored bytes also match the written buffer exactly.
        assertArrayEquals(GameCanvas.writeBuffer, game.loadRecord(0));
    }

    @Test
    public void aPressShorterThanAFrameIsSeenByEveryReadOfOneTick() {
        // State 1 is where toMenu answers the sound question. Key down and key up are sent back to
        // back with no sleep, yet the game still sees LEFT_SOFT: it moves to state 2 with sound
        // on.
        Handset.waitForState(1);
        Handset.keyDown(Handset.LEFT_SOFT);
        Handset.keyUp(Handset.LEFT_SOFT);
        Handset.waitForState(2);
        assertTrue(ArcheryGame.soundFlag);
    }
}
