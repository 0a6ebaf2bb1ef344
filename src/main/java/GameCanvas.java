/*
 * Runs a game on one thread: run() drains the event queue that postEvent fills from the lifecycle
 * callbacks and the game, measures the time since the last pass, hands over the keys pressed since
 * then, calls tick() and sleeps out the rest of rate. The key callbacks on the UI thread and the
 * loop share the key masks under the canvas lock, and a tick reads keys by calling pollKeys() once
 * and then isKeyDown(). Numbered byte records go to one record store, and ints are packed
 * big-endian into the static buffers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// The base of the game's screen: a full-screen canvas with its own loop thread. The loop runs the
// posted events through onEvent(id), then tick() once every rate ms, and shows one frame a tick.
// Events: 0 start, 1 hidden, 3 exit, 5 shown again. Keys are kept by number: 1 UP, 2 LEFT,
// 5 RIGHT, 6 DOWN, 8 FIRE, 16..25 the digit keys 0..9, 27 the left and 29 the right soft key.
public abstract class GameCanvas extends Canvas implements Runnable {
    /**
     * readInt takes 4 bytes at readPos and advances it, so the caller sets both fields before
     * reading.
     */
    public static byte[] readBuffer;
    public static int readPos;
    /**
     * Each writeInt needs 4 free bytes from writePos on.
     */
    public static byte[] writeBuffer;
    public static int writePos;
    private static final String RECORD_STORE = "ArcheryGame";
    private final MIDlet midlet;
    private final Vector events = new Vector(4, 4);
    private int rate = 100;
    /**
     * Caps elapsed, so a long stall such as time spent hidden gives one step of at most this size:
     * a 5000 ms gap with period 1000 gives 1000.
     */
    private int period = 1000;
    private int elapsed;
    private long lastTick;
    private boolean running;
    private boolean started;
    /**
     * Set while paintState runs, so that a requestRepaint made from inside it does not force
     * another paint.
     */
    private boolean painting;
    /**
     * Set by requestRepaint, so the loop paints only when tick did not already ask for a paint.
     */
    private boolean repainted;
    private int keysHeld;
    /**
     * Keys pressed since the last hand-over, so a tap released before the next tick still counts
     * once.
     */
    private int keysPressed;
    private int keysOfTick;
    private int keysPolled;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
    }

    public void run() {
        this.running = true;
        this.lastTick = System.currentTimeMillis();
        while (this.running) {
            // The running check stops the drain at once after event 3, leaving later events
            // unhandled.
            while (this.running && this.events.size() > 0) {
                int id = ((Integer) this.events.elementAt(0)).intValue();
                this.events.removeElementAt(0);
                this.onEvent(id);
            }
            if (!this.running) {
                return;
            }
            long now = System.currentTimeMillis();
            // Example: now 5300, lastTick 5200 gives elapsed 100.
            this.elapsed = (int) Math.min(now - this.lastTick, (long) this.period);
            this.lastTick = now;
            // The copy and the clear happen under the lock that keyPressed takes, so a press
            // between them cannot be lost.
            synchronized (this) {
                this.keysOfTick = this.keysPressed;
                this.keysPressed = 0;
            }
            this.repainted = false;
            this.tick();
            if (!this.repainted) {
                this.requestRepaint();
            }
            // With rate 100, a pass taking 30 ms sleeps 70; a pass taking 120 ms gives -20 and
            // sleeps 1 ms.
            long wait = this.rate - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(wait > 1L ? wait : 1L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void postEvent(int id) {
        this.events.addElement(new Integer(id));
    }

    /**
     * Start and exit are handled only here: an override that does not pass 0 and 3 on leaves
     * paint() blank or the loop running.
     */
    public void onEvent(int id) {
        if (id == 0) {
            this.started = true;
        } else if (id == 3) {
            this.running = false;
            this.midlet.notifyDestroyed();
        }
    }

    public void tick() {
    }

    public abstract void paintState(Graphics graphics);

    public void paint(Graphics graphics) {
        if (!this.started) {
            return;
        }
        this.painting = true;
        try {
            this.paintState(graphics);
        } finally {
            this.painting = false;
        }
    }

    public void requestRepaint() {
        this.repainted = true;
        this.repaint();
        if (!this.painting) {
            this.serviceRepaints();
        }
    }

    public void setRate(int ms) {
        this.rate = ms;
    }

    public void setPeriod(int ms) {
        this.period = ms;
    }

    public int getElapsed() {
        return this.elapsed;
    }

    protected void hideNotify() {
        this.postEvent(1);
    }

    protected void showNotify() {
        this.postEvent(5);
    }

    protected synchronized void keyPressed(int keyCode) {
        int key = this.keyNumber(keyCode);
        if (key >= 0) {
            this.keysHeld |= 1 << key;
            this.keysPressed |= 1 << key;
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        int key = this.keyNumber(keyCode);
        if (key >= 0) {
            // Only the held bit clears; the pressed bit stays until the next tick takes it.
            this.keysHeld &= ~(1 << key);
        }
    }

    /**
     * KEY_NUM7 (55) gives 16 + 55 - 48 = 23, codes -6 and -7 give 27 and 29, game actions 1..15
     * keep their own number, and anything else gives -1 and is ignored.
     */
    private int keyNumber(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 16 + keyCode - KEY_NUM0;
        }
        if (keyCode == -6) {
            return 27;
        }
        if (keyCode == -7) {
            return 29;
        }
        int action = this.getGameAction(keyCode);
        return action > 0 && action < 16 ? action : -1;
    }

    // the keys down now plus those pressed since the last tick, for every read during this tick
    public synchronized void pollKeys() {
        this.keysPolled = this.keysHeld | this.keysOfTick;
    }

    /**
     * Reads only the mask latched by pollKeys, so keys pressed after that call wait for the next
     * poll.
     */
    public boolean isKeyDown(byte key) {
        return (this.keysPolled & 1 << key) != 0;
    }

    // the player has started an action: the keys down are spent until pressed again
    public synchronized void onPlayerAction() {
        this.keysHeld = 0;
        this.keysOfTick = 0;
        this.keysPolled = 0;
    }

    /**
     * Record n is kept under store id n + 1, so n = 0 needs at least one record; otherwise, and on
     * any store error, the result is null.
     */
    public byte[] loadRecord(int n) {
        try {
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
            try {
                return store.getNumRecords() > n ? store.getRecord(n + 1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    public void saveRecord(int n, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
            try {
                // New data is appended at the store's next id, so it lands at n + 1 only when
                // records 0..n-1 already exist.
                if (store.getNumRecords() > n) {
                    store.setRecord(n + 1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public static int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // The & 0xFF keeps bytes of 0x80 and above from sign-extending; bytes 00 00 01 02 give
            // 258.
            value = value << 8 | readBuffer[readPos++] & 0xFF;
        }
        return value;
    }

    public static void writeInt(int value) {
        // Highest byte first, the order readInt expects: 258 is written as 00 00 01 02.
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeBuffer[writePos++] = (byte) (value >> shift);
        }
    }

    public static void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        if (image != null) {
            graphics.drawImage(image, x, y, anchor);
        }
    }
}
