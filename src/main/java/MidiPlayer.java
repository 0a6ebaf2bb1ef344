import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Plays the game's tracks through MMAPI: the MIDI file /ID.mid of a track's id. A handset or
// machine that cannot play answers with an exception, and the game goes on without music.
public class MidiPlayer extends MusicPlayer {
    /**
     * Only channel 0 exists.
     */
    private final Player[] channels = new Player[1];
    // the track each channel plays, or was asked to play on a handset that cannot; -1 for none
    final int[] tracks = {-1};

    public MidiPlayer(GameCanvas canvas, int count) {
        super(count);
    }

    public void play(int channel, int track) {
        // Stopping first closes any player the channel held, also when the game is inactive.
        this.stop(channel);
        if (!this.active) {
            return;
        }
        // Set before the attempt, so it holds even when the handset cannot play.
        this.tracks[channel] = track;
        InputStream in = this.getClass().getResourceAsStream("/" + this.trackIds[track] + ".mid");
        try {
            Player player = Manager.createPlayer(in, "audio/midi");
            // Stored before realize, so a later stop closes it even if realize or start throws.
            this.channels[channel] = player;
            player.realize();
            player.setLoopCount(this.trackLoops[track]);
            player.start();
        } catch (Exception e) {
            System.out.println("no music: " + e);
            try {
                in.close();
            } catch (Exception closed) {
                // the track was missing, or its stream is closed already
            }
        }
    }

    public void stop(int channel) {
        Player player = this.channels[channel];
        this.channels[channel] = null;
        this.tracks[channel] = -1;
        if (player != null) {
            player.close();
        }
    }
}
