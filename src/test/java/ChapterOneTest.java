import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// Chapter I, the golden deer, played through the keys; waiting is shortened by moving the race's
// own distances, not by skipping its code. The won chase runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterOneTest {
    /**
     * Shared by every test; the fixed order matters because each test relies on the state the
     * previous one left.
     */
    private static ArcheryGame game;

    @BeforeClass
    public static void startChapter() {
        Handset.start();
        Handset.toMenu(false);
        game = Handset.toChapter(0);
    }

    private static void waitForPrompt() {
        Handset.waitFor("a prompt", new Handset.Condition() {
            public boolean holds() {
                // A prompt is waiting while leftPrompt holds 4 or rightPrompt holds 6; which of
                // them holds decides the key that answers it.
                return game.leftPrompt == 4 || game.rightPrompt == 6;
            }
        });
    }

    @Test
    public void a_aPromptAnsweredRightRaisesThePaceAndAWrongAnswerLowersIt() {
        waitForPrompt();
        // Setting the level to 2 first makes the rise to 3 checkable whatever level the race had
        // reached.
        game.runLevel = 2;
        boolean left = game.leftPrompt == 4;
        Handset.press(left ? Handset.LEFT : Handset.RIGHT);
        assertEquals(3, game.runLevel);
        assertEquals(left ? 2 : 3, game.promptSprite.getAnimation());
        Handset.waitFor("the prompt answered", new Handset.Condition() {
            public boolean holds() {
                return game.leftPrompt == 0 && game.rightPrompt == 0;
            }
        });
        waitForPrompt();
        left = game.leftPrompt == 4;
        // Here the number key of the other side is pressed, a wrong answer, so the level must fall
        // back to 2.
        Handset.press(left ? '6' : '4');
        assertEquals(2, game.runLevel);
        assertEquals(left ? 4 : 5, game.promptSprite.getAnimation());
    }

    @Test
    public void b_aWarnedBirdJumpedGivesAHundredAndOneRunIntoStumbles() {
        // A bird is put straight into the shared list at x 360; the test waits for the prompt
        // sprite to play sequence 6 before pressing UP.
        ArcheryGame.birds.addElement(new Bird(game, 360, 285, 0));
        Handset.waitFor("the warning", new Handset.Condition() {
            public boolean holds() {
                return game.promptSprite.getAnimation() == 6;
            }
        });
        int score = game.score;
        Handset.press(Handset.UP);
        assertEquals(7, game.hunterSprite.getAnimation());
        // Checked as at least 100 more, so score gained elsewhere in the same time does not fail
        // the test.
        assertTrue(game.score >= score + 100);
        Handset.waitFor("the bird gone", new Handset.Condition() {
            public boolean holds() {
                return ArcheryGame.birds.size() == 0;
            }
        });
        assertTrue(game.hunterSprite.getAnimation() < 20);
        // Level 3 before a bird of type 1 that is not jumped: the stumble must bring the level
        // down to 1.
        game.runLevel = 3;
        ArcheryGame.birds.addElement(new Bird(game, 360, 285, 1));
        Handset.waitFor("the stumble", new Handset.Condition() {
            public boolean holds() {
                return game.hunterSprite.getAnimation() >= 20;
            }
        });
        assertEquals(1, game.runLevel);
    }

    @Test
    public void c_thePauseMenuResumesOrQuitsAndHidingTheGamePausesIt() {
        // The soft key and FIRE presses walk in and out of the pause menu before the game is
        // hidden.
        Handset.press(Handset.RIGHT_SOFT, 12);
        Handset.press(Handset.FIRE, 15);
        Handset.press(Handset.RIGHT_SOFT, 12);
        Handset.press(Handset.RIGHT_SOFT, 46);
        Handset.press(Handset.RIGHT_SOFT, 12);
        Handset.press(Handset.FIRE, 15);
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Showing another Displayable takes the game off the screen; the test then waits for state
        // 12 before showing the game again.
        display.setCurrent(new Form("a call"));
        Handset.waitForState(12);
        display.setCurrent(game);
        Handset.waitFor("the game shown", new Handset.Condition() {
            public boolean holds() {
                return Handset.current() == game;
            }
        });
        Handset.sleep(300);
        Handset.press(Handset.FIRE, 15);
    }

    @Test
    public void d_fallingTooFarBehindOffersARetryWhoseYesReplays() {
        // A deer this far ahead makes the race reach state 20 without a long wait; after LEFT_SOFT
        // both distances must be back near the start.
        game.deerDistance = 40000;
        Handset.waitForState(20);
        Handset.press(Handset.LEFT_SOFT, 15);
        assertTrue(game.distance < 2000);
        assertTrue(game.deerDistance < 7000);
    }

    @Test
    public void z_aimingAtTheMetersLevelBringsTheDeerDownAndOpensChapterTwo() {
        Handset.waitFor("the deer to pass", new Handset.Condition() {
            public boolean holds() {
                return game.deerArrived;
            }
        });
        // Once the deer has passed, both runners are placed near the end so the aim pose comes
        // soon.
        game.distance = 25500;
        game.deerDistance = 30000;
        Handset.waitFor("the aim pose", new Handset.Condition() {
            public boolean holds() {
                return game.aimMode && game.hunterSprite.getAnimation() == 17;
            }
        });
        Handset.press(Handset.UP);
        Handset.press(Handset.UP);
        // Two UP presses must leave the aim level at 3 before FIRE.
        assertEquals(3, game.aimLevel);
        Handset.press(Handset.FIRE, 19);
        Handset.pastScoreAndOutro(game, 38);
        // The chapter's score must head the high scores, the chapter index move to 1 and two
        // chapters be unlocked.
        assertEquals(game.score, ArcheryGame.highScores[0]);
        assertEquals(1, ArcheryGame.chapter);
        assertEquals(2, ArcheryGame.unlockedChapters);
        assertTrue(game.chapterImage != null);
    }
}
