/*
 * Checks that a start shows state 0 first and then, with sound on, reaches the menu on item 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsSplashSoundQuestionLogoThenMenu() {
        ArcheryGame game = Handset.start();
        Handset.waitForState(0);
        Handset.toMenu(true);
        assertEquals(3, ArcheryGame.gameState);
        assertEquals(0, ArcheryGame.menuSelection);
    }
}
