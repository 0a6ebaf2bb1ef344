import javax.microedition.lcdui.Graphics;

// Chapter I: a bird on the path. It runs in from the right along the ground towards the hunter,
// who jumps it or stumbles over it. Its pictures are the chapter's bird set, sequence type.
public class Bird {
    private static final int SPEED = 4;
    public int posX;
    public Sprite sprite;
    private final ArcheryGame game;

    public Bird(ArcheryGame game, int x, int y, int type) {
        this.game = game;
        // Kept as an int here, because the sprite's own x is a short.
        this.posX = x;
        this.sprite = new Sprite();
        this.sprite.setAnimationSet(game.birdSprite.getAnimationSet());
        this.sprite.setAnimation(type);
        this.sprite.setX(x);
        this.sprite.setY(y);
    }

    // the ground scrolls by half the hunter's speed, and the bird runs on it
    public void update() {
        // At speed 10 the bird moves 4 + 5 = 9 pixels a call.
        this.posX -= SPEED + this.game.speed / 2;
        this.sprite.setX(this.posX);
        // Always a fixed 40 ms a call, whatever the real tick.
        this.sprite.update(40);
    }

    public void paint(Graphics graphics) {
        this.sprite.paint(graphics);
    }
}
