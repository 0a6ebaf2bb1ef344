// The music player: a table of tracks (resource id, loop count) and the channels that play them.
// Loops -1 plays a track forever, 1 once; type 0, a MIDI file, is the only type.
public abstract class MusicPlayer {
    protected final int[] trackIds;
    protected final int[] trackLoops;
    /**
     * False until setActive(true), so nothing plays before then.
     */
    protected boolean active;

    protected MusicPlayer(int count) {
        this.trackIds = new int[count];
        this.trackLoops = new int[count];
    }

    /**
     * The track must be below the count given to the constructor.
     */
    public void setTrack(int track, int resourceId, int loops, int type) {
        this.trackIds[track] = resourceId;
        this.trackLoops[track] = loops;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public abstract void play(int channel, int track);

    public abstract void stop(int channel);
}
