/*
 * Runs a three-chapter game on a fixed 240x320 canvas as a state machine keyed on the static
 * gameState, with chapter choosing which play mode runs inside state 15. Each tick reads the keys,
 * scrolls any long text, lets updateState react to input and change state, then requests a
 * repaint; paintState then draws whatever the current state shows. Every change of gameState is
 * expected to be followed by enterState, which resets the soft-key labels, titles and menu ranges,
 * stops the music and loads what the new state needs. initScene and releaseScene build and drop
 * each chapter's sprites: chapter 0 is a side-scrolling chase whose paint methods also advance its
 * simulation, chapter 1 is handed to GameScreen, and chapter 2 is a wave-defence mode updated in
 * handleGameKeys and drawn in paintGame. Unlocked chapters and high scores go to and from a record
 * through handleRecords.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps every screen's data in one canvas subclass. Many fields are static and shared by the
 * menus, the three play modes and the save code, so a value such as menuSelection or scrollOffset
 * that one state leaves behind is read by the next state unless enterState or updateState clears
 * it first.
 */
public class ArcheryGame extends GameCanvas {
    /**
     * Single music player used by every state. It is created when onEvent handles id 0, and
     * stopMusic and playMusic both dereference it, so neither may run before that event.
     */
    private static MusicPlayer musicPlayer;
    private TextFont smallFont;
    private TextFont mediumFont;
    private TextFont largeFont;
    public Image lockImage;
    public Image scrollUpImage;
    public Image scrollDownImage;
    public Image victoryImage;
    /**
     * Play mode for chapter 1. initScene builds it, handleGameKeys updates it, paintGame draws it,
     * and states 21, 22 and 46 release it and set it back to null.
     */
    public static GameScreen gameScreen;
    private TextPrinter textPrinter;
    private TextTable textTable;
    public static Random random;
    /**
     * Sound choice. The first screen sets it true on confirm and false on back, the options and
     * pause menus toggle it, and playMusic starts a track only while it is true.
     */
    public static boolean soundFlag;
    /**
     * Current screen number. After any assignment enterState should run so labels, menus, music
     * and resources match the new screen; the one place that skips it is resuming from the pause
     * menu, which sets 15 directly so the running scene is kept rather than rebuilt.
     */
    public static int gameState = 0;
    /**
     * Frames the splash screen has been shown; the splash ends after its 31st paint and the
     * counter goes back to 0.
     */
    public static int splashCounter;
    /**
     * Text ids of the left and right soft-key labels drawn by paintStatus. A value of -1 hides the
     * label, and enterState starts every state with both at -1.
     */
    public static int leftLabel;
    public static int rightLabel;
    /**
     * Text id of the screen heading, -1 for none; paintHighScores checks for -1, and the intro and
     * outro loaders overwrite it per chapter.
     */
    public static int titleId;
    public static int titleY;
    public static int subtitleId;
    public static int extraTextId;
    public static int extraTextOffset;
    /**
     * Text ids of the first and last entries of the list on screen. The list has menuLast -
     * menuFirst + 1 rows, and row i shows text id menuFirst + i; updateState also turns the
     * selected row back into an id by adding the same base.
     */
    public static int menuFirst;
    public static int menuLast;
    /**
     * Y of the first row's text; paint code steps 30 px per row and puts the cursor sprite 10 px
     * above its row.
     */
    public static int menuY;
    public static int menuSpacing;
    /**
     * Zero-based row within the current list; updateState wraps it from the first row to the last
     * and back.
     */
    public static int menuSelection;
    /**
     * Play mode chosen in the chapter list: 0 is the chase drawn by render, 1 runs GameScreen, 2
     * is the wave-defence mode.
     */
    public static int chapter;
    /**
     * Number of entries in chapterIds; onEvent id 0 sets it to 3 before allocating the array.
     */
    public static int chapterCount;
    /**
     * Text ids of the chapter names. updateState maps the ids 25, 26 and 27 to chapter 0, 1 and 2,
     * so each entry must be one of those values.
     */
    public static int[] chapterIds;
    /**
     * Image for the splash screen, set to null once the splash has ended.
     */
    public static Image splashImage;
    /**
     * Scratch rectangles refilled by spritesCollide on each call, 25 for the first sprite and 5
     * for the second; their contents only hold for the test in progress.
     */
    private static Hitbox[] hitRectsA;
    private static Hitbox[] hitRectsB;
    AnimationFrame[] frameCache;
    /**
     * Elapsed time read at the start of each tick and passed to sprite updates in the menus and in
     * chapter 2; chapter 0 passes a fixed 40 instead.
     */
    public static int frameTime;
    /**
     * Chapter 0 forward speed, added to distance each frame. paintArcher derives it from runLevel
     * (0, 20, 30, 40, 35 or 45), a hit on the target raises it to 70, and the parallax layers move
     * by fractions of it.
     */
    int speed = 50;
    /**
     * When false the layers keep painting but stop moving; resetGame and releaseScene set it back
     * to true.
     */
    boolean scrolling = true;
    /**
     * Set by paintSky once the hunter is past 250 distance units and within 100 units of the deer;
     * paintDeer then stops the deer and starts the switch to aim mode.
     */
    boolean nearEnd = false;
    /**
     * Set once aim mode starts lowering runLevel; makes the deer walk right to x 360 unless the
     * arrow has been released.
     */
    boolean deerLeaving = false;
    boolean stopped = false;
    boolean finished = false;
    static boolean arrowLocked = false;
    /**
     * Set when the draw animation nearly ends. From then on paintArcher stops recomputing speed,
     * the hunter runs back left, and paintScene calls paintArrow each frame.
     */
    static boolean arrowReleased = false;
    /**
     * True until an arrow meets the target. While true, a standing hunter whose target animation
     * has finished, with the deer past x 240, loses the chapter.
     */
    static boolean missed = true;
    /**
     * Run pace 0..5. Values 1..5 select run animations 1..5 and stumble animations 20..24, and 0
     * means standing to aim. Prompts and birds move it within 1..3, and aim mode lowers it to 0.
     */
    int runLevel = 3;
    /**
     * Aim height 1..5, changed with up and down while aiming; the aiming pose is animation 18 -
     * aimLevel and the shooting animation is aimLevel + 7.
     */
    int aimLevel = 1;
    /**
     * Hunter position in hundredths; the rest of the code divides by 100 and compares the whole
     * units with thresholds such as 250 and 350.
     */
    int distance = 0;
    /**
     * Deer position in the same hundredths; 5000 puts the deer 50 units ahead at the start.
     */
    int deerDistance = 5000;
    /**
     * Track length in units; paintHud scales the HUD markers against the same 350.
     */
    public final int trackLength;
    /**
     * Bird objects in flight, shared statically; paintBirds adds, moves, culls and tests them, and
     * paintPrompts reads them to raise warnings.
     */
    public static Vector birds;
    /**
     * Chapter 0 score: +100 for an answered warning, -100 in one bird-collision case. paintHud
     * shows it and the result screen stores it in highScores[0].
     */
    public int score;
    Image hunterMarker;
    Image deerMarker;
    Sprite hunterSprite;
    Sprite hudSprite;
    Sprite deerSprite;
    Sprite arrowSprite;
    Sprite targetSprite;
    Sprite promptSprite;
    Sprite warningSprite;
    /**
     * Frames of the chase backdrop. Frame 0 is drawn fixed at the origin, frames 1 to 5 are
     * scrolled bands, frame 6 is the band drawn by paintRoadLayer, and frames 7 to 9 are drawn one
     * each at the three ground positions.
     */
    AnimationFrame[] layers;
    /**
     * Arrow and target bounds. paintArrow refreshes both each frame, and paintArcher reuses
     * whatever they last held when it chooses the arrow animation at release.
     */
    public static Hitbox arrowRect;
    public static Hitbox aimRect;
    /**
     * Frames the aim banner has shown; the banner is drawn only while this is below 15, so it
     * covers the first 15 painted frames of aim mode.
     */
    int hintTimer;
    /**
     * Each scrolled band is drawn as three copies whose x values start at 0, 240 and 480. When a
     * copy's x falls below minus the frame width, it is moved to sit one width right of the copy
     * before it in the cycle (1 after 3, 2 after 1, 3 after 2), so the band tiles without a gap.
     * The matching y fields are only ever set to 0.
     */
    int farX1;
    int farY1;
    int farX2;
    int farY2;
    int farX3;
    int farY3;
    int midX1;
    int midY1;
    int midX2;
    int midY2;
    int midX3;
    int midY3;
    int nearX1;
    int nearY1;
    int nearX2;
    int nearY2;
    int nearX3;
    int nearY3;
    int treeX1;
    int treeY1;
    int treeX2;
    int treeY2;
    int treeX3;
    int treeY3;
    int groundX1;
    int groundY1;
    int groundX2;
    int groundY2;
    int groundX3;
    int groundY3;
    /**
     * Hunter sprite x. It starts at -40, off the left edge, walks in to just past 40 once the deer
     * has arrived, and runs back left after the shot.
     */
    int hunterX;
    int hunterY;
    /**
     * Deer sprite x. It enters from -180 at 15 px per frame, stops at 280, and paintArrow pulls it
     * back on screen near the end of a shot.
     */
    int deerX;
    int deerY;
    /**
     * Frames the deer has stood before aim mode starts. It is reset to 0 when aim mode begins and
     * is not counted after that.
     */
    int deerWait;
    /**
     * Set once deerX reaches 280; gates the hunter walking in, bird spawning and the stop at the
     * end of the track.
     */
    boolean deerArrived;
    /**
     * Shooting phase. It stops distance counting in paintSky, suppresses new prompts, hides the
     * road layer and enables the aim banner.
     */
    boolean aimMode;
    Sprite birdSprite;
    static int spawnTimer = 0;
    static int spawnCount = 0;
    /**
     * Frames since the last bird was spawned, capped at 20; a new bird needs more than 19.
     */
    int birdCooldown;
    /**
     * Active prompt: leftPrompt is 4 and rightPrompt is 6 while shown, 0 otherwise. showPrompt
     * sets them and handleGameKeys compares against those exact values to score a correct key.
     */
    int leftPrompt;
    int rightPrompt;
    /**
     * Frames with no prompt showing; a new prompt may start once this passes 1.
     */
    int idleTicks;
    /**
     * Frames the current prompt has shown; past 10 it expires and runLevel drops.
     */
    int promptTicks;
    int promptLimit;
    public static Vector sharedVector;
    public int stage;
    public int stepSize;
    public int offsetY;
    public int baseY;
    public int counter;
    public final int cellWidth;
    public final int cellHeight;
    public final int cellGap;
    public int gridX;
    public int gridY;
    public int[][] slotPositions;
    public final int slotCount;
    public int slotIndex;
    public int slotOffset;
    Image cloudImage1;
    Image cloudImage2;
    Image cloudImage3;
    boolean showHint;
    boolean hintShown;
    boolean firstInput;
    int lastKey;
    int lastChapter;
    int lastState;
    int lastItem;
    int timer;
    static int retryOffset = -75;
    static int retryState = -1;
    static int retryCount = 0;
    Image introImage1;
    Image introImage2;
    Image introImage3;
    public Image chapterImage;
    int chapterTextId;
    int introPage;
    boolean transitionPlaying;
    boolean curtainPlaying;
    public Image outroImage;
    int outroTextId;
    /**
     * Hitbox group of the second sprite in the last overlapping pair spritesCollide found.
     */
    static int collidedIndex = 0;
    int tickCount;
    int frameCount;
    long startTime;
    long elapsedTime;
    /**
     * Bit n is set when min + n has been returned by pickUnique since the last resetUnique;
     * usedCount counts those values.
     */
    public static int usedMask;
    public static int usedCount;
    /**
     * Chapter 2 timer, 2440 at the start of each timed phase. It drops by 3 per tick against the
     * wave boss and by 2 per tick in the boss stage, is drawn as a bar timeLeft / 40 px wide, and
     * what remains is added to totalScore when a boss phase ends.
     */
    public static int timeLeft;
    /**
     * Chapter 2 score: wallHealth left after the second round plus timeLeft left at each boss
     * transition.
     */
    public static int totalScore;
    /**
     * Chapter 2 sprite lists: actorsA holds enemies and their hit and splash effects, actorsB
     * enemy shots, actorsC the player's arrows. In actorsC a trail or splash sprite is placed
     * straight after its arrow, and the code that moves and removes them reads the element before
     * them, so that order has to be kept.
     */
    Vector actorsA;
    Vector actorsB;
    Vector actorsC;
    /**
     * Shield sprite built from the splash animation. After a splash shot lands it sweeps across
     * the columns and turns any enemy it touches into a splash; its tag records where it started
     * (0 centre, 1 left, 2 right).
     */
    public Sprite guard;
    /**
     * Icons drawn at the archer while special or splash ammunition remains.
     */
    public Sprite trailIcon;
    public Sprite splashIcon;
    /**
     * Most recent enemy projectile; each one is also added to actorsB, which is what gets updated
     * and drawn.
     */
    public Sprite enemyShot;
    /**
     * Target of the boss stage; the crosshair locks onto it and the player sprite lastStageArcher
     * moves alongside archer during that stage.
     */
    public Sprite boss;
    public Sprite crosshair;
    public Sprite lastStageArcher;
    public Animation bossPart;
    public Animation waveBossPart;
    public Animation enemyPart3;
    public Animation enemyPart1;
    public Animation enemyPart2;
    public Animation arrowPart;
    public Animation hitPart;
    public Animation trailPart;
    public Animation splashPart;
    public Sprite archer;
    public Sprite[] wallSprites;
    /**
     * Firing column 0..10 with 5 straight ahead. The archer's idle animation is 11 + column, its
     * firing animation is the column itself, and the arrow it spawns uses the column as its
     * animation.
     */
    public int aimColumn;
    public Image backgroundImage;
    public Image bossBackground;
    public Image wallImage;
    public Image barImage;
    public Image healthFrame;
    public Image timeFrame;
    public Image arrowUpIcon;
    public Image arrowDownIcon;
    public Image weaponIcons;
    public Image spareImage;
    /**
     * Selected ammunition: 0 plain, 1 special with a trail, 2 splash, 3 spread. The three counters
     * below hold the shots left for types 1 to 3.
     */
    public static int ammoType;
    public static int specialAmmo;
    public static int splashAmmo;
    public static int spreadAmmo;
    /**
     * Box the boss-stage player sprite wanders inside, set around its start point: x within ±35, y
     * from 15 above to 2 below.
     */
    public static int minY;
    public static int maxY;
    public static int minX;
    public static int maxX;
    /**
     * Wander direction for the player sprite and drift direction for the crosshair: 0 up, 1 down,
     * 2 left, 3 right; new values come from pickUnique.
     */
    public static int moveDirection;
    /**
     * 0 on the first pass through waves, 1 on the second, which starts at wave 3 and fills slots
     * the first pass leaves empty.
     */
    public static int round;
    /**
     * Hits taken by the wave boss; at 10 the curtain starts closing and the boss stage is loaded.
     */
    public static int bossHits;
    /**
     * Wall strength, 65 at the start and one less for each enemy or shot that reaches the wall; it
     * is also the width in pixels of the health bar's clip, and 0 loses chapter 2.
     */
    public static int wallHealth;
    /**
     * Wall blink counter: +5 per wall hit, -1 per paint. The wall sprites are drawn only on even
     * values, so each hit makes the wall blink.
     */
    public static int damageFlash;
    /**
     * Equal to waveIndex while the current wave still needs spawning; the spawn step increments it
     * so the wave spawns once.
     */
    public static int spawnedWave;
    /**
     * Row of waves being played.
     */
    public static int waveIndex;
    /**
     * Formation steps taken from the first frame of the type-3 enemy: columnSpacing is its x step,
     * rowSpacing its y step minus 10.
     */
    public static int columnSpacing;
    public static int rowSpacing;
    /**
     * Set when a boss hit effect reaches frame 2; the next finished sprite in actorsC then ends
     * chapter 2 with a win.
     */
    public boolean bossDefeated;
    public boolean bossStage;
    /**
     * Height of the two black bars painted from the top and bottom edges; 160 closes the 320 px
     * screen completely.
     */
    public static int curtainHeight;
    /**
     * Vertical offset subtracted while painting the boss stage; it starts at the boss background's
     * height and counts down to 0.
     */
    public static int bossScroll;
    public byte[][] waves;
    public static Hitbox shieldRect;
    public static Hitbox archerRect;
    public static Hitbox arrowHitRect;
    public static Hitbox enemyRect;
    public static Hitbox bossRect;
    public static Hitbox crosshairRect;
    public static int sceneLoads = 2;
    Sprite backSprite;
    Sprite cursorSprite;
    Sprite itemSprite;
    Sprite itemSpriteBack;
    Sprite menuSpriteA;
    Sprite menuSpriteB;
    Sprite overlaySprite;
    public Image itemImage;
    public Image selectedItemImage;
    /**
     * Result of the cursor sprite's last update; menu input waits while its animation is still
     * playing.
     */
    boolean cursorAnimating;
    /**
     * Position of the first lock icon in the chapter list; the second is drawn 30 px lower.
     */
    public int lockX;
    public int lockY;
    public boolean chapterCursorAnimating;
    /**
     * True while the logo animation plays; the logo screen ignores confirm until it ends.
     */
    boolean logoPlaying;
    /**
     * Name entry: nameBuffer holds four characters edited in state 16, nameCursor is the position
     * 0..3, and nameChar the letter at that position.
     */
    public static String playerName = "ANON";
    public static StringBuffer nameBuffer = new StringBuffer("AAAA");
    public static int nameCursor;
    public static char nameChar = 'A';
    public static int blinkCounter;
    /**
     * Set when the canvas is wider than 240 px. tick then stops polling keys and paintState shows
     * a notice until the width fits again.
     */
    public static boolean unsupportedMode;
    boolean overlayPlaying;
    /**
     * True while the score animation on a result screen is still playing; the score text and the
     * confirm key both wait for it.
     */
    boolean scoreShown;
    public static boolean pausePending = false;
    public static boolean resumePending = false;
    public static boolean exitPending = false;
    public static boolean savePending = false;
    /**
     * Ticks since the last enterState, capped at 10; text scrolling ignores up and down until it
     * reaches 10, so the key that changed the screen does not also scroll it.
     */
    public int inputDelay;
    public static int textHeight;
    /**
     * Scroll state of the long-text screens: scrollOffset counts lines scrolled, scrollTarget is
     * the y the text is drawn at, scrollMax is the text's line count and scrollVisible the lines
     * that fit. drawText writes the last two after painting, so tick's checks use the previous
     * frame's counts.
     */
    public static int scrollOffset;
    public static int scrollTarget;
    public static int scrollMax;
    public static int scrollVisible;
    public int scrollArea;
    /**
     * Position of the scroll indicator: scrollOffset scaled to the text area's height.
     */
    public int scrollFrame;
    public int textAreaHeight;
    /**
     * Track last requested; stopMusic sets it to -1.
     */
    public static int currentTrack = -1;
    public static long musicStartTime = 0L;
    /**
     * Number of chapters that can be played, 1 when no saved record exists; the chapter list wraps
     * within this count.
     */
    public static int unlockedChapters;
    /**
     * Best score per chapter, indexed by chapter number. The result screens raise it, state 25
     * zeroes it and handleRecords saves and loads it.
     */
    public static int[] highScores = new int[3];

    /**
     * Sets instance defaults only. The chase values here match what resetGame and releaseScene
     * restore, so a change to one set should be made to the others; fonts, music and images are
     * loaded later when onEvent handles id 0.
     */
    public ArcheryGame(MIDlet midlet) {
        super(midlet);
        trackLength = 350;
        score = 0;
        hunterMarker = null;
        deerMarker = null;
        hunterSprite = null;
        hudSprite = null;
        deerSprite = null;
        arrowSprite = null;
        targetSprite = null;
        promptSprite = null;
        warningSprite = null;
        hintTimer = 0;
        farX1 = 0;
        farY1 = 0;
        farX2 = 240;
        farY2 = 0;
        farX3 = 480;
        farY3 = 0;
        midX1 = 0;
        midY1 = 0;
        midX2 = 240;
        midY2 = 0;
        midX3 = 480;
        midY3 = 0;
        nearX1 = 0;
        nearY1 = 0;
        nearX2 = 240;
        nearY2 = 0;
        nearX3 = 480;
        nearY3 = 0;
        treeX1 = 0;
        treeY1 = 0;
        treeX2 = 240;
        treeY2 = 0;
        treeX3 = 480;
        treeY3 = 0;
        groundX1 = 0;
        groundY1 = 0;
        groundX2 = 240;
        groundY2 = 0;
        groundX3 = 480;
        groundY3 = 0;
        hunterX = -40;
        hunterY = 0;
        deerX = -180;
        deerY = 0;
        deerWait = 0;
        deerArrived = false;
        aimMode = false;
        birdSprite = null;
        birdCooldown = 0;
        leftPrompt = 0;
        rightPrompt = 0;
        idleTicks = 0;
        promptTicks = 0;
        promptLimit = 5;
        stage = 1;
        stepSize = 15;
        offsetY = -30;
        baseY = 140;
        counter = 0;
        cellWidth = 50;
        cellHeight = 25;
        cellGap = 8;
        gridX = 50;
        gridY = 58;
        slotPositions = new int[][]{{46, 70}, {97, 70}, {152, 70}};
        slotCount = 3;
        slotIndex = 0;
        slotOffset = 0;
        cloudImage1 = null;
        cloudImage2 = null;
        cloudImage3 = null;
        showHint = false;
        hintShown = false;
        firstInput = true;
        lastKey = -1;
        lastChapter = -1;
        lastState = -1;
        lastItem = -1;
        timer = 0;
        introPage = 1;
        tickCount = 0;
        frameCount = 0;
        startTime = 0L;
        elapsedTime = 0L;
        // One row per wave, listing an enemy type 1..3 per slot; the row length of 1, 3, 6 or 9
        // picks the formation. The first entry of row 0 is set to 4 for the wave boss in the
        // second round and back to 1 by initScene, so this array is game state and not a constant
        // table.
        waves = new byte[][]{{1}, {2}, {3}, {1, 2, 1}, {2, 1, 2}, {1, 3, 1}, {2, 3, 2}, {3, 1, 3}, {3, 2, 3},
                {1, 1, 1, 2, 2, 2}, {1, 3, 1, 2, 1, 2}, {2, 3, 2, 2, 3, 2}, {2, 2, 2, 2, 2, 2, 2, 2, 2},
                {3, 3, 3, 2, 3, 2, 2, 3, 2}};
        lockX = 30;
        lockY = 150;
        scrollArea = 225;
        scrollFrame = 0;
        textAreaHeight = 0;
    }

    public void onEvent(int id) {
        // Id 0 is the one-time start-up: timing, music tracks, fonts, scratch hitboxes, text,
        // images, the random source and saved progress.
        if (id == 0) {
            this.setRate(100);
            this.setPeriod(1000);
            // Six tracks. playMusic takes their index: 0 on the logo, 1 on chapter titles, 2 to 4
            // for play in chapter 0 to 2, and 5 on the result screens.
            musicPlayer = new MidiPlayer(this, 6);
            musicPlayer.setTrack(0, 13312, -1, 0);
            musicPlayer.setTrack(1, 13313, -1, 0);
            musicPlayer.setTrack(2, 13314, -1, 0);
            musicPlayer.setTrack(3, 13315, -1, 0);
            musicPlayer.setTrack(4, 1041, -1, 0);
            musicPlayer.setTrack(5, 1042, 1, 0);
            musicPlayer.setActive(true);
            // Fonts by size; drawText and drawFontText pick them with fontType 1, 2 and 3.
            this.smallFont = TextFont.load(GameResources.loadFrames(1027));
            this.mediumFont = TextFont.load(GameResources.loadFrames(1028));
            this.largeFont = TextFont.load(GameResources.loadFrames(1026));
            hitRectsA = Hitbox.createArray(null, 25);
            hitRectsB = Hitbox.createArray(null, 5);
            sharedVector = new Vector(0, 0);
            birds = new Vector(0, 1);
            this.textPrinter = new TextPrinter(this);
            this.textTable = new TextTable(2048);
            splashImage = GameResources.getImage(1034);
            this.lockImage = GameResources.getImage(1036);
            this.scrollDownImage = GameResources.getImage(4115);
            this.scrollUpImage = GameResources.getImage(4120);
            random = new Random();
            // Counted up to 3, one per chapter, before the id array is sized from it.
            chapterCount = 0;
            chapterCount++;
            chapterCount++;
            chapterCount++;
            chapterIds = new int[chapterCount];
            // Saved progress is read first; the loop then overwrites chapterIds with 25, 26 and
            // 27. It stores three entries per pass, so chapterCount must be a multiple of three or
            // the last pass writes past the array.
            handleRecords(0);
            int index = 0;
            while (index < chapterCount) {
                chapterIds[index++] = 25;
                chapterIds[index++] = 26;
                chapterIds[index++] = 27;
            }
        } else if (id == 1) {
            this.stopMusic();
            if (gameState == 15) {
                scrollOffset = 0;
                scrollTarget = 0;
                this.scrollFrame = 0;
                gameState = 12;
                this.enterState();
            }
        } else if (id != 2) {
            // Id 5 restarts the track that suits the current state, with the same choices
            // paintState uses when leaving unsupported mode; playMusic still checks soundFlag.
            if (id == 5) {
                switch (gameState) {
                    case 2:
                        this.playMusic(0);
                        break;
                    case 15:
                        switch (chapter) {
                            case 0:
                                this.playMusic(2);
                                break;
                            case 1:
                                this.playMusic(3);
                                break;
                            case 2:
                                this.playMusic(4);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 19:
                    case 21:
                    case 23:
                        this.playMusic(5);
                        break;
                    case 38:
                        this.playMusic(1);
                        break;
                    default:
                        break;
                }
            } else if (id == 3) {
                // Id 3 saves progress and scores.
                handleRecords(1);
            }
        }
        // Every id, including those handled above, is passed on to the superclass.
        super.onEvent(id);
    }

    public void tick() {
        // Read once per tick so every sprite update in this tick uses the same elapsed time.
        frameTime = this.getElapsed();
        // In unsupported mode keys are not polled, and a repaint is requested before updateState
        // as well as after it.
        if (!unsupportedMode) {
            this.pollKeys();
        } else if (gameState == 15) {
            if (chapter != 2 && chapter != 1) {
                this.repaintCanvas();
            }
        } else {
            this.repaintCanvas();
        }

        // On the main menu a press of up or down resets the text scroll, since that screen moves
        // the cursor rather than scrolling text.
        if (gameState == 3) {
            if (this.isDown()) {
                scrollOffset = 0;
                this.scrollFrame = 0;
            } else if (this.isUp()) {
                scrollOffset = 0;
                this.scrollFrame = 0;
            } else if (gameState != 3) {
                if (this.isDown()) {
                    if (scrollMax > scrollVisible + scrollOffset) {
                        ++scrollOffset;
                        scrollTarget -= this.textPrinter.getLineHeight();
                    }
                } else if (this.isUp() && scrollOffset > 0) {
                    --scrollOffset;
                    scrollTarget += this.textPrinter.getLineHeight();
                }
            }
        } else {
            // Counts ticks since the last enterState, up to 10; scrolling below waits for 10.
            if (this.inputDelay < 10) {
                ++this.inputDelay;
            }

            // Scrolls down one line only while lines remain below the visible block. With 12
            // lines, 5 visible and offset 7, 12 > 12 fails and scrolling stops. Each step moves
            // the draw y up by one line height.
            if (this.isDown() && this.inputDelay >= 10) {
                if (scrollMax > scrollVisible + scrollOffset) {
                    ++scrollOffset;
                    scrollTarget -= this.textPrinter.getLineHeight();
                }
            } else if (this.isUp() && this.inputDelay >= 10 && scrollOffset > 0) {
                // Scrolls back up one line until the offset returns to 0.
                --scrollOffset;
                scrollTarget += this.textPrinter.getLineHeight();
            }
        }

        // Input and state changes run after the scroll step, so a state change here takes effect
        // in this tick's repaint.
        this.updateState();
        // In play, chapters 1 and 2 get no repaint request from this method; chapter 0 and every
        // other state do.
        if (gameState == 15) {
            if (chapter != 2 && chapter != 1) {
                this.repaintCanvas();
                return;
            }
        } else {
            this.repaintCanvas();
        }
    }

    public void loadSprites() {
        // The backdrop frames go into layers, one entry per frame of that animation, which
        // paintScene then draws by index.
        Frame[] frames = GameResources.loadFrames(20492);
        Animation animation = GameResources.loadAnimation(20482);
        GameResources.flush();
        animation.setFrames(frames);
        int layerCount = animation.getFrameCount();
        this.layers = new AnimationFrame[layerCount];
        for (int i = 0; i < layerCount; i++) {
            this.layers[i] = animation.getFrame(i);
        }

        // Marker images load only while null; releaseScene sets them to null so the next load
        // fetches them again.
        if (this.hunterMarker == null) {
            this.hunterMarker = GameResources.getImage(20515);
        }

        if (this.deerMarker == null) {
            this.deerMarker = GameResources.getImage(20507);
        }

        frames = GameResources.loadFrames(20499);
        animation = GameResources.loadAnimation(20489);
        animation.setFrames(frames);
        // Hunter starts on animation 4 at x -40, matching hunterX, with y 290 shared by the deer.
        this.hunterSprite = new Sprite();
        this.hunterSprite.setAnimationSet(animation);
        this.hunterSprite.setAnimation(4);
        this.hunterSprite.setX(-40);
        this.hunterSprite.setY(290);
        frames = GameResources.loadFrames(20493);
        animation = GameResources.loadAnimation(20483);
        animation.setFrames(frames);
        this.deerSprite = new Sprite();
        this.deerSprite.setAnimationSet(animation);
        this.deerSprite.setAnimation(0);
        this.deerSprite.setX(-40);
        this.deerSprite.setY(290);
        frames = GameResources.loadFrames(20498);
        animation = GameResources.loadAnimation(20488);
        animation.setFrames(frames);
        this.birdSprite = new Sprite();
        this.birdSprite.setAnimationSet(animation);
        this.birdSprite.setAnimation(0);
        this.birdSprite.setX(0);
        this.birdSprite.setY(0);
        frames = GameResources.loadFrames(20490);
        animation = GameResources.loadAnimation(20480);
        animation.setFrames(frames);
        this.arrowSprite = new Sprite();
        this.arrowSprite.setAnimationSet(animation);
        this.arrowSprite.setAnimation(0);
        this.arrowSprite.setX(0);
        this.arrowSprite.setY(0);
        frames = GameResources.loadFrames(20491);
        animation = GameResources.loadAnimation(20481);
        animation.setFrames(frames);
        this.targetSprite = new Sprite();
        this.targetSprite.setAnimationSet(animation);
        this.targetSprite.setAnimation(0);
        this.targetSprite.setX(0);
        this.targetSprite.setY(0);
        frames = GameResources.loadFrames(20496);
        animation = GameResources.loadAnimation(20486);
        animation.setFrames(frames);
        this.promptSprite = new Sprite();
        this.promptSprite.setAnimationSet(animation);
        this.promptSprite.setAnimation(0);
        this.promptSprite.setX(0);
        this.promptSprite.setY(0);
        // The prompt and warning sprites use the same frames; the warning sprite starts on
        // animation 6.
        frames = GameResources.loadFrames(20496);
        animation = GameResources.loadAnimation(20486);
        animation.setFrames(frames);
        this.warningSprite = new Sprite();
        this.warningSprite.setAnimationSet(animation);
        this.warningSprite.setAnimation(6);
        this.warningSprite.setX(0);
        this.warningSprite.setY(0);
        frames = GameResources.loadFrames(20495);
        animation = GameResources.loadAnimation(20485);
        animation.setFrames(frames);
        this.hudSprite = new Sprite();
        this.hudSprite.setAnimationSet(animation);
        this.hudSprite.setAnimation(0);
        this.hudSprite.setX(0);
        this.hudSprite.setY(0);
        // New rectangles on each load; paintArrow fills them and paintArcher reads them.
        arrowRect = new Hitbox();
        aimRect = new Hitbox();
    }

    public void render(Graphics graphics) {
        // Chapter 0 has only this one painter; paintGame calls it for chapter 0.
        this.paintScene(graphics);
    }

    /**
     * Draws and simulates chapter 0 in one pass: each paint method also moves its part of the
     * scene, so the order below is also the update order. paintSky advances the distances and may
     * switch to the retry state while the rest of the frame still paints.
     */
    public void paintScene(Graphics graphics) {
        this.paintSky(graphics);
        this.paintFarLayer(graphics);
        this.paintNearLayer(graphics);
        this.paintMidLayer(graphics);
        this.paintGroundLayer(graphics);
        this.paintTreeLayer(graphics);
        this.paintBirds(graphics);
        this.paintArcher(graphics);
        this.paintDeer(graphics);
        // Outside aim mode the road band is drawn over the hunter and deer; in aim mode it is
        // skipped, so groundX then moves only by paintGroundLayer's step.
        if (!this.aimMode) {
            this.paintRoadLayer(graphics);
        }
        this.paintPrompts(graphics);
        this.paintHud(graphics);
        // paintArrow drives the shot from release to the end of the chapter.
        if (arrowReleased) {
            this.paintArrow(graphics);
        }

        // Covers the first 15 painted frames of aim mode with a black box and the aim banner.
        if (this.aimMode && this.hintTimer < 15) {
            graphics.setColor(0);
            graphics.fillRect(60, 90, 130, 30);
            this.drawText(graphics, "Aim The Target", 130, 65, 96, 20, 2);
            ++this.hintTimer;
        }
    }

    public void paintSky(Graphics graphics) {
        // Distances only advance outside aim mode.
        if (!this.aimMode) {
            this.distance += this.speed;
            // The deer moves 30 per frame while the hunter runs at runLevel 2 or more and is over
            // 50 units behind, otherwise 40. At runLevel 3 (speed 40) with a 60-unit gap the
            // hunter gains 10 hundredths per frame, so the gap shrinks.
            if (this.runLevel >= 2 && this.deerDistance / 100 - this.distance / 100 > 50) {
                this.deerDistance += 30;
            } else {
                this.deerDistance += 40;
            }
        }

        // Starts the end of the track. With distance 26000 and deerDistance 34000: 260 > 250 and
        // 340 - 260 = 80 < 100, so nearEnd is set.
        if (this.distance / 100 > 250 && this.deerDistance / 100 - this.distance / 100 < 100) {
            this.nearEnd = true;
        } else if (this.deerDistance / 100 > 350 && this.deerDistance / 100 - this.distance / 100 > 100) {
            gameState = 20;
            this.enterState();
        }

        this.layers[0].paint(graphics, 0, 0, 0);
    }

    public void paintFarLayer(Graphics graphics) {
        // The three copies are drawn before the wrap test, so a copy moved this frame first
        // appears at its new x on the next frame.
        this.layers[1].paint(graphics, this.farX1, 0, 0);
        this.layers[1].paint(graphics, this.farX2, 0, 0);
        this.layers[1].paint(graphics, this.farX3, 0, 0);
        // With a 240 px frame, a copy at x -241 moves to farX3 + 240.
        if (this.farX1 < -this.layers[1].getWidth(0)) {
            this.farX1 = this.farX3 + this.layers[1].getWidth(0);
        }

        if (this.farX2 < -this.layers[1].getWidth(0)) {
            this.farX2 = this.farX1 + this.layers[1].getWidth(0);
        }

        if (this.farX3 < -this.layers[1].getWidth(0)) {
            this.farX3 = this.farX2 + this.layers[1].getWidth(0);
        }

        // Slowest band: speed / 5, so 8 px per frame at speed 40.
        if (this.scrolling) {
            this.farX1 -= this.speed / 5;
            this.farX2 -= this.speed / 5;
            this.farX3 -= this.speed / 5;
        }
    }

    public void paintMidLayer(Graphics graphics) {
        // Same three-copy tiling, drawn 25 px down, moving speed / 4 per frame.
        this.layers[2].paint(graphics, this.midX1, 25, 0);
        this.layers[2].paint(graphics, this.midX2, 25, 0);
        this.layers[2].paint(graphics, this.midX3, 25, 0);
        if (this.midX1 < -this.layers[2].getWidth(0)) {
            this.midX1 = this.midX3 + this.layers[2].getWidth(0);
        }

        if (this.midX2 < -this.layers[2].getWidth(0)) {
            this.midX2 = this.midX1 + this.layers[2].getWidth(0);
        }

        if (this.midX3 < -this.layers[2].getWidth(0)) {
            this.midX3 = this.midX2 + this.layers[2].getWidth(0);
        }

        if (this.scrolling) {
            this.midX1 -= this.speed / 4;
            this.midX2 -= this.speed / 4;
            this.midX3 -= this.speed / 4;
        }
    }

    public void paintNearLayer(Graphics graphics) {
        // Same tiling at speed / 3 per frame.
        this.layers[3].paint(graphics, this.nearX1, 0, 0);
        this.layers[3].paint(graphics, this.nearX2, 0, 0);
        this.layers[3].paint(graphics, this.nearX3, 0, 0);
        if (this.nearX1 < -this.layers[3].getWidth(0)) {
            this.nearX1 = this.nearX3 + this.layers[3].getWidth(0);
        }

        if (this.nearX2 < -this.layers[3].getWidth(0)) {
            this.nearX2 = this.nearX1 + this.layers[3].getWidth(0);
        }

        if (this.nearX3 < -this.layers[3].getWidth(0)) {
            this.nearX3 = this.nearX2 + this.layers[3].getWidth(0);
        }

        if (this.scrolling) {
            this.nearX1 -= this.speed / 3;
            this.nearX2 -= this.speed / 3;
            this.nearX3 -= this.speed / 3;
        }
    }

    public void paintTreeLayer(Graphics graphics) {
        // Same tiling at speed / 2, the fastest of the bands, drawn after the ground band.
        this.layers[4].paint(graphics, this.treeX1, 0, 0);
        this.layers[4].paint(graphics, this.treeX2, 0, 0);
        this.layers[4].paint(graphics, this.treeX3, 0, 0);
        if (this.treeX1 < -this.layers[4].getWidth(0)) {
            this.treeX1 = this.treeX3 + this.layers[4].getWidth(0);
        }

        if (this.treeX2 < -this.layers[4].getWidth(0)) {
            this.treeX2 = this.treeX1 + this.layers[4].getWidth(0);
        }

        if (this.treeX3 < -this.layers[4].getWidth(0)) {
            this.treeX3 = this.treeX2 + this.layers[4].getWidth(0);
        }

        if (this.scrolling) {
            this.treeX1 -= this.speed / 2;
            this.treeX2 -= this.speed / 2;
            this.treeX3 -= this.speed / 2;
        }
    }

    public void paintGroundLayer(Graphics graphics) {
        // Drawn with its bottom on the 320 px screen edge. groundX is shared with paintRoadLayer,
        // and this method advances it by speed / 3.
        this.layers[5].paint(graphics, this.groundX1, 320 - this.layers[5].getHeight(0), 0);
        this.layers[5].paint(graphics, this.groundX2, 320 - this.layers[5].getHeight(0), 0);
        this.layers[5].paint(graphics, this.groundX3, 320 - this.layers[5].getHeight(0), 0);
        if (this.groundX1 < -this.layers[5].getWidth(0)) {
            this.groundX1 = this.groundX3 + this.layers[5].getWidth(0);
        }

        if (this.groundX2 < -this.layers[5].getWidth(0)) {
            this.groundX2 = this.groundX1 + this.layers[5].getWidth(0);
        }

        if (this.groundX3 < -this.layers[5].getWidth(0)) {
            this.groundX3 = this.groundX2 + this.layers[5].getWidth(0);
        }

        if (this.scrolling) {
            this.groundX1 -= this.speed / 3;
            this.groundX2 -= this.speed / 3;
            this.groundX3 -= this.speed / 3;
        }
    }

    public void paintRoadLayer(Graphics graphics) {
        // Reuses groundX from paintGroundLayer, so outside aim mode both methods move it: speed /
        // 3 + speed / 2 per frame, 13 + 20 = 33 px at speed 40. Its wrap test uses frame 6's width
        // rather than frame 5's.
        this.layers[6].paint(graphics, this.groundX1, 320 - this.layers[6].getHeight(0), 0);
        this.layers[6].paint(graphics, this.groundX2, 320 - this.layers[6].getHeight(0), 0);
        this.layers[6].paint(graphics, this.groundX3, 320 - this.layers[6].getHeight(0), 0);
        // Overlays 7, 8 and 9 are drawn one at each ground position, so they scroll and wrap with
        // the road.
        this.layers[7].paint(graphics, this.groundX1, 0, 0);
        this.layers[8].paint(graphics, this.groundX2, 0, 0);
        this.layers[9].paint(graphics, this.groundX3, 0, 0);
        if (this.groundX1 < -this.layers[6].getWidth(0)) {
            this.groundX1 = this.groundX3 + this.layers[6].getWidth(0);
        }

        if (this.groundX2 < -this.layers[6].getWidth(0)) {
            this.groundX2 = this.groundX1 + this.layers[6].getWidth(0);
        }

        if (this.groundX3 < -this.layers[6].getWidth(0)) {
            this.groundX3 = this.groundX2 + this.layers[6].getWidth(0);
        }

        if (this.scrolling) {
            this.groundX1 -= this.speed / 2;
            this.groundX2 -= this.speed / 2;
            this.groundX3 -= this.speed / 2;
        }
    }

    public void paintArcher(Graphics graphics) {
        // Until the shot is released, speed follows runLevel from this table; the same table is
        // applied again below when a run animation restarts.
        if (!arrowReleased) {
            switch (this.runLevel) {
                case 0:
                    this.speed = 0;
                    break;
                case 1:
                    this.speed = 20;
                    break;
                case 2:
                    this.speed = 30;
                    break;
                case 3:
                    this.speed = 40;
                    break;
                case 4:
                    this.speed = 35;
                    break;
                case 5:
                    this.speed = 45;
                    break;
                default:
                    break;
            }
        }

        // Walks the hunter in 10 px per frame while hunterX is at most 40, so it stops at 50.
        if (this.deerArrived && this.hunterX <= 40 && !arrowReleased) {
            this.hunterX += 10;
        }

        // After the shot the hunter runs left at the current speed until it is past -240.
        if (arrowReleased && this.hunterX > -240) {
            this.hunterX -= this.speed;
        }

        // Picks the branch by the hunter's animation: 6 and 7 go to the last branch, 20..24
        // (stumbles) to the next to last, 8..12 (shooting) to the middle, and 18 or any other
        // animation to the first.
        if (this.hunterSprite.getAnimation() != 7 && this.hunterSprite.getAnimation() != 6) {
            if (this.hunterSprite.getAnimation() != 20 && this.hunterSprite.getAnimation() != 21
                    && this.hunterSprite.getAnimation() != 22 && this.hunterSprite.getAnimation() != 23
                    && this.hunterSprite.getAnimation() != 24) {
                if (this.hunterSprite.getAnimation() != 8 && this.hunterSprite.getAnimation() != 9
                        && this.hunterSprite.getAnimation() != 10 && this.hunterSprite.getAnimation() != 11
                        && this.hunterSprite.getAnimation() != 12) {
                    // Animation 18 plays once and then becomes pose 17, the aiming pose for
                    // aimLevel 1.
                    if (this.hunterSprite.getAnimation() == 18) {
                        this.hunterSprite.setX(this.hunterX);
                        if (!this.hunterSprite.update(40)) {
                            this.hunterSprite.setAnimation(17);
                        }

                        this.hunterSprite.paint(graphics);
                    } else {
                        // Any other animation just keeps playing at the current x.
                        this.hunterSprite.setX(this.hunterX);
                        this.hunterSprite.update(40);
                        this.hunterSprite.paint(graphics);
                    }
                } else {
                    // When the shooting animation ends, the hunter returns to the aiming pose for
                    // aimLevel.
                    this.hunterSprite.setX(this.hunterX);
                    if (!this.hunterSprite.update(40)) {
                        switch (this.aimLevel) {
                            case 1:
                                this.hunterSprite.setAnimation(17);
                                break;
                            case 2:
                                this.hunterSprite.setAnimation(16);
                                break;
                            case 3:
                                this.hunterSprite.setAnimation(15);
                                break;
                            case 4:
                                this.hunterSprite.setAnimation(14);
                                break;
                            case 5:
                                this.hunterSprite.setAnimation(13);
                                break;
                            default:
                                break;
                        }
                    }

                    // the shot is released near the end of the draw animation
                    if (this.hunterSprite.getFrameCount() - this.hunterSprite.getFrame() < 3) {
                        System.out.println(" anim_arrow_meter.getFrameIndex()============ " + this.targetSprite.getFrame());
                        // Chooses the arrow's flight: on a hit the animation is aimLevel + 1
                        // (2..6), speed becomes 70 and missed is cleared; on a miss it is 1 for
                        // level 1 and aimLevel + 5 (7..10) for higher levels.
                        switch (this.aimLevel) {
                            case 1:
                                if (arrowRect.intersects(aimRect)) {
                                    System.out.println("intersect 1");
                                    this.arrowSprite.setAnimation(2);
                                    this.speed = 70;
                                    missed = false;
                                    break;
                                }
                                this.arrowSprite.setAnimation(1);
                                break;
                            case 2:
                                if (arrowRect.intersects(aimRect)) {
                                    this.arrowSprite.setAnimation(3);
                                    System.out.println("intersect 2");
                                    this.speed = 70;
                                    missed = false;
                                    break;
                                }
                                this.arrowSprite.setAnimation(7);
                                break;
                            case 3:
                                if (arrowRect.intersects(aimRect)) {
                                    System.out.println("intersect 3");
                                    this.arrowSprite.setAnimation(4);
                                    this.speed = 70;
                                    missed = false;
                                    break;
                                }
                                this.arrowSprite.setAnimation(8);
                                break;
                            case 4:
                                if (arrowRect.intersects(aimRect)) {
                                    System.out.println("intersect 4");
                                    this.arrowSprite.setAnimation(5);
                                    this.speed = 70;
                                    missed = false;
                                    break;
                                }
                                this.arrowSprite.setAnimation(9);
                                break;
                            case 5:
                                if (arrowRect.intersects(aimRect)) {
                                    this.arrowSprite.setAnimation(6);
                                    System.out.println("intersect 5");
                                    this.speed = 70;
                                    missed = false;
                                    break;
                                }
                                this.arrowSprite.setAnimation(10);
                                break;
                            default:
                                break;
                        }

                        // From the next paint, paintScene calls paintArrow and speed stops
                        // following runLevel.
                        arrowReleased = true;
                        this.arrowSprite.setX(0);
                        this.arrowSprite.setY(0);
                    }

                    this.hunterSprite.paint(graphics);
                }
            } else {
                // A stumble ends back in the run animation for runLevel; at runLevel 0 the stumble
                // animation is left in place.
                this.hunterSprite.setX(this.hunterX);
                if (!this.hunterSprite.update(40)) {
                    switch (this.runLevel) {
                        case 1:
                            this.hunterSprite.setAnimation(1);
                            break;
                        case 2:
                            this.hunterSprite.setAnimation(2);
                            break;
                        case 3:
                            this.hunterSprite.setAnimation(3);
                            break;
                        case 4:
                            this.hunterSprite.setAnimation(4);
                            break;
                        case 5:
                            this.hunterSprite.setAnimation(5);
                            break;
                        default:
                            break;
                    }
                }

                this.hunterSprite.paint(graphics);
            }
        } else {
            // Animations 6 and 7 end back in the run animation, and speed is taken from runLevel
            // here as well.
            this.hunterSprite.setX(this.hunterX);
            if (!this.hunterSprite.update(40)) {
                switch (this.runLevel) {
                    case 0:
                        this.speed = 0;
                        break;
                    case 1:
                        this.speed = 20;
                        this.hunterSprite.setAnimation(1);
                        break;
                    case 2:
                        this.speed = 30;
                        this.hunterSprite.setAnimation(2);
                        break;
                    case 3:
                        this.speed = 40;
                        this.hunterSprite.setAnimation(3);
                        break;
                    case 4:
                        this.speed = 35;
                        this.hunterSprite.setAnimation(4);
                        break;
                    case 5:
                        this.speed = 45;
                        this.hunterSprite.setAnimation(5);
                        break;
                    default:
                        break;
                }
            }

            this.hunterSprite.paint(graphics);
        }

        // Only a standing hunter can lose here: still missed, the target animation finished, and
        // the deer past x 240.
        if (this.speed == 0) {
            if (missed && !this.targetSprite.update(40) && this.deerX > 240) {
                gameState = 20;
                this.enterState();
            }

            // The target meter is drawn only while the hunter stands and the deer is past x 240.
            if (this.speed == 0 && this.deerX > 240) {
                this.targetSprite.paint(graphics);
            }
        }
    }

    public void paintDeer(Graphics graphics) {
        // The deer runs in 15 px per frame; once deerX reaches 280 it counts as arrived for the
        // rest of the run.
        if (this.deerX < 280 && !this.deerArrived) {
            this.deerX += 15;
        } else {
            this.deerArrived = true;
        }

        // At the end of the track runLevel is forced to 3 and the deer steps back 5 px per frame
        // until it is one frame width left of 240, then stands for 26 frames before aim mode
        // starts.
        if (this.nearEnd && this.deerArrived && !this.deerLeaving) {
            this.runLevel = 3;
            if (this.deerX > 240 - this.deerSprite.getFrameData().getWidth(0)) {
                this.deerX -= 5;
            } else {
                ++this.deerWait;
                if (this.deerWait > 25) {
                    this.aimMode = true;
                    this.nearEnd = false;
                    this.deerWait = 0;
                }
            }
        }

        if (this.aimMode) {
            // deerWait stays 0 once aim mode starts, so this test passes on every frame while
            // runLevel is above 0: runLevel goes 3, 2, 1, 0 over three frames and the deer starts
            // leaving.
            if (this.deerWait % 10 == 0 && this.runLevel > 0) {
                this.deerLeaving = true;
                --this.runLevel;
            }

            // A hunter still running at runLevel 0 switches to animation 18, which paintArcher
            // turns into the aiming pose.
            if (this.runLevel == 0 && (this.hunterSprite.getAnimation() == 1 || this.hunterSprite.getAnimation() == 2
                    || this.hunterSprite.getAnimation() == 3 || this.hunterSprite.getAnimation() == 4
                    || this.hunterSprite.getAnimation() == 5)) {
                this.hunterSprite.setAnimation(18);
            }
        }

        // The leaving deer walks right 10 px per frame up to x 360, and stops moving once the
        // arrow is released.
        if (this.deerLeaving && this.deerX < 360 && !arrowReleased) {
            this.deerX += 10;
        }

        this.deerSprite.setX(this.deerX);
        this.deerSprite.update(40);
        this.deerSprite.paint(graphics);
    }

    public void paintBirds(Graphics graphics) {
        // Cooldown stops at 20, so the spawn test only needs it above 19.
        if (this.birdCooldown < 20) {
            ++this.birdCooldown;
        }

        // A new interval of 50, 60 or 70 units is drawn each frame, and a bird spawns when the
        // whole-unit distance is a multiple of it: distance 12034 gives 120, which spawns if the
        // interval drawn is 60.
        int interval = this.randomInt(5, 7) * 10;
        // Birds also need the deer to have arrived, more than 4 units run, no end of track, the
        // cooldown passed and no warning animation (6, 7 or 8) on the prompt sprite.
        if (this.deerArrived && this.distance / 100 % interval == 0 && this.distance / 100 > 4 && !this.nearEnd
                && this.birdCooldown > 19 && this.promptSprite.getAnimation() != 7 && this.promptSprite.getAnimation() != 6
                && this.promptSprite.getAnimation() != 8) {
            int birdType = this.randomInt(0, 1);
            // New birds start at x 360, y 285, with type 0 or 1 chosen at random.
            birds.addElement(new Bird(this, 360, 285, birdType));
            this.birdCooldown = 0;
        }

        for (int i = 0; i < birds.size(); ++i) {
            Bird bird = (Bird) birds.elementAt(i);
            bird.update();
            bird.paint(graphics);
            if (bird.posX < -120) {
                // The index steps back after a removal so the element that slides into place is
                // not skipped.
                birds.removeElementAt(i--);
            }

            // Near the end of the track any bird still right of x 240 is dropped.
            if (this.nearEnd && bird.posX > 240) {
                birds.removeElementAt(i--);
            }
        }

        for (int i = 0; i < birds.size(); ++i) {
            // A bird touching the hunter starts the stumble animation for runLevel (20..24) and
            // caps runLevel at 1.
            if (spritesCollide(((Bird) birds.elementAt(i)).sprite, this.hunterSprite)) {
                switch (this.runLevel) {
                    case 1:
                        this.hunterSprite.setAnimation(20);
                        break;
                    case 2:
                        this.hunterSprite.setAnimation(21);
                        break;
                    case 3:
                        this.hunterSprite.setAnimation(22);
                        break;
                    case 4:
                        this.hunterSprite.setAnimation(23);
                        break;
                    case 5:
                        this.hunterSprite.setAnimation(24);
                        break;
                    default:
                        break;
                }

                if (this.runLevel > 1) {
                    this.runLevel = 1;
                }

                // A warning that was showing or already answered (6 or 7) switches to 8.
                if (this.promptSprite.getAnimation() == 6 || this.promptSprite.getAnimation() == 7) {
                    this.promptSprite.setAnimation(8);
                    // The deduction needs the hunter's animation to still be 7 after the switch
                    // above, which only happens when runLevel matched no case, that is 0 or above
                    // 5.
                    if (this.score > 0 && this.hunterSprite.getAnimation() == 7) {
                        this.score -= 100;
                    }
                }
            }
        }
    }

    public void paintPrompts(Graphics graphics) {
        // Exactly one of the two counters advances each frame, depending on whether a prompt is
        // showing.
        if (this.leftPrompt == 0 && this.rightPrompt == 0) {
            ++this.idleTicks;
        }

        if (this.leftPrompt != 0 || this.rightPrompt != 0) {
            ++this.promptTicks;
        }

        // A prompt left unanswered for more than 10 frames expires: both prompts clear and
        // runLevel drops by one, but not below 1.
        if (this.promptTicks > 10) {
            this.leftPrompt = 0;
            this.rightPrompt = 0;
            this.promptLimit = 0;
            this.idleTicks = 0;
            if (this.runLevel > 1) {
                --this.runLevel;
            }

            this.promptTicks = 0;
        }

        // A new prompt needs more than one idle frame, no prompt showing, no aim mode, more than 2
        // units run, no birds, the hunter past x 10 and the deer past x 240.
        if (this.idleTicks > 1 && this.leftPrompt == 0 && this.rightPrompt == 0 && !this.aimMode
                && this.distance / 100 > 2 && birds.size() == 0 && this.hunterX > 10 && this.deerX > 240) {
            this.showPrompt();
            this.idleTicks = 0;
            this.promptTicks = 0;
        }

        graphics.setColor(0);
        // The prompt's value is printed at the top left; its sprite is drawn only while the deer
        // is past x 240.
        if (this.leftPrompt != 0) {
            graphics.drawString("   " + this.leftPrompt, 10, 20, 20);
            // Animation 2 is the answered-left animation; when it finishes, the prompt clears and
            // idle counting restarts.
            if (this.promptSprite.getAnimation() == 2) {
                boolean playing = this.promptSprite.update(40);
                if (this.deerX > 240) {
                    this.promptSprite.paint(graphics);
                }

                if (!playing) {
                    this.leftPrompt = 0;
                    this.rightPrompt = 0;
                    this.idleTicks = 0;
                }
            } else {
                this.promptSprite.update(40);
                if (this.deerX > 240) {
                    this.promptSprite.paint(graphics);
                }
            }
        }

        if (this.rightPrompt != 0) {
            graphics.drawString("  " + this.rightPrompt, 100, 20, 20);
            // Animation 3 is the answered-right animation and ends the same way.
            if (this.promptSprite.getAnimation() == 3) {
                boolean playing = this.promptSprite.update(40);
                if (this.deerX > 240) {
                    this.promptSprite.paint(graphics);
                }

                if (!playing) {
                    this.leftPrompt = 0;
                    this.rightPrompt = 0;
                    this.idleTicks = 0;
                }
            } else {
                this.promptSprite.update(40);
                if (this.deerX > 240) {
                    this.promptSprite.paint(graphics);
                }
            }
        }

        // Warning animations 6, 7 and 8 keep playing even with no prompt value set.
        if (this.promptSprite.getAnimation() == 6 || this.promptSprite.getAnimation() == 7
                || this.promptSprite.getAnimation() == 8) {
            this.promptSprite.update(40);
            if (this.deerX > 240) {
                this.promptSprite.paint(graphics);
            }
        }

        for (int i = 0; i < birds.size(); ++i) {
            Bird bird = (Bird) birds.elementAt(i);
            int warnDistance;
            // Warning distance depends on pace: 200 px at runLevel 3, 100 at 2, 90 otherwise. At
            // runLevel 2 a bird 95 px ahead of hunterX starts the warning.
            if (this.runLevel == 3) {
                warnDistance = 200;
            } else if (this.runLevel == 2) {
                warnDistance = 100;
            } else {
                warnDistance = 90;
            }

            if (bird.posX - this.hunterX <= warnDistance && this.promptSprite.getAnimation() != 6
                    && this.promptSprite.getAnimation() != 7 && this.promptSprite.getAnimation() != 8) {
                this.promptSprite.setAnimation(6);
                this.promptSprite.setX(0);
                this.promptSprite.setY(0);
            }
        }
    }

    public void paintArrow(Graphics graphics) {
        // A finished flight restarts as animation 0, the idle arrow that handleGameKeys requires
        // before another shot.
        boolean playing = this.arrowSprite.update(40);
        if (!playing) {
            this.arrowSprite.setAnimation(0);
        }

        // Both rectangles are refreshed here each frame and kept for paintArcher.
        this.arrowSprite.getBounds(arrowRect);
        this.targetSprite.getBounds(aimRect);
        if (arrowRect.intersects(aimRect)) {
            this.logMessage("arrow collision");
            // A hit picks animation 2 + aimLevel, so levels 1 to 4 give 3 to 6 and level 5 also
            // gives 6; speed rises to 70 and the shot counts as a hit.
            if (this.aimLevel == 5) {
                this.arrowSprite.setAnimation(6);
            } else {
                this.arrowSprite.setAnimation(2 + this.aimLevel);
            }

            this.speed = 70;
            missed = false;
            arrowReleased = true;
            this.arrowSprite.setX(0);
            this.arrowSprite.setY(0);
        }

        // Once the hunter has run off the left edge, the deer is pulled back as the arrow nears
        // its end. The tests run in order, so the smallest matching threshold wins: with 15 frames
        // left the deer goes to 180 and then 160.
        if (this.hunterX < 0) {
            int framesLeft = this.arrowSprite.getFrameCount() - this.arrowSprite.getFrame();
            System.out.println("lastFrame===> " + framesLeft);
            if (framesLeft < 30) {
                this.deerX = 180;
            }

            if (framesLeft < 20) {
                this.deerX = 160;
            }

            if (framesLeft < 10) {
                this.deerX = 100;
            }

            // On the last frame the deer switches to animation 1 and the scroll stops.
            switch (framesLeft) {
                case 1:
                    if (this.deerSprite.getAnimation() != 1) {
                        this.deerSprite.setAnimation(1);
                    }

                    this.speed = 0;
                    break;
                default:
                    break;
            }
            System.out.println(" deerX " + this.deerX);
        }

        this.arrowSprite.paint(graphics);
        // A finished flight with the hunter off screen ends chapter 0 on its result screen.
        if (!playing && this.hunterX < 0) {
            gameState = 19;
            this.enterState();
        }
    }

    public void paintHud(Graphics graphics) {
        // Maps whole units onto a 158 px bar: distance 17500 gives 175 units and 158 * 175 / 350 =
        // 79, so the marker is drawn at x 91.
        int playerPos = 158 * (this.distance / 100) / 350;
        int deerPos = 158 * (this.deerDistance / 100) / 350;
        this.hudSprite.update(40);
        this.hudSprite.paint(graphics);
        GameCanvas.drawImage(graphics, this.hunterMarker, playerPos + 12, 11, 20);
        GameCanvas.drawImage(graphics, this.deerMarker, deerPos + 12, 11, 20);
        // Score is drawn at x 195, y 8 in the large font.
        this.drawText(graphics, "" + this.score, 60, 195, 8, 20, 3);
    }

    public void showPrompt() {
        // Picks one of two prompts. The values 4 and 6 are what handleGameKeys tests for, and
        // prompt animations 0 and 1 pair with the answered animations 2 and 3.
        switch (this.randomInt(1, 2)) {
            case 1:
                this.leftPrompt = 4;
                this.promptSprite.setAnimation(0);
                this.promptSprite.setX(0);
                this.promptSprite.setY(0);
                return;
            case 2:
                this.rightPrompt = 6;
                this.promptSprite.setAnimation(1);
                this.promptSprite.setX(0);
                this.promptSprite.setY(0);
                break;
            default:
                break;
        }
    }

    public int randomInt(int min, int max) {
        // Returns a value from min to max inclusive; the remainder of nextInt can be negative,
        // which the absolute value folds back. For (-1, 1) the range is 3, the remainder lies in
        // -2..2, its absolute value in 0..2, giving -1..1. When min equals max the result is min;
        // max must not be below min - 1, or the modulus is by zero.
        return Math.abs(random.nextInt() % (max + 1 - min)) + min;
    }

    public void loadIntroImage() {
        // Loads the chapter picture and the heading and body text ids shown by the chapter title
        // state; a chapter other than 0 to 2 keeps whatever was set before.
        if (chapter == 0) {
            this.chapterImage = GameResources.getImage(4108);
            titleId = 34;
            this.chapterTextId = 39;
            return;
        }
        if (chapter == 1) {
            this.chapterImage = GameResources.getImage(4109);
            titleId = 35;
            this.chapterTextId = 40;
            return;
        }
        if (chapter == 2) {
            this.chapterImage = GameResources.getImage(4110);
            titleId = 36;
            this.chapterTextId = 41;
        }
    }

    /**
     * Draws the story pages of state 5. Each page fetches its image again on every paint, and
     * introPage selects the page.
     */
    public void paintChapterIntro(Graphics graphics) {
        this.paintFadeBlack(graphics);
        switch (this.introPage) {
            case 1:
                this.introImage1 = GameResources.getImage(20516);
                GameCanvas.drawImage(graphics, this.introImage1, 32, 73, 20);
                this.drawText(graphics, "LORD RAM", 200, 80, 50, 20, 3);
                this.drawText(graphics, 45, 200, 150, 70);
                break;
            case 2:
                this.introImage2 = GameResources.getImage(20517);
                GameCanvas.drawImage(graphics, this.introImage2, 32, 73, 20);
                this.drawText(graphics, "THE EXILE", 200, 85, 50, 20, 3);
                this.drawText(graphics, 46, 200, 150, 70);
                break;
            case 3:
                this.introImage3 = GameResources.getImage(20518);
                GameCanvas.drawImage(graphics, this.introImage3, 32, 73, 20);
                this.drawText(graphics, "THE DEMON KING", 200, 55, 50, 20, 3);
                this.drawText(graphics, 47, 200, 150, 70);
                // On the last page the soft keys change: left label 12 and no right label,
                // matching updateState, which accepts back only on pages 1 and 2.
                leftLabel = 12;
                rightLabel = -1;
                break;
            default:
                break;
        }

        this.paintStatus(graphics);
    }

    public void paintChapterTitle(Graphics graphics) {
        this.paintFadeBlack(graphics);
        // For chapters 1 and 2, menuSpriteB plays first, then menuSpriteA; the picture and text
        // appear only once both have finished. The same two flags gate confirm and back in
        // updateState.
        if (chapter != 0 && chapter < 3) {
            this.transitionPlaying = this.menuSpriteB.update(frameTime);
            this.menuSpriteB.paint(graphics);
            if (!this.transitionPlaying) {
                this.curtainPlaying = this.menuSpriteA.update(frameTime);
                this.menuSpriteA.paint(graphics);
            }

            if (!this.curtainPlaying && !this.transitionPlaying) {
                GameCanvas.drawImage(graphics, this.chapterImage, 32, 73, 20);
                if (chapter == 1) {
                    this.drawText(graphics, "CHAPTER  II", 120, 80, 35, 20, 3);
                    this.drawText(graphics, this.textTable.get(titleId), 200, 70, 55, 20, 3);
                } else if (chapter == 2) {
                    this.drawText(graphics, "CHAPTER  III", 120, 80, 35, 20, 3);
                    this.drawText(graphics, this.textTable.get(titleId), 200, 57, 55, 20, 3);
                }

                this.drawText(graphics, this.chapterTextId, 200, 150, 70);
                this.paintStatus(graphics);
                return;
            }
        } else {
            // Chapter 0 skips the first animation and waits only for menuSpriteA.
            this.curtainPlaying = this.menuSpriteA.update(frameTime);
            this.menuSpriteA.paint(graphics);
            if (!this.curtainPlaying) {
                GameCanvas.drawImage(graphics, this.chapterImage, 32, 73, 20);
                if (chapter == 0) {
                    this.drawText(graphics, "CHAPTER  I", 120, 80, 35, 20, 3);
                    this.drawText(graphics, this.textTable.get(titleId), 200, 52, 55, 20, 3);
                }

                this.drawText(graphics, this.chapterTextId, 200, 150, 70);
                this.paintStatus(graphics);
            }
        }
    }

    public void loadOutroImage() {
        // Same pattern as loadIntroImage for the outro state: picture, heading and body text per
        // chapter.
        if (chapter == 0) {
            this.outroImage = GameResources.getImage(4111);
            titleId = 48;
            this.outroTextId = 51;
            return;
        }
        if (chapter == 1) {
            this.outroImage = GameResources.getImage(4112);
            titleId = 49;
            this.outroTextId = 52;
            return;
        }
        if (chapter == 2) {
            this.outroImage = GameResources.getImage(4113);
            titleId = 50;
            this.outroTextId = 53;
        }
    }

    public void paintChapterOutro(Graphics graphics) {
        this.paintFadeBlack(graphics);
        GameCanvas.drawImage(graphics, this.outroImage, 32, 73, 20);
        if (chapter == 0) {
            // Only the heading's y differs between chapters.
            this.drawText(graphics, this.textTable.get(titleId), 200, 47, 50, 20, 3);
        } else if (chapter == 1) {
            this.drawText(graphics, this.textTable.get(titleId), 200, 47, 50, 20, 3);
        } else if (chapter == 2) {
            this.drawText(graphics, this.textTable.get(titleId), 200, 46, 50, 20, 3);
        }

        this.drawText(graphics, this.outroTextId, 200, 150, 70);
        this.paintStatus(graphics);
    }

    /**
     * Tests every hitbox of the first sprite against every hitbox of the second and returns true
     * at the first overlap, so cost grows with the product of the two counts.
     */
    public static boolean spritesCollide(Sprite first, Sprite second) {
        int groupCount = first.getHitboxGroupCount();

        for (int group = 0; group < groupCount; ++group) {
            // getHitboxes fills the scratch array and returns how many entries are valid; only
            // that many are read.
            int rectCount = first.getHitboxes(hitRectsA, group);

            for (int i = 0; i < rectCount; ++i) {
                Hitbox rect = hitRectsA[i];
                // Hitboxes come relative to the sprite and are moved to screen coordinates by
                // adding the sprite's position.
                rect.x += first.posX;
                rect.y += first.posY;
                int otherGroupCount = second.getHitboxGroupCount();

                for (int otherGroup = 0; otherGroup < otherGroupCount; ++otherGroup) {
                    // The second sprite's boxes are fetched again for each box of the first, so
                    // each fetch is translated exactly once.
                    int otherCount = second.getHitboxes(hitRectsB, otherGroup);

                    for (int j = 0; j < otherCount; ++j) {
                        Hitbox otherRect = hitRectsB[j];
                        otherRect.x += second.posX;
                        otherRect.y += second.posY;
                        if (otherRect.intersects(rect)) {
                            // Records which group of the second sprite was hit before returning.
                            collidedIndex = otherGroup;
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public void resetUnique() {
        // Forgets every value pickUnique has returned, so the next draws may repeat any value in
        // the range.
        usedCount = 0;
        usedMask = 0;
    }

    // random value in [min, max] not returned since the last reset
    public int pickUnique(int min, int max) {
        int value;
        do {
            // Resets once every value in the range has been used, or after 32 values, the bits of
            // an int. For pickUnique(0, 3) returning 0, 2 and 1, the mask is 0b0111 and the loop
            // redraws until it gets 3; after that usedCount is 4 and the next call resets first.
            if (usedCount >= 32 || usedCount >= max - min + 1) {
                this.resetUnique();
            }
            value = this.randomInt(min, max);
        } while ((usedMask & 1 << value - min) != 0);
        usedMask |= 1 << value - min;
        ++usedCount;
        return value;
    }

    public void handleGameKeys() {
        // Polls again so the held-key checks below see the current state of the keys.
        this.pollKeys();
        // Each direction is true for the game action or for the matching raw key, so either input
        // works.
        boolean up = this.isUp() || this.isUpKey();
        boolean down = this.isDown() || this.isDownKey();
        boolean left = this.isLeft() || this.isLeftKey();
        boolean right = this.isRight() || this.isRightKey();
        boolean fire = this.isFire() || this.isFireKey();
        boolean select = this.isSelect();
        boolean back = this.isBack();
        boolean leftAlt = this.isLeftKey();
        boolean rightAlt = this.isRightKey();
        // The first fire or select press clears firstInput.
        if (fire || select) {
            this.firstInput = false;
        }

        switch (chapter) {
            case 0:
                if (up) {
                    // Up while a bird warning shows (6) answers it: the warning becomes 7, any
                    // prompt clears and the score rises by 100.
                    if (this.promptSprite.getAnimation() == 6) {
                        this.promptSprite.setAnimation(7);
                        this.leftPrompt = 0;
                        this.rightPrompt = 0;
                        this.promptLimit = 0;
                        this.idleTicks = 0;
                        this.promptTicks = 0;
                        this.score += 100;
                    }

                    // Up while aiming raises aimLevel up to 5 and shows pose 18 - aimLevel: from
                    // level 2, up gives level 3 and pose 15.
                    if (this.hunterSprite.getAnimation() == 17 || this.hunterSprite.getAnimation() == 16
                            || this.hunterSprite.getAnimation() == 15 || this.hunterSprite.getAnimation() == 14
                            || this.hunterSprite.getAnimation() == 13) {
                        if (this.aimLevel < 5) {
                            ++this.aimLevel;
                        }

                        switch (this.aimLevel) {
                            case 1:
                                this.hunterSprite.setAnimation(17);
                                break;
                            case 2:
                                this.hunterSprite.setAnimation(16);
                                break;
                            case 3:
                                this.hunterSprite.setAnimation(15);
                                break;
                            case 4:
                                this.hunterSprite.setAnimation(14);
                                break;
                            case 5:
                                this.hunterSprite.setAnimation(13);
                                break;
                            default:
                                break;
                        }
                    }

                    // Up while running with the deer past x 240 starts animation 7 when runLevel
                    // is 1, 2 or 3.
                    if ((this.hunterSprite.getAnimation() == 1 || this.hunterSprite.getAnimation() == 2
                            || this.hunterSprite.getAnimation() == 3 || this.hunterSprite.getAnimation() == 4
                            || this.hunterSprite.getAnimation() == 5) && this.deerX > 240) {
                        if (this.promptSprite.getAnimation() == 6) {
                            this.score += 100;
                        }

                        switch (this.runLevel) {
                            case 1:
                                this.hunterSprite.setAnimation(7);
                                break;
                            case 2:
                                this.hunterSprite.setAnimation(7);
                                break;
                            case 3:
                                this.hunterSprite.setAnimation(7);
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Down while aiming lowers aimLevel to no less than 1, with the same pose mapping.
                if (down && (this.hunterSprite.getAnimation() == 17 || this.hunterSprite.getAnimation() == 16
                        || this.hunterSprite.getAnimation() == 15 || this.hunterSprite.getAnimation() == 14
                        || this.hunterSprite.getAnimation() == 13)) {
                    if (this.aimLevel > 1) {
                        --this.aimLevel;
                    }

                    switch (this.aimLevel) {
                        case 1:
                            this.hunterSprite.setAnimation(17);
                            break;
                        case 2:
                            this.hunterSprite.setAnimation(16);
                            break;
                        case 3:
                            this.hunterSprite.setAnimation(15);
                            break;
                        case 4:
                            this.hunterSprite.setAnimation(14);
                            break;
                        case 5:
                            this.hunterSprite.setAnimation(13);
                            break;
                        default:
                            break;
                    }
                }

                // Fire starts the shooting animation aimLevel + 7 only while aiming, with the
                // hunter past x 10 and the arrow idle on animation 0.
                if ((this.hunterSprite.getAnimation() == 17 || this.hunterSprite.getAnimation() == 16
                        || this.hunterSprite.getAnimation() == 15 || this.hunterSprite.getAnimation() == 14
                        || this.hunterSprite.getAnimation() == 13) && fire && this.hunterX > 10
                        && this.arrowSprite.getAnimation() == 0) {
                    switch (this.aimLevel) {
                        case 1:
                            this.hunterSprite.setAnimation(8);
                            break;
                        case 2:
                            this.hunterSprite.setAnimation(9);
                            break;
                        case 3:
                            this.hunterSprite.setAnimation(10);
                            break;
                        case 4:
                            this.hunterSprite.setAnimation(11);
                            break;
                        case 5:
                            this.hunterSprite.setAnimation(12);
                            break;
                        default:
                            break;
                    }
                }

                // isLeftKey is also true for the LEFT game action, so either input answers the
                // left prompt.
                if (leftAlt) {
                    // The right key for a left prompt plays the answered animation 2 unless an
                    // answer animation (2, 4 or 5) is already running, and raises runLevel up to
                    // 3.
                    if (this.leftPrompt == 4) {
                        if (this.promptSprite.getAnimation() != 2 && this.promptSprite.getAnimation() != 4
                                && this.promptSprite.getAnimation() != 5) {
                            this.promptSprite.setAnimation(2);
                            this.promptSprite.setX(0);
                            this.promptSprite.setY(0);
                        }

                        if (this.runLevel < 3) {
                            ++this.runLevel;
                        }
                    } else {
                        // The wrong key while the right prompt shows plays animation 5, and any
                        // wrong press lowers runLevel to no less than 1.
                        if (this.promptSprite.getAnimation() != 5 && this.rightPrompt == 6) {
                            this.promptSprite.setAnimation(5);
                            this.promptSprite.setX(0);
                            this.promptSprite.setY(0);
                        }

                        this.promptLimit = 0;
                        if (this.runLevel > 1) {
                            --this.runLevel;
                        }
                    }
                }

                if (rightAlt) {
                    // Mirror of the left key: answering the right prompt plays animation 3 and
                    // raises runLevel up to 3.
                    if (this.rightPrompt == 6) {
                        if (this.promptSprite.getAnimation() != 3 && this.promptSprite.getAnimation() != 3
                                && this.promptSprite.getAnimation() != 4 && this.promptSprite.getAnimation() != 5) {
                            this.promptSprite.setAnimation(3);
                            this.promptSprite.setX(0);
                            this.promptSprite.setY(0);
                        }

                        if (this.runLevel < 3) {
                            ++this.runLevel;
                            return;
                        }
                        break;
                    }

                    // Pressing right during a left prompt plays animation 4 and lowers runLevel.
                    if (this.promptSprite.getAnimation() != 4 && this.leftPrompt == 4) {
                        this.promptSprite.setAnimation(4);
                        this.promptSprite.setX(0);
                        this.promptSprite.setY(0);
                    }

                    this.promptLimit = 0;
                    if (this.runLevel > 1) {
                        --this.runLevel;
                        return;
                    }
                }
                break;
            case 1:
                // Chapter 1 hands the tick to GameScreen; back opens the pause menu.
                if (gameScreen != null) {
                    gameScreen.update(frameTime);
                }

                if (back) {
                    gameState = 12;
                    this.enterState();
                }
                break;
            case 2: {
                // Boss stage. The timer runs only after the curtain has opened and the scroll has
                // finished, 2 per tick, so 2440 lasts 1220 ticks; running out moves to the retry
                // state.
                if (this.bossStage) {
                    if (curtainHeight == 0 && bossScroll == 0) {
                        if (timeLeft <= 0) {
                            timeLeft = 0;
                            gameState = 24;
                            this.setRate(100);
                            this.setPeriod(1000);
                            this.enterState();
                            return;
                        }

                        timeLeft -= 2;
                    }

                    // The curtain opens 5 px per tick, 32 ticks from 160, and only then does the
                    // view scroll 5 px per tick towards 0.
                    if (curtainHeight > 0) {
                        curtainHeight -= 5;
                    } else {
                        curtainHeight = 0;
                        if (bossScroll > 0) {
                            bossScroll -= 5;
                        } else {
                            bossScroll = 0;
                        }
                    }

                    // The boss drifts up to 2 px sideways: the range is -2..2 between x 100 and
                    // 140, 0..2 at or left of 100, -2..0 at or right of 140, which keeps it near
                    // that band. While the crosshair is locked, the sideways step stays 0.
                    int bossStepX = 0;
                    this.lastStageArcher.update(frameTime);
                    if (this.crosshair.getAnimation() != 1) {
                        bossStepX = this.randomInt(this.boss.posX > 100 ? -2 : 0, this.boss.posX < 140 ? 2 : 0);
                    }

                    // Vertical drift of up to 1 px, kept between y 0 and 30 the same way.
                    int bossStepY = this.randomInt(this.boss.posY > 0 ? -1 : 0, this.boss.posY < 30 ? 1 : 0);
                    this.boss.posX += bossStepX;
                    this.boss.posY += bossStepY;
                    this.boss.update(frameTime);
                    this.boss.getBounds(bossRect);
                    this.crosshair.update(frameTime);
                    this.crosshair.getBounds(crosshairRect);
                    // The crosshair locks (animation 1) when its bounds fully contain the boss's;
                    // nothing here clears a lock once set.
                    if (crosshairRect.contains(bossRect)) {
                        this.crosshair.setAnimation(1);
                    }

                    // Without a lock, overlap shows animation 2 and separation returns to 0.
                    if (this.crosshair.getAnimation() != 1) {
                        if (crosshairRect.intersects(bossRect)) {
                            this.crosshair.setAnimation(2);
                        } else if (this.crosshair.getAnimation() == 2) {
                            this.crosshair.setAnimation(0);
                        }
                    }

                    // With the crosshair free, the player sprite wanders 1 px per tick in
                    // moveDirection with a random sideways jitter, and archer copies each step. On
                    // reaching its box edge it is snapped to that edge and a new direction is
                    // drawn.
                    if (this.crosshair.getAnimation() == 0) {
                        switch (moveDirection) {
                            case 0:
                                if (this.lastStageArcher.posY > minY) {
                                    int stepX = this.randomInt(-1, 1);
                                    int stepY = this.randomInt(-1, 0);
                                    this.lastStageArcher.posX += stepX;
                                    this.lastStageArcher.posY += stepY;
                                    this.archer.posX += stepX;
                                    this.archer.posY += stepY;
                                    break;
                                }
                                this.lastStageArcher.posY = (short) minY;
                                moveDirection = this.pickUnique(0, 3);
                                break;
                            case 1:
                                if (this.lastStageArcher.getY() < maxY) {
                                    int stepX = this.randomInt(-1, 1);
                                    int stepY = this.randomInt(0, 1);
                                    this.lastStageArcher.posX += stepX;
                                    this.lastStageArcher.posY += stepY;
                                    this.archer.posX += stepX;
                                    this.archer.posY += stepY;
                                    break;
                                }
                                this.lastStageArcher.posY = (short) maxY;
                                moveDirection = this.pickUnique(0, 3);
                                break;
                            case 2:
                                if (this.lastStageArcher.getX() > minX) {
                                    int stepX = this.randomInt(-1, 0);
                                    int stepY = this.randomInt(-1, 1);
                                    this.lastStageArcher.posX += stepX;
                                    this.lastStageArcher.posY += stepY;
                                    this.archer.posX += stepX;
                                    this.archer.posY += stepY;
                                    break;
                                }
                                this.lastStageArcher.posX = (short) minX;
                                moveDirection = this.pickUnique(0, 3);
                                break;
                            case 3:
                                if (this.lastStageArcher.getX() < maxX) {
                                    int stepX = this.randomInt(0, 1);
                                    int stepY = this.randomInt(-1, 1);
                                    this.lastStageArcher.posX += stepX;
                                    this.lastStageArcher.posY += stepY;
                                    this.archer.posX += stepX;
                                    this.archer.posY += stepY;
                                    break;
                                }
                                this.lastStageArcher.posX = (short) maxX;
                                moveDirection = this.pickUnique(0, 3);
                                break;
                            default:
                                break;
                        }
                    }

                    // While locked, the crosshair follows the boss and the player sprite is lined
                    // up under it: bossStepX is 0 here, so archer.posX becomes boss.posX, and
                    // vertical steps are copied only while they stay below minY.
                    if (this.crosshair.getAnimation() == 1) {
                        this.crosshair.posX += bossStepX;
                        this.crosshair.posY += bossStepY;
                        this.lastStageArcher.posX += bossStepX + (this.boss.posX - this.archer.posX);
                        this.archer.posX += bossStepX + (this.boss.posX - this.archer.posX);
                        if (this.lastStageArcher.posY + bossStepY > minY) {
                            this.lastStageArcher.posY += bossStepY;
                            this.archer.posY += bossStepY;
                        }

                        // When the firing animation ends, the archer faces straight ahead again
                        // (column 5).
                        if (!this.archer.update(frameTime)) {
                            this.aimColumn = 5;
                            this.archer.setAnimation(11 + this.aimColumn);
                        }

                        // A shot needs a lock, the crosshair's point inside the boss bounds, the
                        // fire key and the archer idle on 11 + aimColumn.
                        if (this.crosshair.getAnimation() == 1 && bossRect.containsPoint(this.crosshair.posX, this.crosshair.posY)
                                && fire && this.aimColumn >= 0 && this.aimColumn <= 10
                                && this.archer.getAnimation() == 11 + this.aimColumn) {
                            this.archer.setAnimation(0 + this.aimColumn);
                            this.repaintCanvas();
                        }

                        // On frame 3 of the firing animation an arrow starts 30 px above the
                        // archer, followed in actorsC by its trail.
                        if (this.archer.getAnimation() != 11 + this.aimColumn && this.archer.getFrame() == 3) {
                            Sprite arrow = new Sprite();
                            arrow.setAnimationSet(this.arrowPart);
                            arrow.setAnimation(this.aimColumn);
                            arrow.setX(this.archer.posX);
                            arrow.setY(this.archer.posY - 30);
                            this.actorsC.addElement(arrow);
                            arrow.getBounds(arrowHitRect);
                            Sprite trail = new Sprite();
                            trail.setAnimationSet(this.trailPart);
                            trail.setAnimation(0);
                            trail.setX(arrowHitRect.x);
                            trail.setY(arrowHitRect.y);
                            this.actorsC.addElement(trail);
                        }

                        for (int i = 0; i < this.actorsC.size(); i++) {
                            Sprite actor = (Sprite) this.actorsC.elementAt(i);
                            boolean playing = actor.update(frameTime);
                            actor.getBounds(arrowHitRect);
                            this.boss.getBounds(bossRect);
                            // Boss bounds are stretched upward for the hit test: y drops by 65 and
                            // height grows by 50, so y 10 and height 40 become y -55 and height
                            // 90, whose bottom moves from 50 to 35.
                            bossRect.y -= 65;
                            bossRect.height += 50;
                            // A trail copies the position of the actor before it; a trail at index
                            // 0 has no arrow left and is removed.
                            if (actor.getAnimationSet() == this.trailPart) {
                                if (i > 0) {
                                    ((Sprite) this.actorsC.elementAt(i - 1)).getBounds(arrowHitRect);
                                    actor.setX(arrowHitRect.x);
                                    actor.setY(arrowHitRect.y);
                                }
                                if (i == 0) {
                                    this.actorsC.removeElementAt(i);
                                }
                            } else if (!playing) {
                                this.actorsC.removeElementAt(i);
                                if (this.bossDefeated) {
                                    totalScore += timeLeft * 1;
                                    gameState = 23;
                                    this.setRate(100);
                                    this.setPeriod(1000);
                                    this.enterState();
                                    return;
                                }
                            }

                            // A hit effect reaching frame 2 marks the boss as beaten.
                            if (actor.getAnimationSet() == this.hitPart && actor.getFrame() == 2) {
                                this.bossDefeated = true;
                            }

                            // An arrow hit counts only while fewer than three sprites are in
                            // actorsC; the arrow is replaced by three hit effects at the boss's x
                            // - 40, x and x + 40.
                            if (this.actorsC.size() < 3 && arrowHitRect.intersects(bossRect)) {
                                this.actorsC.removeElementAt(i);
                                Sprite hitCenter = new Sprite();
                                hitCenter.setAnimationSet(this.hitPart);
                                hitCenter.setAnimation(2);
                                hitCenter.setX(bossRect.x);
                                hitCenter.setY(bossRect.y + this.boss.getHeight(0));
                                this.actorsC.addElement(hitCenter);
                                Sprite hitLeft = new Sprite();
                                hitLeft.setAnimationSet(this.hitPart);
                                hitLeft.setAnimation(2);
                                hitLeft.setX(bossRect.x - 40);
                                hitLeft.setY(bossRect.y + this.boss.getHeight(0));
                                this.actorsC.addElement(hitLeft);
                                Sprite hitRight = new Sprite();
                                hitRight.setAnimationSet(this.hitPart);
                                hitRight.setAnimation(2);
                                hitRight.setX(bossRect.x + 40);
                                hitRight.setY(bossRect.y + this.boss.getHeight(0));
                                this.actorsC.addElement(hitRight);
                            }
                        }
                    } else {
                        // Without a lock the crosshair drifts up to 5 px along moveDirection and
                        // up to 1 px across it each tick.
                        switch (moveDirection) {
                            case 0:
                                this.crosshair.setY(this.crosshair.posY + this.randomInt(-5, 0));
                                this.crosshair.setX(this.crosshair.posX + this.randomInt(-1, 1));
                                break;
                            case 1:
                                this.crosshair.setY(this.crosshair.posY + this.randomInt(0, 5));
                                this.crosshair.setX(this.crosshair.posX + this.randomInt(-1, 1));
                                break;
                            case 2:
                                this.crosshair.setX(this.crosshair.posX + this.randomInt(-5, 0));
                                this.crosshair.setY(this.crosshair.posY + this.randomInt(-1, 1));
                                break;
                            case 3:
                                this.crosshair.setX(this.crosshair.posX + this.randomInt(0, 5));
                                this.crosshair.setY(this.crosshair.posY + this.randomInt(-1, 1));
                                break;
                            default:
                                break;
                        }

                        // When idle the archer leans one column towards the crosshair if it is
                        // more than 10 px off the boss: column 5 with the crosshair 20 px left of
                        // the boss gives animation 15.
                        if (!this.archer.update(frameTime)) {
                            this.archer.setAnimation(11 + this.aimColumn
                                    + (this.crosshair.posX < this.boss.posX - 10 ? -1 : 0)
                                    + (this.crosshair.posX > this.boss.posX + 10 ? 1 : 0));
                        }
                    }

                    // Player steering moves the crosshair 5 px per press while free and 1 px once
                    // it touches or locks, for finer aim.
                    if (left) {
                        this.crosshair.setX(this.crosshair.posX - (this.crosshair.getAnimation() == 0 ? 5 : 1));
                    }

                    if (right) {
                        this.crosshair.setX(this.crosshair.posX + (this.crosshair.getAnimation() == 0 ? 5 : 1));
                    }

                    if (up) {
                        this.crosshair.setY(this.crosshair.posY - (this.crosshair.getAnimation() == 0 ? 5 : 1));
                    }

                    if (down) {
                        this.crosshair.setY(this.crosshair.posY + (this.crosshair.getAnimation() == 0 ? 5 : 1));
                    }

                    // Reaching an edge puts the crosshair back 10 px inside it, keeping it within
                    // 10..230 by 10..150.
                    if (this.crosshair.posX <= 0) {
                        this.crosshair.posX = 10;
                    }

                    if (this.crosshair.posX >= 240) {
                        this.crosshair.posX = 230;
                    }

                    if (this.crosshair.posY <= 0) {
                        this.crosshair.posY = 10;
                    }

                    if (this.crosshair.posY >= 160) {
                        this.crosshair.posY = 150;
                    }

                    // The trail icon follows the archer's bounds. With special ammunition left,
                    // which the boss stage sets to a large count, the method returns here; either
                    // way the wave logic below does not run in the boss stage.
                    this.archer.getBounds(archerRect);
                    if (specialAmmo > 0) {
                        this.trailIcon.posX = (short) archerRect.x;
                        this.trailIcon.posY = (short) archerRect.y;
                        this.trailIcon.update(frameTime);
                        return;
                    }
                    break;
                }

                // Wave mode: the four wall sprites animate every tick.
                for (int i = 0; i < 4; i++) {
                    this.wallSprites[i].update(frameTime);
                }

                // During the wave boss the timer drops 3 per tick, so 2440 lasts about 814 ticks;
                // running out moves to the retry state.
                if (this.waves[waveIndex][0] == 4 && bossHits < 10) {
                    if (timeLeft <= 0) {
                        timeLeft = 0;
                        gameState = 24;
                        this.setRate(100);
                        this.setPeriod(1000);
                        this.enterState();
                        return;
                    }

                    timeLeft -= 3;
                }

                // A destroyed wall moves to the retry state.
                if (wallHealth <= 0) {
                    wallHealth = 0;
                    gameState = 24;
                    this.setRate(100);
                    this.setPeriod(1000);
                    this.enterState();
                    return;
                }

                // Ten boss hits close the curtain 5 px per tick; after 32 ticks it reaches 160,
                // and the boss stage is built once on that tick.
                if (bossHits >= 10) {
                    if (curtainHeight >= 160) {
                        totalScore += timeLeft * 1;
                        curtainHeight = 160;
                        // Boss-stage setup: the remaining time is banked, special ammunition is
                        // set high, the wave lists are dropped and actorsC starts empty, then the
                        // boss and player sprites are loaded.
                        ammoType = 1;
                        specialAmmo = 50000;
                        this.actorsA = null;
                        this.actorsB = null;
                        this.actorsC = null;
                        this.actorsC = new Vector(1, 1);
                        this.aimColumn = 5;
                        this.archer.setAnimation(11 + this.aimColumn);
                        this.spareImage = null;
                        this.guard = null;
                        this.splashPart = null;
                        this.splashIcon = null;
                        Frame[] frames = GameResources.loadFrames(10261);
                        Animation animation = GameResources.loadAnimation(10248);
                        animation.setFrames(frames);
                        this.lastStageArcher = new Sprite();
                        this.lastStageArcher.setAnimationSet(animation);
                        Frame[] bossFrames = GameResources.loadFrames(10262);
                        this.bossPart = GameResources.loadAnimation(10249);
                        this.bossPart.setFrames(bossFrames);
                        this.boss = new Sprite();
                        this.boss.setAnimationSet(this.bossPart);
                        this.boss.setAnimation(0);
                        this.boss.setX(120);
                        this.boss.setY(10);
                        this.lastStageArcher.setAnimation(0);
                        this.lastStageArcher.setX(120);
                        this.lastStageArcher.setY(335);
                        // Wander box around the player sprite's start at (120, 335).
                        minY = this.lastStageArcher.getY() - 15;
                        maxY = this.lastStageArcher.getY() + 2;
                        minX = this.lastStageArcher.getX() - 35;
                        maxX = this.lastStageArcher.getX() + 35;
                        moveDirection = 3;
                        this.bossBackground = GameResources.getImage(10282);
                        timeLeft = 2440;
                        // The view starts scrolled by the full boss background height and
                        // paintGame slides it to 0 once the curtain opens.
                        bossScroll = this.bossBackground.getHeight();
                        this.bossStage = true;
                        return;
                    }
                    curtainHeight += 5;
                }

                // Ammunition can be switched only in normal waves, not against the wave boss or in
                // the boss stage.
                if (!this.bossStage && this.waves[waveIndex][0] != 4) {
                    // Up steps to the previous type, wrapping 0 to 3, then keeps stepping down
                    // past empty types. With only spread ammunition left, 0 goes to 3; from 3,
                    // with splash and special empty, it drops straight to 0.
                    if (up && (specialAmmo > 0 || splashAmmo > 0 || spreadAmmo > 0)) {
                        if (ammoType == 0) {
                            ammoType = 3;
                        } else {
                            --ammoType;
                        }

                        if (specialAmmo <= 0 && ammoType == 1) {
                            --ammoType;
                        }

                        if (splashAmmo <= 0 && ammoType == 2) {
                            if (specialAmmo <= 0) {
                                ammoType -= 2;
                            } else {
                                --ammoType;
                            }
                        }

                        if (spreadAmmo <= 0 && ammoType == 3) {
                            if (splashAmmo <= 0) {
                                if (specialAmmo <= 0) {
                                    ammoType -= 3;
                                } else {
                                    ammoType -= 2;
                                }
                            } else {
                                --ammoType;
                            }
                        }

                        this.repaintCanvas();
                    }

                    // Down first skips empty types ahead of the current one, then steps forward,
                    // wrapping 3 to 0. From 0 with special empty and splash left, it becomes 1,
                    // then 2.
                    if (down && (specialAmmo > 0 || splashAmmo > 0 || spreadAmmo > 0)) {
                        if (specialAmmo <= 0 && ammoType == 0) {
                            ++ammoType;
                        }

                        if (splashAmmo <= 0 && ammoType == 1) {
                            ++ammoType;
                        }

                        if (spreadAmmo <= 0 && ammoType == 2) {
                            ++ammoType;
                        }

                        if (ammoType == 3) {
                            ammoType = 0;
                        } else {
                            ++ammoType;
                        }

                        this.repaintCanvas();
                    }
                }

                // spawn the enemies of a new wave
                if (spawnedWave == waveIndex) {
                    // Incrementing here makes spawnedWave run one ahead of waveIndex, so the wave
                    // spawns once until the next wave starts.
                    ++spawnedWave;
                    // Row choice per enemy type in three-enemy waves: -2 means not chosen yet,
                    // then -1 or 0 is drawn once, so enemies of one type share a row, placed at
                    // that value times rowSpacing / 2.
                    int rowType1 = -2;
                    int rowType2 = -2;
                    int rowType3 = -2;
                    byte[] wave = this.waves[waveIndex];
                    byte enemyCount = (byte) wave.length;
                    for (byte slot = 0; slot < enemyCount; slot++) {
                        // The formation is chosen by the number of slots. Every inner branch ends
                        // in continue, so no case falls through into the next formation.
                        switch (enemyCount) {
                            // A single enemy starts at x 120, y 0. Type 4 is the wave boss: it
                            // starts at y 80, grants 10000 special shots and resets pickUnique for
                            // its moves.
                            case 1:
                                switch (wave[slot]) {
                                    case 1: {
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart1);
                                        enemy.setAnimation(0);
                                        enemy.setX(120);
                                        enemy.setY(0);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    case 2: {
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart2);
                                        enemy.setAnimation(0);
                                        enemy.setX(120);
                                        enemy.setY(0);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    case 3: {
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart3);
                                        enemy.setAnimation(0);
                                        enemy.setX(120);
                                        enemy.setY(0);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    case 4: {
                                        ammoType = 1;
                                        specialAmmo = 10000;
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.waveBossPart);
                                        enemy.setAnimation(0);
                                        enemy.setX(120);
                                        enemy.setY(80);
                                        this.actorsA.addElement(enemy);
                                        this.resetUnique();
                                        continue;
                                    }
                                    default:
                                        continue;
                                }
                            // Three across at 120 + (slot - 1) * columnSpacing, so columns -1, 0
                            // and 1; in round 0 the middle slot stays empty.
                            case 3:
                                switch (wave[slot]) {
                                    case 1: {
                                        if (round == 0 && slot == 1) {
                                            continue;
                                        }
                                        if (rowType1 == -2) {
                                            rowType1 = this.randomInt(-1, 0);
                                        }
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart1);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + (slot - 1) * columnSpacing);
                                        enemy.setY(rowType1 * rowSpacing / 2);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    case 2: {
                                        if (round == 0 && slot == 1) {
                                            continue;
                                        }
                                        if (rowType2 == -2) {
                                            rowType2 = this.randomInt(-1, 0);
                                        }
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart2);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + (slot - 1) * columnSpacing);
                                        enemy.setY(rowType2 * rowSpacing / 2);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    case 3: {
                                        if (round == 0 && slot == 1) {
                                            continue;
                                        }
                                        if (rowType3 == -2) {
                                            rowType3 = this.randomInt(-1, 0);
                                        }
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart3);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + (slot - 1) * columnSpacing);
                                        enemy.setY(rowType3 * rowSpacing / 2);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    default:
                                        continue;
                                }
                            // Two rows of three. The offset formula gives columns -1, 0, 1 for
                            // slots 0..2 and again for slots 3..5, for example slot 3 gives (4 / 3
                            // - 1) - 1 = -1; rows are -1 and 0 times rowSpacing. In round 0 slot
                            // 4, the centre of the second row, stays empty.
                            case 6:
                                switch (wave[slot]) {
                                    case 1: {
                                        if (round == 0 && slot == 4) {
                                            continue;
                                        }
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart1);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + (slot == 1 ? 1 : 0) + (slot == 2 ? 1 : 0)
                                                + (slot == 3 ? -1 : 0)) * columnSpacing);
                                        enemy.setY((slot / 3 - 1) * rowSpacing);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    case 2: {
                                        if (round == 0 && slot == 4) {
                                            continue;
                                        }
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart2);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + (slot == 1 ? 1 : 0) + (slot == 2 ? 1 : 0)
                                                + (slot == 3 ? -1 : 0)) * columnSpacing);
                                        enemy.setY((slot / 3 - 1) * rowSpacing);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    case 3: {
                                        if (round == 0 && slot == 4) {
                                            continue;
                                        }
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart3);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + (slot == 1 ? 1 : 0) + (slot == 2 ? 1 : 0)
                                                + (slot == 3 ? -1 : 0)) * columnSpacing);
                                        enemy.setY((slot / 3 - 1) * rowSpacing);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    default:
                                        continue;
                                }
                            // Three rows of three: slot 6 gives 2 - 1 - 2 = -1, slot 7 gives 1 - 1
                            // = 0, slot 8 gives 2 - 1 = 1, rows -2, -1 and 0 times rowSpacing. In
                            // round 0 only a type-1 enemy skips slot 4.
                            case 9:
                                switch (wave[slot]) {
                                    case 1: {
                                        if (round == 0 && slot == 4) {
                                            continue;
                                        }
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart1);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + (slot == 1 ? 1 : 0) + (slot == 2 ? 1 : 0)
                                                + (slot == 3 ? -1 : 0) + (slot == 6 ? -2 : 0) + (slot >= 7 ? -1 : 0))
                                                * columnSpacing);
                                        enemy.setY((slot / 3 - 2) * rowSpacing);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    case 2: {
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart2);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + (slot == 1 ? 1 : 0) + (slot == 2 ? 1 : 0)
                                                + (slot == 3 ? -1 : 0) + (slot == 6 ? -2 : 0) + (slot >= 7 ? -1 : 0))
                                                * columnSpacing);
                                        enemy.setY((slot / 3 - 2) * rowSpacing);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    case 3: {
                                        Sprite enemy = new Sprite();
                                        enemy.setAnimationSet(this.enemyPart3);
                                        enemy.setAnimation(0);
                                        enemy.setX(120 + ((slot + 1) / 3 - 1 + (slot == 1 ? 1 : 0) + (slot == 2 ? 1 : 0)
                                                + (slot == 3 ? -1 : 0) + (slot == 6 ? -2 : 0) + (slot >= 7 ? -1 : 0))
                                                * columnSpacing);
                                        enemy.setY((slot / 3 - 2) * rowSpacing);
                                        this.actorsA.addElement(enemy);
                                        continue;
                                    }
                                    default:
                                        continue;
                                }
                            default:
                                break;
                        }
                    }
                }

                for (int i = 0; i < this.actorsA.size(); i++) {
                    Sprite enemy = (Sprite) this.actorsA.elementAt(i);
                    boolean playing = enemy.update(frameTime);
                    // Hit and splash effects are removed once their animation finishes.
                    if (enemy.getAnimationSet() == this.hitPart) {
                        if (!playing) {
                            this.actorsA.removeElementAt(i);
                        }
                    } else if (enemy.getAnimationSet() == this.splashPart) {
                        if (!playing) {
                            this.actorsA.removeElementAt(i);
                        }
                    } else {
                        // The wave boss cycles: when idle animation 0 ends it plays 1; when 1 or
                        // its hit animation 2 ends it returns to 0 and jumps to a slot not used
                        // since the last reset. Slot 4 gives x 120 and y 80 + (rowSpacing / 2 +
                        // 10).
                        if (bossHits < 10 && enemy.getAnimationSet() == this.waveBossPart && !playing) {
                            if (enemy.getAnimation() == 0) {
                                enemy.setAnimation(1);
                                continue;
                            }
                            if (enemy.getAnimation() == 1 || enemy.getAnimation() == 2) {
                                enemy.setAnimation(0);
                                int slot = this.pickUnique(0, 5);
                                enemy.setX(120 + ((slot + 1) / 3 - 1 + (slot == 1 ? 1 : 0) + (slot == 2 ? 1 : 0)
                                        + (slot == 3 ? -1 : 0)) * columnSpacing);
                                enemy.setY(80 + slot / 3 * (rowSpacing / 2 + 10));
                                continue;
                            }
                        }

                        // A type-3 enemy whose walk ends starts its attack once below y 30 and
                        // fires on frame 5 of it; above 30 it keeps walking.
                        if (enemy.getAnimationSet() == this.enemyPart3) {
                            if (enemy.getAnimation() == 0 && !playing) {
                                if (enemy.posY > 30) {
                                    enemy.setAnimation(1);
                                } else {
                                    enemy.setAnimation(0);
                                }
                            } else if (enemy.getAnimation() == 1) {
                                if (enemy.getFrame() == 5) {
                                    this.enemyShot = new Sprite();
                                    this.enemyShot.setAnimationSet(this.enemyPart3);
                                    this.enemyShot.setAnimation(2);
                                    this.enemyShot.setX(enemy.posX);
                                    this.enemyShot.setY(enemy.posY);
                                    this.actorsB.addElement(this.enemyShot);
                                } else if (!playing) {
                                    enemy.setAnimation(0);
                                }
                            }
                        }

                        // Types 1 and 2 work the same way but fire on frame 3.
                        if (enemy.getAnimationSet() == this.enemyPart1) {
                            if (enemy.getAnimation() == 0 && !playing) {
                                if (enemy.posY > 30) {
                                    enemy.setAnimation(1);
                                } else {
                                    enemy.setAnimation(0);
                                }
                            } else if (enemy.getAnimation() == 1) {
                                if (enemy.getFrame() == 3) {
                                    this.enemyShot = new Sprite();
                                    this.enemyShot.setAnimationSet(this.enemyPart1);
                                    this.enemyShot.setAnimation(2);
                                    this.enemyShot.setX(enemy.posX);
                                    this.enemyShot.setY(enemy.posY);
                                    this.actorsB.addElement(this.enemyShot);
                                } else if (!playing) {
                                    enemy.setAnimation(0);
                                }
                            }
                        }

                        if (enemy.getAnimationSet() == this.enemyPart2) {
                            if (enemy.getAnimation() == 0 && !playing) {
                                if (enemy.posY > 30) {
                                    enemy.setAnimation(1);
                                } else {
                                    enemy.setAnimation(0);
                                }
                            } else if (enemy.getAnimation() == 1) {
                                if (enemy.getFrame() == 3) {
                                    this.enemyShot = new Sprite();
                                    this.enemyShot.setAnimationSet(this.enemyPart2);
                                    this.enemyShot.setAnimation(2);
                                    this.enemyShot.setX(enemy.posX);
                                    this.enemyShot.setY(enemy.posY);
                                    this.actorsB.addElement(this.enemyShot);
                                } else if (!playing) {
                                    enemy.setAnimation(0);
                                }
                            }
                        }

                        // an enemy that reaches the wall damages it
                        if (enemy.posY > 320 - this.wallSprites[0].getHeight(0) - 5) {
                            --wallHealth;
                            damageFlash += 5;
                            this.actorsA.removeElementAt(i);
                            Sprite hit = new Sprite();
                            hit.setAnimationSet(this.hitPart);
                            if (enemy.getAnimationSet() == this.enemyPart3) {
                                hit.setAnimation(1);
                            } else {
                                hit.setAnimation(0);
                            }
                            hit.setX(enemy.posX);
                            hit.setY(enemy.posY);
                            // The hit effect is appended at the end of actorsA, so it is updated
                            // later in this same pass.
                            this.actorsA.addElement(hit);
                        }
                    }
                }

                for (int i = 0; i < this.actorsA.size(); i++) {
                    Sprite enemy = (Sprite) this.actorsA.elementAt(i);
                    enemy.getBounds(enemyRect);
                    if (this.guard != null) {
                        this.guard.getBounds(shieldRect);
                        // While sweeping (animation 4), each time the frame timer is at 0 the
                        // shield steps to its next column; from the centre or left start it stops
                        // at the right column, from the right start at the left column, switching
                        // to animation 3.
                        if (this.guard.getAnimation() == 4 && this.guard.getFrameTimer() == 0) {
                            if (this.guard.tag < 2 && this.guard.posX == 120 + columnSpacing
                                    || this.guard.tag == 2 && this.guard.posX == 120 - columnSpacing) {
                                this.guard.setAnimation(3);
                            } else {
                                this.guard.setAnimation(4);
                                switch (this.guard.tag) {
                                    // Tag 0 goes centre, left, right; tag 1 left, centre, right;
                                    // tag 2 right, centre, left.
                                    case 0:
                                        if (this.guard.posX == 120) {
                                            this.guard.setX(120 - columnSpacing);
                                            break;
                                        }
                                        if (this.guard.posX == 120 - columnSpacing) {
                                            this.guard.setX(120 + columnSpacing);
                                        }
                                        break;
                                    case 1:
                                        if (this.guard.posX == 120 - columnSpacing) {
                                            this.guard.setX(120);
                                            break;
                                        }
                                        if (this.guard.posX == 120) {
                                            this.guard.setX(120 + columnSpacing);
                                        }
                                        break;
                                    case 2:
                                        if (this.guard.posX == 120 + columnSpacing) {
                                            this.guard.setX(120);
                                            break;
                                        }
                                        if (this.guard.posX == 120) {
                                            this.guard.setX(120 - columnSpacing);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                this.guard.posY = 0;
                            }
                        }

                        // An enemy touching the shield is replaced by a splash effect 40 px above
                        // it.
                        if (shieldRect.intersects(enemyRect)) {
                            this.actorsA.removeElementAt(i);
                            Sprite splash = new Sprite();
                            splash.setAnimationSet(this.splashPart);
                            splash.setAnimation(1);
                            splash.setX(enemy.posX);
                            splash.setY(enemy.posY - 40);
                            this.actorsA.addElement(splash);
                        }
                    }

                    for (int j = 0; j < this.actorsC.size(); j++) {
                        ((Sprite) this.actorsC.elementAt(j)).getBounds(arrowHitRect);
                        if (arrowHitRect.intersects(enemyRect)) {
                            // A normal hit unless this is a splash shot, meaning the shield exists
                            // and the sprite after the arrow is a splash.
                            if (this.guard == null || j + 1 > this.actorsC.size() - 1
                                    || ((Sprite) this.actorsC.elementAt(j + 1)).getAnimationSet() != this.splashPart) {
                                // A wave boss hit counts towards bossHits and plays its hit
                                // animation 2.
                                if (enemy.getAnimationSet() == this.waveBossPart) {
                                    ++bossHits;
                                    enemy.setAnimation(2);
                                    Sprite hit = new Sprite();
                                    hit.setAnimationSet(this.hitPart);
                                    hit.setAnimation(2);
                                    hit.setX(enemy.posX);
                                    hit.setY(enemy.posY);
                                    this.actorsA.addElement(hit);
                                } else if (this.guard != null && this.guard.getFrameTimer() == 0) {
                                    // Type-3 enemies take several hits, counted in tag. A special
                                    // arrow (followed by its trail) adds 3, or kills once tag is
                                    // above 0; a plain arrow adds 1, or kills once tag is 4 or
                                    // more. Five plain arrows kill one (tags 0..4), two special
                                    // arrows do, and a plain then a special arrow do too.
                                    if (enemy.getAnimationSet() == this.enemyPart3) {
                                        if (j < this.actorsC.size() - 1
                                                && ((Sprite) this.actorsC.elementAt(j + 1)).getAnimationSet() == this.trailPart) {
                                            if (((Sprite) this.actorsC.elementAt(j + 1)).getAnimationSet() == this.trailPart) {
                                                if (enemy.tag > 0) {
                                                    this.actorsA.removeElementAt(i);
                                                    Sprite hit = new Sprite();
                                                    hit.setAnimationSet(this.hitPart);
                                                    hit.setAnimation(1);
                                                    hit.setX(enemy.posX);
                                                    hit.setY(enemy.posY);
                                                    this.actorsA.addElement(hit);
                                                } else {
                                                    enemy.tag += 3;
                                                    Sprite hit = new Sprite();
                                                    hit.setAnimationSet(this.hitPart);
                                                    hit.setAnimation(0);
                                                    hit.setX(enemy.posX);
                                                    hit.setY(enemy.posY);
                                                    this.actorsA.addElement(hit);
                                                }
                                            }
                                        } else if (enemy.tag >= 4) {
                                            this.actorsA.removeElementAt(i);
                                            Sprite hit = new Sprite();
                                            hit.setAnimationSet(this.hitPart);
                                            hit.setAnimation(1);
                                            hit.setX(enemy.posX);
                                            hit.setY(enemy.posY);
                                            this.actorsA.addElement(hit);
                                        } else {
                                            ++enemy.tag;
                                            Sprite hit = new Sprite();
                                            hit.setAnimationSet(this.hitPart);
                                            hit.setAnimation(0);
                                            hit.setX(enemy.posX);
                                            hit.setY(enemy.posY);
                                            this.actorsA.addElement(hit);
                                        }
                                    } else {
                                        // Types 1 and 2 are removed by any hit.
                                        this.actorsA.removeElementAt(i);
                                        Sprite hit = new Sprite();
                                        hit.setAnimationSet(this.hitPart);
                                        hit.setAnimation(0);
                                        hit.setX(enemy.posX);
                                        hit.setY(enemy.posY);
                                        this.actorsA.addElement(hit);
                                    }
                                }
                                // The arrow is used up and this enemy stops checking further
                                // arrows.
                                this.actorsC.removeElementAt(j);
                                break;
                            }

                            // A splash shot is used up and places the shield by aim: column 5 at x
                            // 120 (tag 0), left columns one step left (tag 1), right columns one
                            // step right (tag 2), then starts it sweeping from y 0.
                            this.actorsC.removeElementAt(j);
                            this.guard.setAnimation(4);
                            if (this.aimColumn == 5) {
                                this.guard.posX = 120;
                                this.guard.tag = 0;
                            }
                            if (this.aimColumn < 5) {
                                this.guard.posX = (short) (120 - columnSpacing);
                                this.guard.tag = 1;
                            }
                            if (this.aimColumn > 5) {
                                this.guard.posX = (short) (120 + columnSpacing);
                                this.guard.tag = 2;
                            }
                            this.guard.posY = 0;
                        }
                    }
                }

                if (this.actorsB != null) {
                    for (int i = 0; i < this.actorsB.size(); i++) {
                        Sprite projectile = (Sprite) this.actorsB.elementAt(i);
                        boolean playing = projectile.update(frameTime);
                        // A shot past y 270 damages the wall; otherwise a finished shot is simply
                        // removed.
                        if (projectile.posY > 270) {
                            --wallHealth;
                            damageFlash += 5;
                            this.actorsB.removeElementAt(i);
                        } else if (!playing) {
                            this.actorsB.removeElementAt(i);
                        }
                    }
                }

                // An empty actorsA means the wave, with its effects, is over and the next one
                // starts.
                if (this.actorsA.size() == 0) {
                    ++waveIndex;
                    if (waveIndex >= this.waves.length) {
                        // After the second round the wall's remaining strength is banked and wave
                        // 0 is reused as the wave boss; the shield, splash and enemy animations
                        // are dropped and the boss animation is loaded.
                        if (round > 0) {
                            totalScore += wallHealth * 1;
                            round = 1;
                            spawnedWave = 0;
                            waveIndex = 0;
                            // Setting the first entry to 4 is how the rest of this method
                            // recognises the wave boss; initScene writes 1 back.
                            this.waves[waveIndex][0] = 4;
                            this.healthFrame = null;
                            this.arrowUpIcon = null;
                            this.arrowDownIcon = null;
                            this.guard = null;
                            shieldRect = null;
                            this.splashPart = null;
                            this.splashIcon = null;
                            this.enemyPart3 = null;
                            this.enemyPart1 = null;
                            this.enemyPart2 = null;
                            this.actorsB = null;
                            Frame[] frames = GameResources.loadFrames(10263);
                            this.waveBossPart = GameResources.loadAnimation(10250);
                            this.waveBossPart.setFrames(frames);
                        } else {
                            // After the first round the second starts at wave 3, skipping the
                            // three single-enemy waves.
                            ++round;
                            spawnedWave = 3;
                            waveIndex = 3;
                        }
                    }
                }

                boolean archerPlaying = this.archer.update(frameTime);
                this.archer.getBounds(archerRect);
                if (specialAmmo > 0) {
                    this.trailIcon.posX = (short) archerRect.x;
                    this.trailIcon.posY = (short) archerRect.y;
                    this.trailIcon.update(frameTime);
                }

                if (this.splashIcon != null && splashAmmo > 0) {
                    this.splashIcon.posX = (short) archerRect.x;
                    this.splashIcon.posY = (short) archerRect.y;
                    this.splashIcon.update(frameTime);
                }

                if (this.guard != null) {
                    this.guard.update(frameTime);
                }

                // When any archer animation ends, it goes back to idle at the current column.
                if (!archerPlaying) {
                    this.archer.setAnimation(11 + this.aimColumn);
                }

                // Left and right move the column within 0..10 and show its idle animation at once.
                if (left && this.aimColumn > 0) {
                    --this.aimColumn;
                    this.archer.setAnimation(11 + this.aimColumn);
                }

                if (right && this.aimColumn < 10) {
                    ++this.aimColumn;
                    this.archer.setAnimation(11 + this.aimColumn);
                }

                // Fire works only from idle, so a held key cannot restart a firing animation.
                if (fire && this.aimColumn >= 0 && this.aimColumn <= 10 && this.archer.getAnimation() == 11 + this.aimColumn) {
                    this.archer.setAnimation(0 + this.aimColumn);
                    this.repaintCanvas();
                }

                // On frame 3 of firing an arrow starts 60 px above the archer.
                if (this.archer.getAnimation() != 11 + this.aimColumn && this.archer.getFrame() == 3) {
                    Sprite arrow = new Sprite();
                    arrow.setAnimationSet(this.arrowPart);
                    arrow.setAnimation(this.aimColumn);
                    arrow.setX(this.archer.posX);
                    arrow.setY(this.archer.posY - 60);
                    this.actorsC.addElement(arrow);
                    // Special ammunition adds a trail straight after the arrow and falls back to
                    // plain when it runs out.
                    if (ammoType == 1) {
                        --specialAmmo;
                        if (specialAmmo <= 0) {
                            ammoType = 0;
                        }
                        arrow.getBounds(arrowHitRect);
                        Sprite trail = new Sprite();
                        trail.setAnimationSet(this.trailPart);
                        trail.setAnimation(0);
                        trail.setX(arrowHitRect.x);
                        trail.setY(arrowHitRect.y);
                        this.actorsC.addElement(trail);
                    }

                    // Splash ammunition adds a splash sprite after the arrow in the same way.
                    if (this.splashPart != null && ammoType == 2) {
                        --splashAmmo;
                        if (splashAmmo <= 0) {
                            ammoType = 0;
                        }
                        arrow.getBounds(arrowHitRect);
                        Sprite splash = new Sprite();
                        splash.setAnimationSet(this.splashPart);
                        splash.setAnimation(0);
                        splash.setX(arrowHitRect.x);
                        splash.setY(arrowHitRect.y);
                        this.actorsC.addElement(splash);
                    }
                }

                for (int i = 0; i < this.actorsC.size(); i++) {
                    Sprite arrow = (Sprite) this.actorsC.elementAt(i);
                    // The frame before updating lets the code below notice the step onto a new
                    // frame.
                    int step = arrow.getFrame();
                    boolean playing = arrow.update(frameTime);
                    // a spread shot forks into extra arrows as it steps onto its first frames; its forks (tag 1) do not
                    if (ammoType == 3 && arrow.tag == 0 && arrow.getFrame() != step) {
                        // The first frame step uses one spread shot and adds forks one column
                        // either side, the second adds forks two columns out, each started on the
                        // same frame. Aiming at column 1 gives a fork at column 2 on frame 1 and
                        // column 3 on frame 2, since columns left of 0 are skipped.
                        if (arrow.getFrame() == 1) {
                            --spreadAmmo;
                            if (this.aimColumn >= 2) {
                                Sprite fork = new Sprite();
                                fork.setAnimationSet(this.arrowPart);
                                fork.setAnimation(this.aimColumn - 1);
                                fork.tag = 1;
                                fork.setX(arrow.posX);
                                fork.setY(arrow.posY);
                                fork.setFrame(1);
                                this.actorsC.addElement(fork);
                            }
                            if (this.aimColumn <= 8) {
                                Sprite fork = new Sprite();
                                fork.setAnimationSet(this.arrowPart);
                                fork.setAnimation(this.aimColumn + 1);
                                fork.tag = 1;
                                fork.setX(arrow.posX);
                                fork.setY(arrow.posY);
                                fork.setFrame(1);
                                this.actorsC.addElement(fork);
                            }
                        } else if (arrow.getFrame() == 2) {
                            // Plain arrows resume at the second fork once spread ammunition is
                            // gone.
                            if (spreadAmmo <= 0) {
                                ammoType = 0;
                            }
                            if (this.aimColumn >= 3) {
                                Sprite fork = new Sprite();
                                fork.setAnimationSet(this.arrowPart);
                                fork.setAnimation(this.aimColumn - 2);
                                fork.tag = 1;
                                fork.setX(arrow.posX);
                                fork.setY(arrow.posY);
                                fork.setFrame(2);
                                this.actorsC.addElement(fork);
                            }
                            if (this.aimColumn <= 7) {
                                Sprite fork = new Sprite();
                                fork.setAnimationSet(this.arrowPart);
                                fork.setAnimation(this.aimColumn + 2);
                                fork.tag = 1;
                                fork.setX(arrow.posX);
                                fork.setY(arrow.posY);
                                fork.setFrame(2);
                                this.actorsC.addElement(fork);
                            }
                        }
                    }

                    // A trail copies the position of the actor before it. When that actor is no
                    // longer an arrow, the trail plays its fade animation 1 and is removed when
                    // the frame timer reaches 0; the return ends this tick's processing early.
                    if (arrow.getAnimationSet() == this.trailPart) {
                        if (i > 0) {
                            ((Sprite) this.actorsC.elementAt(i - 1)).getBounds(arrowHitRect);
                            arrow.setX(arrowHitRect.x);
                            arrow.setY(arrowHitRect.y);
                        }
                        if (i == 0 || ((Sprite) this.actorsC.elementAt(i - 1)).getAnimationSet() != this.arrowPart) {
                            if (arrow.getAnimation() == 0) {
                                arrow.setAnimation(1);
                            }
                            if (arrow.getFrameTimer() == 0) {
                                this.actorsC.removeElementAt(i);
                                return;
                            }
                        }
                    }

                    // A splash sprite follows its arrow the same way and is removed at once when
                    // the arrow is gone, also ending the tick.
                    if (this.splashPart != null && arrow.getAnimationSet() == this.splashPart) {
                        if (i > 0) {
                            ((Sprite) this.actorsC.elementAt(i - 1)).getBounds(arrowHitRect);
                            arrow.setX(arrowHitRect.x);
                            arrow.setY(arrowHitRect.y);
                        }
                        if (i == 0 || ((Sprite) this.actorsC.elementAt(i - 1)).getAnimationSet() != this.arrowPart) {
                            this.actorsC.removeElementAt(i);
                            return;
                        }
                    }

                    // A finished arrow is removed along with the trail behind it, which has slid
                    // into the same index.
                    if (!playing) {
                        this.actorsC.removeElementAt(i);
                        if (i < this.actorsC.size()
                                && ((Sprite) this.actorsC.elementAt(i)).getAnimationSet() == this.trailPart) {
                            this.actorsC.removeElementAt(i);
                        }
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    public void initScene() {
        // Builds the scene for the chosen chapter; enterState runs this when state 15 starts,
        // after releasing the menu sprites.
        switch (chapter) {
            case 0:
                this.loadSprites();
                break;
            case 1:
                gameScreen = new GameScreen(this);
                break;
            // Chapter 2 loads every image and animation it needs and resets all wave, ammunition,
            // timer and score values, so each retry starts fresh.
            case 2: {
                this.backgroundImage = GameResources.getImage(10281);
                this.wallImage = GameResources.getImage(10275);
                this.barImage = GameResources.getImage(10276);
                this.healthFrame = GameResources.getImage(8192);
                this.timeFrame = GameResources.getImage(8193);
                this.arrowUpIcon = GameResources.getImage(8195);
                this.arrowDownIcon = GameResources.getImage(8194);
                this.weaponIcons = GameResources.getImage(10283);
                Frame[] frames = GameResources.loadFrames(10265);
                Animation animation = GameResources.loadAnimation(10252);
                animation.setFrames(frames);
                this.wallSprites = new Sprite[4];

                // Wall pieces from left to right: x = width / 2, 120 - width, 120 + width and 240
                // - width / 2. The two inner pieces sit at 320 - h / 4 of the wall image height h,
                // the outer ones higher at 320 - (h / 3 + (i + 1) * h / 10); for h = 100 that is
                // 295 inside, 277 at the left and 247 at the right.
                for (int i = 0; i < 4; ++i) {
                    this.wallSprites[i] = new Sprite();
                    this.wallSprites[i].setAnimationSet(animation);
                    this.wallSprites[i].setAnimation(0);
                    int width = this.wallSprites[i].getWidth(0);
                    if (i == 0) {
                        this.wallSprites[0].setX(width / 2 + 0 * width);
                    }

                    if (i == 1 || i == 2) {
                        this.wallSprites[i].setX(120 - width + (i - 1) * 2 * width);
                    }

                    if (i == 3) {
                        this.wallSprites[3].setX(240 - width / 2);
                    }

                    this.wallSprites[i].setY(320 - (i != 0 && i != 3 ? this.wallImage.getHeight() / 4
                            : this.wallImage.getHeight() / 3 + (i + 1) * this.wallImage.getHeight() / 10));
                }

                // Chapter 2's shared hit rectangles, filled in place by getBounds during each
                // tick.
                arrowHitRect = new Hitbox();
                archerRect = new Hitbox();
                enemyRect = new Hitbox();
                shieldRect = new Hitbox();
                bossRect = new Hitbox();
                crosshairRect = new Hitbox();
                frames = GameResources.loadFrames(10257);
                animation = GameResources.loadAnimation(10244);
                animation.setFrames(frames);
                this.crosshair = new Sprite();
                this.crosshair.setAnimationSet(animation);
                frames = GameResources.loadFrames(10253);
                this.arrowPart = GameResources.loadAnimation(10240);
                this.arrowPart.setFrames(frames);
                frames = GameResources.loadFrames(10255);
                this.trailPart = GameResources.loadAnimation(10242);
                this.trailPart.setFrames(frames);
                frames = GameResources.loadFrames(10254);
                this.splashPart = GameResources.loadAnimation(10241);
                this.splashPart.setFrames(frames);
                frames = GameResources.loadFrames(10264);
                animation = GameResources.loadAnimation(10251);
                animation.setFrames(frames);
                this.archer = new Sprite();
                this.archer.setAnimationSet(animation);
                this.trailIcon = new Sprite();
                this.trailIcon.setAnimationSet(this.trailPart);
                this.splashIcon = new Sprite();
                this.splashIcon.setAnimationSet(this.splashPart);
                this.guard = new Sprite();
                this.guard.setAnimationSet(this.splashPart);
                frames = GameResources.loadFrames(10258);
                this.enemyPart3 = GameResources.loadAnimation(10245);
                this.enemyPart3.setFrames(frames);
                frames = GameResources.loadFrames(10259);
                this.enemyPart1 = GameResources.loadAnimation(10246);
                this.enemyPart1.setFrames(frames);
                frames = GameResources.loadFrames(10260);
                this.enemyPart2 = GameResources.loadAnimation(10247);
                this.enemyPart2.setFrames(frames);
                frames = GameResources.loadFrames(10256);
                this.hitPart = GameResources.loadAnimation(10243);
                this.hitPart.setFrames(frames);
                // Crosshair at (120, 160), archer facing ahead on animation 16 (11 + column 5),
                // icons 80 px above the archer.
                this.crosshair.setAnimation(0);
                this.crosshair.setX(120);
                this.crosshair.setY(160);
                this.archer.setAnimation(16);
                this.archer.setX(120);
                this.archer.setY(320 - this.wallImage.getHeight() / 2 + 5);
                this.trailIcon.setAnimation(0);
                this.trailIcon.setX(this.archer.posX);
                this.trailIcon.setY(this.archer.posY - 60 - 20);
                this.splashIcon.setAnimation(0);
                this.splashIcon.setX(this.archer.posX);
                this.splashIcon.setY(this.archer.posY - 60 - 20);
                this.guard.setAnimation(3);
                this.guard.setX(120);
                this.guard.setY(0);
                // Formation spacing follows the type-3 enemy's frame so the slots match its art.
                columnSpacing = this.enemyPart3.getFrame(0).frameStepX;
                rowSpacing = this.enemyPart3.getFrame(0).frameStepY - 10;
                ammoType = 0;
                specialAmmo = 10;
                splashAmmo = 10;
                spreadAmmo = 10;
                timeLeft = 2440;
                spawnedWave = 0;
                waveIndex = 0;
                round = 0;
                wallHealth = 65;
                damageFlash = 0;
                bossScroll = 0;
                curtainHeight = 0;
                this.bossDefeated = false;
                bossHits = 0;
                this.bossStage = false;
                this.aimColumn = 5;
                this.actorsA = new Vector(3, 3);
                this.actorsB = new Vector(3, 3);
                this.actorsC = new Vector(3, 3);
                this.setRate(100);
                this.setPeriod(1000);
                // Restores wave 0 to a normal wave in case a previous game set it to the wave
                // boss.
                this.waves[waveIndex][0] = 1;
                totalScore = 0;
                break;
            }
            default:
                break;
        }

        // Incremented here, then reset to 2 by enterState right after.
        ++sceneLoads;
        GameResources.flush();
    }

    public void loadMenuSprites() {
        // One animation set feeds all six menu sprites. Each sprite is created only while null, so
        // calling this again keeps existing sprites and their animation state.
        Frame[] frames = GameResources.loadFrames(1030);
        Animation animation = GameResources.loadAnimation(1025);
        animation.setFrames(frames);
        if (this.backSprite == null) {
            this.backSprite = new Sprite();
            this.backSprite.setAnimationSet(animation);
            this.backSprite.setAnimation(4);
        }

        if (this.cursorSprite == null) {
            this.cursorSprite = new Sprite();
            this.cursorSprite.setAnimationSet(animation);
            this.cursorSprite.setAnimation(1);
            this.cursorSprite.setX(50);
            this.cursorSprite.setY(54);
        }

        if (this.itemSprite == null) {
            this.itemSprite = new Sprite();
            this.itemSprite.setAnimationSet(animation);
            this.itemSprite.setAnimation(3);
            this.itemSprite.setX(50);
            this.itemSprite.setY(52);
        }

        if (this.itemSpriteBack == null) {
            this.itemSpriteBack = new Sprite();
            this.itemSpriteBack.setAnimationSet(animation);
            this.itemSpriteBack.setAnimation(2);
            this.itemSpriteBack.setX(50);
            this.itemSpriteBack.setY(52);
        }

        if (this.menuSpriteA == null) {
            this.menuSpriteA = new Sprite();
            this.menuSpriteA.setAnimationSet(animation);
            this.menuSpriteA.setAnimation(5);
        }

        if (this.menuSpriteB == null) {
            this.menuSpriteB = new Sprite();
            this.menuSpriteB.setAnimationSet(animation);
            this.menuSpriteB.setAnimation(6);
        }
    }

    public void releaseMenuSprites() {
        // Drops the menu sprites before a chapter loads; every state that draws with
        // paintFadeBlack or the cursor needs loadMenuSprites to have run since.
        this.backSprite = null;
        this.cursorSprite = null;
        this.itemSprite = null;
        this.itemSpriteBack = null;
        this.menuSpriteA = null;
        this.menuSpriteB = null;
    }

    public void loadPauseSprite() {
        // The overlay is created only while null; the result states set its animation after
        // calling this.
        Frame[] frames = GameResources.loadFrames(1029);
        Animation animation = GameResources.loadAnimation(1024);
        animation.setFrames(frames);
        if (this.overlaySprite == null) {
            this.overlaySprite = new Sprite();
            this.overlaySprite.setAnimationSet(animation);
            this.overlaySprite.setAnimation(0);
        }
    }

    public void releasePauseSprite() {
        this.overlaySprite = null;
    }

    /**
     * Clears the screen to black and plays backSprite's animation 4 over it; needs the menu
     * sprites to be loaded.
     */
    public final void paintFadeBlack(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.backSprite.setAnimation(4);
        this.backSprite.setX(0);
        this.backSprite.setY(0);
        this.backSprite.update(frameTime);
        this.backSprite.paint(graphics);
    }

    public void paintSplash(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 240, 320);
        // Anchor 17 is Graphics.TOP | HCENTER.
        GameCanvas.drawImage(graphics, splashImage, 120 - splashImage.getWidth() / 20, 160 - splashImage.getHeight() / 2, 17);
        ++splashCounter;
        // After 31 paints the splash loads the menu sprites, frees its image and moves to the
        // sound question.
        if (splashCounter > 30) {
            this.loadMenuSprites();
            splashImage = null;
            splashCounter = 0;
            gameState = 1;
            this.enterState();
        }
    }

    public void paintBrownTitle(Graphics graphics) {
        graphics.setColor(186, 139, 82);
        graphics.fillRect(0, 0, 240, 320);
        // The quit prompt of state 46: heading in the large font on a brown background.
        this.drawText(graphics, this.textTable.get(titleId), 180, 120, titleY, 17, 3);
        this.paintStatus(graphics);
    }

    public void paintStageTitle(Graphics graphics) {
        this.paintFadeBlack(graphics);
        // States 1, 25 and 11 show only a heading.
        if (gameState == 1 || gameState == 25 || gameState == 11) {
            this.drawText(graphics, this.textTable.get(titleId), 180, 120, titleY, 17, 3);
        }

        switch (gameState) {
            // States 9, 10 and 43 add a scrolling block of text (ids 38, 37 and 33) under the
            // heading.
            case 9:
                subtitleId = 38;
                this.drawText(graphics, this.textTable.get(titleId), 240, 120, titleY, 17, 3);
                this.drawText(graphics, 38, 100, 150, 130);
                break;
            case 10:
                subtitleId = 37;
                this.drawText(graphics, this.textTable.get(titleId), 240, 120, titleY, 17, 3);
                this.drawText(graphics, 37, 100, 150, 130);
                break;
            case 43:
                subtitleId = 33;
                this.drawText(graphics, this.textTable.get(titleId), 240, 120, titleY, 17, 3);
                this.drawText(graphics, 33, 100, 150, 130);
                break;
            default:
                break;
        }

        this.paintStatus(graphics);
    }

    public void paintMenuList(Graphics graphics) {
        int itemY = 130;
        graphics.setColor(186, 139, 82);
        graphics.fillRect(0, 0, 240, 320);

        // Pause menu rows sit 30 px apart from y 130. Entry 29 is the sound item and shows text 31
        // or 32 after its label depending on soundFlag; the selected row uses the medium font and
        // highlighted image.
        for (int i = 0; i <= menuLast - menuFirst; ++i) {
            if (menuFirst + i == 29) {
                if (i == menuSelection) {
                    GameCanvas.drawImage(graphics, this.selectedItemImage, 50, itemY, 20);
                    this.drawFontText(graphics, this.textTable.get(menuFirst + i) + " " + this.textTable.get(soundFlag ? 31 : 32),
                            120, menuY + i * 30, 17, 2);
                } else {
                    GameCanvas.drawImage(graphics, this.itemImage, 50, itemY, 20);
                    this.drawFontText(graphics, this.textTable.get(menuFirst + i) + " " + this.textTable.get(soundFlag ? 31 : 32),
                            120, menuY + i * 30, 17, 1);
                }
            } else if (i == menuSelection) {
                GameCanvas.drawImage(graphics, this.selectedItemImage, 50, itemY, 20);
                this.drawFontText(graphics, this.textTable.get(menuFirst + i), 120, menuY + i * 30, 17, 2);
            } else {
                GameCanvas.drawImage(graphics, this.itemImage, 50, itemY, 20);
                this.drawFontText(graphics, this.textTable.get(menuFirst + i), 120, menuY + i * 30, 17, 1);
            }

            itemY += 30;
        }

        this.paintStatus(graphics);
    }

    public void paintChapterList(Graphics graphics) {
        this.paintFadeBlack(graphics);
        // The main menu starts rows at y 60, the options list at y 130; the selected row draws the
        // animated cursor and every other row the plain item sprite.
        if (gameState == 3) {
            int itemY = 60;
            for (int i = 0; i <= menuLast - menuFirst; ++i) {
                this.itemSpriteBack.setAnimation(2);
                this.itemSpriteBack.setX(50);
                this.itemSpriteBack.setY(itemY);
                this.itemSpriteBack.update(frameTime);
                this.itemSpriteBack.paint(graphics);
                if (i == menuSelection) {
                    this.drawFontText(graphics, this.textTable.get(menuFirst + i), 120, menuY + i * 30, 17, 2);
                    this.cursorAnimating = this.cursorSprite.update(frameTime);
                    this.cursorSprite.paint(graphics);
                } else {
                    this.itemSprite.setAnimation(3);
                    this.itemSprite.setX(50);
                    this.itemSprite.setY(itemY);
                    this.itemSprite.update(frameTime);
                    this.itemSprite.paint(graphics);
                    this.drawFontText(graphics, this.textTable.get(menuFirst + i), 120, menuY + i * 30, 17, 1);
                }

                itemY += 30;
            }
        } else if (gameState == 8) {
            int itemY = 130;
            for (int i = 0; i <= menuLast - menuFirst; ++i) {
                this.itemSpriteBack.setAnimation(2);
                this.itemSpriteBack.setX(50);
                this.itemSpriteBack.setY(itemY);
                this.itemSpriteBack.update(frameTime);
                this.itemSpriteBack.paint(graphics);
                // Options entry 29 is the sound item and appends the on or off text.
                if (menuFirst + i == 29) {
                    if (i == menuSelection) {
                        this.drawFontText(graphics, this.textTable.get(menuFirst + i) + " " + this.textTable.get(soundFlag ? 31 : 32),
                                120, menuY + i * 30, 17, 2);
                        this.cursorAnimating = this.cursorSprite.update(frameTime);
                        this.cursorSprite.paint(graphics);
                    } else {
                        this.itemSprite.setAnimation(3);
                        this.itemSprite.setX(50);
                        this.itemSprite.setY(itemY);
                        this.itemSprite.update(frameTime);
                        this.itemSprite.paint(graphics);
                        this.drawFontText(graphics, this.textTable.get(menuFirst + i) + " " + this.textTable.get(soundFlag ? 31 : 32),
                                120, menuY + i * 30, 17, 1);
                    }
                } else if (i == menuSelection) {
                    this.drawFontText(graphics, this.textTable.get(menuFirst + i), 120, menuY + i * 30, 17, 2);
                    this.cursorAnimating = this.cursorSprite.update(frameTime);
                    this.cursorSprite.paint(graphics);
                } else {
                    this.itemSprite.setAnimation(3);
                    this.itemSprite.setX(50);
                    this.itemSprite.setY(itemY);
                    this.itemSprite.update(frameTime);
                    this.itemSprite.paint(graphics);
                    this.drawFontText(graphics, this.textTable.get(menuFirst + i), 120, menuY + i * 30, 17, 1);
                }

                itemY += 30;
            }
        }

        this.paintStatus(graphics);
    }

    public void paintChapterSelect(Graphics graphics) {
        this.paintFadeBlack(graphics);
        int itemY = 125;
        // Rows start at y 125, with text at menuY + i * 30.
        this.drawText(graphics, "CHAPTERS", 120, 80, 60, 20, 3);
        // With no chapters a message replaces the list.
        if (chapterCount > 0) {
            for (int i = 0; i < chapterCount; ++i) {
                this.itemSpriteBack.setAnimation(2);
                this.itemSpriteBack.setX(50);
                this.itemSpriteBack.setY(itemY);
                this.itemSpriteBack.update(frameTime);
                this.itemSpriteBack.paint(graphics);
                if (i == menuSelection) {
                    this.drawFontText(graphics, this.textTable.get(chapterIds[i]), 120, menuY + i * 30, 17, 2);
                    this.chapterCursorAnimating = this.cursorSprite.update(frameTime);
                    this.cursorSprite.paint(graphics);
                } else {
                    this.itemSprite.setAnimation(3);
                    this.itemSprite.setX(50);
                    this.itemSprite.setY(itemY);
                    this.itemSprite.update(frameTime);
                    this.itemSprite.paint(graphics);
                    this.drawFontText(graphics, this.textTable.get(chapterIds[i]), 120, menuY + i * 30, 17, 1);
                }

                // lock icons over chapters not yet unlocked
                if (unlockedChapters < 2) {
                    GameCanvas.drawImage(graphics, this.lockImage, this.lockX, this.lockY, 20);
                }

                // The second lock covers the third row, 30 px below the first.
                if (unlockedChapters < 3) {
                    GameCanvas.drawImage(graphics, this.lockImage, this.lockX, this.lockY + 30, 20);
                }

                itemY += 30;
            }
        } else {
            this.drawFontText(graphics, "NO GAMES INCLUDED", 120, 160, 17, 1);
        }

        this.paintStatus(graphics);
    }

    public void paintControls(Graphics graphics) {
        this.paintFadeBlack(graphics);
        this.drawText(graphics, "CONTROLS", 200, 80, 45, 20, 3);
        // One body text per chapter (54, 55, 56) under the controls heading.
        if (chapter == 0) {
            this.drawText(graphics, 54, 90, 150, 150);
        } else if (chapter == 1) {
            this.drawText(graphics, 55, 90, 150, 150);
        } else if (chapter == 2) {
            this.drawText(graphics, 56, 90, 150, 150);
        }

        this.paintStatus(graphics);
    }

    public void paintLogo(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // The status labels appear only after the logo animation finishes, matching the confirm
        // gate in updateState.
        this.logoPlaying = this.backSprite.update(frameTime);
        this.backSprite.paint(graphics);
        if (!this.logoPlaying) {
            this.paintStatus(graphics);
        }
    }

    public void paintHighScores(Graphics graphics) {
        this.paintFadeBlack(graphics);
        // One block per chapter, 40 px apart, with the chapter name 15 px above its score; it
        // reads chapterIds[i], so that array needs at least as many entries as highScores.
        for (int i = 0; i < highScores.length; ++i) {
            this.drawFontText(graphics, "" + highScores[i], 120, 135 + i * 40, 17, 3);
            this.drawFontText(graphics, "" + this.textTable.get(chapterIds[i]), 120, 120 + i * 40, 17, 3);
        }

        if (titleId != -1) {
            this.drawFontText(graphics, this.textTable.get(titleId), 120, titleY, 17, 3);
        }

        this.paintStatus(graphics);
    }

    public void paintNameEntry(Graphics graphics) {
    }

    public void paintGame(Graphics graphics) {
        switch (chapter) {
            case 0:
                this.render(graphics);
                break;
            case 1:
                gameScreen.paint(graphics);
                break;
            case 2:
                // The boss stage paints its background shifted up by bossScroll, then undoes the
                // shift so the player sprite stays put.
                if (this.bossStage) {
                    graphics.translate(0, -bossScroll);
                    GameCanvas.drawImage(graphics, this.bossBackground, 120, 0, 17);
                    GameCanvas.drawImage(graphics, this.backgroundImage, 0, this.bossBackground.getHeight(), 20);
                    GameCanvas.drawImage(graphics, this.backgroundImage, 0, 2 * this.backgroundImage.getHeight(), 20);
                    GameCanvas.drawImage(graphics, this.backgroundImage, 0, 3 * this.backgroundImage.getHeight(), 20);
                    GameCanvas.drawImage(graphics, this.backgroundImage, 0, 4 * this.backgroundImage.getHeight(), 20);
                    if (!this.bossDefeated) {
                        this.boss.paint(graphics);
                        // The boss's second part uses frame 5 + (posY - 1) / 10 while posY / 10 is
                        // at most 30: posY 0 gives 5 (integer division truncates -1 / 10 to 0), 15
                        // gives 6 and 30 gives 7.
                        this.bossPart.paintFrame(graphics, 5 + (this.boss.posY / 10 <= 30 ? (this.boss.posY - 1) / 10 : 2),
                                this.boss.posX, 0, 0);
                    }
                    graphics.translate(0, bossScroll);
                    this.lastStageArcher.paint(graphics);
                } else {
                    // Wave mode tiles the background at y 0, 106 and 212.
                    GameCanvas.drawImage(graphics, this.backgroundImage, 0, 0, 20);
                    GameCanvas.drawImage(graphics, this.backgroundImage, 0, 106, 20);
                    GameCanvas.drawImage(graphics, this.backgroundImage, 0, 212, 20);
                    if (this.actorsA != null) {
                        for (int i = 0; i < this.actorsA.size(); i++) {
                            ((Sprite) this.actorsA.elementAt(i)).paint(graphics);
                        }
                    }
                }

                for (int i = 0; i < this.actorsC.size(); i++) {
                    ((Sprite) this.actorsC.elementAt(i)).paint(graphics);
                }

                // An ammunition icon shows at the archer only while no arrow is in flight.
                if (specialAmmo > 0 && this.actorsC.size() == 0 && ammoType == 1) {
                    this.trailIcon.paint(graphics);
                }

                if (this.splashIcon != null && splashAmmo > 0 && this.actorsC.size() == 0 && ammoType == 2) {
                    this.splashIcon.paint(graphics);
                }

                this.archer.paint(graphics);
                if (this.actorsB != null) {
                    for (int i = 0; i < this.actorsB.size(); i++) {
                        ((Sprite) this.actorsB.elementAt(i)).paint(graphics);
                    }
                }

                if (this.guard != null) {
                    this.guard.paint(graphics);
                }

                if (this.bossStage && !this.bossDefeated) {
                    this.crosshair.paint(graphics);
                }

                // the wall blinks while it takes damage
                if (!this.bossStage && damageFlash % 2 == 0 && this.wallSprites != null) {
                    for (int i = 0; i < 4; i++) {
                        this.wallSprites[i].paint(graphics);
                    }
                }

                // Counts the blink down each paint: after one hit the values run 5, 4, 3, 2, 1, 0,
                // so the wall is hidden on three frames and shown on three.
                if (damageFlash > 0) {
                    --damageFlash;
                } else {
                    damageFlash = 0;
                }

                GameCanvas.drawImage(graphics, this.wallImage, 120, 320 - this.wallImage.getHeight(), 17);
                // During the boss stage or the wave boss the bar shows time, one bar image per bar
                // width up to timeLeft / 40 px, which is 61 px at 2440.
                if (this.bossStage) {
                    GameCanvas.drawImage(graphics, this.timeFrame, 0, 320 - this.timeFrame.getHeight(), 20);
                    for (int i = 0; i < timeLeft / 40; i += this.barImage.getWidth()) {
                        GameCanvas.drawImage(graphics, this.barImage, 24 + i, 306, 20);
                    }
                } else if (this.waves[waveIndex][0] == 4) {
                    GameCanvas.drawImage(graphics, this.timeFrame, 0, 320 - this.timeFrame.getHeight(), 20);
                    for (int i = 0; i < timeLeft / 40; i += this.barImage.getWidth()) {
                        GameCanvas.drawImage(graphics, this.barImage, 24 + i, 306, 20);
                    }
                } else {
                    GameCanvas.drawImage(graphics, this.healthFrame, 0, 320 - this.healthFrame.getHeight(), 20);
                    // Otherwise the bar shows wallHealth, clipped to that many pixels; the clip is
                    // reset to the full screen after.
                    graphics.setClip(35, 309, wallHealth, this.barImage.getHeight() - 5);
                    for (int i = 0; i < wallHealth; i += this.barImage.getWidth()) {
                        GameCanvas.drawImage(graphics, this.barImage, 35 + i, 307, 20);
                    }
                    graphics.setClip(0, 0, 240, 320);
                }

                // The weapon image is a strip of three icons; clipping to one third and shifting
                // left by (ammoType - 1) thirds shows the icon for types 1 to 3.
                if (ammoType > 0) {
                    graphics.setClip(238 - this.weaponIcons.getWidth() / 3, 320 - this.weaponIcons.getHeight() - 10,
                            this.weaponIcons.getWidth() / 3, this.weaponIcons.getHeight());
                    GameCanvas.drawImage(graphics, this.weaponIcons,
                            238 - this.weaponIcons.getWidth() / 3 - (ammoType - 1) * this.weaponIcons.getWidth() / 3,
                            320 - this.weaponIcons.getHeight() - 10, 20);
                    graphics.setClip(0, 0, 240, 320);
                }

                switch (ammoType) {
                    case 1:
                        // Counts under 50 are drawn, two pixels further right when single-digit.
                        if (specialAmmo < 50) {
                            this.drawFontText(graphics, "" + specialAmmo, specialAmmo < 10 ? 193 : 191, 280, 20, 3);
                        }
                        break;
                    case 2:
                        if (splashAmmo < 50) {
                            this.drawFontText(graphics, "" + splashAmmo, splashAmmo < 10 ? 193 : 191, 280, 20, 3);
                        }
                        break;
                    case 3:
                        if (spreadAmmo < 50) {
                            this.drawFontText(graphics, "" + spreadAmmo, spreadAmmo < 10 ? 193 : 191, 280, 20, 3);
                        }
                        break;
                    default:
                        break;
                }

                // The up and down hints appear on every tenth paint while more than one ammunition
                // type is available in a normal wave.
                if (!this.bossStage && (specialAmmo > 0 || splashAmmo > 0 || spreadAmmo > 0)
                        && this.waves[waveIndex][0] != 4 && blinkCounter++ % 10 == 0) {
                    GameCanvas.drawImage(graphics, this.arrowUpIcon, 217, 271, 20);
                    GameCanvas.drawImage(graphics, this.arrowDownIcon, 217, 312, 20);
                }

                // Curtain bars grow from both edges; at 160 they meet in the middle.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, curtainHeight);
                graphics.fillRect(0, 320 - curtainHeight, 240, curtainHeight);
                break;
            default:
                break;
        }

        // Five shrinking green lines form a small triangle in the bottom right corner, drawn in
        // every chapter.
        graphics.setColor(0x00FF00);
        for (int i = 0; i < 5; i++) {
            graphics.drawLine(235 - (5 - i), 313 + i, 235 + (5 - i), 313 + i);
        }
    }

    public final void paintStatus(Graphics graphics) {
        graphics.setColor(0);
        // The left label sits at x 5 on the logo screen and x 2 elsewhere; the right one is
        // right-aligned at x 235 with anchor 24 (TOP | RIGHT).
        if (leftLabel != -1) {
            if (gameState == 2) {
                this.drawFontText(graphics, this.textTable.get(leftLabel), 5, 302, 20, 2);
            } else {
                this.drawFontText(graphics, this.textTable.get(leftLabel), 2, 302, 20, 2);
            }
        }

        if (rightLabel != -1) {
            this.drawFontText(graphics, this.textTable.get(rightLabel), 235, 302, 24, 2);
        }
    }

    public void paintState(Graphics graphics) {
        // A canvas wider than 240 px shows a notice instead of the game, stops the music and, if a
        // chapter was in play, drops to the pause menu.
        if (this.getWidth() > 240) {
            unsupportedMode = true;
            this.stopMusic();
            if (gameState == 15) {
                menuSelection = 0;
                scrollOffset = 0;
                scrollTarget = 0;
                this.scrollFrame = 0;
                gameState = 12;
                this.enterState();
            }
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, 320, 320);
            graphics.setClip(0, 0, 500, 500);
            graphics.translate(80, 0);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, 500, 500);
            this.drawFontText(graphics, "The Game Does Not Support", -40, 105, 20, 1);
            this.drawFontText(graphics, "This Mode.", 20, 120, 20, 1);
            this.repaintCanvas();
            return;
        }

        // Back at a supported width, the track for the current state is restarted once and the
        // flag cleared.
        if (unsupportedMode) {
            switch (gameState) {
                case 2:
                    this.playMusic(0);
                    break;
                case 15:
                    switch (chapter) {
                        case 0:
                            this.playMusic(2);
                            break;
                        case 1:
                            this.playMusic(3);
                            break;
                        case 2:
                            this.playMusic(4);
                            break;
                        default:
                            break;
                    }
                    break;
                case 19:
                case 21:
                case 23:
                    this.playMusic(5);
                    break;
                case 38:
                    this.playMusic(1);
                    break;
                default:
                    break;
            }
            unsupportedMode = false;
        }

        switch (gameState) {
            case 0:
                this.paintSplash(graphics);
                return;
            case 1:
            case 9:
            case 10:
            case 11:
            case 25:
            case 27:
            case 33:
            case 43:
                this.paintStageTitle(graphics);
                return;
            case 2:
                this.paintLogo(graphics);
                return;
            case 3:
            case 8:
                this.paintChapterList(graphics);
                return;
            case 4:
                this.paintChapterSelect(graphics);
                return;
            case 5:
                this.paintChapterIntro(graphics);
                return;
            case 6:
                return;
            case 7:
                this.paintHighScores(graphics);
                return;
            case 12:
                this.paintMenuList(graphics);
                return;
            case 15:
                this.paintGame(graphics);
                return;
            case 16:
                this.paintNameEntry(graphics);
                return;
            // Chapter 0 result: the overlay plays animation 0, then 2, and the score shows while 2
            // runs, also raising highScores[0].
            case 19:
                this.paintFadeBlack(graphics);
                this.overlayPlaying = this.overlaySprite.update(frameTime);
                this.overlaySprite.paint(graphics);
                if (!this.overlayPlaying) {
                    this.overlaySprite.setAnimation(2);
                    this.scoreShown = this.overlaySprite.update(frameTime);
                    this.overlaySprite.paint(graphics);
                }
                if (this.scoreShown) {
                    this.drawText(graphics, "Score : " + this.score, 120, 120, titleY + 40, 17, 3);
                    highScores[0] = Math.max(highScores[0], this.score);
                    this.paintStatus(graphics);
                    return;
                }
                break;
            // The three retry screens share one layout.
            case 20:
            case 22:
            case 24:
                graphics.setColor(186, 139, 82);
                graphics.fillRect(0, 0, 240, 320);
                this.drawText(graphics, "RETRY?", 120, 120, titleY - 10, 17, 3);
                this.paintStatus(graphics);
                return;
            // Chapter 1 result uses GameScreen's static score and highScores[1].
            case 21:
                this.paintFadeBlack(graphics);
                this.overlayPlaying = this.overlaySprite.update(frameTime);
                this.overlaySprite.paint(graphics);
                if (!this.overlayPlaying) {
                    this.overlaySprite.setAnimation(2);
                    this.scoreShown = this.overlaySprite.update(frameTime);
                    this.overlaySprite.paint(graphics);
                }
                if (this.scoreShown) {
                    this.drawText(graphics, "Score : " + GameScreen.score, 120, 120, titleY + 40, 17, 3);
                    highScores[1] = Math.max(highScores[1], GameScreen.score);
                    this.paintStatus(graphics);
                    return;
                }
                break;
            // Chapter 2 result uses totalScore and highScores[2].
            case 23:
                this.paintFadeBlack(graphics);
                this.overlayPlaying = this.overlaySprite.update(frameTime);
                this.overlaySprite.paint(graphics);
                if (!this.overlayPlaying) {
                    this.overlaySprite.setAnimation(2);
                    this.scoreShown = this.overlaySprite.update(frameTime);
                    this.overlaySprite.paint(graphics);
                }
                if (this.scoreShown) {
                    this.drawText(graphics, "Score : " + totalScore, 120, 120, titleY + 40, 17, 3);
                    highScores[2] = Math.max(highScores[2], totalScore);
                    this.paintStatus(graphics);
                    return;
                }
                break;
            case 36:
                this.paintFadeBlack(graphics);
                GameCanvas.drawImage(graphics, this.victoryImage, 81, 52, 20);
                this.drawText(graphics, "CONGRATULATIONS!", 240, 120, 215, 17, 2);
                this.drawText(graphics, "You Are Victorious.", 120, 120, 235, 17, 3);
                this.paintStatus(graphics);
                break;
            case 38:
                this.paintChapterTitle(graphics);
                return;
            case 42:
                return;
            case 45:
                this.paintChapterOutro(graphics);
                return;
            case 46:
                this.paintBrownTitle(graphics);
                return;
            case 47:
                this.paintControls(graphics);
                return;
            default:
                break;
        }
    }

    public void resetGame() {
        // Restores chapter 0's run to its starting values and clears the birds, without touching
        // sprites or images; chapter selection and retry call it.
        this.speed = 50;
        this.hintTimer = 0;
        this.scrolling = true;
        this.nearEnd = false;
        this.deerLeaving = false;
        this.stopped = false;
        arrowLocked = false;
        arrowReleased = false;
        missed = true;
        this.runLevel = 3;
        this.aimLevel = 1;
        this.distance = 0;
        this.deerDistance = 5000;
        birds.removeAllElements();
        this.farX1 = 0;
        this.farY1 = 0;
        this.farX2 = 240;
        this.farY2 = 0;
        this.farX3 = 480;
        this.farY3 = 0;
        this.midX1 = 0;
        this.midY1 = 0;
        this.midX2 = 240;
        this.midY2 = 0;
        this.midX3 = 480;
        this.midY3 = 0;
        this.nearX1 = 0;
        this.nearY1 = 0;
        this.nearX2 = 240;
        this.nearY2 = 0;
        this.nearX3 = 480;
        this.nearY3 = 0;
        this.treeX1 = 0;
        this.treeY1 = 0;
        this.treeX2 = 240;
        this.treeY2 = 0;
        this.treeX3 = 480;
        this.treeY3 = 0;
        this.groundX1 = 0;
        this.groundY1 = 0;
        this.groundX2 = 240;
        this.groundY2 = 0;
        this.groundX3 = 480;
        this.groundY3 = 0;
        this.hunterX = -40;
        this.hunterY = 0;
        this.deerX = -180;
        this.deerY = 0;
        this.deerWait = 0;
        this.deerArrived = false;
        this.aimMode = false;
        spawnTimer = 0;
        spawnCount = 0;
        this.birdCooldown = 0;
        this.leftPrompt = 0;
        this.rightPrompt = 0;
        this.idleTicks = 0;
        this.promptTicks = 0;
        this.promptLimit = 5;
        this.score = 0;
    }

    public void releaseScene() {
        // Drops the current chapter's resources. Chapter 0 also resets its run values, chapter 1
        // keeps its GameScreen for the callers that release it, and chapter 2 sets every image,
        // sprite, animation, rectangle and list to null.
        switch (chapter) {
            case 0:
                this.speed = 50;
                this.scrolling = true;
                this.nearEnd = false;
                this.deerLeaving = false;
                this.stopped = false;
                arrowLocked = false;
                arrowReleased = false;
                missed = true;
                this.runLevel = 3;
                this.aimLevel = 1;
                this.distance = 0;
                this.deerDistance = 5000;
                this.hunterMarker = null;
                this.deerMarker = null;
                this.hunterSprite = null;
                this.deerSprite = null;
                this.arrowSprite = null;
                this.targetSprite = null;
                this.promptSprite = null;
                this.layers = null;
                this.farX1 = 0;
                this.farY1 = 0;
                this.farX2 = 240;
                this.farY2 = 0;
                this.farX3 = 480;
                this.farY3 = 0;
                this.midX1 = 0;
                this.midY1 = 0;
                this.midX2 = 240;
                this.midY2 = 0;
                this.midX3 = 480;
                this.midY3 = 0;
                this.nearX1 = 0;
                this.nearY1 = 0;
                this.nearX2 = 240;
                this.nearY2 = 0;
                this.nearX3 = 480;
                this.nearY3 = 0;
                this.treeX1 = 0;
                this.treeY1 = 0;
                this.treeX2 = 240;
                this.treeY2 = 0;
                this.treeX3 = 480;
                this.treeY3 = 0;
                this.groundX1 = 0;
                this.groundY1 = 0;
                this.groundX2 = 240;
                this.groundY2 = 0;
                this.groundX3 = 480;
                this.groundY3 = 0;
                this.hunterX = -40;
                this.hunterY = 0;
                this.deerX = -180;
                this.deerY = 0;
                this.deerWait = 0;
                this.deerArrived = false;
                this.aimMode = false;
                this.birdSprite = null;
                spawnTimer = 0;
                spawnCount = 0;
                this.birdCooldown = 0;
                this.leftPrompt = 0;
                this.rightPrompt = 0;
                this.idleTicks = 0;
                this.promptTicks = 0;
                this.promptLimit = 5;
                return;
            case 1:
                return;
            case 2:
                this.backgroundImage = null;
                this.bossBackground = null;
                this.spareImage = null;
                this.wallImage = null;
                this.healthFrame = null;
                this.timeFrame = null;
                this.arrowUpIcon = null;
                this.arrowDownIcon = null;
                this.weaponIcons = null;
                this.lastStageArcher = null;
                this.guard = null;
                arrowHitRect = null;
                archerRect = null;
                enemyRect = null;
                bossRect = null;
                crosshairRect = null;
                shieldRect = null;
                this.crosshair = null;
                this.arrowPart = null;
                this.trailPart = null;
                this.splashPart = null;
                this.archer = null;
                this.trailIcon = null;
                this.splashIcon = null;
                this.bossPart = null;
                this.boss = null;
                this.waveBossPart = null;
                this.enemyPart3 = null;
                this.enemyPart1 = null;
                this.enemyPart2 = null;
                this.hitPart = null;
                this.actorsA = null;
                this.actorsB = null;
                this.actorsC = null;
                this.wallSprites = null;
                break;
            default:
                break;
        }
    }

    public void updateState() {
        // Confirm accepts either select or fire; each case below reads these flags once per tick.
        boolean confirm = this.isSelect() || this.isFire();
        boolean back = this.isBack();
        boolean up = this.isUp();
        boolean down = this.isDown();
        boolean left = this.isLeft();
        boolean right = this.isRight();
        switch (gameState) {
            // First screen: confirm turns sound on, back turns it off, both go to the logo.
            case 1:
                if (confirm) {
                    soundFlag = true;
                    gameState = 2;
                    this.enterState();
                    return;
                }
                if (back) {
                    soundFlag = false;
                    gameState = 2;
                    this.enterState();
                    return;
                }
                break;
            case 2:
                // The logo accepts confirm only after its animation ends.
                if (confirm && !this.logoPlaying) {
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            case 3: {
                // Main menu. Up and down wrap the selection and move the cursor to menuY - 10 +
                // row * 30; input waits while the cursor animation runs.
                this.scrollFrame = 0;
                if (up && !this.cursorAnimating) {
                    if (menuSelection > 0) {
                        --menuSelection;
                    } else {
                        menuSelection = menuLast - menuFirst;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            this.cursorSprite.setAnimation(1);
                            this.cursorSprite.setX(50);
                            this.cursorSprite.setY(menuY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (down && !this.cursorAnimating) {
                    if (menuSelection < menuLast - menuFirst) {
                        ++menuSelection;
                    } else {
                        menuSelection = 0;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            this.cursorSprite.setAnimation(1);
                            this.cursorSprite.setX(50);
                            this.cursorSprite.setY(menuY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (confirm && !this.cursorAnimating) {
                    this.scrollFrame = 0;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    // The selection plus 15 gives the entry's text id: 15 opens the chapter list
                    // via the story pages, 16 state 43, 17 options, 18 high scores, 19 state 10,
                    // 20 state 9 and 21 the exit prompt.
                    switch (menuSelection + 15) {
                        case 15:
                            gameState = 5;
                            this.enterState();
                            return;
                        case 16:
                            gameState = 43;
                            this.enterState();
                            return;
                        case 17:
                            gameState = 8;
                            this.enterState();
                            return;
                        case 18:
                            gameState = 7;
                            this.enterState();
                            return;
                        case 19:
                            gameState = 10;
                            this.enterState();
                            return;
                        case 20:
                            gameState = 9;
                            this.enterState();
                            return;
                        case 21:
                            gameState = 11;
                            this.enterState();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            }
            case 4: {
                // Chapter list: the selection wraps within the unlocked chapters only.
                if (up && !this.chapterCursorAnimating) {
                    if (menuSelection > 0) {
                        --menuSelection;
                    } else {
                        menuSelection = unlockedChapters - 1;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            this.cursorSprite.setAnimation(1);
                            this.cursorSprite.setX(50);
                            this.cursorSprite.setY(menuY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (down && !this.chapterCursorAnimating) {
                    if (menuSelection < unlockedChapters - 1) {
                        ++menuSelection;
                    } else {
                        menuSelection = 0;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            this.cursorSprite.setAnimation(1);
                            this.cursorSprite.setX(50);
                            this.cursorSprite.setY(menuY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (confirm && !this.chapterCursorAnimating) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    if (chapterCount > 0) {
                        // A row beyond the unlocked chapters is ignored.
                        if (menuSelection > unlockedChapters - 1) {
                            return;
                        }
                        // The chosen id maps to a chapter; chapter 0 also resets its run before
                        // the chapter title.
                        switch (chapterIds[menuSelection]) {
                            case 25:
                                chapter = 0;
                                this.resetGame();
                                break;
                            case 26:
                                chapter = 1;
                                break;
                            case 27:
                                chapter = 2;
                                break;
                            default:
                                break;
                        }
                        gameState = 38;
                        this.enterState();
                        return;
                    }
                    break;
                }
                if (back) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            }
            case 5:
                // Back leaves the story pages only on pages 1 and 2; confirm turns pages and,
                // after the third, returns to the chapter list.
                if (back && this.introPage <= 2) {
                    this.scrollFrame = 0;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.introImage1 = null;
                    this.introImage2 = null;
                    this.introImage3 = null;
                    gameState = 4;
                    this.enterState();
                }
                if (confirm) {
                    this.scrollFrame = 0;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    if (this.introPage >= 3) {
                        leftLabel = 7;
                        rightLabel = -1;
                        this.stopMusic();
                        this.introImage1 = null;
                        this.introImage2 = null;
                        this.introImage3 = null;
                        gameState = 4;
                        this.enterState();
                        this.introPage = 2;
                        return;
                    }
                    ++this.introPage;
                    return;
                }
                break;
            case 7:
                if (back) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            case 8: {
                if (up && !this.cursorAnimating) {
                    if (menuSelection > 0) {
                        --menuSelection;
                    } else {
                        menuSelection = menuLast - menuFirst;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            this.cursorSprite.setAnimation(1);
                            this.cursorSprite.setX(50);
                            this.cursorSprite.setY(menuY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (down && !this.cursorAnimating) {
                    if (menuSelection < menuLast - menuFirst) {
                        ++menuSelection;
                    } else {
                        menuSelection = 0;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            this.cursorSprite.setAnimation(1);
                            this.cursorSprite.setX(50);
                            this.cursorSprite.setY(menuY - 10 + i * 30);
                        }
                    }
                    return;
                }
                if (confirm && !this.cursorAnimating) {
                    // Options: entry 29 toggles sound and entry 30 opens the reset-scores prompt.
                    switch (menuSelection + 29) {
                        case 29:
                            soundFlag = !soundFlag;
                            return;
                        case 30:
                            gameState = 25;
                            this.enterState();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (back) {
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            }
            case 9:
                if (back) {
                    this.scrollFrame = 0;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            case 10:
                if (back) {
                    this.scrollFrame = 0;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            case 11:
                // Exit prompt: confirm saves and posts event 3.
                if (confirm) {
                    handleRecords(1);
                    this.postEvent(3);
                    return;
                }
                if (back) {
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            case 12:
                if (up) {
                    if (menuSelection > 0) {
                        --menuSelection;
                    } else {
                        menuSelection = menuLast - menuFirst;
                    }
                } else if (down) {
                    if (menuSelection < menuLast - menuFirst) {
                        ++menuSelection;
                    } else {
                        menuSelection = 0;
                    }
                }
                if (confirm) {
                    // Pause menu: entry 28 resumes by setting state 15 directly, so the scene is
                    // not rebuilt, then restores the chapter's timing and music; entry 29 toggles
                    // sound. Back goes to the quit prompt.
                    switch (menuSelection + 28) {
                        case 28:
                            this.itemImage = null;
                            this.selectedItemImage = null;
                            gameState = 15;
                            leftLabel = -1;
                            rightLabel = 6;
                            if (chapter == 1) {
                                this.setRate(40);
                                this.setPeriod(100);
                            }
                            if (chapter == 2) {
                                this.setRate(100);
                                this.setPeriod(1000);
                            }
                            switch (chapter) {
                                case 0:
                                    this.playMusic(2);
                                    break;
                                case 1:
                                    this.playMusic(3);
                                    break;
                                case 2:
                                    this.playMusic(4);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 29:
                            soundFlag = !soundFlag;
                            break;
                        default:
                            break;
                    }
                }
                if (back) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    this.setRate(100);
                    this.setPeriod(1000);
                    gameState = 46;
                    this.enterState();
                    return;
                }
                break;
            case 15:
                // In play every key goes to handleGameKeys first; back then opens the pause menu.
                this.handleGameKeys();
                if (back) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    gameState = 12;
                    this.setRate(100);
                    this.setPeriod(1000);
                    this.enterState();
                    return;
                }
                break;
            case 16:
                // Name entry: up steps A to Z, then space, then A; down goes the other way.
                if (up) {
                    if (nameChar == ' ') {
                        nameChar = 'A';
                    } else if (nameChar < 'Z') {
                        ++nameChar;
                    } else {
                        nameChar = ' ';
                    }
                    nameBuffer.setCharAt(nameCursor, nameChar);
                    playerName = nameBuffer.toString();
                    this.repaintCanvas();
                }
                if (down) {
                    if (nameChar == ' ') {
                        nameChar = 'Z';
                    } else if (nameChar > 'A') {
                        --nameChar;
                    } else {
                        nameChar = ' ';
                    }
                    nameBuffer.setCharAt(nameCursor, nameChar);
                    playerName = nameBuffer.toString();
                    this.repaintCanvas();
                }
                // Left and right move the cursor over the four characters.
                if (left && nameCursor > 0) {
                    --nameCursor;
                    nameChar = nameBuffer.charAt(nameCursor);
                }
                if (right && nameCursor < 3) {
                    ++nameCursor;
                    nameChar = nameBuffer.charAt(nameCursor);
                }
                if (confirm) {
                    playerName = nameBuffer.toString();
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            case 19:
                // Result screens accept confirm only while the score is showing, then go to the
                // chapter outro.
                if (confirm && this.scoreShown) {
                    this.scoreShown = false;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    gameState = 45;
                    this.enterState();
                    return;
                }
                break;
            case 20:
                if (confirm) {
                    // Retry in chapter 0 releases the scene, rebuilds it through enterState and
                    // then resets the run.
                    this.releaseScene();
                    this.frameCache = null;
                    gameState = 15;
                    this.enterState();
                    this.resetGame();
                    retryOffset = -75;
                    retryCount = 0;
                    retryState = 42;
                    this.firstInput = true;
                }
                if (back) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    this.releaseScene();
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            case 21:
                if (confirm && this.scoreShown) {
                    this.scoreShown = false;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    gameState = 45;
                    this.enterState();
                    return;
                }
                break;
            case 22:
                // Chapter 1's retry state has already released its scene in enterState, so only
                // the new start is needed.
                if (confirm) {
                    this.frameCache = null;
                    gameState = 15;
                    this.enterState();
                    retryOffset = -75;
                    retryCount = 0;
                    retryState = 43;
                    this.firstInput = true;
                }
                if (back) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    this.releaseScene();
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            case 23:
                if (confirm && this.scoreShown) {
                    this.scoreShown = false;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    gameState = 45;
                    this.enterState();
                    return;
                }
                break;
            case 24:
                if (confirm) {
                    this.releaseScene();
                    this.frameCache = null;
                    gameState = 15;
                    this.enterState();
                    retryOffset = -75;
                    retryCount = 0;
                    retryState = 44;
                    this.firstInput = true;
                }
                if (back) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    this.releaseScene();
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            case 25:
                // Confirm clears the scores in memory; they are written at the next save.
                if (confirm) {
                    for (int i = 0; i < highScores.length; i++) {
                        highScores[i] = 0;
                    }
                    gameState = 7;
                    this.enterState();
                    return;
                }
                if (back) {
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            case 36:
                if (confirm) {
                    this.victoryImage = null;
                    this.scrollFrame = 0;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    gameState = 7;
                    this.enterState();
                    return;
                }
                break;
            case 38:
                // The chapter title ignores input until its animations finish; confirm shows the
                // controls, back returns to the chapter list.
                if (confirm && !this.curtainPlaying && !this.transitionPlaying) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    this.frameCache = null;
                    this.chapterImage = null;
                    gameState = 47;
                    this.enterState();
                    return;
                }
                if (back && !this.curtainPlaying && !this.transitionPlaying) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    this.frameCache = null;
                    this.chapterImage = null;
                    gameState = 4;
                    this.enterState();
                    return;
                }
                break;
            case 43:
                if (back) {
                    this.scrollFrame = 0;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    gameState = 3;
                    this.enterState();
                    return;
                }
                break;
            case 45:
                if (confirm) {
                    this.frameCache = null;
                    this.outroImage = null;
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    this.menuSpriteB.setAnimation(6);
                    // After chapter 2 the victory screen follows.
                    if (chapter == 2) {
                        gameState = 36;
                        this.enterState();
                        return;
                    }
                    // Finishing a chapter unlocks the next if needed: with chapter 0 and one
                    // unlocked chapter, 1 < 2, so the count becomes 2.
                    if (unlockedChapters < chapter + 2) {
                        ++unlockedChapters;
                    }
                    // The next chapter comes from chapterIds[chapter + 1] and its title is shown.
                    switch (chapterIds[chapter + 1]) {
                        case 25:
                            chapter = 0;
                            break;
                        case 26:
                            chapter = 1;
                            break;
                        case 27:
                            chapter = 2;
                            break;
                        default:
                            break;
                    }
                    gameState = 38;
                    this.enterState();
                    return;
                }
                break;
            case 46:
                // Quitting releases GameScreen and the scene and returns to the main menu; back
                // returns to the pause menu.
                if (confirm) {
                    this.itemImage = null;
                    this.selectedItemImage = null;
                    if (gameScreen != null) {
                        gameScreen.release();
                        gameScreen = null;
                    }
                    this.releaseScene();
                    gameState = 3;
                    this.enterState();
                    return;
                }
                if (back) {
                    gameState = 12;
                    this.enterState();
                }
                break;
            case 47:
                // Controls screen: confirm starts the chapter, back returns to its title.
                if (confirm) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    gameState = 15;
                    this.enterState();
                    return;
                }
                if (back) {
                    scrollOffset = 0;
                    scrollTarget = 0;
                    this.scrollFrame = 0;
                    gameState = 38;
                    this.enterState();
                    return;
                }
                break;
            default:
                break;
        }
    }

    public void enterState() {
        // Every state starts with the default timing; only chapter 1 in play uses 40 and 100.
        this.setRate(100);
        this.setPeriod(1000);
        if (gameState == 15 && chapter == 1) {
            this.setRate(40);
            this.setPeriod(100);
        }
        // Labels, titles and menu ranges all start at -1, and the music stops, so each case sets
        // just what it shows.
        leftLabel = -1;
        rightLabel = -1;
        titleId = -1;
        titleY = -1;
        subtitleId = -1;
        extraTextId = -1;
        extraTextOffset = 0;
        menuFirst = -1;
        menuLast = -1;
        menuY = -1;
        menuSpacing = -1;
        this.stopMusic();
        // Restarting the delay keeps the key that changed state from also scrolling text.
        this.inputDelay = 0;
        switch (gameState) {
            case 1:
                leftLabel = 13;
                rightLabel = 14;
                titleId = 0;
                titleY = 150;
                return;
            case 2:
                this.backSprite.setAnimation(0);
                leftLabel = 7;
                rightLabel = -1;
                this.playMusic(0);
                return;
            case 3:
                this.loadMenuSprites();
                this.cursorSprite.setAnimation(1);
                this.cursorSprite.setX(50);
                this.cursorSprite.setY(54);
                leftLabel = 4;
                rightLabel = -1;
                menuFirst = 15;
                menuLast = 21;
                menuY = 64;
                menuSpacing = 25;
                menuSelection = 0;
                return;
            case 4:
                this.cursorSprite.setAnimation(1);
                this.cursorSprite.setX(50);
                this.cursorSprite.setY(119);
                leftLabel = 4;
                rightLabel = 5;
                menuFirst = 0;
                menuLast = chapterCount;
                menuY = 129;
                menuSpacing = 25;
                menuSelection = 0;
                return;
            case 5:
                this.introPage = 1;
                leftLabel = 12;
                rightLabel = 10;
                titleId = 16;
                titleY = 65;
                menuSelection = 0;
                return;
            case 7:
                leftLabel = -1;
                rightLabel = 11;
                titleId = 18;
                titleY = 55;
                menuSelection = 0;
                return;
            case 8:
                this.cursorSprite.setAnimation(1);
                this.cursorSprite.setX(50);
                this.cursorSprite.setY(124);
                leftLabel = 4;
                rightLabel = 11;
                menuFirst = 29;
                menuLast = 30;
                menuY = 134;
                menuSpacing = 25;
                menuSelection = 0;
                return;
            case 9:
                leftLabel = -1;
                rightLabel = 11;
                titleId = 20;
                titleY = 55;
                menuSelection = 0;
                return;
            case 10:
                leftLabel = -1;
                rightLabel = 11;
                titleId = 19;
                titleY = 55;
                menuSelection = 0;
                return;
            case 11:
                leftLabel = 13;
                rightLabel = 14;
                titleId = 1;
                titleY = 150;
                return;
            case 12:
                this.itemImage = GameResources.getImage(1037);
                this.selectedItemImage = GameResources.getImage(1039);
                leftLabel = 4;
                rightLabel = 5;
                menuFirst = 28;
                menuLast = 29;
                menuY = 134;
                menuSpacing = 25;
                menuSelection = 0;
                return;
            case 15:
                // Starting play drops the menu sprites, builds the chapter and starts its track.
                this.releaseMenuSprites();
                this.initScene();
                sceneLoads = 2;
                switch (chapter) {
                    case 0:
                        this.playMusic(2);
                        return;
                    case 1:
                        this.playMusic(3);
                        return;
                    case 2:
                        this.playMusic(4);
                        break;
                    default:
                        break;
                }
                return;
            case 16:
                leftLabel = 7;
                rightLabel = -1;
                return;
            // Result screens release the scene and reload the menu and overlay sprites; chapter
            // 1's screen uses overlay animation 1, the others 0.
            case 19:
                leftLabel = 7;
                rightLabel = -1;
                titleY = 160;
                this.releaseScene();
                this.loadMenuSprites();
                this.loadPauseSprite();
                this.overlaySprite.setAnimation(0);
                this.playMusic(5);
                return;
            case 20:
                leftLabel = 13;
                rightLabel = 14;
                titleY = 160;
                return;
            case 21:
                if (gameScreen != null) {
                    gameScreen.release();
                    gameScreen = null;
                }
                leftLabel = 7;
                rightLabel = -1;
                titleY = 160;
                this.releaseScene();
                this.loadMenuSprites();
                this.loadPauseSprite();
                this.overlaySprite.setAnimation(1);
                this.playMusic(5);
                return;
            case 22:
                if (gameScreen != null) {
                    gameScreen.release();
                    gameScreen = null;
                }
                leftLabel = 13;
                rightLabel = 14;
                titleY = 160;
                this.releaseScene();
                return;
            case 23:
                leftLabel = 7;
                rightLabel = -1;
                titleY = 160;
                this.releaseScene();
                this.loadMenuSprites();
                this.loadPauseSprite();
                this.overlaySprite.setAnimation(0);
                this.playMusic(5);
                return;
            case 24:
                leftLabel = 13;
                rightLabel = 14;
                titleY = 160;
                return;
            case 25:
                leftLabel = 13;
                rightLabel = 14;
                titleId = 2;
                titleY = 150;
                return;
            case 36:
                this.victoryImage = GameResources.getImage(1038);
                titleY = 252;
                leftLabel = 7;
                rightLabel = -1;
                titleY = 160;
                return;
            case 38:
                // Restarts the title curtain and loads the picture and texts for the chosen
                // chapter.
                this.menuSpriteA.setAnimation(5);
                leftLabel = 7;
                rightLabel = 11;
                titleY = 5;
                menuSelection = 0;
                this.loadIntroImage();
                this.playMusic(1);
                return;
            case 42:
                return;
            case 43:
                leftLabel = -1;
                rightLabel = 11;
                titleId = 16;
                titleY = 55;
                menuSelection = 0;
                return;
            case 45:
                leftLabel = 7;
                rightLabel = -1;
                titleId = 48;
                titleY = 5;
                menuSelection = 0;
                // The outro frees the overlay and loads the chapter's closing picture and text;
                // titleId is then overwritten per chapter.
                this.releasePauseSprite();
                this.loadOutroImage();
                return;
            case 46:
                leftLabel = 13;
                rightLabel = 14;
                titleId = 3;
                titleY = 150;
                break;
            case 47:
                leftLabel = 7;
                rightLabel = 11;
                titleY = 55;
                return;
            default:
                break;
        }
    }

    public void repaintCanvas() {
        this.requestRepaint();
    }

    public boolean isUpKey() {
        // True for either raw key code 18 or the UP game action; the other four Key methods follow
        // the same pattern.
        if (!this.isKeyDown((byte) 18) && !this.isKeyDown((byte) UP)) {
            return false;
        }
        return true;
    }

    public boolean isLeftKey() {
        if (!this.isKeyDown((byte) 20) && !this.isKeyDown((byte) LEFT)) {
            return false;
        }
        return true;
    }

    public boolean isFireKey() {
        if (!this.isKeyDown((byte) 21) && !this.isKeyDown((byte) FIRE)) {
            return false;
        }
        return true;
    }

    public boolean isRightKey() {
        if (!this.isKeyDown((byte) 22) && !this.isKeyDown((byte) RIGHT)) {
            return false;
        }
        return true;
    }

    public boolean isDownKey() {
        if (!this.isKeyDown((byte) 24) && !this.isKeyDown((byte) DOWN)) {
            return false;
        }
        return true;
    }

    /**
     * Game action only, without the raw-code alternative.
     */
    public boolean isUp() {
        return this.isKeyDown((byte) UP);
    }

    public boolean isDown() {
        return this.isKeyDown((byte) DOWN);
    }

    public boolean isLeft() {
        return this.isKeyDown((byte) LEFT);
    }

    public boolean isRight() {
        return this.isKeyDown((byte) RIGHT);
    }

    public boolean isSelect() {
        return this.isKeyDown((byte) 27);
    }

    public boolean isBack() {
        return this.isKeyDown((byte) 29);
    }

    public boolean isFire() {
        return this.isKeyDown((byte) FIRE);
    }

    // draws a scrollable block of table text with scroll indicators
    public void drawText(Graphics graphics, int textId, int top, int width, int areaHeight) {
        // Both branches use the large font.
        if (gameState != 5 && gameState != 10 && gameState != 9 && gameState != 41 && gameState != 4) {
            this.textPrinter.setText(this.largeFont, this.textTable.get(textId), width);
        } else {
            this.textPrinter.setText(this.largeFont, this.textTable.get(textId), width);
        }
        // At the top of the text the draw y is reset to just below the area's top.
        if (scrollOffset == 0) {
            scrollTarget = top + 2;
        }
        // The clip keeps only whole lines: a 70 px area with 16 px lines shows 4 lines in 64 px.
        int clipHeight = areaHeight / this.textPrinter.getLineHeight() * this.textPrinter.getLineHeight();
        this.pollKeys();
        this.textAreaHeight = areaHeight;
        // Scales the line offset into the area: offset 2 in a 70 px area, 10 lines with 4 visible,
        // gives 2 * 70 / 6 = 23.
        if (scrollMax - scrollVisible != 0) {
            this.scrollFrame = scrollOffset * this.textAreaHeight / (scrollMax - scrollVisible);
        }
        graphics.setClip(0, top, 240, clipHeight);
        this.textPrinter.paint(graphics, 120 - this.textPrinter.getTextWidth() / 2, scrollTarget - 3, 17);
        graphics.setClip(0, 0, 240, 320);
        // These counts are written after painting, so tick's next scroll checks use them.
        textHeight = this.textPrinter.getLineHeight() * this.textPrinter.getLineCount();
        scrollMax = this.textPrinter.getLineCount();
        scrollVisible = areaHeight / this.textPrinter.getLineHeight();
        // States 5, 38 and 45 put the indicators 3 px below the text area, other states 25 px
        // below.
        if (scrollMax > scrollVisible + scrollOffset) {
            if (gameState != 5 && gameState != 38 && gameState != 45) {
                GameCanvas.drawImage(graphics, this.scrollDownImage, 118, top + areaHeight + 25, 24);
            } else {
                GameCanvas.drawImage(graphics, this.scrollDownImage, 118, top + areaHeight + 3, 24);
            }
        }
        if (scrollOffset > 0) {
            if (gameState == 5 || gameState == 38 || gameState == 45) {
                GameCanvas.drawImage(graphics, this.scrollUpImage, 128, top + areaHeight + 3, 24);
                return;
            }
            GameCanvas.drawImage(graphics, this.scrollUpImage, 128, top + areaHeight + 25, 24);
        }
    }

    public void drawText(Graphics graphics, String text, int width, int x, int y, int anchor, int fontType) {
        // fontType 1, 2 and 3 pick small, medium and large; another value reuses the previous
        // text.
        switch (fontType) {
            case 1:
                this.textPrinter.setText(this.smallFont, text, width);
                break;
            case 2:
                this.textPrinter.setText(this.mediumFont, text, width);
                break;
            case 3:
                this.textPrinter.setText(this.largeFont, text, width);
                break;
            default:
                break;
        }
        // Anchor 17 is centred by shifting x left by half the text width.
        this.textPrinter.paint(graphics, anchor == 17 ? x - this.textPrinter.getTextWidth() / 2 : x, y, anchor);
    }

    public void drawFontText(Graphics graphics, String text, int x, int y, int anchor, int fontType) {
        // Draws straight with the chosen font, without wrapping.
        switch (fontType) {
            case 1:
                this.smallFont.drawString(graphics, text, x, y, anchor);
                return;
            case 2:
                this.mediumFont.drawString(graphics, text, x, y, anchor);
                return;
            case 3:
                this.largeFont.drawString(graphics, text, x, y, anchor);
                break;
            default:
                break;
        }
    }

    public void logMessage(String message) {
    }

    public void stopMusic() {
        // Channel 0 carries all music.
        musicPlayer.stop(0);
        currentTrack = -1;
    }

    public void playMusic(int track) {
        // Music never starts on the pause menu.
        if (gameState == 12) {
            return;
        }
        if (soundFlag) {
            // With sound on, any current track stops before the new one plays and the start time
            // is recorded.
            this.stopMusic();
            musicPlayer.setActive(true);
            musicPlayer.play(0, track);
            musicStartTime = System.currentTimeMillis();
        }
    }

    // mode 0 loads progress and scores from the record store, mode 1 saves them
    public void handleRecords(int mode) {
        if (mode == 0) {
            // The record holds unlockedChapters, then one id per chapter, then one score per
            // chapter, read in that order; with no record only one chapter is unlocked.
            GameCanvas.readBuffer = this.loadRecord(0);
            GameCanvas.readPos = 0;
            if (GameCanvas.readBuffer != null) {
                unlockedChapters = GameCanvas.readInt();
                int index = 0;
                while (index < chapterCount) {
                    chapterIds[index++] = GameCanvas.readInt();
                }
                for (byte i = 0; i < highScores.length; i++) {
                    highScores[i] = GameCanvas.readInt();
                }
            } else {
                unlockedChapters = 1;
            }
            GameCanvas.readBuffer = null;
            return;
        }
        if (mode == 1) {
            // Writes the same fields in the same order, seven ints for three chapters, into a
            // 256-byte buffer, then stores it as record 0.
            GameCanvas.writeBuffer = new byte[256];
            GameCanvas.writePos = 0;
            GameCanvas.writeInt(unlockedChapters);
            int index = 0;
            while (index < chapterCount) {
                GameCanvas.writeInt(chapterIds[index++]);
            }
            for (byte i = 0; i < highScores.length; i++) {
                GameCanvas.writeInt(highScores[i]);
            }
            this.saveRecord(0, GameCanvas.writeBuffer);
            GameCanvas.writeBuffer = null;
        }
    }
}
