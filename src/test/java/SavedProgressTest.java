/*
 * Sets unlocked chapters and scores directly, then exits through item 6 and its YES. restart
 * clears these statics before the MIDlet comes back, so the values asserted afterwards can only
 * come from the record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Exit with YES saves the unlocked chapters and the scores; the next start reads them back.
public class SavedProgressTest {
    @Test
    public void exitSavesProgressAndScoresThatTheNextStartShows() {
        Handset.start();
        Handset.toMenu(false);
        ArcheryGame.unlockedChapters = 2;
        ArcheryGame.highScores = new int[] {1200, 350, 0};
        Handset.select(6, 11);
        Handset.press(Handset.LEFT_SOFT);
        // The game must be off the display before restarting, so the save is finished first.
        Handset.waitFor("the MIDlet to end", new Handset.Condition() {
            public boolean holds() {
                return !(Handset.current() instanceof ArcheryGame);
            }
        });
        Handset.restart();
        Handset.toMenu(false);
        assertEquals(2, ArcheryGame.unlockedChapters);
        assertArrayEquals(new int[] {1200, 350, 0}, ArcheryGame.highScores);
    }
}
