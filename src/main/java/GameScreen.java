/*
 * Runs one scrolling play screen where the player sprite moves up and down at the left, obstacles
 * advance along five lanes and fire bullets, and the player answers with a close swing or by
 * throwing missiles. update(tick) reads keys and advances the player, idle sprite, obstacles and
 * hit counter; paint(g) draws, but it also changes state, because it scrolls the background
 * layers, counts elapsed seconds, and moves bullets and missiles and tests their hits. Most sprite
 * and obstacle state is static and shared across the class. The constructor runs resetState and
 * then initAll, and that order must hold whenever state is rebuilt, since resetState drops the
 * sprites that initAll creates. Play ends with a bar fade that switches the game state, either
 * when enough hits are counted or when the level time runs out.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each of the five obstacles (A to E) has its own lane, spawn timer, state fields and burst
 * sprite, handled by repeated blocks, so a rule change for one obstacle must be made in all five
 * copies.
 */
public class GameScreen
{
	/**
	 * Static owner, used for key state, text drawing, the action callback and the state switch at
	 * the end of a fade.
	 */
	static ArcheryGame               game;
	
	public Image     skyImage;
	public Image     hillImage;
	public Image     cloudImage;
	
	static Sprite    groundA;
	static Sprite    groundB;
	Frame[] groundFrames;
	Animation groundAnim;
	/**
	 * Shared by shuffleIndices, randomBelow and randomRange; it is created in the constructor, so
	 * those helpers throw before then, which randomBelow and randomRange catch and answer with 0.
	 */
	static Random random;
	
	/* screen size */
	public static int     width = 240;
	public static int     height = 320;
	/**
	 * Static and left alone by resetState, so only the constructor sets it back to 0; each
	 * obstacle knocked away adds 50.
	 */
	public static int     score = 0;
	
	/* timers */
	int        tick;
	
	/*
	 * Movement speed variables
	 */
	int skyScrollSpeed = 1;
	/**
	 * Used for every layer except the sky: both hill rows, both cloud rows and the ground move
	 * this many pixels on each paint, not each update.
	 */
	int hillScrollSpeed = 3;
	
	/* sky image location */
	int skyX = 0;
	int skyOffset = 0;
	int skyX2 = 319;
	
	int skyPadA = 0;
	int skyPadB = 480;
	int skyPadC = 0;
	
	/**
	 * The hill, cloud and ground layers keep two copies 240 pixels apart, one screen width, so
	 * when one copy slides off the left edge the other is already on screen.
	 */
	int hillX = 213;
	int hillY = 32;
	int hillX2 = hillX+240;
	int hillY2 = 32;
	
	int cloudX = 319;
	int cloudY = 108;
	int cloudX2 = cloudX+240;
	int cloudY2 = 108;
	
	int hill2X = 19;
	int hill2Y = 104;
	int hill2X2 = hill2X + 240;
	int hill2Y2 = 104;
	
	int cloud2X = 71;
	int cloud2Y = 146;
	int cloud2X2 = cloud2X + 240;
	int cloud2Y2 = 146;
	
	/**
	 * Ground tiles are sprites rather than plain images so they can animate with tick; both sit at
	 * y 231.
	 */
	int groundAX = 0;
	int groundAY = 231;
	int groundBX = groundAX+240;
	int groundBY = 231;
	
	int stripX = 0;
	/* default spawn location */
	int spawnX = 265;
	
	/* obstacle lane height values */
	int laneYLow = 2;
	/**
	 * Lane y values run from obstacle A (laneYLow) to E (laneYBase); a spawn may add a small
	 * offset, but the lane value is restored whenever the obstacle's animation ends.
	 */
	int laneYMid = 55;
	int laneYHigh = 109;
	int laneYTop = 162;
	int laneYBase = 192;
	
	/* spawn timers */
	int spawnTimerA = 0;
	/**
	 * Each timer counts up once per update and its obstacle respawns on the update that finds it
	 * at 0; the negative starts stagger the first spawns, e.g. B starting at -50 reaches 0 after
	 * 50 updates and spawns on the 51st. An obstacle is drawn only while its timer is above 0.
	 */
	int spawnTimerB = -50;
	int spawnTimerC = -70;
	int spawnTimerD = -30;
	int spawnTimerE = -90;
	
	/**
	 * Arguments of randomRange in every spawn: randomBelow(difficultyA) gives the floor,
	 * difficultyB the highest case returned and difficultyC the modulus. paintPlayer raises all
	 * three together every 10 seconds until difficultyA reaches 5.
	 */
	int difficultyA = 2;
	int difficultyB = 1;
	int difficultyC = 3;
	
	/**
	 * lives also serves as throw ammunition: each missile costs one, the right key starts a throw
	 * only while it is above 0, and paintPlayer adds one back every 20 seconds up to maxLives.
	 */
	int maxLives = 5;
	int     lives = 5;
	
	/**
	 * idleSprite stays at x 0, y 250 and switches to its animation 1 whenever the player starts a
	 * swing or a throw.
	 */
	static Sprite	 player;
	static Sprite	 idleSprite;
	static Sprite    hudFrame;
	static Sprite    hitCounter;
	
	/**
	 * Five reusable obstacle sprites, one per lane; a respawn moves the same sprite back to
	 * spawnX, and a knock-away moves it 800 pixels left.
	 */
	static Sprite    obstacleA;
	static Sprite    obstacleB;
	static Sprite    obstacleC;
	static Sprite    obstacleD;
	static Sprite    obstacleE;
	
	static Frame[] playerFrames;
	static Animation playerAnim;

	/**
	 * obstacleState values: the animation an obstacle goes back to each time its current animation
	 * ends.
	 */
	public static int obstacleStateA = 0;
	public static int obstacleStateB = 0;
	public static int obstacleStateC = 0;
	public static int obstacleStateD = 0;
	public static int obstacleStateE = 0;
	
	/**
	 * obstacleTarget values: the animation shown once the obstacle enters the trigger zone; while
	 * it shows, the obstacle stops moving left. A target of 5 also fires a bullet each time the
	 * obstacle's animation ends.
	 */
	public static int obstacleTargetA = 0;
	public static int obstacleTargetB = 0;
	public static int obstacleTargetC = 0;
	public static int obstacleTargetD = 0;
	public static int obstacleTargetE = 0;

	/**
	 * obstacleKind values: passed to each Bullet the obstacle fires; paintBullets treats kind 2
	 * differently from the rest.
	 */
	public static int obstacleKindA = 0;
	public static int obstacleKindB = 0;
	public static int obstacleKindC = 0;
	public static int obstacleKindD = 0;
	public static int obstacleKindE = 0;
	
	/**
	 * obstacleHit values: set when the obstacle first reaches the trigger zone, so the target
	 * animation starts only once per spawn; every spawn case clears them.
	 */
	public static boolean obstacleHitA = false;
	public static boolean obstacleHitB = false;
	public static boolean obstacleHitC = false;
	public static boolean obstacleHitD = false;
	public static boolean obstacleHitE = false;
	
	/**
	 * obstacleFlag values: one pending shot, set together with obstacleHit and cleared once the
	 * bullet leaves at frame 3 of animation 3.
	 */
	public static boolean obstacleFlagA = false;
	public static boolean obstacleFlagB = false;
	public static boolean obstacleFlagC = false;
	public static boolean obstacleFlagD = false;
	public static boolean obstacleFlagE = false;
	
	/**
	 * Keeps a throw from launching more than one missile while the player's animation 5 stays on
	 * frame 3; it clears as soon as the animation is anything else.
	 */
	public static boolean throwLatch = false;
	
	public static Frame[] obstacleFrames;
	public static Animation obstacleAnim;	
	
	public static Frame[] burstFrames;
	public static Animation burstAnim;
	
	/**
	 * burstA to burstE mark hits on the obstacle of the same letter; burstF marks a missile
	 * meeting a bullet and uses its own animation set.
	 */
	static Sprite burstA;
	static Sprite burstB;
	static Sprite burstC;
	static Sprite burstD;
	static Sprite burstE;
	static Sprite burstF;
	
	/*
	 * Jumping variables
	 */
	public static int jumpTicks = 0;
	/**
	 * Player x; setX is called with it only in initPlayer, so only y changes during play.
	 */
	public static int playerX = -5;
	/**
	 * Player y, kept between jumpFloor (10, highest on screen) and jumpCeiling (210, lowest);
	 * smaller values are higher.
	 */
	public static int jumpY = 100;
	
	
	/* vertical limits of the player */
	public static int jumpFloor = 10;
	/**
	 * While jumpY sits at this value, lane E spawns roll with modulus 5 instead of difficultyC.
	 */
	public static int jumpCeiling = 210;
	
	/**
	 * Hits taken; it selects the hit counter's frame, and reaching the counter's last frame index
	 * starts fadeToNext.
	 */
	public static int hitCount = 0;
	/**
	 * 0 means the player can be hit; a hit sets it to 1 and updatePlayer counts it up to 30 before
	 * clearing it. While it is not a multiple of 4 the player and idle sprite are not drawn, so
	 * they blink.
	 */
	public static int hitCooldown = 0;/* hit cooldown timer */
	
	/**
	 * Set to 2 or 8 by updateCountdown in mode 1.
	 */
	public static int nextAction = 0;/* variable for next event */
	/**
	 * Counts from -20 up to 0 before the first choice of nextAction.
	 */
	public static int actionTimer = -20;/* event timer */
	/**
	 * update returns early in mode 1 once this reaches 7; it starts at 3.
	 */
	public static int phase = 3;
	/**
	 * 0 runs normal play in update; any other value runs the countdown branch. paintPlayer sets it
	 * to 1 after 600 counted seconds.
	 */
	public static int mode = 0;/* controls game mode */
	
	public boolean pausedA = false;
	public int pauseX = 65;
	public int     pauseY = 250;
	
	public boolean pausedB = false;
	public static int pauseTimer = 0;
	public static int idleY = 250;
	
	public boolean pausedC = false;
	
	/**
	 * Height in pixels of each black bar drawn by transitionOut and fadeToNext; both methods grow
	 * this same value.
	 */
	int  fadeHeight = 0;
	boolean fadeActive = false;
	
	int idleTimerA = 0;
	int     idleTimerB = 0;
	
	/**
	 * Counted by paintPlayer from changes of the clock's seconds digit; drives difficulty, life
	 * refills, the end of spawning at levelLength and the exit fade five seconds later.
	 */
	int     secondsElapsed = 0;
	/**
	 * Last seconds digit seen, 0 to 9.
	 */
	int     lastSecond = 0;
	int     levelLength = 100;
	
	/**
	 * Filled by shuffleIndices with distinct values 0 to 9 when the ground is set up.
	 */
	public static int[] shuffled;
	
	/**
	 * Scratch boxes refilled by every checkCollision call, 25 for the first sprite and 5 for the
	 * second; being static, all calls share them.
	 */
	private static Hitbox[] hitboxesA;
	private static Hitbox[] hitboxesB;
	
	static int hitIndex = -1;
	/**
	 * Box positions from the last hit found by checkCollision (first sprite in hitX1/hitY1, second
	 * in hitX2/hitY2); callers read them right after a true result to place a burst.
	 */
	static int hitX1 = 0;
	static int hitY1 = 0;
	
	static int hitX2 = 0;
	static int hitY2 = 0;
	
	public int shotCount = 0;
	
	/**
	 * Shots from obstacles, moved, drawn, removed and tested against the player in paintBullets.
	 */
	public static Vector bullets;
	/**
	 * Player missiles, handled in paintMissiles; release sets both vectors to null.
	 */
	public static Vector missiles;
	
	/**
	 * Runs resetState before initAll because resetState clears the sprites that initAll loads;
	 * score is zeroed here because resetState leaves it.
	 */
	public GameScreen(ArcheryGame game)
	{
		GameScreen.game = game;
		hitboxesA = Hitbox.createArray(null, 25);
		hitboxesB = Hitbox.createArray(null, 5);
		
		// Both vectors start empty with capacity 0 and grow one slot at a time.
		bullets = new Vector(0,1);
		missiles = new Vector(0,1);
				
		width  = 240;
		height = 320;
		random = new Random();
		resetState();
		initAll();
		score = 0;
	} 
	
	/**
	 * Loads and builds every sprite; it must run before the first paint or update, since
	 * paintFrame reads hitCounter without a null check.
	 */
	public void initAll()
	{
		initGround();	
		initPlayer();
		initIdle();
		initObstacles();
		initBursts();
		initHud();
	}
    
	/**
	 * Entry point for drawing; any exception from paintFrame is printed and the rest of the frame
	 * is dropped instead of reaching the caller.
	 */
	public void paint( Graphics g )
	{
		try
		{
			paintFrame( g );
		}
		catch( Exception e ) { e.printStackTrace(); }
	}
	
	/****************************************/
	/*			 RESET CLASS STATE			*/
	/**************************************/
	public void resetState()
	{
		/* restore lives */
		lives = maxLives;
		
		// Puts positions, timers, difficulty, obstacle state and fades back to their start values
		// and drops every sprite and image; score, tick, jumpTicks and the contents of bullets and
		// missiles are left as they are, so initAll must follow before drawing.
		this.skyImage = null;
		this.hillImage = null;		
		this.cloudImage = null;
		
		groundA = null;
		groundB = null;
		
		groundFrames = null;
		groundAnim = null;
		
		/* sky image location */
		skyX = 0;
		skyOffset = 0;
		skyX2 = 319;
		
		skyPadA = 0;
		skyPadB = 480;
		skyPadC = 0;
		
		hillX = 213;
		hillY = 32;
		hillX2 = hillX+240;
		hillY2 = 32;
		
		cloudX = 319;
		cloudY = 108;
		cloudX2 = cloudX+240;
		cloudY2 = 108;
		
		hill2X = 19;
		hill2Y = 104;
		hill2X2 = hill2X + 240;
		hill2Y2 = 104;
		
		cloud2X = 71;
		cloud2Y = 146;
		cloud2X2 = cloud2X + 240;
		cloud2Y2 = 146;
		
		groundAX = 0;
		groundAY = 231;
		groundBX = groundAX+240;
		groundBY = 231;
		
		stripX = 0;
		// This is 280, not the 265 in the field declaration, and the constructor runs resetState,
		// so 280 is the spawn x actually in use.
		spawnX = 280;
		
		/* spawn timers */
		spawnTimerA = 0;
		spawnTimerB = -50;
		spawnTimerC = -70;
		spawnTimerD = -30;
		spawnTimerE = -90;
		
		difficultyA = 2;
		difficultyB = 1;
		difficultyC = 3;
		
		
		
		player = null;
		idleSprite = null;
		hudFrame = null;
		hitCounter = null;
		obstacleA = null;
		obstacleB = null;
		obstacleC = null;
		obstacleD = null;
		obstacleE = null;
		playerFrames = null;
		playerAnim = null;
		obstacleStateA = 0;
		obstacleStateB = 0;
		obstacleStateC = 0;
		obstacleStateD = 0;
		obstacleStateE = 0;
		obstacleTargetA = 0;
		obstacleTargetB = 0;
		obstacleTargetC = 0;
		obstacleTargetD = 0;
		obstacleTargetE = 0;
		obstacleKindA = 0;
		obstacleKindB = 0;
		obstacleKindC = 0;
		obstacleKindD = 0;
		obstacleKindE = 0;
		obstacleHitA = false;
		obstacleHitB = false;
		obstacleHitC = false;
		obstacleHitD = false;
		obstacleHitE = false;
		obstacleFlagA = false;
		obstacleFlagB = false;
		obstacleFlagC = false;
		obstacleFlagD = false;
		obstacleFlagE = false;
		throwLatch = false;
		obstacleFrames = null;
		obstacleAnim = null;
		burstFrames = null;
		burstAnim = null;
		burstA = null;
		burstB = null;
		burstC = null;
		burstD = null;
		burstE = null;
		burstF = null;
		hitCount = 0;
		hitCooldown = 0;
		nextAction = 0;
		actionTimer = -20;
		phase = 3;
		mode = 0;
		pausedA = false;
		pausedB = false;
		pausedC = false;
		fadeActive = false;
		fadeHeight = 0;
		idleTimerA = 0;
		idleTimerB = 0;
		secondsElapsed = 0;
		lastSecond = 0;
		hitCount = 0;
		jumpY = 100;
	}
	
	/* let go of the chapter's sprites, images and shots */
	public void release()
	{
		// After this, bullets and missiles stay null until the constructor runs again.
		resetState();
		bullets = null;
		missiles = null;
	}
	
	/****************************************/
	/*			   GROUND METHOD			*/
	/**************************************/
	public void initGround()
	{
		// shuffleIndices needs shuffled allocated first; with 10 slots and a limit of 10 the
		// result is a permutation of 0 to 9.
		shuffled = new int[10];
		shuffleIndices(10);
		
		// Images and animations are looked up by numeric resource id through GameResources.
		skyImage 	= GameResources.getImage( 4119 );
		hillImage	= GameResources.getImage( 4106 );
		cloudImage  = GameResources.getImage( 4107 );
		
		/* create animation for ground sprite */
		groundFrames = GameResources.loadFrames(4105);
		groundAnim = GameResources.loadAnimation( 4100 );
		// Frames are attached before either ground sprite uses the animation set, and both ground
		// sprites share that one set.
		groundAnim.setFrames( groundFrames );
		
		/* create groundA sprite */
		groundA = new Sprite();
		groundA.setAnimationSet(groundAnim);
		groundA.setAnimation(0);
		groundA.setX(groundAX);
		groundA.setY(groundAY);
		
		/* create groundB sprite */
		groundB = new Sprite();
		groundB.setAnimationSet(groundAnim);
		groundB.setAnimation(0);
		groundB.setX(groundBX);
		groundB.setY(groundBY);
	}
	
	/****************************************/
	/*			PAINT BACKGROUNDS			*/
	/**************************************/
	public void paintBackgrounds( Graphics	g )
	{
		// Each layer is drawn at its current x and then moved, so a new position shows on the next
		// paint. A copy that has slid fully past the left edge jumps to the right of its partner:
		// sky copies are spaced by the sky image width, the other layers by width.
		GameCanvas.drawImage( g, skyImage, skyX, 0, Graphics.LEFT | Graphics.TOP);
		GameCanvas.drawImage( g, skyImage, skyX2, 0, Graphics.LEFT | Graphics.TOP );
		skyX -= skyScrollSpeed;
		skyX2 -= skyScrollSpeed;
		
		// If the sky image is W wide and skyX falls below -W, skyX becomes skyX2 + W, directly
		// behind the other copy, so the two copies always abut.
		if( skyX < -skyImage.getWidth())
			skyX = skyX2 + skyImage.getWidth();
		
		if( skyX2 < -skyImage.getWidth())
			skyX2 = skyX + skyImage.getWidth();
		
		GameCanvas.drawImage( g, hillImage, hillX, hillY, Graphics.LEFT | Graphics.TOP);
		GameCanvas.drawImage( g, hillImage, hillX2, hillY2, Graphics.LEFT | Graphics.TOP );
		hillX -= hillScrollSpeed;
		hillX2 -= hillScrollSpeed;
		
		// Hill copies start 240 apart (213 and 453); when one passes minus the image width it is
		// placed 240 right of the other, and since both move 3 per paint the spacing holds.
		if( hillX < -hillImage.getWidth())
			hillX = hillX2 + width;
		
		if( hillX2 < -hillImage.getWidth())
			hillX2 =hillX + width;
		
		GameCanvas.drawImage( g, cloudImage, cloudX, cloudY, Graphics.LEFT | Graphics.TOP);
		GameCanvas.drawImage( g, cloudImage, cloudX2, cloudY2, Graphics.LEFT | Graphics.TOP );
		cloudX -= hillScrollSpeed;
		cloudX2 -= hillScrollSpeed;
		
		if( cloudX < -cloudImage.getWidth() )
			cloudX = cloudX2 + width;
		
		if( cloudX2 < -cloudImage.getWidth() )
			cloudX2 = cloudX + width;
		
		GameCanvas.drawImage( g, hillImage, hill2X, hill2Y, Graphics.LEFT | Graphics.TOP);
		GameCanvas.drawImage( g, hillImage, hill2X2, hill2Y2, Graphics.LEFT | Graphics.TOP );
		hill2X -= hillScrollSpeed;
		hill2X2 -= hillScrollSpeed;
		
		if( hill2X < -hillImage.getWidth())
			hill2X = hill2X2 + width;
		
		if( hill2X2 < -hillImage.getWidth())
			hill2X2 =hill2X + width;

		GameCanvas.drawImage( g, cloudImage, cloud2X, cloud2Y, Graphics.LEFT | Graphics.TOP);
		GameCanvas.drawImage( g, cloudImage, cloud2X2, cloud2Y2, Graphics.LEFT | Graphics.TOP );
		cloud2X -= hillScrollSpeed;
		cloud2X2 -= hillScrollSpeed;
		
		if( cloud2X < -cloudImage.getWidth() )
			cloud2X = cloud2X2 + width;
		
		if( cloud2X2 < -cloudImage.getWidth() )
			cloud2X2 = cloud2X + width;
		
		// Ground sprites are painted before their new x is set below, so they too show the
		// previous paint's position.
		groundA.paint(g);
		groundB.paint(g);
		groundAX -= hillScrollSpeed;
		groundBX -= hillScrollSpeed;
		
		if( groundAX < -groundA.getWidth( 0 ))
			groundAX = groundBX + width;
		
		if( groundBX < -groundB.getWidth( 0 ))
			groundBX = groundAX + width;
		
		groundA.setX( groundAX );
		groundB.setX( groundBX );
		
		// Advances the ground animation with the tick stored by update.
		groundA.update( tick );
		groundB.update( tick );
	}
	
	/****************************************/
	/*			   PAINT FRAME		  	*/
	/**************************************/
    public void paintFrame( Graphics g )
    {		
		// Clears to white, then draws back to front; each layer has its own try so a failure in
		// one still lets the later layers draw.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		
		// DRAW GRAPHICS
        try 
		{
			paintBackgrounds(g);
		} 
        catch (Exception e) 
        {
			e.printStackTrace();
		}
        
        try
        {
        	paintIdle(g);
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        
        try
        {
        	paintPlayer( g );
        } 
        catch (Exception e) 
        {
			e.printStackTrace();
		}
		
		try
		{
			paintObstacles( g );
		}
        catch (Exception e) 
        {
			e.printStackTrace();
		}
        
        try
        {
        	paintEffects( g );
        }
        catch (Exception e) 
        {
			e.printStackTrace();
		}
        
		try 
		{
			paintHud( g );
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Reaching the hit counter's last frame index starts fadeToNext, which then runs on every
		// later paint, growing the bars until it switches state.
		if( hitCount >= hitCounter.getFrameCount()-1 )
			fadeToNext( g );
		
		// stripX steps 0, 4, ... 240, then 244 exceeds width and it wraps to 0, so it stays within
		// 0 to 240.
		stripX += 4;
		if( stripX > width )
			stripX = 0;
		
		// Spawning stops at levelLength (100) seconds and the exit bars start five seconds later;
		// if both fades run in one paint, fadeHeight grows by 20.
		if( secondsElapsed >= (levelLength+5) )
			transitionOut( g );
	}
    
    public void initPlayer()
    {
    	// Player starts at (playerX, jumpY), which is (-5, 100) after a reset.
    	playerFrames = GameResources.loadFrames( 4103 );
		playerAnim = GameResources.loadAnimation( 4098 );
		playerAnim.setFrames( playerFrames );
		player = new Sprite();
		player.setAnimationSet(playerAnim);
		player.setAnimation( 0 );
		player.setX(playerX);
		player.setY(jumpY);
    }
    
    public void updateIdle()
    {
    	// A false result from Sprite.update is taken as the end of the animation; the idle sprite
    	// then returns to animation 0, the same pattern the player and obstacles use.
    	if( !idleSprite.update( tick ))
    		idleSprite.setAnimation( 0 );
    }
    
    public void paintIdle( Graphics g )
    {
    	// Drawn only when hitCooldown is a multiple of 4, so it blinks together with the player
    	// during a cooldown.
    	if( hitCooldown%4 == 0)
    	{
    		idleSprite.paint(g);
    	}
    }
    
    public void initIdle()
    {
    	Frame[] idleFrames = GameResources.loadFrames( 4104 );
		Animation idleAnim = GameResources.loadAnimation( 4099 );
		idleAnim.setFrames( idleFrames );
		idleSprite = new Sprite();
		idleSprite.setAnimationSet( idleAnim );
		idleSprite.setAnimation( 0 );
		idleSprite.setX( 0 );
		idleSprite.setY(idleY);
    }
    
    public void updateHitCounter()
    {
    	// Frames are set straight from hitCount instead of by update; counts past the last frame
    	// leave the last one showing.
    	if( hitCount < hitCounter.getFrameCount() )
    		hitCounter.setFrame( hitCount );
    }
    
    public void paintHud( Graphics g )
    {
    	// HUD sprites are skipped while null.
    	if( hudFrame != null )
    		hudFrame.paint( g );
    	
    	if( hitCounter != null )
    		hitCounter.paint( g );
    	
    	// Lives and score are converted to strings and drawn through game.drawText.
    	game.drawText( g, ""+lives, width, 136, 7, 20, 3 );
    	game.drawText( g, ""+score, width, 193, 6, 20, 3 );
    }
    
    public void initHud()
    {
    	Frame[] numberFrames = GameResources.loadFrames( 20494 );
		Animation hudAnim = GameResources.loadAnimation( 20484 );
		hudAnim.setFrames( numberFrames );
		hudFrame = new Sprite();
		hudFrame.setAnimationSet( hudAnim );
		hudFrame.setAnimation( 0 );
		hudFrame.setX( 0 );
		hudFrame.setY( 0 );
			
		// hudFrame and hitCounter share the one animation set loaded above; hudFrame shows
		// animation 0 and hitCounter animation 1, both at the top-left corner.
		hitCounter = new Sprite();
		hitCounter.setAnimationSet( hudAnim );
		hitCounter.setAnimation( 1 );
		hitCounter.setX( 0 );
		hitCounter.setY( 0 );	
    }
    
	public void transitionOut( Graphics g )
	{
		// Bars are drawn before they grow, so what shows on screen is 10 pixels shorter than
		// fadeHeight after this call.
		g.setColor(0x000000);
		g.fillRect(0,0, width, fadeHeight );
		g.fillRect(0, height-fadeHeight, width, fadeHeight );
		
		if( fadeHeight < height)
			fadeHeight+=10;
		
		// From 0 the bars grow 10 per paint, so on the 18th paint fadeHeight reaches 180 (height/2
		// + 20); the bars just drawn were 170 each, together covering all 320 rows, and gameState
		// 21 is entered.
		if( fadeHeight >= (height/2)+20 )
		{
			fadeActive = false;
			ArcheryGame.gameState = 21;
			game.enterState();
		}
	}
	
	/**
	 * Same bar fade as transitionOut, but started when the hit counter fills and finishing in
	 * gameState 22.
	 */
	public void fadeToNext( Graphics g )
	{
		g.setColor(0x000000);
		g.fillRect(0,0, width, fadeHeight );
		g.fillRect(0, height-fadeHeight, width, fadeHeight );
		
		if( fadeHeight < height)
			fadeHeight+=10;
		
		if( fadeHeight >= (height/2)+20 )
		{
			fadeActive = false;
			ArcheryGame.gameState = 22;
			game.enterState();
		}
	}
    
    /**
     * Besides drawing the player and missiles, this keeps the play clock, so secondsElapsed and
     * everything driven by it advance only while frames are painted.
     */
    public void paintPlayer( Graphics g )
    {
    	// Only the last digit of the wall-clock seconds is compared, so each change of digit
    	// counts as one second; a gap of several seconds between paints still adds just one.
    	int second = (int)(System.currentTimeMillis()/1000) % 10;
    	
    	if( second != lastSecond )
    	{
    		lastSecond = (int)(System.currentTimeMillis()/1000) % 10;
    		++secondsElapsed;
    		
    		// Raises all three difficulty values at 10, 20 and 30 seconds: 2, 1, 3 become 3, 2, 4,
    		// then 4, 3, 5, then 5, 4, 6, after which difficultyA is 5 and the block no longer
    		// runs.
    		if( secondsElapsed%10 == 0 && difficultyA < 5 )
			{
				++difficultyA;
				++difficultyB;
				++difficultyC;
						
				if( (secondsElapsed > 60 ) && 
					(difficultyC >= 6) )
						difficultyC  = 5;
			}
    		
    		// One life back every 20 seconds, never above maxLives.
    		if( secondsElapsed%20 == 0 )
    		{
    			++lives;
    			
    			if( lives > maxLives )
    				lives = maxLives;
    		}
    	}
    	
    	// After 600 counted seconds update switches to its mode 1 branch.
    	if( secondsElapsed > 600 )
    		mode = 1;
    	else if ( secondsElapsed > 500000 )
    		mode = 0;
    	
    	// Blinks with the idle sprite during a hit cooldown; missiles are drawn even on frames
    	// where the player is hidden.
    	if( hitCooldown%4 == 0 )
    	{
    		player.paint(g);
    	}
		
    	try
		{
			paintMissiles(g);
		}
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
		
    }
   
    /* update player sprite */
    public void updatePlayer()
    {
		// When the current animation ends the player returns to animation 0, which update requires
		// before it starts another swing or throw or lets the player fall.
		if( !player.update( tick ))
			player.setAnimation(0);
		
		// Animation 5 is the throw started by the right key. On its frame 3 one missile leaves
		// from the player's position and one life is spent, clamped at 0; throwLatch stops later
		// updates on that frame from throwing again.
		if( player.getAnimation() == 5 )
		{
			if( !throwLatch )
			{
				if( player.getFrame() == 3 )
				{
					/* reset throwLatch  */
					throwLatch = true;
					
					/* reduce player health */
					--lives;
					
					if( lives < 0 )
						lives = 0;
					/* create missile */
					missiles.addElement(new Missile(player.getX(), player.getY(), 1));
				}
				else
				{
					/* unlock throwLatch  */
					throwLatch = false;
				}
			}
		}
		else
		{
			/* reset throwLatch  */
			throwLatch = false;
		}
		
		/*player hit detection */
		if( hitCooldown == 0 )
		{
			/* check obstacle collision against player */
			if( checkCollision( obstacleA, -1, player, 0 ) )
			{
				// Each obstacle's hitbox groups are tested against the player's group 0. The
				// cooldown is checked once before all five tests, so several obstacles touching in
				// the same update each add one hit.
				++hitCount;
				++hitCooldown;
			}
			
			if( checkCollision( obstacleB, -1, player, 0 ) )
			{
				++hitCount;
				++hitCooldown;
			}
			
			if( checkCollision( obstacleC, -1, player, 0 ) )
			{
				++hitCount;
				++hitCooldown;
			}
			
			if( checkCollision( obstacleD, -1, player, 0 ) )
			{
				++hitCount;
				++hitCooldown;
			}
			
			if( checkCollision( obstacleE, -1, player, 0 ) )
			{
				++hitCount;
				++hitCooldown;
			}
		}
		
		
		/* frame hit cooldown */
		if( hitCooldown < 30 && hitCooldown > 0 )
		{
			// A hit leaves hitCooldown at 1, this step makes it 2, and it climbs by one per update
			// to 30; the next update resets it to 0, so new contact is ignored for about 29
			// updates.
			++hitCooldown;
		}
		else
			hitCooldown = 0;
		
		
		// Animation 6 is the swing started by the fire key; each obstacle's group 0 is tested
		// against the player's group 1. A hit pushes the obstacle 800 pixels left, far off screen
		// until it respawns, starts its burst at the obstacle's hit box and scores 50.
		if( player.getAnimation() == 6 )
		{
			/* obstacle A */
			if( checkCollision( obstacleA, 0, player, 1 ) )
			{
				obstacleA.setX( obstacleA.getX() - 800 );
				burstA.setAnimation(0);
				burstA.setX( hitX1 );
				burstA.setY( hitY1 );
				score += 50;
			}
			
			
			/* obstacle B */
			if( checkCollision( obstacleB, 0, player, 1 ) )
			{
				obstacleB.setX( obstacleB.getX() - 800 );
				burstB.setAnimation(0);
				burstB.setX( hitX1 );
				burstB.setY( hitY1 );
				score += 50;
			}
			
			
			/* obstacle C */
			if( checkCollision( obstacleC, 0, player, 1 ) )
			{
				obstacleC.setX( obstacleC.getX() - 800 );
				burstC.setAnimation(0);
				burstC.setX( hitX1 );
				burstC.setY( hitY1 );
				score += 50;
			}
			
			
			/* obstacle D */
			if( checkCollision( obstacleD, 0, player, 1 ) )
			{
				obstacleD.setX( obstacleD.getX() - 800 );
				burstD.setAnimation(0);
				burstD.setX( hitX1 );
				burstD.setY( hitY1 );
				score += 50;
			}
			
			
			/* obstacle E */
			if( checkCollision( obstacleE, 0, player, 1 ) )
			{
				obstacleE.setX( obstacleE.getX() - 800 );
				burstE.setAnimation(0);
				burstE.setX( hitX1 );
				burstE.setY( hitY1 );
				score += 50;
			}
		}
    }
    
    public void paintObstacles( Graphics g )
    {
    	// An obstacle is hidden while its spawn timer is 0 or less, which covers the staggered
    	// delay before its first spawn.
    	if( spawnTimerA > 0 )
	    	if( obstacleA != null )
	    		obstacleA.paint(g);
	    
	    if( spawnTimerB > 0 )
	    	if( obstacleB != null )
	    		obstacleB.paint(g);
	    
	    if( spawnTimerC > 0 )
	    	if( obstacleC != null )
	    		obstacleC.paint(g);
	    
	    if( spawnTimerD > 0 )
	    	if( obstacleD != null )
	    		obstacleD.paint(g);
	    
	    if( spawnTimerE > 0 )
	    	if( obstacleE != null )
	    		obstacleE.paint(g);
	    
	    // Bullets are moved, drawn and tested against the player here, so they advance per paint.
	    paintBullets(g);
    }
    
    /* update obstacle sprites */
    public void updateObstacles()
    {    	
    	// For each obstacle: when its animation ends it goes back to its state animation and lane
    	// y, and an obstacle whose target is 5 fires a bullet at that moment.
    	if( obstacleA != null )
    	{
    		/* obstacle animation */
    		if( !obstacleA.update( tick ))
    		{
    			obstacleA.setAnimation( obstacleStateA );
    			obstacleA.setY(laneYLow);
    			
    			if( obstacleTargetA == 5 )
    				bullets.addElement(new Bullet(width/2-10,obstacleA.getY(), obstacleKindA));
    		}
    		
    		/* fire */
    		if( obstacleFlagA && obstacleA.getAnimation() == 3 &&
    			obstacleA.getFrame() == 3 )
    		{
    			// A pending shot leaves on frame 3 of animation 3, the target animation of spawn
    			// case 1, from x width/2-10 on the obstacle's row; clearing the flag limits it to
    			// one bullet per trigger.
    			bullets.addElement(new Bullet(width/2-10,obstacleA.getY(), obstacleKindA));
    			obstacleFlagA = false;
    		}
    	}
    	
    	if( obstacleB != null )
    	{
    		/* obstacle animation */
    		if( !obstacleB.update( tick ))
    		{
    			obstacleB.setAnimation( obstacleStateB );
    			obstacleB.setY(laneYMid);
    			
    			if( obstacleTargetB == 5 )
    				bullets.addElement(new Bullet(width/2-10,obstacleB.getY(), obstacleKindB));
    			
    		}
    		
    		/* fire */
    		if( obstacleFlagB && obstacleB.getAnimation() == 3 &&
    			obstacleB.getFrame() == 3 )
    		{
    			bullets.addElement(new Bullet(width/2-10,obstacleB.getY(), obstacleKindB));
    			obstacleFlagB = false;
    		}
    	}
    	
    	if( obstacleC != null )
    	{
    		/* obstacle animation */
    		if( !obstacleC.update( tick ))
    		{
    			obstacleC.setAnimation( obstacleStateC );
    			obstacleC.setY(laneYHigh);
    			
    			if( obstacleTargetC == 5 )
    				bullets.addElement(new Bullet(width/2-10,obstacleC.getY(), obstacleKindC));
    		}
    		
    		/* fire */
    		if( obstacleFlagC && obstacleC.getAnimation() == 3 &&
    			obstacleC.getFrame() == 3 )
    		{
    			bullets.addElement(new Bullet(width/2-10,obstacleC.getY(), obstacleKindC));
    			obstacleFlagC = false;
    		}
    	}
    	
    	if( obstacleD != null )
    	{
    		/* obstacle animation */
    		if( !obstacleD.update( tick ))
    		{
    			obstacleD.setAnimation( obstacleStateD );
    			obstacleD.setY(laneYTop);
    			
    			if( obstacleTargetD == 5 )
    				bullets.addElement(new Bullet(width/2-10,obstacleD.getY(), obstacleKindD));
    		}
    		
    		/* fire */
    		if( obstacleFlagD && obstacleD.getAnimation() == 3 &&
    			obstacleD.getFrame() == 3 )
    		{
    			bullets.addElement(new Bullet(width/2-10,obstacleD.getY(), obstacleKindD));
    			obstacleFlagD = false;
    		}
    	}
    	
    	if( obstacleE != null )
    	{
    		/* obstacle animation */
    		if( !obstacleE.update( tick ))
    		{
    			obstacleE.setAnimation( obstacleStateE );
    			obstacleE.setY(laneYBase);
    			
    			if( obstacleTargetE == 5 )
    			bullets.addElement(new Bullet(width/2-10,obstacleE.getY(), obstacleKindE));
    		}
    		
    		/* fire */
    		if( obstacleFlagE && obstacleE.getAnimation() == 3 &&
    			obstacleE.getFrame() == 3 )
    		{
    			bullets.addElement(new Bullet(width/2-10,obstacleE.getY(), obstacleKindE));
    			obstacleFlagE = false;
    		}
    	}
    	
    	if( spawnTimerA == 0 )
    	{
    		// Moving the timer off 0 at once makes this spawn run only once per cycle. The roll
    		// picks case 1 to 4; a roll of 0 matches no case and leaves the obstacle where it is.
    		// With the start values 2, 1, 3 the roll gives only 0 or 1.
    		++spawnTimerA;	
    		/* set obstacle type */
			switch( randomRange(randomBelow(difficultyA), difficultyB, difficultyC ) )
			{
				/* set obstacle anim state */
				case 1:
				{
					// Case 1 walks in with animation 2, switches to animation 3 in the trigger
					// zone and fires one kind 1 bullet there; lane A cases 1 and 2 start 5 pixels
					// below laneYLow until the first animation end puts them back on it.
					obstacleA.setAnimation( 2 );
					obstacleA.setX( spawnX );
					obstacleA.setY(laneYLow+5);
					obstacleStateA = 2;
					obstacleTargetA = 3;
					obstacleKindA = 1;
					obstacleHitA = false;
					obstacleFlagA = false;
					break;
				}
				
				case 2:
				{
					// Case 2 uses animation 6 with target 5, so it fires a kind 2 bullet each time
					// its animation ends, before and after reaching the trigger zone.
					obstacleA.setAnimation( 6 );
					obstacleA.setX( spawnX );
					obstacleA.setY(laneYLow+5);
					obstacleStateA = 6;
					obstacleTargetA = 5;
					obstacleKindA = 2;
					obstacleHitA = false;
					obstacleFlagA = false;
					break;
				}
				/* set obstacle anim state */
				case 3:
				{
					// Case 3 leaves obstacleKindA unchanged, so it keeps the kind of the previous
					// spawn; its target is neither 3 nor 5, so it has no shot.
					obstacleA.setAnimation( 0 );
					obstacleA.setX( spawnX );
					obstacleA.setY(laneYLow);
					obstacleStateA = 0;
					obstacleTargetA = 1;
					obstacleHitA = false;
					obstacleFlagA = false;
					break;
				}
				
				/* set obstacle anim state */
				case 4:
				{
					// Case 4 sets kind 1 but, like case 3, has a target that is neither 3 nor 5
					// and so fires nothing.
					obstacleA.setAnimation( 8 );
					obstacleA.setX( spawnX );
					obstacleA.setY(laneYLow);
					obstacleStateA = 8;
					obstacleTargetA = 7;
					obstacleKindA = 1;
					obstacleHitA = false;
					obstacleFlagA = false;
					break;
				}
			}
    	}
    	
    	if( spawnTimerB == 0 )
    	{
    		++spawnTimerB;
    		/* set obstacle type */
			switch( randomRange(randomBelow(difficultyA), difficultyB, difficultyC ) )
			{
				/* set obstacle anim state */
				case 1:
				{
					obstacleB.setAnimation( 2 );
					obstacleB.setX( spawnX );
					obstacleB.setY(laneYMid);
					obstacleStateB = 2;
					obstacleTargetB = 3;
					obstacleKindB = 1;
					
					/* reset obstacle state */
					obstacleHitB = false;
					obstacleFlagB = false;
					break;
				}
				
				case 2:
				{
					obstacleB.setAnimation( 6 );
					obstacleB.setX( spawnX );
					obstacleB.setY(laneYMid);
					obstacleStateB = 6;
					obstacleTargetB = 5;
					obstacleKindB = 2;
					
					/* reset obstacle state */
					obstacleHitB = false;
					obstacleFlagB = false;
					break;
				}
				
				/* set obstacle anim state */
				case 3:
				{
					obstacleB.setAnimation( 0 );
					obstacleB.setX( spawnX );
					obstacleB.setY(laneYMid);
					obstacleStateB = 0;
					obstacleTargetB = 1;
					
					/* reset obstacle state */
					obstacleHitB = false;
					obstacleFlagB = false;
					break;
				}
				
				/* set obstacle anim state */
				case 4:
				{
					obstacleB.setAnimation( 8 );
					obstacleB.setX( spawnX );
					obstacleB.setY(laneYMid);
					obstacleStateB = 8;
					obstacleTargetB = 7;
					obstacleKindB = 1;
					
					/* reset obstacle state */
					obstacleHitB = false;
					obstacleFlagB = false;
					break;
				}
				
				// A roll of 0 lands here and leaves lane B as it was.
				default:
				{
					
				}
			}
    	}
    	
    	if( spawnTimerC == 0 )
    	{
    		++spawnTimerC;
    		
    		/* set obstacle type */
			switch( randomRange(randomBelow(difficultyA), difficultyB, difficultyC ) )
			{
				/* set obstacle anim state */
				case 1:
				{
					obstacleC.setAnimation( 2 );
					obstacleC.setX( spawnX );
					obstacleC.setY(laneYHigh);
					obstacleStateC = 2;
					obstacleTargetC = 3;
					obstacleKindC = 1;
					
					/* reset obstacle state */
					obstacleHitC = false;
					obstacleFlagC = false;
					break;
				}
				
				case 2:
				{
					obstacleC.setAnimation( 6 );
					obstacleC.setX( spawnX );
					obstacleC.setY(laneYHigh);
					obstacleStateC = 6;
					obstacleTargetC = 5;
					obstacleKindC = 2;
					
					/* reset obstacle state */
					obstacleHitC = false;
					obstacleFlagC = false;
					break;
				}
				
				/* set obstacle anim state */
				case 3:
				{
					obstacleC.setAnimation( 0 );
					obstacleC.setX( spawnX );
					obstacleC.setY(laneYHigh);
					obstacleStateC = 0;
					obstacleTargetC = 1;
					
					/* reset obstacle state */
					obstacleHitC = false;
					obstacleFlagC = false;
					break;
				}
				
				/* set obstacle anim state */
				case 4:
				{
					obstacleC.setAnimation( 8 );
					obstacleC.setX( spawnX );
					obstacleC.setY(laneYHigh);
					obstacleStateC = 8;
					obstacleTargetC = 7;
					obstacleKindC = 1;
					
					/* reset obstacle state */
					obstacleHitC = false;
					obstacleFlagC = false;
					break;
				}
				
				default:
				{
					
				}
			}
    	}
    	
    	if( spawnTimerD == 0 )
    	{
    		++spawnTimerD;
    		
    		/* set obstacle type */
			switch( randomRange(randomBelow(difficultyA), difficultyB, difficultyC ) )
			{
				/* set obstacle anim state */
				case 1:
				{
					obstacleD.setAnimation( 2 );
					obstacleD.setX( spawnX );
					obstacleD.setY(laneYTop);
					obstacleStateD = 2;
					obstacleTargetD = 3;
					obstacleKindD = 1;
					
					/* reset obstacle state */
					obstacleHitD = false;
					obstacleFlagD = false;
					break;
				}
				
				case 2:
				{
					obstacleD.setAnimation( 6 );
					obstacleD.setX( spawnX );
					obstacleD.setY(laneYTop);
					obstacleStateD = 6;
					obstacleTargetD = 5;
					obstacleKindD = 2;
					
					/* reset obstacle state */
					obstacleHitD = false;
					obstacleFlagD = false;
					break;
				}
				
				/* set obstacle anim state */
				case 3:
				{
					obstacleD.setAnimation( 0 );
					obstacleD.setX( spawnX );
					obstacleD.setY(laneYTop);
					obstacleStateD = 0;
					obstacleTargetD = 1;
					
					/* reset obstacle state */
					obstacleHitD = false;
					obstacleFlagD = false;
					break;
				}
				
				/* set obstacle anim state */
				case 4:
				{
					obstacleD.setAnimation( 8 );
					obstacleD.setX( spawnX );
					obstacleD.setY(laneYTop);
					obstacleStateD = 8;
					obstacleTargetD = 7;
					obstacleKindD = 1;
					
					/* reset obstacle state */
					obstacleHitD = false;
					obstacleFlagD = false;
					break;
				}
				
				default:
				{
					
				}
			}
    	}
    	
    	if( spawnTimerE == 0 )
    	{
    		// While the player is at the lowest y, jumpCeiling, lane E rolls with modulus 5
    		// instead of difficultyC.
    		++spawnTimerE;
    		
    		/* set obstacle type */
			switch( jumpY >= jumpCeiling ? 
				    randomRange(randomBelow(difficultyA), difficultyB, 5 ) :
				    randomRange(randomBelow(difficultyA), difficultyB, difficultyC ) )
			{
				/* set obstacle anim state */
				case 1:
				{
					obstacleE.setAnimation( 2 );
					obstacleE.setX( spawnX );
					// Cases 1 and 2 start 8 pixels below laneYBase; the lane value is restored
					// when the animation ends.
					obstacleE.setY(laneYBase+8);
					obstacleStateE = 2;
					obstacleTargetE = 3;
					obstacleKindE = 1;
					
					/* reset obstacle state */
					obstacleHitE = false;
					obstacleFlagE = false;
					break;
				}
				
				case 2:
				{
					obstacleE.setAnimation( 6 );
					obstacleE.setX( spawnX );
					obstacleE.setY(laneYBase+8);
					obstacleStateE = 6;
					obstacleTargetE = 5;
					obstacleKindE = 2;
					
					/* reset obstacle state */
					obstacleHitE = false;
					obstacleFlagE = false;
					break;
				}
				
				/* set obstacle anim state */
				case 3:
				{
					obstacleE.setAnimation( 0 );
					obstacleE.setX( spawnX );
					obstacleE.setY(laneYBase);
					obstacleStateE = 0;
					obstacleTargetE = 1;
					
					/* reset obstacle state */
					obstacleHitE = false;
					obstacleFlagE = false;
					break;
				}
				
				/* set obstacle anim state */
				case 4:
				{
					obstacleE.setAnimation( 8 );
					obstacleE.setX( spawnX );
					obstacleE.setY(laneYBase);
					obstacleStateE = 8;
					obstacleTargetE = 7;
					obstacleKindE = 1;
					
					/* reset obstacle state */
					obstacleHitE = false;
					obstacleFlagE = false;
					break;
				}
				
				default:
				{
					
				}
			}
    	}
    	
		// Obstacles slide 4 pixels left per update except while showing their target animation, so
		// they pause in the trigger zone for the length of that animation.
		if( obstacleA != null )
		{
			if( obstacleA.getAnimation() != obstacleTargetA )
    			obstacleA.setX(obstacleA.getX()-4);			
		}
		
		if( obstacleB != null )
		{
			if( obstacleB.getAnimation() != obstacleTargetB )
				obstacleB.setX(obstacleB.getX()-4);
		}
		
		if( obstacleC != null )
		{
			if( obstacleC.getAnimation() != obstacleTargetC )
				obstacleC.setX(obstacleC.getX()-4);
		}
		
		if( obstacleD != null )
		{
			if( obstacleD.getAnimation() != obstacleTargetD )
    			obstacleD.setX(obstacleD.getX()-4);
		}
		
		if( obstacleE != null )
		{
			if( obstacleE.getAnimation() != obstacleTargetE )
    			obstacleE.setX(obstacleE.getX()-4);
		}
		
		/* obstacle reached the trigger zone */
		if( obstacleA.getX() < (width/2 - 10) && 
			(obstacleA.getX() > (width/2) - 20) )
    	{
			// The zone is x 101 to 109 (between width/2-20 and width/2-10, both excluded), 9
			// pixels wide, so a 4-pixel step cannot skip it: from spawnX 280, 43 steps give 108.
			// obstacleHit stops a second trigger after the pause.
			if( !obstacleHitA )
			{
				obstacleHitA = true;
				obstacleFlagA = true;
				obstacleA.setAnimation(obstacleTargetA);
			}
    	}
    	
		/* obstacle reached the trigger zone */
		if( obstacleB.getX() < (width/2 - 10) && 
			(obstacleB.getX() > (width/2) - 20) )
    	{
			if( !obstacleHitB )
			{
				obstacleHitB = true;
				obstacleFlagB = true;
				obstacleB.setAnimation(obstacleTargetB);
			}
    	}
    	
		/* obstacle reached the trigger zone */
		if( obstacleC.getX() < (width/2 - 10) && 
			(obstacleC.getX() > (width/2) - 20) )
    	{
			if( !obstacleHitC )
			{
				obstacleHitC = true;
				obstacleFlagC = true;
				obstacleC.setAnimation(obstacleTargetC);
			}
    	}
    	
		/* obstacle reached the trigger zone */
		if( obstacleD.getX() < (width/2 - 10) && 
			(obstacleD.getX() > (width/2) - 20) )
    	{
			if( !obstacleHitD )
			{
				obstacleHitD = true;
				obstacleFlagD = true;
				obstacleD.setAnimation(obstacleTargetD);
			}
    	}
    	
		/* obstacle reached the trigger zone */
		if( obstacleE.getX() < (width/2 - 10) && 
			(obstacleE.getX() > (width/2) - 20) )
    	{
			if( !obstacleHitE )
			{
				obstacleHitE = true;
				obstacleFlagE = true;
				obstacleE.setAnimation(obstacleTargetE);
			}
    	}
		
    	/* tick spawn timers */
    	++spawnTimerA;
    	// Timers advance after the spawn checks, so a timer that wrapped to 0 last update spawns
    	// now and leaves this update at 2.
    	++spawnTimerB;
    	++spawnTimerC;
    	++spawnTimerD;
    	++spawnTimerE;
    	
    	/* limit spawn times */
    	if( spawnTimerA > 110 )
    		spawnTimerA = 0;
    	
    	// Past 110 a timer wraps to 0; from one spawn to the next this gives each lane a cycle of
    	// 110 updates.
    	if( spawnTimerB > 110 )
    		spawnTimerB = 0;
    	
    	if( spawnTimerC > 110 )
    		spawnTimerC = 0;
    	
    	if( spawnTimerD > 110 )
    		spawnTimerD = 0;
    	
    	if( spawnTimerE > 110 )
    		spawnTimerE = 0;
    	
    	/* stop spawning at the end of the level */
    	if( secondsElapsed >= levelLength )
    	{
    		// Once secondsElapsed reaches levelLength all timers are pinned at 50 on every update,
    		// so none reaches 0 again and nothing new spawns, while existing obstacles are still
    		// drawn and keep moving.
    		spawnTimerA = 50;
    		spawnTimerB = 50;
    		spawnTimerC = 50;
    		spawnTimerD = 50;
    		spawnTimerE = 50;
    	}
    }  
    
    public void initObstacles()
    {
    	/* create animation for obstacle sprites */
		obstacleFrames = GameResources.loadFrames( 4101 );
		obstacleAnim =GameResources.loadAnimation( 4096 );
		obstacleAnim.setFrames( obstacleFrames );
    	
		// All five obstacles share one animation set and start at x 1500, off screen to the right
		// and beyond checkCollision's x limit until their first spawn.
		obstacleA = new Sprite();
		obstacleA.setAnimationSet(obstacleAnim);
		obstacleA.setAnimation( 0 );
		obstacleA.setX(1500);
		
		obstacleB = new Sprite();
		obstacleB.setAnimationSet(obstacleAnim);
		obstacleB.setAnimation( 0 );
		obstacleB.setX(1500);
		
		obstacleC = new Sprite();
		obstacleC.setAnimationSet(obstacleAnim);
		obstacleC.setAnimation( 0 );
		obstacleC.setX(1500);
		
		obstacleD = new Sprite();
		obstacleD.setAnimationSet(obstacleAnim);
		obstacleD.setAnimation( 0 );
		obstacleD.setX(1500);
		
		obstacleE = new Sprite();
		obstacleE.setAnimationSet(obstacleAnim);
		obstacleE.setAnimation( 0 );
		obstacleE.setX(1500);
    }
    
    public void initBursts()
    {
    	/* create animation for burst sprites */
		burstFrames = GameResources.loadFrames( 4102 );		
		burstAnim =GameResources.loadAnimation( 4097 );
		burstAnim.setFrames( burstFrames );
		
		burstA = new Sprite();
		burstA.setAnimationSet(burstAnim);
		burstA.setAnimation( 0 );
		burstA.setX(1500);
		
		burstB = new Sprite();
		burstB.setAnimationSet(burstAnim);
		burstB.setAnimation( 0 );
		burstB.setX(1500);
		
		burstC = new Sprite();
		burstC.setAnimationSet(burstAnim);
		burstC.setAnimation( 0 );
		burstC.setX(1500);
		
		burstD = new Sprite();
		burstD.setAnimationSet(burstAnim);
		burstD.setAnimation( 0 );
		burstD.setX(1500);
		
		burstE = new Sprite();
		burstE.setAnimationSet(burstAnim);
		burstE.setAnimation( 0 );
		burstE.setX(1500);
		
		// These locals shadow the burstFrames and burstAnim fields, so burstF gets its own
		// animation set while the fields keep the one shared by bursts A to E.
		Frame[] burstFrames = GameResources.loadFrames( 11265 );		
		Animation burstAnim =GameResources.loadAnimation( 11264 );
		burstAnim.setFrames( burstFrames );
		
		burstF = new Sprite();
		burstF.setAnimationSet(burstAnim);
		burstF.setAnimation( 1 );
		burstF.setX(1500);
    }
    
    public void paintEffects( Graphics g )
    {
    	/* update effects states */
		boolean burstAVisible = burstA.update( tick );
		// Every burst is updated on each paint, and one is drawn only when its update returns
		// true; a hit calls setAnimation on it to show it again.
		boolean burstBVisible = burstB.update( tick );
		boolean burstCVisible = burstC.update( tick );
		boolean burstDVisible = burstD.update( tick );
		boolean burstEVisible = burstE.update( tick );
		boolean burstFVisible = burstF.update( tick );
		
		/* draw effects */
		if( burstAVisible )
			burstA.paint(g);
		
		if( burstBVisible )
			burstB.paint(g);
		
		if( burstCVisible )
			burstC.paint(g);
		
		if( burstDVisible )
			burstD.paint(g);
		
		if( burstEVisible )
			burstE.paint(g);
		
		if( burstFVisible )
			burstF.paint(g);
    }
    
    public void updateCountdown()
    {
    	// actionTimer climbs by one per call up to 15 and then jumps to -1, so after the starting
    	// -20 it reaches 0 once every 17 calls.
    	if( actionTimer < 15 )
    		++ actionTimer;
    	else
    		actionTimer = -1;
    	    	    	
    	if( actionTimer == 0 )
    	{
    		// randomBelow(10) gives 0 to 9, so 2 and 8 each take five of the ten values.
    		if( randomBelow(10) < 5 )
    			nextAction = 2;
    		else
    			nextAction = 8;
    	}
    }
    
    /**
     * Each slot redraws until it differs from every earlier slot, so shuffled.length must not
     * exceed limit or the loop never ends.
     */
    public static void shuffleIndices( int limit )
    {
    	for (int i = 0; i < shuffled.length; i++)
    	{
    		boolean unique = false;
    		while (unique == false)
    		{
    			// nextInt() % limit lies between -(limit-1) and limit-1; flipping negatives leaves
    			// 0 to limit-1.
    			shuffled[i] = random.nextInt()%limit;
    			
    			if( shuffled[i] < 0 )
    				shuffled[i] = shuffled[i] * -1;
    				
    				// This runs on every attempt, whatever the indentation suggests, since the if
    				// above has no braces; the loop below clears it on a repeat.
    				unique = true;
    			
    			for (int j = 0; j < i; j++)
    				if (shuffled[i] == shuffled[j])
    					unique = false;
    		}
    	}
    }
    
    public static int randomBelow( int limit )
    {
    	int source = 0;
    	try 
    	{
    		// Same mapping as shuffleIndices, giving 0 to limit-1; a limit of 0 throws
    		// ArithmeticException, which is caught, and 0 is returned.
    		source = random.nextInt()%limit;
    		
    		if( source < 0 )
    			source *= -1;
    	} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	return source;
    }
    
    /*
     * Picks a random number within a 
     * specified range while ensuring
     * result does not exceed a given
     * roof where the calculated value
     * does.
     */
    public static int randomRange( int floor, int roof, int limit )
    {
    	// The loop redraws until nextInt() % limit is at least floor, which also rejects every
    	// negative remainder, so source ends in floor to limit-1; floor must be below limit or it
    	// never ends. Example: floor 1, roof 4, limit 6 gives source 1 to 5, returned as is for 1
    	// to 4 and as 0 for 5.
    	int source = 0;
    	int result = 0;

    	try 
    	{
    		while( (source = random.nextInt()%limit) < floor);
    		
    		if( source <= roof )
    			result = source;
    	} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
    	return result;
    }
    
    /**
     * Returns true on the first pair of overlapping boxes and leaves their screen positions in
     * hitX1/hitY1 (spriteA) and hitX2/hitY2 (spriteB). A pose of -1 tests every hitbox group of
     * that sprite; any other value tests only that group. Errors, such as a null spriteB, are
     * caught and give false.
     */
    public static boolean checkCollision( Sprite spriteA, int poseA, 
									      Sprite spriteB, int poseB )
	{
		boolean collision = false;
		// spriteA is skipped when null, when its right edge is more than 100 pixels left of 0, or
		// when its x is past 240; spriteB is not culled.
		try
		{	
			/* cull objects not within screen region */
			if( spriteA == null || (((100 + spriteA.getX()) + spriteA.getWidth( 0 )) < 0 ||
				spriteA.getX() > 240 ) )
				return false;
			
			/* compare each frame of spriteA */
			int aFCount = spriteA.getHitboxGroupCount();
    		for( int f = 0; f < aFCount; ++f )
    		{
    			int aFr = 0;
    			int aHCount = 0;
    			
    			if( poseA != -1 )
    			{
    				// With a fixed pose, setting f to the last index makes the outer loop run
    				// once; a sprite reporting no hitbox groups is not tested even with a fixed
    				// pose.
    				f = aFCount-1;
    				aFr = poseA;
    				aHCount = spriteA.getHitboxes( hitboxesA, aFr );
    			}
    			else
    			{
    				aFr = f;
    				aHCount = spriteA.getHitboxes( hitboxesA, f );
    			}
    			
    			
    			/* compare translated Rectangle a to Rectangle b */
    			for( int i = 0; i < aHCount; ++i )
    			{
    				/* get Rectangle a data */
    				hitboxesA[i].x += spriteA.posX;
    				// Boxes are shifted in place by posX/posY, so hitboxesA holds screen
    				// coordinates from here on.
    				hitboxesA[i].y += spriteA.posY;
    				
    				
    				// spriteB's boxes are fetched and shifted again for each box of spriteA.
    				int bFrCount = spriteB.getHitboxGroupCount();
    				for( int g = 0; g < bFrCount; ++g )
    				{
    					int bHCount = 0;
    					if( poseB != -1 )
    					{
    						// Same single-pass trick as for spriteA, for poseB.
    						g = bFrCount-1;
    						bHCount = spriteB.getHitboxes( hitboxesB, poseB );
    					}
    					else
    					{
    						bHCount = spriteB.getHitboxes( hitboxesB, g );
    					}
    					   					
    	    			/* compare translated rectangles with each other */
    					for( int j = 0; j < bHCount; ++j )
						{
	    					/* get Rectangle b data */
	    					hitboxesB[j].x += spriteB.posX;
	    					hitboxesB[j].y += spriteB.posY;
	    					
	    					/* check rectangles are intersecting */
							if( hitboxesB[j].intersects( hitboxesA[i] ) )
	    					{
	    						collision = true;
	    						
	    						/* store hit positions */
								hitX1 = hitboxesA[i].x;
								hitY1 = hitboxesA[i].y;
								
								hitX2 = hitboxesB[j].x;
								hitY2 = hitboxesB[j].y;
								
								// Returns on the first overlap, so the stored positions describe
								// that pair and later pairs are not tested.
								return collision;
	    					}
						}
    				}
    			}
    		}	
		}
		catch( Exception e ) { e.printStackTrace(); }
	
		return collision;
	}
    
	/****************************************/
	/*			  UPDATE METHOD			*/
	/**************************************/
	public void update( int tick )
	{
		// Stores tick for every Sprite.update call this frame, including those made from paint.
		this.tick = tick;
		
		if( mode == 0 )
		{
			try
			{
				/* move player up */
				if( game.isKeyDown( (byte)18 ) || 
					game.isKeyDown( (byte)GameCanvas.UP ) )
				{
					/* rise faster the longer the key is held */
					if( jumpTicks <= 4 )
						jumpY -= 3;
					else if( jumpTicks <= 7 )
						jumpY -= 5;
					else
						jumpY -= 8;
					
					// From y 100, five updates at 3 and three at 5 bring the player to 70, and the
					// clamp stops it at jumpFloor 10; rising works in any animation, unlike
					// falling.
					if( jumpY < jumpFloor )
						jumpY = jumpFloor;
					
					player.setY(jumpY);
					// jumpTicks counts held updates and every other branch sets it back to 0, so
					// releasing the key restarts the slow rise.
					++jumpTicks;
				}
				else
				{
					// Up takes priority over fire and fire over right, since each is tested only
					// when the one before is not pressed.
					if( game.isKeyDown( (byte)21 ) || 
							game.isKeyDown( (byte)GameCanvas.FIRE ) )
					{
						// A swing starts only from animation 0, so holding fire does not restart
						// one; the idle sprite and game.onPlayerAction are triggered at the same
						// moment.
						if( player.getAnimation() == 0 )
						{
							player.setAnimation( 6 );
							idleSprite.setAnimation(1);
							game.onPlayerAction();
						}

						jumpTicks = 0;
					}
					else if( game.isKeyDown( (byte)22 ) || 
							game.isKeyDown( (byte)GameCanvas.RIGHT ) )
					{
						// With lives left, right starts a throw (animation 5); with none, it acts
						// like no key and lets the player fall.
						if( lives > 0 )
						{
							if( player.getAnimation() == 0 )
							{
								player.setAnimation( 5 );
								idleSprite.setAnimation(1);
								game.onPlayerAction();
							}
						}
						else
						{
							if( player.getAnimation() == 0 )
							{
								jumpY += 3;
												
								if( jumpY > jumpCeiling )
									jumpY = jumpCeiling;
								
								player.setY(jumpY);
							}
								
							jumpTicks = 0;
						}
							
						jumpTicks = 0;
					}
					/* drop player downwards */
					else
					{
						// With no key held the player falls 3 pixels per update, only in animation
						// 0, and stops at jumpCeiling.
						if( player.getAnimation() == 0 )
	    				{
							jumpY += 3;
							
							if( jumpY > jumpCeiling )
								jumpY = jumpCeiling;
							
							player.setY(jumpY);
	    				}
						
						jumpTicks = 0;
					}
				}
			}
			catch (Exception e) 
			{
	        	e.printStackTrace();
	        }
										
			// Separate try blocks keep one failing step from skipping the later ones.
			try
			{
		        updatePlayer();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			try
			{
				updateIdle();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
									
			try
			{
				updateObstacles();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			try 
			{
				updateHitCounter();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			// In mode 1, up or down while actionTimer is positive sets it back to -10, so the next
			// choice of nextAction comes 10 calls later.
			try
			{
				if( game.isKeyDown( (byte)18 ) || 
					game.isKeyDown( (byte)GameCanvas.UP ) )
				{
					if(	actionTimer > 0 )
						actionTimer = -10;
				}

				if( game.isKeyDown( (byte)24 ) || 
					game.isKeyDown( (byte)GameCanvas.DOWN ) )
				{
					if(	actionTimer > 0 )
						actionTimer = -10;
				}
				
				// Once phase is 7 or more the countdown stops advancing.
				if( phase >= 7 )
					return;
				
				updateCountdown();
			}
			catch (Exception e) 
			{
	        	e.printStackTrace();
	        }
		}
	}
	
    /**
     * Runs on paint: each bullet is moved and drawn, then all remaining bullets are tested against
     * the player in a second pass.
     */
    public void paintBullets( Graphics g )
    { 			
    	/* update bullet position */
    	try 
    	{
    		for( int i = 0; i < bullets.size(); ++i )
    		{
    			Bullet b = (Bullet)bullets.elementAt(i);
    			
				b.move();
        		b.paint(g);
        		
				/* bullet has moved off screen */
        		if( b.x < (-width/2) )
        		{
        			// Bullets leave once x is below -width/2 (-120); i-- keeps the loop on the
        			// element that moved into the removed slot.
        			bullets.removeElementAt(i--);
        		}
        	}
    	} 
    	
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
		/*player hit detection */
    	try
    	{
    		/* pass through each bullet and check if hit player */
    		for( int i = 0; i < bullets.size(); ++i )
    		{
    			/* get index element as bullet */
    			Bullet b = (Bullet)bullets.elementAt(i);
    			
    			/* check for intersection with player */
    			if( checkCollision( b.sprite, -1, player, -1 ) )
				{
    				/* kind 2 bullets stay and count only one hit */
    				if( b.kind == 2 )
    				{
    					// Kind 2 bullets stay after touching the player and hitLatch lets each
    					// count at most once; the latch is set even when a cooldown blocks the
    					// hit, so such a bullet touching during a cooldown never counts.
    					if( b.hitLatch == 0 )
    					{
    						b.hitLatch = 1;
    						
	    					/* increase player hit count and set hit cooldown */
	    					if( hitCooldown == 0 )
							{
								++hitCount;
								++hitCooldown;
							}
    					}
    				}
    				else
    				{
    					/* increase player hit count and set hit cooldown */
    					if( hitCooldown == 0 )
						{
							++hitCount;
							++hitCooldown;
						}
    					
    					// Other kinds are removed on contact whether or not the cooldown let the
    					// hit count.
    					bullets.removeElementAt(i--);
    				}
				}
    		}
    	}
    	catch( Exception e )
    	{
    		e.printStackTrace();
    	}
    }
	
    
    /**
     * Three passes on paint: missiles left of width-5 cancel against bullets, then all missiles
     * move and draw, then missiles left of width-5 are tested against the obstacles.
     */
    public void paintMissiles( Graphics g )
    { 			
    	/* check bullet to missile collisions */
    	try 
    	{
    		/* iterate through missiles */
    		for( int i = 0; i < missiles.size(); ++i )
    		{
    			Missile m = (Missile)missiles.elementAt(i);
    			
    			// Missiles at x 235 (width-5) or beyond skip the bullet tests.
    			if( m.x < (width-5) )
    			{
	    			/* check for collision against bullets */
	    			for( int j = 0; j < bullets.size(); ++j )
	    			{
	    				/* get index element as bullet */
	    				Bullet b = (Bullet)bullets.elementAt(j);
	    				
	    				/* remove collided missiles and bullets */
	    				if( checkCollision( b.sprite, -1, m.sprite, -1 ) )
	    				{
	    					// Both shots are removed and burstF goes to the bullet's box, the
	    					// bullet being checkCollision's first sprite; break stops testing this
	    					// missile against further bullets.
	    					bullets.removeElementAt(j);
	    					missiles.removeElementAt(i);
	    					
	    					/* position burst sprite */
	    					burstF.setAnimation(1);
	    					burstF.setX( hitX1 );
	    					burstF.setY( hitY1 );
	    					break;
	    				}
	    			}
    			} 			
    		}
    	} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
    	/* update missile position */
    	try 
    	{
    		for( int i = 0; i < missiles.size(); ++i )
    		{
    			Missile m = (Missile)missiles.elementAt(i);
    			// A missile is removed once its x passes width.
    			m.move();
        		m.paint( g );
        		
        		/* remove missiles off screen */
        		if( m.x > (width) )
        			missiles.removeElementAt(i);
        	}
    	} 
    	
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
    	/*missile->obstacle hit detection */
    	try
    	{
    		/* pass through each missile and check if it hits obstacle */
    		for( int i = 0; i < missiles.size(); ++i )
    		{
    			/* get index element as missile */
    			Missile m = (Missile)missiles.elementAt(i);
    			
    			/* avoid hitting player or offscreen */
    			if( m.x < (width-5) )
    			{
    			
	    			/* check obstacle */
	    			if( checkCollision( obstacleA, 0, m.sprite, -1 ) )
					{
	    				/* remove missile */
	    				missiles.removeElementAt(i);
	    				
	    				// The else-if chain lets one missile knock away at most one obstacle per
	    				// paint, tried from A to E; the obstacle is the first sprite, so the burst
	    				// goes to the obstacle's box.
	    				obstacleA.setX( obstacleA.getX() - 800 );
						burstA.setAnimation(0);
						burstA.setX( hitX1 );
						burstA.setY( hitY1 );
						score += 50;
					}
	    			
	    			/* check obstacle */
	    			else if( checkCollision( obstacleB, 0, m.sprite, -1 ) )
					{
	    				/* remove missile */
	    				missiles.removeElementAt(i);
	    				
	    				obstacleB.setX( obstacleB.getX() - 800 );
						burstB.setAnimation(0);
						burstB.setX( hitX1 );
						burstB.setY( hitY1 );
						score += 50;
					}
	    			
	    			/* check obstacle */
	    			else if( checkCollision( obstacleC, 0, m.sprite, -1 ) )
					{
	    				/* remove missile */
	    				missiles.removeElementAt(i);
	    				
	    				obstacleC.setX( obstacleC.getX() - 800 );
						burstC.setAnimation(0);
						burstC.setX( hitX1 );
						burstC.setY( hitY1 );
						score += 50;
					}
	    			
	    			/* check obstacle */
	    			else if( checkCollision( obstacleD, 0, m.sprite, -1 ) )
					{
	    				/* remove missile */
	    				missiles.removeElementAt(i);
	    				
	    				obstacleD.setX( obstacleD.getX() - 800 );
						burstD.setAnimation(0);
						burstD.setX( hitX1 );
						burstD.setY( hitY1 );
						score += 50;
					}
	    			
	    			/* check obstacle */
	    			else if( checkCollision( obstacleE, 0, m.sprite, -1 ) )
					{
	    				/* remove missile */
	    				missiles.removeElementAt(i);
	    				
	    				obstacleE.setX( obstacleE.getX() - 800 );
						burstE.setAnimation(0);
						burstE.setX( hitX1 );
						burstE.setY( hitY1 );
						score += 50;
					}
    			}
    		}
    	}
    	catch( Exception e )
    	{
    		e.printStackTrace();
    	}
    }
}
