import javax.microedition.lcdui.Graphics;

// Chapter II: an enemy's shot, flying left. Kind 1 is gone after a hit; kind 2 stays and counts
// one hit (hitLatch). Its pictures are sequences 9 (kind 1) and 10 (kind 2) of the enemies' set.
public class Bullet {
    private static final int SPEED = 6;
    public int x;
    public int kind;
    public int hitLatch;
    public Sprite sprite;

    public Bullet(int x, int y, int kind) {
        this.x = x;
        this.kind = kind;
        this.sprite = new Sprite();
        this.sprite.setAnimationSet(GameScreen.obstacleAnim);
        // Kind 1 plays sequence 9 and kind 2 plays sequence 10.
        this.sprite.setAnimation(8 + kind);
        this.sprite.setX(x);
        this.sprite.setY(y);
    }

    public void move() {
        // Moves 6 pixels a call, and the animation a fixed 40 ms.
        this.x -= SPEED;
        this.sprite.setX(this.x);
        this.sprite.update(40);
    }

    public void paint(Graphics graphics) {
        this.sprite.paint(graphics);
    }
}
