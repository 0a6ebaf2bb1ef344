/*
 * Drives the front end of one handset, started on the main menu with sound off, and the tests run
 * in name order. Handset.select presses DOWN from the first item and fails if the selection
 * doesn't land on the item. For that reason each test must leave the menu on item 0, and the
 * sleeps between presses let each press be taken before the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The front end: the main menu, its screens, the story, the chapter list and the options. Each
// test starts and ends on the main menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static ArcheryGame game;

    @BeforeClass
    public static void toMenu() {
        Handset.start();
        game = Handset.toMenu(false);
    }


    @Test
    public void a_upAndDownWrapAroundTheSevenItems() {
        // The seven items are 0 to 6. UP from 0 wraps to 6, and DOWN from 6 wraps back to 0.
        Handset.press(Handset.UP);
        assertEquals(6, ArcheryGame.menuSelection);
        Handset.sleep(300);
        Handset.press(Handset.DOWN);
        assertEquals(0, ArcheryGame.menuSelection);
        Handset.sleep(300);
    }

    @Test
    public void b_eachItemOpensItsScreenAndBackReturns() {
        // states[item - 1] is the state that item opens. Each back(3) returns to the menu, so the
        // next select starts from item 0 again.
        int[] states = {43, 8, 7, 10, 9, 11};
        for (int item = 1; item <= 6; item++) {
            Handset.select(item, states[item - 1]);
            Handset.back(3);
        }
    }

    @Test
    public void c_theStoryPagesOnToTheChapterListWhereLockedChaptersAreOutOfReach() {
        Handset.select(0, 5);
        // FIRE turns the story to pages 2 and 3, and LEFT_SOFT skips to the chapter list, state 4.
        // DOWN there leaves the selection at 0 because it can't reach a locked chapter.
        Handset.press(Handset.FIRE);
        assertEquals(2, game.introPage);
        Handset.press(Handset.FIRE);
        assertEquals(3, game.introPage);
        Handset.press(Handset.LEFT_SOFT, 4);
        Handset.sleep(500);
        Handset.press(Handset.DOWN);
        Handset.sleep(300);
        assertEquals(0, ArcheryGame.menuSelection);
        Handset.press(Handset.FIRE, 38);
        assertEquals(0, ArcheryGame.chapter);
        // FIRE is pressed only once the curtain has stopped. The same wait comes back after
        // returning to state 38, before the second back.
        Handset.waitFor("the title page", new Handset.Condition() {
            public boolean holds() {
                return !game.curtainPlaying;
            }
        });
        Handset.sleep(300);
        Handset.press(Handset.FIRE, 47);
        Handset.back(38);
        Handset.waitFor("the title page", new Handset.Condition() {
            public boolean holds() {
                return !game.curtainPlaying;
            }
        });
        Handset.back(4);
        Handset.back(3);
    }

    @Test
    public void d_optionsFlipTheSoundAndResetClearsTheScores() {
        // A nonzero score shows the reset working. FIRE on the first options item flips the sound.
        // DOWN then FIRE opens state 25, and LEFT_SOFT answers it, landing on state 7 with the
        // scores cleared.
        ArcheryGame.highScores[0] = 500;
        Handset.select(2, 8);
        boolean sound = ArcheryGame.soundFlag;
        Handset.press(Handset.FIRE);
        assertEquals(!sound, ArcheryGame.soundFlag);
        Handset.sleep(300);
        Handset.press(Handset.DOWN);
        Handset.sleep(300);
        Handset.press(Handset.FIRE, 25);
        Handset.press(Handset.LEFT_SOFT, 7);
        assertEquals(0, ArcheryGame.highScores[0]);
        Handset.back(3);
        // The sound flag stays flipped after leaving the options.
        assertTrue(ArcheryGame.soundFlag != sound);
    }
}
