/*
 * Plays chapter III on the emulated handset in test-name order, with one game shared across the
 * tests. startChapter unlocks the chapter and seeds ArcheryGame.random before the chapter starts,
 * so each run draws the same numbers. The tests read and set the chapter's fields (actor lists,
 * arrow types and counts, wave and boss counters) both to reach each situation quickly and to
 * check its outcome.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Chapter III, the wall of Lanka, played through the keys; the waves are moved on by the chapter's
// own wave index and the random numbers come from a seeded ArcheryGame.random.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterThreeTest {
    private static ArcheryGame game;

    @BeforeClass
    public static void startChapter() {
        Handset.start();
        Handset.toMenu(false);
        // Unlocking is set directly so that toChapter can open the third chapter, index 2.
        ArcheryGame.unlockedChapters = 3;
        ArcheryGame.random = new java.util.Random(7);
        game = Handset.toChapter(2);
    }

    @Test
    public void a_anArrowUpItsColumnKillsTheFirstEnemy() {
        Handset.waitFor("the first enemy", new Handset.Condition() {
            public boolean holds() {
                // actorsA is null until the chapter has built it, hence the null check before its
                // size.
                return game.actorsA != null && game.actorsA.size() == 1;
            }
        });
        // The aim must be in column 5 when the first enemy is up; one FIRE has to clear the first
        // wave.
        assertEquals(5, game.aimColumn);
        Handset.press(Handset.FIRE);
        Handset.waitFor("the first wave cleared", new Handset.Condition() {
            public boolean holds() {
                return ArcheryGame.waveIndex >= 1;
            }
        });
    }

    @Test
    public void b_upAndDownSwitchTheArrowsWhileTheyLast() {
        assertEquals(0, ArcheryGame.ammoType);
        // DOWN and UP step through the arrow types 0, 1 and 2.
        Handset.press(Handset.DOWN);
        assertEquals(1, ArcheryGame.ammoType);
        Handset.press(Handset.DOWN);
        assertEquals(2, ArcheryGame.ammoType);
        Handset.press(Handset.UP);
        assertEquals(1, ArcheryGame.ammoType);
        // One shot of type 1 must use exactly one special arrow; the sleeps give the shot time to
        // leave and be counted.
        int special = ArcheryGame.specialAmmo;
        Handset.sleep(500);
        Handset.press(Handset.FIRE);
        Handset.sleep(600);
        assertEquals(special - 1, ArcheryGame.specialAmmo);
        // With specialAmmo emptied, UP must lead from type 1 to 0 and then on to 3.
        ArcheryGame.specialAmmo = 0;
        Handset.press(Handset.UP);
        assertEquals(0, ArcheryGame.ammoType);
        Handset.press(Handset.UP);
        assertEquals(3, ArcheryGame.ammoType);
        // each spread shot counts once and forks into the columns beside it; after the last, normal arrows
        ArcheryGame.spreadAmmo = 2;
        Handset.press(Handset.FIRE);
        Handset.waitFor("arrows in the columns 3 to 7", new Handset.Condition() {
            public boolean holds() {
                // Each arrow's sequence number is taken as its column and sets bit column; 0xF8
                // covers bits 3 to 7, so the wait ends once columns 3 to 7 all hold an actor.
                int columns = 0;
                // The list is read while holding its lock so that the game's loop cannot change it
                // mid-count.
                synchronized (game.actorsC) {
                    for (int i = 0; i < game.actorsC.size(); i++) {
                        columns |= 1 << ((Sprite) game.actorsC.elementAt(i)).getAnimation();
                    }
                }
                return (columns & 0xF8) == 0xF8;
            }
        }, 3000);
        // one arrow a column, also while its steps last longer than a tick: forks do not fork again
        game.setPeriod(50);
        Handset.sleep(300);
        int[] arrows = new int[11];
        synchronized (game.actorsC) {
            for (int i = 0; i < game.actorsC.size(); i++) {
                Sprite arrow = (Sprite) game.actorsC.elementAt(i);
                // Only sprites of the arrow set are counted, one slot per column 0 to 10.
                if (arrow.getAnimationSet() == game.arrowPart) {
                    ++arrows[arrow.getAnimation()];
                }
            }
        }
        game.setPeriod(1000);
        // Exactly one arrow in each of columns 3 to 7 and none elsewhere, with one spread shot
        // used of the two.
        assertEquals("[0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0]", java.util.Arrays.toString(arrows));
        assertEquals(1, ArcheryGame.spreadAmmo);
        assertEquals(3, ArcheryGame.ammoType);
        Handset.sleep(500);
        Handset.press(Handset.FIRE);
        Handset.sleep(600);
        // After the last spread shot both the count and the type are back at 0.
        assertEquals(0, ArcheryGame.spreadAmmo);
        assertEquals(0, ArcheryGame.ammoType);
        // a splash arrow that meets an enemy high up its column starts the guard's sweep
        Handset.press(Handset.DOWN);
        assertEquals(2, ArcheryGame.ammoType);
        // The enemies are cleared and one enemy is placed at (120, 40), high up, so that the
        // splash arrow meets it.
        game.actorsA.removeAllElements();
        Sprite enemy = new Sprite();
        enemy.setAnimationSet(game.enemyPart1);
        enemy.setAnimation(0);
        enemy.setX(120);
        enemy.setY(40);
        game.actorsA.addElement(enemy);
        Handset.press(Handset.FIRE);
        Handset.waitFor("the guard's sweep", new Handset.Condition() {
            public boolean holds() {
                return game.guard.getAnimation() == 4;
            }
        }, 3000);
    }

    @Test
    public void c_shotsThatReachTheWallLowerItsHealth() {
        // final so that the anonymous Condition can read it.
        final int health = ArcheryGame.wallHealth;
        Sprite shot = new Sprite();
        shot.setAnimationSet(game.enemyPart1);
        shot.setAnimation(2);
        shot.setX(120);
        shot.setY(200);
        // A shot of sequence 2 of the enemies' set is added to actorsB directly, at (120, 200).
        game.actorsB.addElement(shot);
        Handset.waitFor("the wall hit", new Handset.Condition() {
            public boolean holds() {
                return ArcheryGame.wallHealth < health;
            }
        }, 5000);
        assertTrue(ArcheryGame.damageFlash > 0);
    }

    @Test
    public void d_theDemonKingHitTenTimesOpensTheLastStageWhereHisFallWins() {
        // Round, wave index and spawned count are moved to the end of the wave table and the
        // enemies removed, so the chapter goes on past its last wave.
        ArcheryGame.round = 1;
        ArcheryGame.waveIndex = game.waves.length - 1;
        ArcheryGame.spawnedWave = game.waves.length;
        game.actorsA.removeAllElements();
        Handset.waitFor("the demon king", new Handset.Condition() {
            public boolean holds() {
                return game.waves[0][0] == 4 && game.actorsA.size() == 1;
            }
        });
        // With nine hits already counted, the loop fires every 500 ms until one lands and the
        // count reaches ten.
        ArcheryGame.bossHits = 9;
        while (ArcheryGame.bossHits < 10) {
            Handset.press(Handset.FIRE);
            Handset.sleep(500);
        }
        Handset.waitFor("the last stage", new Handset.Condition() {
            public boolean holds() {
                return game.bossStage && ArcheryGame.bossScroll == 0 && ArcheryGame.curtainHeight == 0;
            }
        });
        // UP is held, not pressed, until the crosshair plays sequence 1, and only then released.
        Handset.keyDown(Handset.UP);
        Handset.waitFor("the crosshair locked on him", new Handset.Condition() {
            public boolean holds() {
                return game.crosshair.getAnimation() == 1;
            }
        });
        Handset.keyUp(Handset.UP);
        // Fires every 500 ms for as long as the game stays in state 15.
        while (ArcheryGame.gameState == 15) {
            Handset.press(Handset.FIRE);
            Handset.sleep(500);
        }
        Handset.waitForState(23);
        Handset.pastScoreAndOutro(game, 36);
        // The total of the whole game, not the chapter's score, must be stored in highScores[2].
        assertEquals(ArcheryGame.totalScore, ArcheryGame.highScores[2]);
        Handset.press(Handset.LEFT_SOFT, 7);
    }
}
