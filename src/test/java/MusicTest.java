/*
 * Reads the game's private static musicPlayer by reflection and checks tracks[0], which is the
 * track playing or -1 for none. With sound on, the logo plays track 0 and the menu stops it. After
 * the options turn sound off, entering a chapter starts nothing.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

// Each screen's track plays while sound is on and stops when the screen changes; none when off.
public class MusicTest {
    private static MidiPlayer player() throws Exception {
        Field musicPlayer = ArcheryGame.class.getDeclaredField("musicPlayer");
        musicPlayer.setAccessible(true);
        return (MidiPlayer) musicPlayer.get(null);
    }

    @Test
    public void theLogosTrackPlaysWithSoundOnStopsOnTheMenuAndNoneAfterSoundOff() throws Exception {
        Handset.start();
        Handset.waitForState(1);
        Handset.press(Handset.LEFT_SOFT, 2);
        assertEquals(0, player().tracks[0]);
        Handset.sleep(2000);
        Handset.press(Handset.LEFT_SOFT, 3);
        assertEquals(-1, player().tracks[0]);
        Handset.sleep(600);
        Handset.select(2, 8);
        // With sound on, the first options item turns it off.
        Handset.press(Handset.FIRE);
        Handset.sleep(300);
        Handset.back(3);
        Handset.select(0, 5);
        Handset.back(4);
        Handset.press(Handset.FIRE, 38);
        assertEquals(-1, player().tracks[0]);
    }
}
