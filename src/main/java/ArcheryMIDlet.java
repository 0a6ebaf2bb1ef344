import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: the handset starts this MIDlet, which shows the game and starts its loop.
public class ArcheryMIDlet extends MIDlet {
    private ArcheryGame game;

    protected void startApp() {
        if (this.game == null) {
            this.game = new ArcheryGame(this);
            this.game.postEvent(0);
            Display.getDisplay(this).setCurrent(this.game);
            new Thread(this.game).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
