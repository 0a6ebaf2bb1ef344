import javax.microedition.lcdui.Graphics;

// Chapter II: the hero's missile, flying right. Its pictures are sequence 7 of the hero's set.
public class Missile {
    private static final int SPEED = 8;
    public int x;
    public Sprite sprite;

    public Missile(int x, int y, int kind) {
        this.x = x;
        this.sprite = new Sprite();
        this.sprite.setAnimationSet(GameScreen.playerAnim);
        this.sprite.setAnimation(7);
        this.sprite.setX(x);
        this.sprite.setY(y);
    }

    public void move() {
        this.x += SPEED;
        this.sprite.setX(this.x);
        this.sprite.update(40);
    }

    public void paint(Graphics graphics) {
        this.sprite.paint(graphics);
    }
}
