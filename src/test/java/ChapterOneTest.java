import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Chapter I, the golden deer, played through the keys; waiting is shortened by moving the race's
// own distances, not by skipping its code.
public class ChapterOneTest {
    private static ArcheryGame game;

    @BeforeClass
    public static void startChapter() {
        Handset.start();
        Handset.toMenu(false);
        game = Handset.toChapter(0);
    }

    @Test
    public void aimingAtTheMetersLevelBringsTheDeerDownAndOpensChapterTwo() {
        Handset.waitFor("the deer to pass", new Handset.Condition() {
            public boolean holds() {
                return game.deerArrived;
            }
        });
        game.distance = 25500;
        game.deerDistance = 30000;
        Handset.waitFor("the aim pose", new Handset.Condition() {
            public boolean holds() {
                return game.aimMode && game.hunterSprite.getAnimation() == 17;
            }
        });
        Handset.press(Handset.UP);
        Handset.press(Handset.UP);
        assertEquals(3, game.aimLevel);
        Handset.press(Handset.FIRE);
        Handset.waitForState(19);
        Handset.waitFor("the score", new Handset.Condition() {
            public boolean holds() {
                return game.scoreShown;
            }
        });
        assertEquals(game.score, ArcheryGame.highScores[0]);
        Handset.press(Handset.LEFT_SOFT);
        Handset.waitForState(45);
        Handset.press(Handset.LEFT_SOFT);
        Handset.waitForState(38);
        assertEquals(1, ArcheryGame.chapter);
        assertEquals(2, ArcheryGame.unlockedChapters);
        assertTrue(game.chapterImage != null);
    }
}
