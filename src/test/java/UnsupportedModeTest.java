import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A screen wider than 240 shows "The Game Does Not Support This Mode." instead of the game.
public class UnsupportedModeTest {
    @Test
    public void aLandscapeScreenShowsTheUnsupportedModeMessage() {
        // The screen is 320 wide, more than the 240 the game supports.
        final ArcheryGame game = Handset.start(320, 240);
        Handset.waitFor("the message", new Handset.Condition() {
            public boolean holds() {
                return ArcheryGame.unsupportedMode;
            }
        });
        assertEquals(320, game.getWidth());
        // After 1.5 s the message is still shown and the game has not left state 0.
        Handset.sleep(1500);
        assertTrue(ArcheryGame.unsupportedMode);
        assertEquals(0, ArcheryGame.gameState);
    }
}
