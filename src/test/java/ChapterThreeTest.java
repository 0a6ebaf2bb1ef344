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
        ArcheryGame.unlockedChapters = 3;
        ArcheryGame.random = new java.util.Random(7);
        game = Handset.toChapter(2);
    }

    @Test
    public void a_anArrowUpItsColumnKillsTheFirstEnemy() {
        Handset.waitFor("the first enemy", new Handset.Condition() {
            public boolean holds() {
                return game.actorsA != null && game.actorsA.size() == 1;
            }
        });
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
        Handset.press(Handset.DOWN);
        assertEquals(1, ArcheryGame.ammoType);
        Handset.press(Handset.DOWN);
        assertEquals(2, ArcheryGame.ammoType);
        Handset.press(Handset.UP);
        assertEquals(1, ArcheryGame.ammoType);
        int special = ArcheryGame.specialAmmo;
        Handset.sleep(500);
        Handset.press(Handset.FIRE);
        Handset.sleep(600);
        assertEquals(special - 1, ArcheryGame.specialAmmo);
        ArcheryGame.specialAmmo = 0;
        Handset.press(Handset.UP);
        assertEquals(0, ArcheryGame.ammoType);
        Handset.press(Handset.UP);
        assertEquals(3, ArcheryGame.ammoType);
    }

    @Test
    public void c_shotsThatReachTheWallLowerItsHealth() {
        final int health = ArcheryGame.wallHealth;
        Sprite shot = new Sprite();
        shot.setAnimationSet(game.birdRight);
        shot.setAnimation(2);
        shot.setX(120);
        shot.setY(200);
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
        ArcheryGame.round = 1;
        ArcheryGame.waveIndex = game.waves.length - 1;
        ArcheryGame.spawnedWave = game.waves.length;
        game.actorsA.removeAllElements();
        Handset.waitFor("the demon king", new Handset.Condition() {
            public boolean holds() {
                return game.waves[0][0] == 4 && game.actorsA.size() == 1;
            }
        });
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
        Handset.keyDown(Handset.UP);
        Handset.waitFor("the crosshair locked on him", new Handset.Condition() {
            public boolean holds() {
                return game.deerBody.getAnimation() == 1;
            }
        });
        Handset.keyUp(Handset.UP);
        while (ArcheryGame.gameState == 15) {
            Handset.press(Handset.FIRE);
            Handset.sleep(500);
        }
        Handset.waitForState(23);
        Handset.pastScoreAndOutro(game, 36);
        assertEquals(ArcheryGame.totalScore, ArcheryGame.highScores[2]);
        Handset.press(Handset.LEFT_SOFT, 7);
    }
}
