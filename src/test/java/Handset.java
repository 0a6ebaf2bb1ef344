import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Test helper: starts the game in MicroEmulator's headless handset the way the host starts it
// (through ArcheryMIDlet), presses keys as a player does and waits for the game to get somewhere.
final class Handset {
    /**
     * These are the key codes the tests pass to the emulated display.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    interface Condition {
        boolean holds();
    }

    private Handset() {
    }

    static ArcheryGame start() {
        return start(240, 320);
    }

    static ArcheryGame start(int width, int height) {
        // With the system class loader, the tests and the game share one set of classes. That is
        // why tests can read and set the game's static fields directly.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "" + width, "" + height,
                "ArcheryMIDlet"});
        // This returns only once the game is the current displayable, so a caller never gets null.
        return game();
    }

    // starts the MIDlet again, as a new start of the handset would after an exit: the classes come
    // back fresh, the record store stays
    static ArcheryGame restart() {
        final Object old = current();
        // Static fields outlive the MIDlet in this class loader. They are put back to their start
        // values here, so whatever the next start shows must come from the record store.
        ArcheryGame.gameState = 0;
        ArcheryGame.unlockedChapters = 0;
        ArcheryGame.highScores = new int[3];
        ArcheryGame.soundFlag = false;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("a new game", new Condition() {
            public boolean holds() {
                // The previous game can stay on the display for a moment, so a new instance is
                // required.
                return current() instanceof ArcheryGame && current() != old;
            }
        });
        return game();
    }

    static Displayable current() {
        // This is null until a MIDlet is current.
        return MIDletBridge.getCurrentMIDlet() == null ? null
                : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static ArcheryGame game() {
        waitFor("the game on the display", new Condition() {
            public boolean holds() {
                return current() instanceof ArcheryGame;
            }
        });
        return (ArcheryGame) current();
    }

    static void keyDown(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    static void keyUp(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    // a short press, shorter than a frame, then time for the game to take it
    static void press(int keyCode) {
        keyDown(keyCode);
        keyUp(keyCode);
        sleep(250);
    }

    // a short press that takes the game to a state
    static void press(int keyCode, int state) {
        press(keyCode);
        waitForState(state);
    }

    // on a menu, from its first item down to an item, then select it and wait for its state
    static void select(int item, int state) {
        for (int i = 0; i < item; i++) {
            press(DOWN);
            // Keeps presses apart so that each DOWN is taken as a separate step.
            sleep(300);
        }
        // select() assumes the menu starts on item 0. This fails at once, naming the item that is
        // actually selected.
        if (ArcheryGame.menuSelection != item) {
            throw new AssertionError("item " + ArcheryGame.menuSelection + " selected, not " + item);
        }
        press(FIRE, state);
        sleep(500);
    }

    // the right soft key, back to a state
    static void back(int state) {
        press(RIGHT_SOFT, state);
        sleep(500);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, Condition condition) {
        waitFor(what, condition, 20000);
    }

    static void waitFor(String what, Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the clock, so a condition that already holds returns at
        // once. Polling is every 20 ms.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (gameState " + ArcheryGame.gameState + ")");
            }
            sleep(20);
        }
    }

    static void waitForState(final int state) {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return ArcheryGame.gameState == state;
            }
        });
    }

    // from the main menu through the story's SKIP to the chapter list, then into chapter n (0-2)
    static ArcheryGame toChapter(final int n) {
        final ArcheryGame game = game();
        // This opens the story, then backs out of it to the chapter list (state 4).
        select(0, 5);
        back(4);
        select(n, 38);
        waitFor("the title page", new Condition() {
            public boolean holds() {
                // FIRE pressed while the curtain or the transition is playing would not reach the
                // title page.
                return ArcheryGame.chapter == n && !game.curtainPlaying && !game.transitionPlaying;
            }
        });
        sleep(300);
        // Two FIRE presses: from 38 to 47, then into the level at 15.
        press(FIRE, 47);
        press(FIRE, 15);
        return game;
    }

    // past a won chapter's score and its outro (45) to the state that follows
    static void pastScoreAndOutro(final ArcheryGame game, int next) {
        waitFor("the score", new Condition() {
            public boolean holds() {
                return game.scoreShown;
            }
        });
        // The first LEFT_SOFT leaves the score for the outro. The second leaves the outro.
        press(LEFT_SOFT, 45);
        press(LEFT_SOFT);
        waitForState(next);
    }

    // from the start to the main menu, with sound on or off
    static ArcheryGame toMenu(boolean sound) {
        ArcheryGame game = game();
        waitForState(1);
        // At state 1, LEFT_SOFT answers sound on and RIGHT_SOFT answers sound off.
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitForState(2);
        // The logo must be seen to start first. Otherwise the "not playing" check could pass
        // before it has begun.
        waitFor("the logo to play", new Condition() {
            public boolean holds() {
                return Handset.game().logoPlaying;
            }
        });
        waitFor("the logo to end", new Condition() {
            public boolean holds() {
                return !Handset.game().logoPlaying;
            }
        });
        press(LEFT_SOFT, 3);
        sleep(600);
        return game;
    }
}
