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

    private static void select(int item, int state) {
        for (int i = 0; i < item; i++) {
            Handset.press(Handset.DOWN);
            Handset.sleep(300);
        }
        assertEquals(item, ArcheryGame.menuSelection);
        Handset.press(Handset.FIRE);
        Handset.waitForState(state);
        Handset.sleep(500);
    }

    private static void back(int state) {
        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitForState(state);
        Handset.sleep(500);
    }

    @Test
    public void a_upAndDownWrapAroundTheSevenItems() {
        Handset.press(Handset.UP);
        assertEquals(6, ArcheryGame.menuSelection);
        Handset.sleep(300);
        Handset.press(Handset.DOWN);
        assertEquals(0, ArcheryGame.menuSelection);
        Handset.sleep(300);
    }

    @Test
    public void b_eachItemOpensItsScreenAndBackReturns() {
        int[] states = {43, 8, 7, 10, 9, 11};
        for (int item = 1; item <= 6; item++) {
            select(item, states[item - 1]);
            back(3);
        }
    }

    @Test
    public void c_theStoryPagesOnToTheChapterListWhereLockedChaptersAreOutOfReach() {
        select(0, 5);
        Handset.press(Handset.FIRE);
        assertEquals(2, game.introPage);
        Handset.press(Handset.FIRE);
        assertEquals(3, game.introPage);
        Handset.press(Handset.LEFT_SOFT);
        Handset.waitForState(4);
        Handset.sleep(500);
        Handset.press(Handset.DOWN);
        Handset.sleep(300);
        assertEquals(0, ArcheryGame.menuSelection);
        Handset.press(Handset.FIRE);
        Handset.waitForState(38);
        assertEquals(0, ArcheryGame.chapter);
        Handset.waitFor("the title page", new Handset.Condition() {
            public boolean holds() {
                return !game.curtainPlaying;
            }
        });
        Handset.sleep(300);
        Handset.press(Handset.FIRE);
        Handset.waitForState(47);
        back(38);
        Handset.waitFor("the title page", new Handset.Condition() {
            public boolean holds() {
                return !game.curtainPlaying;
            }
        });
        back(4);
        back(3);
    }

    @Test
    public void d_optionsFlipTheSoundAndResetClearsTheScores() {
        ArcheryGame.highScores[0] = 500;
        select(2, 8);
        boolean sound = ArcheryGame.soundFlag;
        Handset.press(Handset.FIRE);
        assertEquals(!sound, ArcheryGame.soundFlag);
        Handset.sleep(300);
        Handset.press(Handset.DOWN);
        Handset.sleep(300);
        Handset.press(Handset.FIRE);
        Handset.waitForState(25);
        Handset.press(Handset.LEFT_SOFT);
        Handset.waitForState(7);
        assertEquals(0, ArcheryGame.highScores[0]);
        back(3);
        assertTrue(ArcheryGame.soundFlag != sound);
    }
}
