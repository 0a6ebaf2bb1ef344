/*
 * Plays chapter II through key presses on a single game that all tests share, and the tests run in
 * name order. Score, lives and hits carry over from one test to the next, so each test reads its
 * starting values first and asserts only on the change. enemyAt and direct edits to the bullet
 * list set up each case. The last test sets the level's clock forward so the chapter ends, then
 * follows the result out to the chapter list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Chapter II (GameScreen) played through the keys: enemies and shots are put where a test needs
// them; the level's clock is moved on instead of waiting 105 s. The won level runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterTwoTest {
    private static ArcheryGame game;

    @BeforeClass
    public static void startChapter() {
        Handset.start();
        Handset.toMenu(false);
        // Two unlocked chapters make item 1 of the chapter list selectable, and toChapter(1) then
        // enters chapter II.
        ArcheryGame.unlockedChapters = 2;
        game = Handset.toChapter(1);
        Handset.waitFor("the hero on the floor", new Handset.Condition() {
            public boolean holds() {
                // The hero is taken as standing on the floor once jumpY has come back to
                // jumpCeiling. Later tests place shots at jumpY, so they rely on this.
                return GameScreen.jumpY == GameScreen.jumpCeiling;
            }
        });
    }

    /**
     * Waits until the hero's animation is back to sequence 0, so that an earlier strike or shot
     * has finished. It then forces the screen's first enemy into play at x, with y 200 and its
     * first sequence, and returns that enemy.
     */
    private static Sprite enemyAt(int x) {
        Handset.waitFor("the hero ready", new Handset.Condition() {
            public boolean holds() {
                return GameScreen.player.getAnimation() == 0;
            }
        });
        ArcheryGame.gameScreen.spawnTimerA = 1;
        GameScreen.obstacleTargetA = 1;
        GameScreen.obstacleA.setAnimation(0);
        GameScreen.obstacleA.setY(200);
        GameScreen.obstacleA.setX(x);
        return GameScreen.obstacleA;
    }

    /**
     * The score must equal the target exactly within 3 s, so an extra hit that pushes past it
     * fails by timeout.
     */
    private static void waitForScore(final int score) {
        Handset.waitFor("score " + score, new Handset.Condition() {
            public boolean holds() {
                return GameScreen.score == score;
            }
        }, 3000);
    }

    @Test
    public void a_strikeBreaksAnEnemyInReachAndMissesOneFarOff() {
        int score = GameScreen.score;
        // An enemy at x 180 is out of the strike's reach, so the score is unchanged 600 ms later.
        // One at x 50 is broken for 50 points and moved off to the left, past x -500.
        enemyAt(180);
        Handset.press(Handset.FIRE);
        Handset.sleep(600);
        assertEquals(score, GameScreen.score);
        enemyAt(50);
        Handset.press(Handset.FIRE);
        waitForScore(score + 50);
        assertTrue(GameScreen.obstacleA.getX() < -500);
    }

    @Test
    public void b_missileCostsALifeAndBreaksAnEnemyOrAShot() {
        int score = GameScreen.score;
        int lives = ArcheryGame.gameScreen.lives;
        // Each RIGHT press fires a missile and costs one life. The first breaks the enemy at x 150
        // for 50 points. The second meets a shot placed at the same spot, and the wait lasts until
        // both the shot and the missile are gone.
        enemyAt(150);
        Handset.press(Handset.RIGHT);
        waitForScore(score + 50);
        assertEquals(lives - 1, ArcheryGame.gameScreen.lives);
        // Lets the first missile finish before the second is fired.
        Handset.sleep(800);
        GameScreen.bullets.addElement(new Bullet(150, 200, 1));
        Handset.press(Handset.RIGHT);
        Handset.waitFor("the shot broken", new Handset.Condition() {
            public boolean holds() {
                return GameScreen.bullets.size() == 0 && GameScreen.missiles.size() == 0;
            }
        }, 3000);
        assertEquals(lives - 2, ArcheryGame.gameScreen.lives);
    }

    @Test
    public void c_aStayingShotCountsOneHitAndAPlainOneIsGone() {
        // Lets the hero settle after the missiles. Shots are then placed at x 20 at the hero's own
        // height, so they reach him.
        Handset.sleep(1500);
        int hits = GameScreen.hitCount;
        // A type 2 shot stays on screen, but over 2 s it adds exactly one hit, and its hitLatch is
        // left at 1.
        Bullet staying = new Bullet(20, GameScreen.jumpY, 2);
        GameScreen.bullets.addElement(staying);
        Handset.sleep(2000);
        assertEquals(hits + 1, GameScreen.hitCount);
        assertEquals(1, staying.hitLatch);
        // Clears the staying shot, so that only the plain shot placed next can change the count.
        // That type 1 shot is removed on its hit, which brings the total to hits + 2.
        GameScreen.bullets.removeAllElements();
        Handset.sleep(1000);
        GameScreen.bullets.addElement(new Bullet(20, GameScreen.jumpY, 1));
        Handset.waitFor("the plain shot gone", new Handset.Condition() {
            public boolean holds() {
                return GameScreen.bullets.size() == 0;
            }
        }, 3000);
        assertEquals(hits + 2, GameScreen.hitCount);
    }

    @Test
    public void d_survivingTheLevelsTimeWinsKeepsTheBestScoreAndOpensChapterThree() {
        GameScreen.hitCount = 0;
        // a better score from an earlier win stays the chapter's high score
        int best = GameScreen.score + 1000;
        ArcheryGame.highScores[1] = best;
        // At 104 of the 105 seconds the level is one second from its end, so the win arrives in
        // about a second.
        ArcheryGame.gameScreen.secondsElapsed = 104;
        Handset.waitForState(21);
        // After state 21 the game screen has been released, and gameScreen is null.
        assertNull(ArcheryGame.gameScreen);
        Handset.pastScoreAndOutro(game, 38);
        // The stored best is 1000 above this run's score, so it stays. Chapter is then 2 and three
        // chapters are unlocked.
        assertEquals(best, ArcheryGame.highScores[1]);
        assertEquals(2, ArcheryGame.chapter);
        assertEquals(3, ArcheryGame.unlockedChapters);
    }
}
