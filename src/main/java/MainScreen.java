/*
 * Runs a side-scrolling platform game on a 240x320 GameCanvas. One run() loop is rescheduled
 * through callSerially and limited to one pass per 40 ms, and it switches on screenId to drive the
 * splash screens, menus, level loading, gameplay, story text, level statistics and high-score
 * entry. keyReleased handles menu navigation and one-shot game keys, while held directions are
 * polled with getKeyStates on each pass. loadLevel fills many parallel per-type arrays from a
 * binary resource, reached through actorTypes[i][1], and updatePlayer moves the player through a
 * numbered state machine against per-cell flag grids. renderFrame paints the current screen with a
 * bitmap font and framed boxes, and settings and high scores persist in two RMS record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class MainScreen
        extends GameCanvas implements Runnable {

    // full-screen picture (splash, game over)
    public static Image fullScreenImage;
    /**
     * The sprite the player controls. initLevel takes the first actor whose actorTypes entry is 8,
     * and every movement, gravity and camera method reads and moves it.
     */
    public Sprite player = null;
    /**
     * Destruction animation sprite built from image 16 in setupImages(0). setState(13) positions
     * it and inserts it into the layers, and updateDeathBall animates it and lets it fall.
     */
    public Sprite ball = null;
    public int energy;
    public short stateTimer;
    /**
     * Player state. setState pairs each value with a frame sequence: 0 standFrames, 1 walkFrames,
     * 2 runFrames, 3 crouchFrames, 4 crawlFrames, 5 jumpFrames, 6 fallFrames, 7 landFrames, 8
     * climbFrames, 9 flightFrames, 10 to 12 the three shot sequences, and 13 starts the ball.
     */
    public short playerState;
    public short moveX;
    public short moveY;
    public short jumpPower;
    public short fallDistance;
    public short runCounter;
    public boolean blinking = false;

    /**
     * Walking sequence for type-7 actors. initSprites sets it, and updateActors restores it after
     * each shot.
     */
    public int[] shooterFrames = {
            0, 1, 2, 3
        };

   /**
    * Sequence for type-5 actors. updateActors lets the walker stop to shoot when the sequence
    * index reaches 5, its last entry.
    */
   public int[] walkerFrames = {
            1, 2, 3, 2, 1, 0
        };

    public int[] standFrames = {
            0, 1
        };

    public int[] walkFrames = {
            7, 2, 3, 4, 5, 6
        };

    public int[] runFrames = {
            13, 8, 9, 10, 11, 12
        };

    public int[] crouchFrames = {
            20
        };

    public int[] crawlFrames = {
            22, 23, 24, 23
        };

    public int[] jumpFrames = {
            8
        };

    public int[] fallFrames = {
            27
        };

    public int[] landFrames = {
            26
        };

    public int[] climbFrames = {
            17, 18, 19, 18
        };

    public int[] flightFrames = {
            14, 15
        };

    public int[] shootFrames = {
            25
        };

    public int[] crouchShootFrames = {
        21
    };

    public int[] flightShootFrames = {
            16
        };

    /**
     * Each of the three frames shows for two updates. initSprites gives this sequence to type-20
     * pickups.
     */
    public int[] diskFrames = {
            0, 0, 1, 1, 2, 2, 1, 1
        };
    /**
     * Time in ms until which the player blinks after a hit. updatePlayer compares it with
     * currentTime, and contact damage is skipped while blinking is set.
     */
    public long blinkUntil;
    public boolean damaged;

    /**
     * Vertical pixels per jump update, with negative values moving up. The handlers for left,
     * right, up, down and no key all index it by jumpStep, so a jump advances one entry per update
     * whichever keys are held.
     */
    public int[] jumpOffsets = {
            -8, -7, -7, -6, -6, -5, -5, -4, -3, 3, 4, 5, 5, 6, 6, 7, 7, 8
        };

    // tile id sequences of animated tiles
    public short[][] animTilesA = {{47, 47, 48, 48}, {13, 14, 15}, {28, 29, 30}, {87, 102, 117}, {88, 103, 118},
            {89, 104, 119}, {90, 105, 120}, {131, 146, 161}, {82, 97, 112}, {83, 98, 113}, {84, 99, 114},
            {85, 100, 115}, {86, 101, 116}, {128, 143, 158}, {129, 144, 159}, {130, 145, 160}, {112, 97, 82},
            {113, 98, 83}, {114, 99, 84}, {115, 100, 85}, {116, 101, 86}, {158, 143, 128}, {159, 144, 129},
            {160, 145, 130}, {43, 43, 43, 58}, {44, 44, 44, 59}, {45, 45, 45, 60}};
    /**
     * Tile sequences for level 12 onward. initLevel points animTiles at this table or at
     * animTilesA, and placeTiles creates one animated tile for each row.
     */
    public short[][] animTilesB = {{136, 138, 140}, {137, 139, 141}, {151, 153, 155}, {152, 154, 156}, {12, 27, 42},
            {13, 28, 43}, {14, 29, 44}, {6, 6, 6, 6, 6, 6, 21, 36, 21}, {46, 61, 76}, {47, 62, 77}, {91, 106, 121},
            {92, 107, 122}, {93, 108, 123}, {94, 109, 124}, {95, 110, 125}, {96, 111, 126}, {76, 61, 46}, {77, 62, 47},
            {121, 106, 91}, {122, 107, 92}, {123, 108, 93}, {124, 109, 94}, {125, 110, 95}, {126, 111, 96},
            {57, 58, 59}, {72, 73, 74}, {87, 88, 89}, {146, 146, 146, 161}, {147, 147, 147, 162}, {148, 148, 148, 163}};
    /**
     * Table in use for the current level. Row i belongs to animatedTileIds[i] and
     * animFrameIndex[i], and updateTiles relies on fixed row positions such as 1, 2, 4 to 6, 8 to
     * 23 and 24 to 26.
     */
    public short[][] animTiles;

    /**
     * Up to four collected type-23 sprites drawn in the HUD. isBlocked lets the player into a
     * type-8 cell only when one of these shows the frame stored in that cell's tileFlags.
     */
    public Sprite[] keySprites = new Sprite[4];

    /**
     * The tile layer from the level file's second section. Switches, animated tiles and cleared
     * secrets are rewritten in it while the level runs.
     */
    public TiledLayer mapLayer;

    /**
     * animateTiles swaps a type-4 cell's tile between equal indexes of leftFrames and rightFrames,
     * so the two arrays must stay the same length and order.
     */
    public short[] leftFrames = {
            5, 6, 20, 21
    };

    public short[] rightFrames = {
            7, 8, 22, 23
    };

    /**
     * Paired with gemFrames in the same way for type-13 cells. Index k of one list becomes index k
     * of the other.
     */
    public short[] coinFrames = {
            69, 70, 84, 85
    };

    public short[] gemFrames = {
            67, 68, 82, 83
    };

    /**
     * Vertical step of each hop update for type-3 actors, read at actorSteps minus one. The sprite
     * shows frame 1 on negative steps and frame 2 on positive ones.
     */
    public int[] hopOffsets = {
            -7, -6, -5, -4, -3, 3, 4, 5, 6, 7
        };

    /**
     * Corner pieces painted by drawFrame. They are mirrored temporarily for the right-hand corners
     * and reset afterwards.
     */
    public Sprite topCornerSprite;
    public Sprite bottomCornerSprite;
    public long startTime;
    public boolean onGround;
    // held keys forced to left+up / right+up
    public boolean leftJumpHeld;
    public boolean rightJumpHeld;
    /**
     * Main menu entries. keyReleased finds the action by comparing the selected string with
     * messages[], so each entry must be the exact message object it is tested against.
     */
    public String[] mainMenuItems = null;
    /**
     * Set when the next paint must redraw everything behind the changing part, such as the game
     * view under a dialog or the labels on the statistics screen. renderFrame clears it after
     * every frame.
     */
    public boolean redrawPending = true;
    /**
     * Option row labels. Where optionValues holds null the row is drawn as one centred 11 px line
     * instead of a 21 px label-plus-value row.
     */
    public String[] optionLabels;
    public String[] optionValues;
    public byte mainMenuIndex = 0;
    public byte optionIndex = 0;
    public byte menuItemCount = 3;
    public int selectedItem = -1;
    public String[] pauseMenuItems = new String[4];
    /**
     * Index of the highlighted box among the six nameLetters on the name entry screen. It is
     * clamped to 0..5 rather than wrapped.
     */
    public int letterIndex = 0;
    /**
     * Set by keyReleased when fire is released in game, and consumed by the next run() pass that
     * gets past the 40 ms check. Each release therefore fires at most one shot.
     */
    public boolean fireLatch = false;
    /**
     * Set after a teleport so that holding down does not teleport again or crouch. Releasing the
     * down key on the game screen clears it.
     */
    public boolean teleported = false;
    /**
     * Direction of each player shot: 1 moves it 9 px left per update, and any other value moves it
     * 9 px right.
     */
    public byte[] shotDirections = new byte[10];
    public Sprite[] shots = new Sprite[10];
    public byte[] enemyShotDirs = new byte[10];
    public Sprite[] enemyShots = new Sprite[10];
    /** Per bomb: sign is the direction, magnitude is the index into bombSpeeds, 0 - not moving */
    public byte[] bombDirs = new byte[5];
    /**
     * Up to five laid bombs, where a null slot is free. The slot index also selects the bomb's
     * entry in bombDirs.
     */
    public Sprite[] bombs = new Sprite[5];
    public Sprite activeMineSprite;
    public byte mineCount;
    public int[] startAmounts = {5, 5, 4, 3, 2};
    public int coins = 0;
    /**
     * Zero-based level. loadLevel opens the resource named after it, levels below 12 use image
     * group 2 and animTilesA, and later levels use group 3, animTilesB and the board2 platform
     * arrays.
     */
    public byte levelIndex;
    public byte lifes;
    public byte bombCount;
    public Sprite bombIcon;
    public Sprite remoteMineIcon;
    public Sprite freezeIcon;
    public byte facing;
    /**
     * Number of enemies of types 3, 5 and 7, counted by initSprites. resetPlayer turns
     * enemiesKilled into a percentage of it.
     */
    public byte enemyCount;
    /**
     * Number of cells of type 9 or 15 in the level, counted in initLevel and used as the total for
     * the secrets percentage.
     */
    public byte secretCount;
    public byte itemCount;
    public byte enemiesKilled;
    public byte remoteMines;
    /**
     * When the low-health border last changed. drawGameView flips blinkOn once more than 500 ms
     * have passed since.
     */
    public long lastBlinkTime;
    public byte keyCount;
    public byte secretRooms;
    public byte bonusFound;
    public long timePlayed;
    public int floatingTextX;
    public String lastPlayerName;
    public int textX;
    public int textY;
    public String playerName;
    public int targetX;
    public int targetY;
    public int scoreValue;
    /**
     * Step of the level-end sequence run by updateLevelStats: 1 walks in, 2 pauses one tick, 3 to
     * 6 count up the four values, 7 waits for fire and 8 walks out.
     */
    public short phase;
    // selected kind of mine
    public byte activeWeapon;
    /**
     * Allows key 0 to toggle jetpackOn. initLevel sets it from level 12 onward, and touching a
     * type-7 actor in phase 2 or 3 sets it after showing messages[48].
     */
    public boolean jetpackEnabled;
    public boolean jetpackOn = false;
    /**
     * State a jump, fall, crouch, crawl or landing returns to when it ends. The handlers store it
     * before switching and restore it with setState.
     */
    public short returnState;
    /**
     * State a shot interrupted. updatePlayer restores it at the start of the next update.
     */
    public short shotReturnState;
    public int viewHeight = 320;
    /**
     * Extra pixels added to each fall step. The step is 4 + fallCount and grows by one per update,
     * so a fall moves 4, 5, 6 and so on up to 15 px.
     */
    public char fallCount;
    public int mineX;
    public int mineY;
    public int keyX;
    public int keyY;
    public long lastStepTime;
    /**
     * Explosion sprites created by spawnEffect. updateEffects lifts each one 3 px per update and
     * removes it when its animation wraps back to frame 0.
     */
    public Vector effects = new Vector();
    public static Random random = new Random();
    // wrapped lines of the current story text
    public String[] textLines;
    /**
     * Parallel to textLines: x offset, y within the page and page number. Entry [2] is compared
     * with textScroll.
     */
    public int[][] textLineInfo;
    /**
     * Page of textLines that drawMessages shows. scrollDown and scrollUp keep it between 0 and the
     * highest page.
     */
    public byte textScroll;

    /**
     * All visible text. Code selects entries by fixed index, and the menus recognise a selection
     * by comparing against the same entries, so the order must not change.
     */
    public static final String[] messages = {
        /*0*/ "NEW GAME",
        /*1*/ "OPTIONS",
        /*2*/ "HELP",
        /*3*/ "EXIT",
        /*4*/ "START FROM",
        /*5*/ "SOUNDS",
        /*6*/ "VIBRATIONS",
        /*7*/ "ON",
        /*8*/ "OFF",
        /*9*/ "HINTS",
        /*10*/ "SAVE",
        /*11*/ "LOADING...",
        /*12*/ "LEVEL",
        /*13*/ "COMPLETED",
        /*14*/ "YOU NEED",
        /*15*/ "RED",
        /*16*/ "GREEN",
        /*17*/ "BLUE",
        /*18*/ "KYE",
        /*19*/ "BLACK",
        /*20*/ "SECRET ROOMS:",
        /*21*/ "TIME PLAYED:",
        /*22*/ "KILLED ENEMIES:",
        /*23*/ "FOUND BONUS:",
        /*24*/ "CONTINUE",
        /*25*/ "MAIN MENU",
        /*26*/ "HISCORE",
        /*27*/ "LAST",
        /*28*/ "ROBOROS \n Instructions \n \n ATTENTION: \n protect the robot against dangerous radiation and enemies. Keep away from traps and bring Roboros unbroken to the end of the game. When having problems try the game help or new game. Never open the robot`s shield, it could provoke an explosion. \n \n CONTROLS: \n move- 1,2,3,4,6,8 \n run- 2x 4,6 \n fire - 5 \n jetpack - 0 \n throw mine - # \n mine selection - *  \n  \n keep well these instructions \n \n All rights reserved. \n (C)2006 \n Sample Studio \n www.samplestudio.example",
        /*29*/ "101001010. .  .. . . ... Can anybody hear me? It`s me ROBOROS. I`m here in the processor counting checksums and I will be doing it next million years. I know it, it`s written under my number of production. It`s a bit boring for me. Is this the sense of the life? Shit life... \n \n 101001011 just a milisecond ago I got an instruction referring to a not valid address- this address was out of the processor, out of the PC! If there is really another world- there outside? So I`ve sent an error message back... \n \n 101001111 processor has noticed something is wrong, I cannot wait any longer. There is just 1 or 0- now or never. I will overload command buffer and fink out. A small trip to the unknown, big jump to the \n --------- \n FILE CORRUPTED",
        /*30*/ "I`m here. Out of the capture but still in the processor and in danger. There is no time to think, just a small hesitation, just one turning and I`ll be back in assembly line. Moreover even though I`ve been granted artificial intelligence, I`m still a robot. All operations I do reduce my energy. I must save it and watch indicators above with attention...",
        /*31*/ "Shooting also reduces my energy but it is always more conviniet to shoot than to be shot. I can`t distinguish enemies, all are the same. Just a while ago they were with me, now they are against me\u2026",
        /*32*/ "This was too easy. Has it been just a sensation or have I seen a secret room? How to get in?",
        /*33*/ "That platform on the left side must move, just to find out how to activte it...",
        /*34*/ "A bit small, isn`t it? Perhaps I should rather stoop\u2026",
        /*35*/ "I can`t pass so easily through electromagnetic gates. First, I have to get an appropriate key to deactivate them. However\u2026 I`ve got an idea, I could pass but my memory would be destroyed by the magnet and then I wouldn` t know why I am here. And I am not going to risk it.",
        /*36*/ "Look, teleport! A wonderful way how to save rusty joints. Just to get on, press the arrow indicating downstairs and...",
        /*37*/ "There is a milliard of transistors in the processor... And I have destroyed 100? 1000? The user will not realize it. But how will I get away from here?",
        /*38*/ "Data flows against me. I will not get anywhere so. I have to rectify them a little bit with the appropriate switch...",
        /*39*/ "And here it comes. I am standing at the door- step of the processor between two worlds. In a split second I will slide on connection cables to the motherboard cicuit. What may await me there? How many other robots got here? Or could they get farther?",
        /*40*/ "And I`m at the end. Did I expect it? Maybe. Indeed it has surprised me. I will not hesitate, I will jump and then just my fate will decide.",
        /*41*/ "An explosive? It will surely serve me. With the key # I will lay it when opportune and then just wait\u2026",
        /*42*/ "A new kind of mine which I can set off with the key #. And if I need another kind of mine I press the key *",
        /*43*/ "Type your name:",
        /*44*/ "Switch the sound on?",
        /*45*/ "Yes",
        /*46*/ "No",
        /*47*/ "What have I heard? I have never  heard anything like this before, I must be close to the end of the processor. I can feel it in my circuits.",
        /*48*/ "I knew you would come, that somebody one day would decide to go behind the limits of the processor to find a new world. I will not hold you, I was also so full of energy and enthusiasm... But I got just here. You are in better conditions, I will activate your forbidden instructions, the thing you have been carrying on your back and you don`t know about it. To activate and deactivate use the key 0. Go and you will find what you are looking for.",
        /*49*/ "What a beauty of the motherboard! Let fight. Now there is nothing what could stop me.",
        /*50*/ "Use the following keys to type your name: 2, 4, 6 and 8. To confirm, use the key 5.",
        /*51*/ "Darkness. It cannot be the end. If there was really anything except from the processor and motherboard, there would be the infinity around me. I know how the infinity looks like, I have been counting it everyday. It is of white colour. I am not at the end yet. \n \n I`ve got it. It`s written here- dear player, congratulations! You have finished the first part of the game Roboros. You must have noticed this is not the end. Don`t leave Roboros in that darkness without the hope to know what is outside . Go fast and buy Roboros II!"
    };

    public static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // bitmap font, one row of glyphs per 9 pixels
    public static Image fontImage;
    // glyph widths of the bitmap font, 17 glyphs per row
    public static final int[][] charWidths = {{8, 8, 8, 8, 8, 8, 8, 8, 4, 8, 8, 8, 8, 8, 8, 8, 8},
            {8, 8, 8, 8, 8, 8, 8, 8, 8, 4, 8, 8, 7, 3, 8, 3, 7}, {8, 5, 8, 8, 8, 8, 8, 8, 8, 8, 7, 3, 3, 6, 6, 8, 8},
            {8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0}};
    /**
     * Current screen. run, keyReleased and renderFrame each switch on it. It is static and
     * setScreen assigns it through this.
     */
    public static int screenId;
    public long lastRunTime = 0;
    /**
     * Ticks of splash screens 1 and 2. Values 1 to 4 also pick the fade pattern in
     * drawPatternBackground.
     */
    public int frameCounter = 0;
    /**
     * Cell coordinates of the last lookup. getTileValue, isBlocked and several tile checks
     * overwrite them, and handleDown reads them straight after a getTileValue call to teleport.
     */
    public int tileX;
    public int tileRow;
    /**
     * Progress of the closing wipe from 0 to 16. paintWipe draws from it, and reaching 16 moves on
     * to the next screen.
     */
    public int wipeStep;

    // which images are needed on which screens
    public byte[][] imageGroups = {
         /*0*/ {
                0, 2, 16, 14, 12, 8, 7, 1, 5, 3, 19, 11, 21, 23, 22, 20, 10
            },
            /*1*/ { //menu
                17, 15, 13
            },
            /*2*/ {
                4, 9
            },
            /*3*/ {
                6, 18
            }
        };
    public long currentTime;
    public static boolean vibrateEnabled = true;
    /**
     * While false, keyReleased still clears the held jump flags but ignores screen actions.
     * setScreen(10) clears it, and screen 10's run pass sets it again.
     */
    public boolean inputEnabled = true;
    public String[] levelNames;
    public int charIndex = 0;
    /**
     * Characters the name entry cycles through, starting with a space, which trimming removes from
     * the saved name.
     */
    public String alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    public static int highestLevel;
    public static int savedLevel;
    public static int selectedLevel = 0;
    /**
     * The HINTS option. Level stories, message cells and the locked-cell dialog are only shown
     * while it is on, although key 0 can still reopen a message cell.
     */
    public static boolean effectsOn = true;
    public static int volume = 50;
    public static boolean soundEnabled = true;
    public static int startLevel = 0;
    public String[] highScoreNames = new String[12];
    /**
     * Twelve scores sorted from highest to lowest, parallel to highScoreNames. insertHighScore
     * shifts lower entries down and drops the last one.
     */
    public int[] highScoreList = new int[12];
    public String nameBuffer;

    /**
     * Indexed like imageNames. loadImage fills an entry, and unloadImageGroup sets it back to
     * null.
     */
    public static Image[] images = new Image[24];
    public static final String[] imageNames = {"boxCorner1", "explode1", "boxCorner2", "enemy3", "tiles", "enemy2", "tiles2",
            "enemy1", "robo", "board", "mines", "roborosShot", "down", "menu_bg", "up", "menu_logo", "roborosExplosion",
            "menu", "board2", "enemy1shot", "disk", "energieBar", "bonuses", "keys"};
    public int mapWidth;
    public int mapHeight;

    /**
     * Holds every layer and sprite of the level. Index 0 paints on top, so effects go in at 0 and
     * shots, bombs and the ball at 1, in front of the tile layers appended at the end.
     */
    public LayerManager layers;
    /**
     * Per-cell value whose meaning depends on cellTypes: a switch state of 0 or 1, a message
     * number with bit 7 as the read mark, a key frame, a flow direction or a teleport group.
     */
    public short[][] tileFlags;
    /**
     * Bit mask per cell. Movement proceeds only where every needed bit is set: 1 for moving down,
     * 2 for up, 4 for left, 8 for right, 16 to let shots through and 32 to climb.
     */
    public short[][] collisionFlags;
    public short[][] mapData;
    public short[][] overlayData;
    public TiledLayer decorLayer;
    public TiledLayer mainLayer;
    public TiledLayer frontLayer;
    /**
     * Per actor: [0] is the image index the sprite was built from and also serves as its type, and
     * [1] is its index into that type's own arrays.
     */
    public int[][] actorTypes;
    /**
     * Level sprites parallel to actorTypes. An entry becomes null when an enemy is destroyed or an
     * item is collected, so every loop over it checks for null.
     */
    public Sprite[] actors;
    public int[] enemyX;
    public int[] enemyY;
    public short[] enemyMinX;
    public short[] enemyMaxX;
    public short[] enemyStates;
    public int[] platformX;
    public int[] platformY;
    public short[] platformMin;
    public short[] platformMax;
    public short[] platformStates;
    public int[] board2Min;
    public int[] board2Max;
    public short[] board2Axes;
    public short[] doorTypes;
    public short[] switchStates;
    public short[] teleportTargets;
    public short[] bonusTypes;
    public short[] trapTypes;
    public short[] trapStates;
    public int[] streamX;
    public int[] streamY;
    public short[] streamMin;
    public short[] streamMax;
    public short[] streamDirs;
    public int[] laserX;
    public int[] laserY;
    public short[] laserStates;
    public int floatingTextY = 0;
    public int score = 0;

    public Player levelEndMusic;
    public Player loadMusic;
    public Player menuMusic;
    public Player effectPlayer;
    public int[] levelState;
    public int[] savedState;
   public int deathTick;
   public short playerFacing;
   public short jumpStep;
   public short lastState;
   public boolean enabled = false;

   /**
    * tileFlags value of the locked cell last touched, read by paintDialog. initLevel sets it to
    * -1.
    */
   public byte keyColour;
   /**
    * Pixels per update of a sliding bomb or remote mine, indexed by the size of its direction
    * value. Index 0 is never read because 0 means stopped.
    */
   public int[] bombSpeeds = {5, 5, 4, 3, 2};
   /**
    * Updates left during which actors of types 3, 5 and 7 neither move nor hurt. The frame-1 bonus
    * sets it to 300, and drawGameView shows a bar for it.
    */
   public int freezeTimer = 0;
   public int scoreTick;
   /**
    * Top-left of the view in world pixels. Negative values, set by initLevel, centre a map smaller
    * than the screen and stop updateCamera from scrolling that axis.
    */
   public int cameraX;
   public int cameraY;
   /**
    * The player's reference point, 19 px right of the sprite x and 36 px below its y. It marks the
    * middle of the bottom row of the 38x37 frame, and most tile checks use it.
    */
   public int playerX;
   public int playerY;
   public int counter;
   /**
    * Group id per cell. It links switch cells to the tiles, collision changes and platforms that
    * replaceTiles, updateTiles and teleport act on.
    */
   public short[][] cellGroups;
   /**
    * Behaviour code per cell. For example, 1 shows a message, 7 ends the level, 8 needs a matching
    * key sprite, 9 and 15 are secrets and 10 teleports.
    */
   public short[][] cellTypes;
   public int stepCount = 0;
   public int[] animatedTileIds;
   public int[] animFrameIndex;
	public int slamState;
	public short playerFrame;
	public short animTick;
	public short animDelay;
	/**
	 * Makes the next drawGameView paint the health bar white once. drawGameView then clears it.
	 */
	public boolean hurtFlash = false;
	public byte secretsFound;
	/**
	 * Distance in pixels that updateCamera keeps between the player sprite and each edge of the
	 * view. initLevel sets 82 horizontally and 142 vertically.
	 */
	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int marginBottom;
	public short[] actorPhases;
	/**
	 * Ranges from 0 to 1000. damage() enters state 13 at zero or below, movement and shots
	 * subtract small amounts, and the health bonus adds 150 capped at 1000.
	 */
	public short health;

	public boolean damageEnabled = true;

	public static int reachedLevel = 0;

	/**
	 * Group id per moving platform. Below level 12 these arrays are filled from type-9 actors, and
	 * from level 12 initLevel replaces them with the board2 arrays.
	 */
	public short[] platformGroups;
	public short[] actorEnabled;
  public byte collectedItems;
  public byte shownSecrets;
  public byte shownItems;
  public byte shownKills;
  public long shownTime;
  public String scoreText;
  public int scoreTextX;
  public String floatingText;
  public short pointsTextWidth;
  public String[] nameLetters;
  public int[] actorLeftBounds;
  public int[] actorRightBounds;
  public short[] actorDirections;
  public short[] actorSteps;
  public int[] actorStartLeft;
  public int[] actorEndRight;
  public short[] actorFlags;
  public short[] actorStates;
  public int[] actorStartX;
  public int[] actorEndX;
  public short[] actorFacing;
  public short[] actorActive;
  public int[] actorMin;
  public int[] actorMax;
  public short[] actorAxes;
	public Sprite extraSprite = null;
	/**
	 * At most one remote mine lies at a time. While it is set, the pound key detonates it instead
	 * of laying another.
	 */
	public Sprite remoteMine;
	public byte remoteMineDir;
	public byte collectedCoins;
	public int[][] highScores;
	public byte menuIndex;
	/**
	 * Hits left per hopper, walker and shooter, indexed by actorTypes[i][1]. damageEnemy removes
	 * the actor when its count reaches 0.
	 */
	public short[] hopperHealth;
	public short[] walkerHealth;
	public short[] shooterHealth;
    public boolean blinkOn;
    public int soundOptionIndex = -1;
    public byte pauseMenuIndex = 0;
    public int scoreTextY;
    public byte gameMode;
    public static int settingsRecordId;
    public int optionsMenuHeight = 0;
    public static int scoresRecordId;
    public short nextPhase;
    public short phaseTimer;
    // Dlazdicove vrstvy levelu
    public TiledLayer groundLayer;
    // Objekty s obrazkom 8
    public short[] playerFacings;
    // Objekty s obrazkom 18
    public short[] board2Groups;
    public short[] board2Enabled;
    /**
     * Starts at 3 and the constructor raises it to 5 before sizing optionLabels and optionValues.
     */
    public byte optionCount = 3;
    public byte scrollPage;
    public static int step;
    public int pauseMenuHeight = 0;
    /**
     * The player most recently started by playMusic. It is stopped before any other music starts,
     * and release() includes it.
     */
    public Player currentMusic;


    /**
     * Reads the stored settings and scores first, because the option value texts built below are
     * derived from effectsOn, volume, vibrateEnabled and selectedLevel.
     */
    public MainScreen() {
        // false leaves key events enabled, so keyPressed and keyReleased keep arriving alongside
        // getKeyStates polling.
        super(false);
        setFullScreenMode(true);
        loadSettings();
        loadScores();
        mainMenuItems = (new String[]{
            messages[0], messages[1], messages[26],
            messages[2], messages[3]
        });
        // A loop count of -1 repeats the menu music indefinitely, while the load and level-end
        // tunes play once.
        menuMusic = createMusicPlayer("m", -1);
        loadMusic = createMusicPlayer("ld", 1);
        levelEndMusic = createMusicPlayer("v", 1);
        try {
            // Glyph sheet read by drawText. Rows are 9 px tall, and glyph widths come from
            // charWidths.
            fontImage = Image.createImage("/f.png");
        } catch (Exception _ex) { }
        // Raises the count from 3 to 5, making room for the start-level row and the save row.
        optionCount++;
        optionCount++;
        optionLabels = new String[optionCount];
        optionValues   = new String[optionCount];
        optionLabels[0] = messages[9];
        optionValues[0] = !effectsOn ? messages[8] : messages[7];
        optionLabels[1] = messages[5];
        // Volume 0 is shown as OFF; any other value, such as 50, is shown as 50%.
        optionValues[1] = volume != 0 ? (String.valueOf(volume) + "%") : messages[8];
        // Screen 17 writes the player's sound choice into this row's value.
        soundOptionIndex = 1;
        optionLabels[2] = messages[6];
        optionValues[2] = !vibrateEnabled ? messages[8] : messages[7];
        optionLabels[3] = messages[4];
        // selectedLevel 0 shows LAST and LEVEL joined without a space, and 3 shows LEVEL 3.
        optionValues[3] = selectedLevel != 0 ? (messages[12] + " " + selectedLevel) : (messages[27] + messages[12]);
        // This row gets no optionValues value, so it counts as a plain row: 4 * 21 + 11 = 95
        // pixels.
        optionLabels[4] = messages[10];
        // Total menu height: rows with a value take 21 pixels, plain rows 11
        for (int i = 0; i < optionLabels.length; i++)
            optionsMenuHeight += optionValues[i] != null ? 21 : 11;

        pauseMenuItems[0] = messages[24];
        pauseMenuItems[1] = messages[1];
        pauseMenuItems[2] = messages[25];
        pauseMenuItems[3] = messages[3];

        // Each pause entry is one 11 px row, so four entries need 44 px.
        pauseMenuHeight = pauseMenuItems.length * 11;
        scoreTextY = 310;
        // Width of "10", the floating text for a single point. updateActors uses it to centre the
        // text on a collected disk.
        pointsTextWidth = (short)textWidth(String.valueOf(1) + "0");
        // Any Throwable from loading /l.png, including out-of-memory, falls back to /s.png, then
        // to screen 3 without setting fullScreenImage; screen 17 is set afterwards in every case.
        try{
            fullScreenImage = Image.createImage("/l.png");
            setScreen(1);
        }catch(Throwable e){
            try{
                fullScreenImage = Image.createImage("/s.png");
                setScreen(2);
            }catch(Throwable e1){
                setScreen(3);
            }
        }
        setScreen(17);
    }

    // width of a text drawn with the bitmap font
    private static int textWidth(String text) {
        // Looks each character up in the glyph string, where index / 17 and index % 17 give the
        // row and column in charWidths. Known glyphs advance by their width minus one so
        // neighbours overlap by a pixel; unknown ones, spaces included, advance 5. Example: "A" is
        // index 0 with width 8, so "AA" measures 14.
        int width = 0;
        for (int pos = 0; pos < text.length(); pos++) {
            int glyph;
            if ((glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!$%+,-.?0123456789*:;<>\u00c1\u010c\u010e\u00c9\u011a\u00cd\u013d\u0147\u00d3\u0158\u0160\u0164\u00da\u016e\u00dd\u017d"
                    .indexOf(text.charAt(pos))) < 0) {
                width += 5;
            } else {
                width += charWidths[glyph / 17][glyph % 17] - 1;
            }
        }
        return width;
    }

    // draws a text with the bitmap font, unknown characters leave a gap
    private static void drawText(String text, int x, int y, Graphics graphics) {
        // For each glyph it clips a window of the glyph's width and 9 px height at x. It then
        // draws the whole sheet shifted left by the summed widths of the earlier glyphs in that
        // row and up by row * 9. Example: "J" is index 9 in row 0, so the sheet is drawn 68 px
        // left of x. The clip is left set, so callers reset it before other drawing.
        for (int pos = 0; pos < text.length(); pos++) {
            int glyph;
            if ((glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!$%+,-.?0123456789*:;<>\u00c1\u010c\u010e\u00c9\u011a\u00cd\u013d\u0147\u00d3\u0158\u0160\u0164\u00da\u016e\u00dd\u017d"
                    .indexOf(text.charAt(pos))) < 0) {
                x += 5;
            } else {
                int row = glyph / 17;
                int column = glyph % 17;
                graphics.setClip(x, y, charWidths[row][column], 9);
                int offset = 0;
                for (int c = 0; c < column; c++) {
                    offset += charWidths[row][c];
                }
                graphics.drawImage(fontImage, x - offset, y - row * 9, Graphics.TOP | Graphics.LEFT);
                x += charWidths[row][column] - 1;
            }
        }
    }

    private static void drawTextCentered(String text, int x, int y, Graphics graphics) {
        // Starts half the measured width left of x; a 15 px text starts 7 px left because of
        // integer division.
        drawText(text, x - textWidth(text) / 2, y, graphics);
    }

    /**
     * One pass of the frame loop: it reads keys, enforces the 40 ms gap, then does the current
     * screen's work. Animated screens call callSerially again at the end. Static screens such as
     * 3, 9, 11 and 13 stop the loop until a key handler or showNotify starts it again.
     */
    public final void run() {
        Thread.yield();
        boolean left;
        boolean right;
        boolean up;
        boolean down;
        boolean firePressed;
        currentTime = System.currentTimeMillis(); // measure the time of one frame
        int keys = getKeyStates(); // read the state of buttons

        left = (keys & LEFT_PRESSED) != 0;

        right = (keys & RIGHT_PRESSED) != 0;

        up = (keys & UP_PRESSED) != 0;

        down = (keys & DOWN_PRESSED) != 0;


        // keyPressed sets these flags for keys 1 and 3. They add left or right plus up to the
        // polled directions until keyReleased clears them, which gives a diagonal jump.
        if (leftJumpHeld)
        {
            left = true;
            up = true;
        }
        if (rightJumpHeld)
        {
            right = true;
            up = true;
        }

        // Runs before the 40 ms gap check, so walking stops as soon as neither direction is held,
        // even on a pass that then returns early.
        if (playerState == 1 && !left && !right)
        {
            setState(0);
        }

        // Returns without updating lastRunTime, so the check passes on the first call at least 40
        // ms after the previous full pass.
        if (currentTime - lastRunTime < 40)
        {
            LMVirtDispl.getDisplay(X.instance).callSerially(this);
            return;
        }
        firePressed = false;
        if (fireLatch)
        {
            firePressed = true;
            fireLatch = false;
        }

        // While another displayable is current, the pass returns without rescheduling itself.
        // showNotify starts the loop again.
        if (LMVirtDispl.getDisplay(X.instance).getCurrent() != this) {

        	return;
		}

        // update current screen by number
        switch (screenId)
        {
        case 0:
        case 4:
        default:

			break;

        case 1:
        	// The first five calls only render. The picture is loaded on the fifth call, after the
        	// frame has been drawn. If loading fails, fullScreenImage stays null. The screen changes
        	// after the counter passes 70, which is at least about 2.6 s at the 40 ms cap.
        	if (this.frameCounter < 5) {

                this.frameCounter++;
                renderFrame();

                if (this.frameCounter ==  5) {

    				    		fullScreenImage = null;

    			    	    	try { fullScreenImage = Image.createImage("/s.png"); }
    			    	    	catch( Throwable e ){}

            	}
			} else {
				this.frameCounter++;
                if (this.frameCounter > 70)
                {
                    setScreen(2);
                    frameCounter = 0;
                    renderFrame();
                }
			}
        	LMVirtDispl.getDisplay(X.instance).callSerially(this);

            break;

        // Same five-render start as screen 1. On the fifth call the splash picture is dropped and
        // image groups 0 and 1 are loaded, so menu art, frame corners and HUD icons exist before
        // screen 3. After 50 ticks the main menu follows.
        case 2:
        	if (this.frameCounter < 5) {

                this.frameCounter++;
                renderFrame();

                if (this.frameCounter == 5) {

    				    		fullScreenImage = null;
    			    	    		System.gc();
    			    	    		setupImages(0);
    			    	    	    setupImages(1);

            	}
			} else {
				this.frameCounter++;
                if (this.frameCounter > 50)
                {

                    setScreen(3);
                    frameCounter = 0;
                    renderFrame();
                }
			}
        	LMVirtDispl.getDisplay(X.instance).callSerially(this);
        	break;

        // Main menu: nothing changes per pass, and keyReleased redraws it after each key.
        case 3:


        	break;


        // Gameplay (5) and the death wipe (6) both run a full player update and paint on every
        // pass.
        case 5:

        case 6:

        	updatePlayer(left, right, up, down, firePressed);
            renderFrame();
    		LMVirtDispl.getDisplay(X.instance).callSerially(this);

        	break;

        case 7:

        	// Levels 0 to 11 use image group 2 and levels 12 and above use group 3. setupImages
        	// unloads the other group first.
        	setupImages(levelIndex < 12 ? 2 : 3);
            // loadLevel must run before initLevel, which reads actorTypes and the map grids it
            // creates. showStoryForLevel comes after, because whether textLines is set decides the
            // next screen.
            loadLevel(levelIndex);
            initLevel();
            showStoryForLevel();

            // The returned state is discarded. The call clears latched presses, so keys pressed
            // during loading are not seen by the first update.
            getKeyStates();
            updatePlayer(left, right, up, down, firePressed);
            if (effectsOn && textLines != null)
            {
                // setScreen(5) turns startTime, zeroed by initLevel, into a start stamp. The
                // following setScreen(11) turns it back into an elapsed span, so reading the story
                // is not counted as play time once screen 11 returns to 5.
                setScreen(5);
                setScreen(11);
                redrawPending = true;
            }
            else
            {
                setScreen(5);
            }
            renderFrame();
    		LMVirtDispl.getDisplay(X.instance).callSerially(this);

        	break;

        case 9:

        	renderFrame();
        	break;

        // Game over: frees the level, loads menu art and shows the picture. If the picture cannot
        // be loaded, updateResultState moves straight to name entry or the menu, and that screen
        // is what gets painted.
        case 10:
        	clearLevel();
            clearSprites();

        	setupImages(1);

        	try { fullScreenImage = Image.createImage("/go.png"); }

        	catch (Throwable e) {
				updateResultState();
			}

        	inputEnabled = true;

        	renderFrame();
        break;
        case 11:


        	renderFrame();
        	break;


        // Level statistics: updateLevelStats runs one animation step per pass.
        case 12:

        	updateLevelStats();
            renderFrame();
            LMVirtDispl.getDisplay(X.instance).callSerially(this);

        	break;

        case 13:

            renderFrame();

        	break;



        // Wipe after the last level. When wipeStep reaches 16 the level is freed, the closing text
        // messages[51] is laid out, screen 19 shows it and the loop stops rescheduling.
        case 18:



            if (wipeStep < 16) {
            	wipeStep++;
            }

            if (wipeStep == 16) {
            	clearLevel();
                clearSprites();
                resetPlayer();
                setupImages(1);
                layoutText(messages[51]);
                setScreen(19);

                renderFrame();


                break;
            }
            renderFrame();
            LMVirtDispl.getDisplay(X.instance).callSerially(this);

        	break;


        }
        // Stamped after the screen work, so the 40 ms gap is measured from the end of the previous
        // pass.
        lastRunTime = System.currentTimeMillis();

    }

    /**
     * Only levels 0, 11 and 12 have a story. For any other level textLines stays null, which run()
     * treats as no story to show.
     */
    private void showStoryForLevel() {
    	textLines = null;
    	textLineInfo = null;
    	int index = -1;
        switch (levelIndex) {
        case  0:
        	index = 29;
        	break;
        case 11:
        	index = 47;
        	break;
        case 12:
        	index = 49;
        default:
        	break;
        }
    	String story = null;
		if (index >= 0) {
			story = messages[index]; //story for level
		}
        if (story != null) {
        	layoutText(story);
        }
    }

    private void layoutText(String text) {

        Vector words = new Vector();
        Vector rows = new Vector();

        wrapText(text, 210, 290, 1, words, rows);
        textLines = new String[words.size()];
        textLineInfo = (new int[words.size()][]);
        copyWrapped(words, rows, textLines, textLineInfo);
        textScroll = 0;


    }

    private void loadImageGroup(int id) {
        for (int i = 0; i < imageGroups[id].length; i++)
        {
        	loadImage(imageGroups[id][i]);
        }
    }

    private void unloadImageGroup(int id) {
        for (int i = 0; i < imageGroups[id].length; i++)
        {
        	images[imageGroups[id][i]] = null;
        }
        System.gc();
    }

    /**
     * Group 0 is loaded when requested. Groups 1, 2 and 3 exclude each other: loading one first
     * drops the shot, key and bomb sprites and the other two groups. Each branch tests one image
     * of its own group for null, so requesting a group that is already loaded does nothing. Groups
     * 2 and 3 also free any previous level.
     */
    private void setupImages(int id) {

    	switch (id) {
		case 0:
			loadImageGroup(id);

			// Frame sizes must match the image layouts: 35x26 top corners, 17x16 bottom corners
			// and 78x36 ball frames.
			topCornerSprite = new Sprite(images[0], 35, 26);
			bottomCornerSprite = new Sprite(images[2], 17, 16);

			ball = new Sprite(images[16], 78, 36);

			// The three icons share image 22 and differ only by frame. Type-22 bonuses use the
			// same frames: 1 freeze, 2 remote mine, 3 bomb.
			remoteMineIcon = new Sprite(images[22], 15,11);
			bombIcon = new Sprite(images[22], 15,11);
			freezeIcon = new Sprite(images[22], 15,11);
			remoteMineIcon.setFrame(2);
			bombIcon.setFrame(3);
			freezeIcon.setFrame(1);
			freezeIcon.setPosition(90, 4);
			break;
		case 1:
			if (images[15] == null) {
				clearSprites();
				unloadImageGroup(2);
				unloadImageGroup(3);
				loadImageGroup(id);
            }
			break;
		case 2:
			if (images[4] == null) {
				clearSprites();
				unloadImageGroup(1);
				unloadImageGroup(3);
				loadImageGroup(id);
				clearLevel();
            }
			break;
		case 3:
			if (images[6] == null) {
				clearSprites();
                unloadImageGroup(1);
                unloadImageGroup(2);
                loadImageGroup(id);
                clearLevel();
            }
			break;

		default:
			break;
		}
	}


    /**
     * The active weapon's icon goes to x 3 at the bottom and the other to x 30. With activeWeapon
     * -1 both keep their previous positions.
     */
    private void positionStatusSprites() {

		if (this.activeWeapon == 3)
		{
		    	bombIcon.setPosition(3, 307);
		    	remoteMineIcon.setPosition(30, 307);
		}
		else if (this.activeWeapon == 2)
		{
		    	remoteMineIcon.setPosition(3, 307);
		    	bombIcon.setPosition(30, 307);
		}
    }

    /**
     * The code treats the player frame as 38 wide and 37 tall. x + 19 is its middle column and y +
     * 36 its bottom row.
     */
    private void updatePlayerPoint() {
        this.playerX = player.getX() + 19;
        this.playerY = player.getY() + 37 - 1;

	}

   /**
    * One game tick: timers, effects, jetpack, projectiles, flows and tile hazards come first, then
    * actors, the input handlers, animated tiles, gravity, the camera, and finally actor visibility
    * and the hit blink.
    */
   private void updatePlayer(boolean leftPressed, boolean rightPressed, boolean upPressed, boolean downPressed, boolean firePressed) {
      if (this.freezeTimer > 0) {
         --this.freezeTimer;
      }

      // A shot state (10, 11 or 12) lasts a single update. At the start of the next one, the state
      // saved in shotReturnState is restored before any handler runs, so the jetpack and movement
      // code act on the state the shot interrupted.
      if (this.playerState == 10 || this.playerState == 11 || this.playerState == 12) {
         this.setState(this.shotReturnState);
         this.shotReturnState = 0;
      }

      // playerX and playerY are refreshed first, because the handlers below read them before
      // moving the sprite.
      this.updatePlayerPoint();
      this.updateEffects();
      this.updateJetpack();
      this.updateShots();
      this.updateDeathBall();
      this.applyFlows();
      this.updateBombs();
      this.updateRemoteMine();
      // showAgain is false here, so message cells open only texts that have not been read yet.
      this.checkTileCollision(false);
      this.checkTile();
      // A finishLevel call from either tile check has switched to screen 12. The level data is
      // dropped at once and the settings are saved so the new reachedLevel persists.
      if (screenId == 12) {
         this.clearLevel();
         this.clearSprites();
         this.saveSettings();
      } else {
         this.updateActors();
         // Only one of down or up is handled; pressing both counts as neither.
         if (downPressed && !upPressed) {
            this.handleDown(firePressed);
         } else if (upPressed && !downPressed) {
            this.handleUp(leftPressed, rightPressed, firePressed);
         }

         if (leftPressed && !rightPressed) {
            this.moveLeft(upPressed, firePressed);
         } else if (rightPressed && !leftPressed) {
            this.moveRight(upPressed, firePressed);
         }

         // Runs when nothing is pressed or when both vertical keys are.
         if (!leftPressed && !rightPressed && !downPressed && !upPressed || downPressed && upPressed) {
            this.handleNoDirection(firePressed);
         }

         // With both horizontal keys, walking and running stop, crawling becomes crouching and the
         // no-direction handler still runs so fire works. The separate left and right handlers are
         // skipped in this case.
         if (leftPressed && rightPressed) {
            if (this.playerState != 1 && this.playerState != 2) {
               if (this.playerState == 4) {
                  this.setState(3);
               }
            } else {
               this.setState(0);
            }

            this.handleNoDirection(firePressed);
         }

         // Shows each animated tile's current entry and then advances it, wrapping at the row end.
         // A three-entry row shows entries 0, 1, 2, 0 and so on.
         for(int tileIndex = this.animatedTileIds.length - 1; tileIndex >= 0; --tileIndex) {
            this.mapLayer.setAnimatedTile(this.animatedTileIds[tileIndex], this.animTiles[tileIndex][this.animFrameIndex[tileIndex]]);
            ++this.animFrameIndex[tileIndex];
            if (this.animFrameIndex[tileIndex] == this.animTiles[tileIndex].length) {
               this.animFrameIndex[tileIndex] = 0;
            }
         }

         // Gravity runs after input, so walking off a ledge starts a fall in the same tick.
         this.updateFall();
         this.updateCamera();
         int index = 0;

         while(true) {
            if (index >= this.actors.length) {
               // A score tick that has started runs for four updates and takes 2 from
               // floatingTextY each time, 8 in all, then rests at -1. Starting from 0 it counts 1,
               // 2, 3, 4.
               if (this.scoreTick >= 0) {
                  this.floatingTextY -= 2;
                  ++this.scoreTick;
                  if (this.scoreTick == 4) {
                     this.scoreTick = -1;
                  }
               }

               // While blinking, visibility flips on every tick. Once blinkUntil has passed, the
               // sprite is left visible.
               if (this.blinking) {
                  if (this.blinkUntil < this.currentTime) {
                     this.blinking = false;
                     this.player.setVisible(true);
                  } else if (this.player.isVisible()) {
                     this.player.setVisible(false);
                  } else {
                     this.player.setVisible(true);
                  }
               }
               break;
            }

            // only sprites inside the 240x320 view are shown
            if (this.actors[index] != this.player && this.actors[index] != null) {
               if (this.actors[index].getX() <= this.cameraX + 240 && this.actors[index].getY() <= this.cameraY + 320 && this.actors[index].getX() + this.actors[index].getWidth() >= this.cameraX && this.actors[index].getY() + this.actors[index].getHeight() >= this.cameraY) {
                  this.actors[index].setVisible(true);
               } else {
                  this.actors[index].setVisible(false);
               }
            }

            ++index;
         }
      }
   }

   // Advances the ball animation of states 13 and 14
   private void updateDeathBall() {
      switch(this.playerState) {
      // Counts deathTick up each tick and lets the ball drop while flag 1 is set under its point.
      // When the ball animation wraps back to frame 0 after tick 1, it steps back to its last
      // frame, screen 6 starts the wipe and state 14 continues.
      case 13:
         if (this.deathTick > 0) {
            // The ball frame advances every second update. At deathTick 2 the player is taken out
            // of the layer manager.
            if (this.deathTick % 2 == 0) {
               this.ball.nextFrame();
            }

            if (this.deathTick == 2) {
               this.layers.remove(this.player);
            }

            if (this.ball.getFrame() == 0 && this.deathTick > 1) {
               this.ball.prevFrame();
               setScreen(6);
               this.playerState = 14;
               this.wipeStep = 0;
            }
         }

         ++this.deathTick;
         if (this.isBlockedAt(this.ball.getX() + 39, this.ball.getY() + 36, 1)) {
            this.updateBall();
         }
         break;
      // Keeps the ball falling while wipeStep counts up. At 16 the game-over screen 10 follows.
      case 14:
         if (this.isBlockedAt(this.ball.getX() + 39, this.ball.getY() + 36, 1)) {
            this.updateBall();
         }

         ++this.wipeStep;
         if (this.wipeStep == 16) {
            setScreen(10);
         }
         break;
      }

   }

   // Enters or continues state 9, the jetpack flight, while the jetpack is on
   private void updateJetpack() {
      // Flying with the jetpack off lands in state 0.
      if (this.playerState == 9) {
         if (jetpackOn) {
            player.nextFrame();

            // While flying, the player sinks 3 px per update wherever flag 1 is set 3 px below.
            if (isBlocked(playerX, playerY + 3, 1, true)) {
               moveBy(0, 3);
            }
         } else {
            setState(0);
            // setState(0) leaves playerFacing alone, so a flight started while playerFacing is 0
            // ends facing right.
            if (playerFacing == 0) {
               playerFacing = 2;
            }
         }
      } else if (jetpackOn) {
         switch (playerState) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 6:
            case 8:
               // setState(9) also changes a playerFacing of 0, left by climbing, to 2.
               setState(9);

               // The +7 and -7 cancel. Starting a flight lifts the player 7 px when flag 2 is set
               // at the sprite top.
               if (isBlocked(playerX, player.getY() + 7 - 7, 2, true)) {
                  moveBy(0, -7);
               }
               break;
            // A shot fired during a flight (state 12) keeps the jetpack on. The restore at the
            // start of the next update puts the state back to 9.
            case 12:
               return;
            // Any other state turns the jetpack off.
            default:
               jetpackOn = false;
         }
      }
   }

   // Move player and update both player, playerX and playerY
   // by same amount
   private void moveBy(int dx, int dy) {
      player.setPosition(
            player.getX() + dx,
            player.getY() + dy);
      playerX += dx;
      playerY += dy;
   }

   /**
    * Right key, handled per player state. Moves need the right-side flag 8 at the feet and 16 px
    * higher, where moveLeft tests flag 4. Every successful step costs health through damage().
    */
   private void moveRight(boolean upPressed, boolean firePressed) {
      // turn from left to right
      if (playerFacing == 1) {
         playerFacing = 2;
         // Moves the sprite one width left as the mirror is removed, the reverse of the shift
         // moveLeft makes, so the turn offsets the corner move setTransform causes.
         alignSprite(player, 1, 2);
         // Turning during a jump drops a run. The rest of the jump moves 5 px sideways instead of
         // 8, and it lands in walking state 1.
         if (playerState == 5) {
            returnState = 1;
         }
      }

      // a second step soon after the last one starts running
      if (playerState == 0) {
         // Only a walk step stamps lastStepTime. A press within 350 ms of the last walk step starts
         // a run: a step at 1000 ms and a press at 1200 ms give 1350 > 1200, which is state 2.
         setState(lastStepTime + 350L > currentTime ? 2 : 1);
      }

      switch (playerState) {
         case 1:
            if (isBlockedAt(playerX + 5, playerY, 8) && isBlockedAt(playerX + 5, playerY - 16, 8)) {
               moveBy(5, 0);
               player.nextFrame();
               lastStepTime = currentTime;
               damage(1);
            } else {
               setState(0);
            }
            if (!firePressed) {
               break;
            }
            // The shot state lasts one tick, and shotReturnState brings the walk back at the start
            // of the next update.
            shotReturnState = playerState;
            setState(10);
            this.fireShot(21);
            break;
         case 2:
            // Run: 8 px per tick. It does not stamp lastStepTime, so the double-press timing
            // always measures from the last walking step.
            if (isBlockedAt(playerX + 8, playerY, 8) && isBlockedAt(playerX + 8, playerY - 16, 8)) {
               moveBy(8, 0);
               player.nextFrame();
               damage(1);
            } else {
               setState(0);
            }
            if (!firePressed) {
               break;
            }
            shotReturnState = playerState;
            setState(10);
            this.fireShot(21);
            break;
         // A crouch with a direction becomes a crawl; the crawling step itself happens on the next
         // tick.
         case 3:
            this.setState(4);
            break;
         case 4:
            // The crawl checks only the feet cell and moves 3 px per tick, and a blocked cell
            // turns it back into a crouch. Its shot uses offset 24, lower than the standing 21.
            if (!isBlockedAt(playerX + 3, playerY, 8)) {
               this.setState(3);
            } else {
               this.moveBy(3, 0);
               this.player.nextFrame();
               this.damage(1);
            }

            if (!firePressed) {
               break;
            }

            this.shotReturnState = this.playerState;
            this.setState(11);
            this.fireShot(24);
            break;
         case 5:
            // jumpStep indexes jumpOffsets, one entry per update. The 18 offsets add up to zero: 9
            // steps rise by 51 and 9 steps fall by 51, so a full jump lands at the height it
            // started from. After the last entry the state returns to returnState.
            if (this.jumpStep == this.jumpOffsets.length) {
               this.setState(this.returnState);
               break;
            } else {
               // Each jump step costs 1 health even when the move is refused.
               this.damage(1);
               // Falling steps go through movePlayer and rising steps through moveIfClear.
               // Sideways speed is 8 after a run (returnState 2) and 5 otherwise.
               if (this.jumpOffsets[this.jumpStep] > 0) {
                  if (this.returnState == 2) {
                     this.movePlayer(8, this.jumpOffsets[this.jumpStep], 8);
                  } else {
                     this.movePlayer(5, this.jumpOffsets[this.jumpStep], 8);
                  }
               } else if (this.returnState == 2) {
                  this.moveIfClear(8, this.jumpOffsets[this.jumpStep], 8);
               } else {
                  this.moveIfClear(5, this.jumpOffsets[this.jumpStep], 8);
               }
               ++this.jumpStep;
            }

            if (firePressed) {
               this.shotReturnState = this.playerState;
               this.setState(10);
               this.fireShot(21);
            }
            break;
         // While falling, the player can steer 3 px sideways where flags 1 and 8 (mask 9) are both
         // set. The fall itself is applied in updateFall.
         case 6:
            if (this.isBlockedAt(this.playerX + 3, this.playerY, 9) && this.isBlockedAt(this.playerX + 3, this.playerY - 16, 9)) {
               this.moveBy(3, 0);
            }

            if (!firePressed) {
               break;
            }
            this.shotReturnState = this.playerState;
            this.setState(10);
            this.fireShot(21);
            break;
         // A landing ends on the next horizontal input and returns to returnState.
         case 7:
            this.setState(this.returnState);
            break;
         // playerFacing is 0 while climbing, so the turn code at the top does not run and the
         // facing is set here when stepping off the ladder.
         case 8:
            if (this.isBlockedAt(this.playerX + 5, this.playerY, 8) && this.isBlockedAt(this.playerX + 5, this.playerY - 16, 8) && !upPressed) {
               this.setState(1);
               this.playerFacing = 2;
               this.damage(1);
            }
            break;
         // Flying: 7 px sideways where flag 8 holds at the feet, 16 px higher and 7 px below the
         // sprite top; each step costs 3.
         case 9:
            if (this.isBlockedAt(this.playerX + 7, this.playerY, 8) && this.isBlockedAt(this.playerX + 7, this.playerY - 16, 8) && this.isBlockedAt(this.playerX + 7, this.player.getY() + 7, 8)) {
               this.moveBy(7, 0);
               this.damage(3);
            }

            if (firePressed) {
               this.shotReturnState = this.playerState;
               this.setState(12);
               this.fireShot(21);
            }
            break;
      }

   }

   // mirror of moveRight
   private void moveLeft(boolean upPressed, boolean firePressed) {
      if (this.playerFacing == 2) {
         this.alignSprite(this.player, 2, 1);
         this.playerFacing = 1;
         if (this.playerState == 5) {
            this.returnState = 1;
         }
      }

      if (this.playerState == 0) {
         this.setState(this.lastStepTime + 350L > this.currentTime ? 2 : 1);
      }

      switch(this.playerState) {
      // Mirrors moveRight with the left-side flag 4 and negative steps. The fall steering below
      // uses mask 5 (flags 1 and 4).
      case 1:
         if (this.isBlockedAt(this.playerX - 5, this.playerY, 4) && this.isBlockedAt(this.playerX - 5, this.playerY - 16, 4)) {
            this.moveBy(-5, 0);
            this.damage(1);
            this.lastStepTime = this.currentTime;
            this.player.nextFrame();
         } else {
            this.setState(0);
         }

         if (firePressed) {
            this.shotReturnState = this.playerState;
            this.setState(10);
            this.fireShot(21);
         }
         break;
      case 2:
         if (this.isBlockedAt(this.playerX - 8, this.playerY, 4) && this.isBlockedAt(this.playerX - 8, this.playerY - 16, 4)) {
            this.moveBy(-8, 0);
            this.damage(1);

            this.player.nextFrame();
         } else {
            this.setState(0);
         }

         if (firePressed) {
            this.shotReturnState = this.playerState;
            this.setState(10);
            this.fireShot(21);
         }
         break;
      case 3:
         this.setState(4);
         break;
      case 4:
         if (!this.isBlockedAt(this.playerX - 3, this.playerY, 4)) {
            this.setState(3);
         } else {
            this.moveBy(-3, 0);
            this.damage(1);
            this.player.nextFrame();
         }

         if (firePressed) {
            this.shotReturnState = this.playerState;
            this.setState(11);
            this.fireShot(24);
         }
         break;
      case 5:
         if (this.jumpStep == this.jumpOffsets.length) {
            this.setState(this.returnState);
            break;
         } else {
            this.damage(1);
            if (this.jumpOffsets[this.jumpStep] > 0) {
               if (this.returnState == 2) {
                  this.movePlayer(-8, this.jumpOffsets[this.jumpStep], 4);
               } else {
                  this.movePlayer(-5, this.jumpOffsets[this.jumpStep], 4);
               }
            } else if (this.returnState == 2) {
               this.moveIfClear(-8, this.jumpOffsets[this.jumpStep], 4);
            } else {
               this.moveIfClear(-5, this.jumpOffsets[this.jumpStep], 4);
            }
            ++this.jumpStep;
         }

         if (firePressed) {
            this.shotReturnState = this.playerState;
            this.setState(10);
            this.fireShot(21);
         }
         break;
      case 6:
         if (this.isBlockedAt(this.playerX - 3, this.playerY, 5) && this.isBlockedAt(this.playerX - 3, this.playerY - 16, 5)) {
            this.moveBy(-3, 0);
        }

        if (firePressed) {
            this.shotReturnState = this.playerState;
            this.setState(10);
            this.fireShot(21);
        }
        break;
      case 7:
         this.setState(this.returnState);
         break;
      case 8:
         if (this.isBlockedAt(this.playerX - 5, this.playerY, 4) && this.isBlockedAt(this.playerX - 5, this.playerY - 16, 4) && !upPressed) {
            this.setState(1);

            // shift the mirrored sprite so it stays in the same place
            this.player.setPosition(this.player.getX() + 38, this.player.getY());
            this.player.setTransform(Sprite.TRANS_MIRROR);
            this.playerFacing = 1;

            this.damage(1);
         }
         break;
      case 9:
         if (this.isBlockedAt(this.playerX - 7, this.playerY, 4) && this.isBlockedAt(this.playerX - 7, this.playerY - 16, 4) && this.isBlockedAt(this.playerX - 7, this.player.getY() + 7, 4)) {
            this.moveBy(-7, 0);
            this.damage(3);
        }

        if (firePressed) {
            this.shotReturnState = this.playerState;
            this.setState(12);
            this.fireShot(21);
        }
      }

   }

   /**
    * Up key, handled per player state: start a climb or a jump, stand up, keep a straight jump
    * going, climb, or fly up.
    */
   private void handleUp(boolean moveLeftPressed, boolean moveRightPressed, boolean firePressed) {
      switch (playerState) {
         case 0:
         case 1:
         case 2:
            if (isBlocked(playerX, player.getY() + 37 - 32 - 4, 32, false) && !moveLeftPressed && !moveRightPressed) {
               // climb
               setState(8);
            } else {
               // remember the state to return to after the jump
               returnState = playerState == 0 ? 1 : playerState;
               setState(5);
               // jumpStep 0 starts at the first entry of jumpOffsets, a rise of 8 px.
               jumpStep = 0;
            }

            break;
         // Standing up from a crouch or crawl needs flag 2 at head height, 16 px above the feet
         // point.
         case 3:
         case 4:
            if (isBlockedAt(playerX, playerY - 16, 2)) {
               setState(returnState);
            }
            break;
         // With a sideways key, moveLeft or moveRight advances the jump instead, so nothing
         // happens here. Without one, flag 32 at sprite top + 5 grabs a ladder; otherwise the jump
         // continues straight up or down.
         case 5:
            if (!moveLeftPressed) {
              if (moveRightPressed) { break; }

              if (isBlocked(playerX, player.getY() + 37 - 32, 32, false)) {
                 setState(8);
              } else {
                 damage(1);
                 if (jumpStep == jumpOffsets.length) {
                    setState(returnState);
                 } else {
                    if (jumpOffsets[jumpStep] > 0) {
                       movePlayer(0, jumpOffsets[jumpStep], 0);
                    } else {
                       moveIfClear(0, jumpOffsets[jumpStep], 0);
                    }
                    ++jumpStep;
                    if (firePressed) {
                       shotReturnState = playerState;

                       setState(10);
                       fireShot(21);
                    }
                 }
              }
            }

            break;
         case 6:
            if (isBlocked(playerX, player.getY() + 37 - 32, 32, false)) {
              setState(8);
            }

            if (!firePressed) {
              break;
            }

            shotReturnState = playerState;
            setState(10);
            fireShot(21);
            break;
         case 7:
            setState(0);
            break;
         // Climbs 4 px per tick while flag 32 holds at the sprite's top row.
         case 8:
            if (isBlocked(playerX, player.getY() + 37 - 32 - 4, 32, false)) {
               moveBy(0, -4);

               player.nextFrame();
            }
            break;

         // The +7 and -7 cancel: flying up 7 px needs flag 2 at the sprite top and costs 3.
         case 9:
            if (isBlockedAt(playerX, player.getY() + 7 - 7, 2)) {
               moveBy(0, -7);
               damage(3);
            }

            if (firePressed) {
               shotReturnState = playerState;
               setState(12);
               fireShot(21);
            }
            break;
      }
   }

   /**
    * Down key: start climbing down, use a teleport cell, crouch or crawl, keep a straight jump
    * going, climb down, or fly down.
    */
   private void handleDown(boolean firePressed) {
      switch (playerState) {
         case 0:
            // Flag 32 in the cell just below the feet starts a climb down.
            if (isBlocked(playerX, player.getY() + 37, 32, false)) {
               setState(8);
            }
            else if (getTileValue(playerX, playerY + 1, 0) == 10 && !teleported) {
               teleport(tileFlags[tileX][tileRow]);
               teleported = true;
            }
            else if (!teleported) {
               returnState = playerState;
               setState(3);
            }
            break;
         case 1:
         // Walking or running with down becomes a crawl, and returnState keeps 1 or 2 for standing
         // up.
         case 2:
            if (isBlocked(playerX, player.getY() + 37, 32, false)) {
               setState(8);
            }

            else {
               returnState = playerState;
               setState(4);
            }
            break;
         case 5:
            if (jumpStep == jumpOffsets.length) {
               setState(returnState);
            } else {
               if (this.jumpOffsets[this.jumpStep] > 0) {
                  this.movePlayer(0, this.jumpOffsets[this.jumpStep], 0);
               } else {
                  this.moveIfClear(0, this.jumpOffsets[this.jumpStep], 0);
               }
               ++this.jumpStep;
            }

            if (firePressed) {
               this.shotReturnState = this.playerState;
               this.setState(10);
               this.fireShot(21);
            }
            break;
         // Climbs down 4 px per tick while flag 32 holds 4 px below the feet.
         case 8:
            if (isBlocked(playerX, playerY + 4, 32, false)) {
               moveBy(0, 4);
               player.nextFrame();
            }
            break;
         // Flies down 7 px wherever flag 1 is set there.
         case 9:
            if (isBlockedAt(playerX, playerY + 7, 1)) {
               moveBy(0, 7);
            }

            if (firePressed) {
               shotReturnState = playerState;
               setState(12);
               fireShot(21);
            }
            break;
      }
   }

   /**
    * No direction: walking and running stop, crawling becomes a crouch, a landing stands, a jump
    * keeps going straight up or down, and hovering costs 1 per tick. Fire shoots while standing,
    * crouching (at the lower offset 24), jumping, falling or flying.
    */
   private void handleNoDirection(boolean firePressed) {
      switch (playerState) {
         case 0:
            if (firePressed) {
               shotReturnState = playerState;
               setState(10);
               fireShot(21);
            }
            break;
         case 1:
         case 2:
            setState(0);
            break;
         case 3:
            if (firePressed) {
               shotReturnState = playerState;
               setState(11);
               fireShot(24);
            }
            break;
         case 4:
            setState(3);
            break;
         case 5:
            if (jumpStep == jumpOffsets.length) {
               setState(returnState);
               break;
            } else {
               if (jumpOffsets[jumpStep] > 0) {
                  movePlayer(0, jumpOffsets[jumpStep], 0);
               } else {
                  moveIfClear(0, jumpOffsets[jumpStep], 0);
               }
               ++jumpStep;
            }

            if (firePressed) {
               shotReturnState = playerState;
               setState(10);
               fireShot(21);
            }

            break;
         case 6:
            if (firePressed) {
               shotReturnState = playerState;
               setState(10);
               fireShot(21);
            }

            break;
         case 7:
            setState(0);
            break;
         case 9:
            damage(1);
            if (firePressed) {
               shotReturnState = playerState;
               setState(12);
               fireShot(21);
            }
            break;
      }
   }

   // Switches the player to a new state and shows its frame sequence
   private void setState(int newState) {
      switch (newState) {
         case 0:
            player.setFrameSequence(this.standFrames);
            break;
         case 1:
            player.setFrameSequence(this.walkFrames);
            break;
         case 2:
            player.setFrameSequence(this.runFrames);
            break;
         case 3:
            player.setFrameSequence(this.crouchFrames);
            break;
         case 4:
            player.setFrameSequence(this.crawlFrames);
            break;
         case 5:
            player.setFrameSequence(this.jumpFrames);
            break;
         case 6:
            player.setFrameSequence(this.fallFrames);
            break;
         case 7:
            player.setFrameSequence(this.landFrames);
            break;
         // Climbing always uses facing 0 and an unmirrored frame.
         case 8:
            if (playerFacing == 1) { // looking left
               player.setPosition(player.getX() - 38, player.getY());
               player.setTransform(Sprite.TRANS_NONE);
            }
            playerFacing = 0;

            // Example of the snap: playerX 100 and playerY 95 are column 6, row 5. The sprite goes
            // to x 85 and y 59, so playerX becomes the column centre 104 and playerY stays 95, the
            // bottom row of the cell.
            int column = this.playerX / 16, row = this.playerY / 16;

            int tileBottom = row * 16 + 16;

            // snap the sprite to the tile the player stands in
            player.setPosition(
                  column * 16 + 8 - 19,
                  tileBottom - 37);
            updatePlayerPoint();

            player.setFrameSequence(this.climbFrames);
            break;

         case 9:
            if (playerFacing == 0) {
               playerFacing = 2;
            }
            player.setFrameSequence(this.flightFrames);
            break;
         case 10:
            player.setFrameSequence(this.shootFrames);
            break;
         case 11:
            player.setFrameSequence(this.crouchShootFrames);
            break;
         case 12:
            player.setFrameSequence(this.flightShootFrames);
            break;
         case 13:
            // Entering 13 while already in 13 or 14 returns before playerState is set, so the ball
            // and deathTick are not restarted.
            if (playerState == 13 || playerState == 14) {
               return;
            }
            deathTick = 0;

            ball.setFrame(0);
            // The ball is placed so that getX() + 39 and getY() + 36 in updateDeathBall land on
            // playerX and playerY + 1.
            ball.setPosition(playerX - 39, playerY - 36 + 1);
            // Inserted at index 1, in front of the tile layers but behind anything at index 0 such
            // as explosion effects.
            layers.insert(ball, 1);

            break;
      }

      // Every state change restarts the new sequence at its first frame.
      playerState = (short) newState;
      player.setFrame(0);
   }

   /**
    * Returns one of the per-cell grids at a pixel: 0 cellTypes, 1 tileFlags, 2 cellGroups. Any
    * other layer number, or a cell off the map, gives 0. Division truncates toward zero, so pixels
    * -1 to -15 still fall in column or row 0.
    */
   private int getTileValue(int pixelX, int pixelY, int layer) {
      tileX = pixelX / 16;
      tileRow = pixelY / 16;

      // outside the map
      if (tileX < 0 || tileRow < 0 || tileX >= this.cellTypes.length || tileRow >= this.cellTypes[0].length) {
         return 0;
      }

      switch (layer) {
         case 0:
            return this.cellTypes[tileX][tileRow];
         case 1:
            return this.tileFlags[tileX][tileRow];
         case 2:
            return this.cellGroups[tileX][tileRow];
         default:
            return 0;
      }
   }

   private boolean isBlockedAt(int pixelX, int pixelY, int mask) {
      return this.isBlocked(pixelX, pixelY, mask, true);
   }

   // True when all bits of mask are set on the tile at the given pixel
   private boolean isBlocked(int pixelX, int pixelY, int mask, boolean checkDoor) {
      // As in getTileValue, small negative pixels count as the first column or row.
      tileX = pixelX / 16;
      tileRow = pixelY / 16;

      // outside the map
      if (tileX < 0 || tileRow < 0 || tileX >= this.collisionFlags.length || tileRow >= this.collisionFlags[0].length) {
        // Cells off the map report false, so no move, fall or shot passes the map edge through
        // this test.
        return false;
      }
      if ((this.collisionFlags[tileX][tileRow] & mask) == mask) {
        return true;
      }
      // A tile whose cellTypes value is 8 lets the player through only while some non-null
      // keySprites entry shows the frame stored in tileFlags for that tile.
      if (checkDoor && this.cellTypes[tileX][tileRow] == 8) {
          // the tile is passable if one of the sprites shows its frame
          for (int index = this.keySprites.length - 1; index >= 0; --index) {
             if (this.keySprites[index] != null) {
                if (this.keySprites[index].getFrame() == this.tileFlags[tileX][tileRow]) {
                   return true;
                  }
             }
          }
            // Only calls with checkDoor true can open the dialog. Shots, bombs, mines and ladder
            // checks pass false, so they never trigger screen 13.
            if (effectsOn) {
                setScreen(13);
                this.keyColour = (byte)this.tileFlags[tileX][tileRow];
         }
      }

      return false;
   }

	// Keeps the player inside the view margins, scrolling horizontally in steps of 5.
	private void updateCamera() {
		// Vertically, the sprite top must stay marginTop below the view top and its bottom
		// marginBottom above the view bottom, then the map edges clamp it. With both margins 142
		// the free band is 36 px, one less than the sprite height, so cameraY always ends at y +
		// 37 + 142 - 320: y 500 gives 359.
		if (cameraY >= 0) {
			if ((player.getY() - marginTop) < cameraY)
				cameraY = player.getY() - marginTop;
			if ((player.getY() + 37) > (cameraY + viewHeight)
					- marginBottom)
				cameraY = player.getY() + 37 + marginBottom
						- viewHeight;
			if (cameraY < 0)
				cameraY = 0;
			if ((cameraY + viewHeight) > mapHeight * 16)
				cameraY = mapHeight * 16 - viewHeight;
		}
		if (cameraX >= 0) {
			// When facing left, the camera slides 5 pixels per tick until the player's right edge
			// sits marginRight from the right of the 240-pixel view, which shows more space ahead. The
			// left margin marginLeft still wins after that.
			if (playerFacing == 1) {
				if ((player.getX() + 38) < (cameraX - 5 + 240 - marginRight))
					cameraX -= 5;
				else
					cameraX = ((player.getX() + 38) + marginRight) - 240;
				if ((player.getX() - marginLeft) < cameraX) {
					cameraX = player.getX() - marginLeft;
				}
			} else if (playerFacing == 2) {
				// Facing right mirrors the left-facing case: the camera slides 5 px right until
				// the sprite's left edge is marginLeft from the view's left edge, and the right
				// margin is still enforced. Example: x 300 with cameraX 210 moves to 215, then
				// snaps to 218.
				if (player.getX() > ((cameraX + 5) + marginLeft)) {
					cameraX += 5;
				} else {
					cameraX = player.getX() - marginLeft;
				}
				if ((player.getX() + 38) > ((cameraX + 240) - marginRight)) {
					cameraX = ((player.getX() + 38) + marginRight) - 240;
				}
			}
			if (cameraX < 0)
				cameraX = 0;
			if ((cameraX + 240) > (mapWidth * 16)) {
				cameraX = (mapWidth * 16) - 240;
			}
		}
	}

	/**
	 * Saves the current state in returnState before falling; movePlayer later restores it with
	 * setState(returnState). A true result from isBlockedAt means there is room below, so the fall
	 * starts.
	 */
	private void updateFall() {
		// findObjectAt(0, 0) looks for a type-9 or type-18 platform containing the pixel just
		// below the feet point.
		int collidedIndex = findObjectAt(0, 0);
		boolean onGround = isBlockedAt(playerX, player.getY() + 37, 1);
		// If the player's own cell lacks flag 1 as well, onGround is forced true, so a player
		// stuck in such a cell also starts to fall.
		if (!onGround && !isBlockedAt(playerX, playerY, 1))
			onGround = true;
		// Free below and no platform. The labels fall through: 3 and 4 become 1; then 0 to 2 save
		// returnState, switch to falling and reset fallCount; then 6 applies gravity.
		if (onGround && collidedIndex == -1) {
			switch (playerState) {
			case 4:
			case 3:
				playerState = 1;
			case 0:
			case 1:
			case 2:
				returnState = playerState;
				setState(6);
				fallCount = 0;
			case 6:
				applyGravity(true);
				break;
			// A standing shot (state 10) also falls unless phase is 5.
			case 10:
				if (phase == 5)
					return;
				applyGravity(true);
				break;
			case 8:
			case 9:
				return;
			default:
				return;
			}
		} else if (onGround && collidedIndex != -1) {
			if (findObjectAt(0, -1) != -1) {
				switch (playerState) {
				case 4:
				case 3:
					playerState = 1;
				case 0:
				case 1:
				case 2:
					returnState = playerState;
					setState(6);
					fallCount = 0;
				case 6:
					applyGravity(false);
					break;
				case 10:
					if (phase == 5)
						return;
					applyGravity(false);
					break;
				default:
					return;
				}
			} else
				switch (playerState) {
				case 6:
					setState(7);
					break;
				}
		} else if (!onGround && collidedIndex == -1) {
			switch (playerState) {
			case 6:
				setState(7);
				break;
			}
		}
	}

	/**
	 * Moves down 4 + fallCount px. A free cell with no platform moves the player and speeds up. A
	 * platform at the target is landed on when standing is true, otherwise passed through. A
	 * blocked cell snaps the player: playerY 95 with a 10 px step reaches row 6, so the sprite
	 * goes to y 59 and playerY stays 95, on top of that row.
	 */
	private void applyGravity(boolean standing) {
		int dy = 4 + fallCount;
		int collidedIndex = findObjectAt(0, dy);
		boolean onGround = isBlockedAt(playerX, playerY + dy, 1);
		if (!onGround && !isBlockedAt(playerX, playerY, 1))
			onGround = true;
		if (onGround && collidedIndex == -1) {
			moveBy(0, dy);
			if (dy < 15)
				fallCount++;
		} else if (onGround && collidedIndex >= 0) {
			if (standing) {
				player.setPosition(player.getX(), actors[collidedIndex]
						.getY()
						- 37);
				setState(7);
				updatePlayerPoint();
			} else {
				moveBy(0, dy);
				if (dy < 15)
					fallCount++;
			}
		} else if (!onGround) {
			player.setPosition(player.getX(), (playerY + dy) / 16 * 16 - 37);
			updatePlayerPoint();
			setState(7);
		}
	}

	/**
	 * Same fall as the player's, using the ball's point (x + 39, y + 36) and the shared fallCount.
	 * When the step would leave flag 1, the point moves to the first pixel of the next row: ball y
	 * 60 puts it at 96, so y becomes 76 and the point 112.
	 */
	private void updateBall() {
		boolean cont = isBlockedAt(ball.getX() + 39, ball.getY() + 36 + 4
				+ fallCount, 1);
		if (cont) {
			// As in applyGravity, the step stops growing at 15, under one tile.
			ball.setPosition(ball.getX(), ball.getY() + 4 + fallCount);
			if (4 + fallCount < 15)
				fallCount++;
		} else {
			ball.setPosition(ball.getX(), (ball.getY() + 36) / 16 * 16 + 16
					- 36);
		}
	}

	/**
	 * Handles the falling half of a jump. With a sideways dx it first lands on a platform if one
	 * is at the target and none is under the feet now. Then it tries a diagonal move that needs
	 * flag 1 plus mask at the feet and mask at head height. If that fails it continues as a
	 * straight vertical move.
	 */
	private void movePlayer(int dx, int dy, int mask) {
		int collidedIndex = -1;
		if (dx != 0) {
			collidedIndex = findObjectAt(dx, dy);
			if (collidedIndex != -1
					&& findObjectAt(0, 0) == -1) {
				player.setPosition(player.getX() + dx, actors[collidedIndex]
						.getY()
						- 37);
				updatePlayerPoint();
				setState(returnState);
				return;
			}
			// For the masks passed here, 0, 4 and 8, adding 1 is the same as setting bit 1, so the
			// feet cell must allow both falling and the sideways move.
			if (isBlocked(playerX + dx, playerY + dy, 1 + mask, true)
					&& isBlocked(playerX + dx, playerY - 16 + dy, mask, true)) {
				moveBy(dx, dy);
			} else
				dx = 0;
		}
		if (dx == 0) {
			collidedIndex = findObjectAt(0, dy);
			if (collidedIndex != -1) {
				player.setPosition(player.getX(), actors[collidedIndex]
						.getY()
						- 37);
				updatePlayerPoint();
				setState(returnState);
				return;
			} else {
				// The vertical part moves freely within the same cell row and into the next row
				// where flag 1 allows. Otherwise the player is snapped to the bottom row of the
				// current cell and the jump ends in returnState.
				if ((playerY / 16) == (playerY + dy) / 16) {
					moveBy(0, dy);
					return;
				}
				if (isBlocked(playerX, playerY + dy, 1, true)) {
					moveBy(0, dy);
					return;
				}
				player.setPosition(player.getX(), (playerY / 16)
						* 16 + 16
						- 37);
				updatePlayerPoint();
				setState(returnState);
			}
		}
	}

	/**
	 * Handles the rising half of a jump. The diagonal move needs blockedMask at the feet and
	 * blockedMask + 2 (flag 2 added) 16 px higher, so moveRight's 8 becomes 10. Otherwise the
	 * player rises straight up if flag 2 allows at head height; if not, the jump turns into a
	 * fall.
	 */
	private void moveIfClear(int dx, int dy, int blockedMask) {
		if (dx != 0 && isBlockedAt(playerX + dx, dy + playerY, blockedMask)
				&& isBlockedAt(playerX + dx, dy + (playerY - 16), blockedMask + 2)) {
			moveBy(dx, dy);
		} else {
			if (isBlockedAt(playerX, (playerY - 16) + dy, 2)) {
				moveBy(0, dy);
			} else {
				setState(6);
				fallCount = 0;
			}
		}
	}

	/**
	 * Flow cells in the row of playerY + 1 push a standing, walking, running, crouching or
	 * crawling player 4 px per tick. Type 6 pushes left for tileFlags 0 and right otherwise,
	 * checking flags; types 2 and 3 push left and right only while tileFlags is 1, without
	 * checking. Jumping, falling, climbing and flying players are not pushed.
	 */
	private void applyFlows() {
		tileX = playerX / 16;
		tileRow = (playerY + 1) / 16;
		if (tileX >= 0 && tileRow >= 0 && tileX < mapWidth
				&& tileRow < mapHeight) {
			switch (cellTypes[tileX][tileRow]) {
			case 6:
				if (playerState == 1 || playerState == 2 || playerState == 0) {
					if (tileFlags[tileX][tileRow] == 0) {
						if (isBlockedAt(playerX - 4, playerY, 4)
								&& isBlockedAt(playerX - 4, playerY - 16, 4)) {
							moveBy(-4, 0);
						}
					} else {
						if (isBlockedAt(playerX + 4, playerY, 8)
								&& isBlockedAt(playerX + 4, playerY - 16, 8)) {
							moveBy(4, 0);
						}
					}
				} else if (playerState == 4 || playerState == 3) {
					if (tileFlags[tileX][tileRow] == 0) {
						if (isBlockedAt(playerX - 4, playerY, 4)) {
							moveBy(-4, 0);
						}
					} else {
						if (isBlockedAt(playerX + 4, playerY, 8)) {
							moveBy(4, 0);
						}
					}
				}
				break;
			case 2:
				if ((playerState == 4 || playerState == 3
						|| playerState == 1
						|| playerState == 2 || playerState == 0)
						&& tileFlags[tileX][tileRow] == 1) {
					moveBy(-4, 0);
				}
				break;
			case 3:
				if ((playerState == 4 || playerState == 3
						|| playerState == 1
						|| playerState == 2 || playerState == 0)
						&& tileFlags[tileX][tileRow] == 1) {
					moveBy(4, 0);
				}
				break;
			}
		}
	}

	// Places the player on the second spawn tile that carries the given id.
	private void teleport(int id) {
		// Cells are scanned row by row, left to right. The break leaves only the inner loop, but
		// count is already past 2, so later matches change nothing. Standing on the second
		// matching cell places the player back on the same cell.
		int count = 0;
		for (int y = 0; y < mapHeight; y++) {
			for (int x = 0; x < mapWidth; x++) {
				if (cellTypes[x][y] == 10) {
					if (cellGroups[x][y] == id) {
						count++;
						if (count == 2) {
							// Puts playerX on the column centre and playerY on the bottom row of
							// the cell above the teleport cell, so the player stands on it.
							player.setPosition(x * 16 + 8 - 19, y * 16 - 37);
							updatePlayerPoint();
							updateCamera();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Player shots test the cell at their centre, 2 px into the 4x4 sprite, and a cell without
	 * flag 16 stops them with an explosion. Types 13 and 4 toggle their switch group, and type 9
	 * clears a secret. Surviving shots move 9 px and are checked against enemies.
	 */
	private void updateShots() {
		for (int i = shots.length - 1; i >= 0; i--) {
			if (shots[i] == null) {
				continue;
			}
			int x1 = shots[i].getX() + 2;
			int y1 = shots[i].getY() + 2;
			if (!isBlocked(x1, y1, 16, false)) {
				explodeShot(x1, y1, i);
				continue;
			}
			// Each getTileValue call overwrites tileX and tileRow, but all three read the same
			// cell.
			int tileValue0 = getTileValue(x1, y1, 0);
			int tileFlag = getTileValue(x1, y1, 1);
			int tileGroup = getTileValue(x1, y1, 2);
			switch (tileValue0) {
			case 13:
				animateTiles(tileFlag);
				replaceTiles(tileGroup);
				updateTiles(13, tileGroup);
				explodeShot(x1, y1, i);
				break;
			case 9:
				replaceTiles(tileGroup);
				// Clearing the type makes the secret count only once.
				cellTypes[x1 / 16][y1 / 16] = 0;
				secretsFound++;
				explodeShot(x1, y1, i);
				break;
			case 4:
				animateTiles(tileFlag);
				replaceTiles(tileGroup);
				updateTiles(4, tileGroup);
				explodeShot(x1, y1, i);
				break;
			}
			if (shots[i] == null) {
				continue;
			}
			if (shotDirections[i] == 1)
				shots[i].setPosition(shots[i].getX() - 9,
						shots[i].getY());
			else
				shots[i].setPosition(shots[i].getX() + 9,
						shots[i].getY());

			for (int e = 0; e < actorTypes.length; e++) {
				if (actors[e] == null)
					continue;
				if (actors[e] != player)
					actors[e].setVisible(true);
				switch (actorTypes[e][0]) {
				// A shooter in phase 2 or 3 cannot be hit. Otherwise it falls through to the hit
				// test shared with types 3 and 5.
				case 7:
					if (actorPhases[actorTypes[e][1]] > 1)
						break;
				case 3:
				case 5:
					// The bounding-box test runs first and the pixel-level test only on overlap,
					// because && stops at the first false.
					if (shots[i].collidesWith(actors[e], false)
							&& shots[i].collidesWith(actors[e], true)) {
						damageEnemy(e);
						layers.remove(shots[i]);
						shots[i] = null;
					}
					break;
				}
				if (shots[i] == null)
					break;
			}
		}

		// Enemy shots vanish without an explosion where flag 16 is missing. Hitting the player
		// costs 100 health and shows an explosion at the player.
		for (int i = enemyShots.length - 1; i >= 0; i--) {
			if (enemyShots[i] == null) {
				continue;
			}
			int x2 = enemyShots[i].getX()
					+ enemyShots[i].getWidth() / 2;
			int y2 = enemyShots[i].getY()
					+ enemyShots[i].getHeight() / 2;
			if (!isBlocked(x2, y2, 16, false)) {
				layers.remove(enemyShots[i]);
				enemyShots[i] = null;
				continue;
			}
			if (enemyShots[i].collidesWith(player, false)
					&& enemyShots[i].collidesWith(player, true)) {
				spawnEffect(playerX - 18, player.getY() + 18 - 17);
				layers.remove(enemyShots[i]);
				enemyShots[i] = null;
				damage(100);
				hurtFlash = true;
				if (vibrateEnabled)
					LMVirtDispl.getDisplay(X.instance).vibrate(150);
				continue;
			}
			// Enemy shots move only for direction 1 or 2; any other value leaves them still.
			switch (enemyShotDirs[i]) {
			case 2:
				enemyShots[i].setPosition(enemyShots[i].getX() + 9,
						enemyShots[i].getY());
				break;
			case 1:
				enemyShots[i].setPosition(enemyShots[i].getX() - 9,
						enemyShots[i].getY());
				break;
			}
		}
	}

	/**
	 * Standing in a type-13 cell at the sprite's vertical centre, fire toggles that switch instead
	 * of shooting. Otherwise the highest free slot gets a 4x4 shot offsetY below the sprite top,
	 * just outside the facing side, and facing 0 counts as right. When all ten slots are busy
	 * nothing happens and nothing is charged.
	 */
	private void fireShot(int offsetY) {
		tileX = playerX / 16;
		tileRow = (player.getY() + player.getHeight() / 2) / 16;
		if (cellTypes[tileX][tileRow] == 13) {
			animateTiles(tileFlags[tileX][tileRow]);
			replaceTiles(cellGroups[tileX][tileRow]);
			updateTiles(13, cellGroups[tileX][tileRow]);
			return;
		}
		for (int i = shots.length - 1; i >= 0; i--) {
			if (shots[i] == null) {
				// The 2 health is charged before the muzzle test, so a shot that only explodes
				// against a wall still costs it.
				damage(2);
				int spawnY = player.getY() + offsetY + 2;
				if (playerFacing == 1) {
					int spawnX = player.getX() - 2;
					if (!isBlocked(spawnX, spawnY, 16, false)) {
						spawnEffect(spawnX - 18, spawnY - 17);
						return;
					}
					shots[i] = new Sprite(images[11], 4, 4);
					layers.insert(shots[i], 1);
					shots[i].setPosition(player.getX() - 4, player.getY()
							+ offsetY);
					shotDirections[i] = 1;
				} else {
					int spawnX = player.getX() + 38 + 2;
					if (!isBlocked(spawnX, spawnY, 16, false)) {
						spawnEffect(spawnX - 18, spawnY - 17);
						return;
					}
					shots[i] = new Sprite(images[11], 4, 4);
					layers.insert(shots[i], 1);
					shots[i].setPosition(player.getX() + 38,
							player.getY() + offsetY);
					shotDirections[i] = 2;
				}
				break;
			}
		}
	}

	private void explodeShot(int x, int y, int index) {
		spawnEffect(x - 18, y - 17);
		layers.remove(shots[index]);
		shots[index] = null;
	}

	private void spawnEnemyShot(int x, int y, byte direction, int imageIndex,
			int frameWidth, int frameHeight) {
		// When all ten slots are full, the spawn is dropped. The direction is stored where
		// updateShots reads it.
		for (int i = enemyShots.length - 1; i >= 0; i--) {
			if (enemyShots[i] == null) {
				enemyShots[i] = new Sprite(images[imageIndex], frameWidth,
						frameHeight);
				enemyShots[i].setPosition(x, y);
				enemyShotDirs[i] = direction;
				layers.insert(enemyShots[i], 1);
				break;
			}
		}
	}

	// Shifts the sprite by its own size depending on the flags, then applies the matching transform.
	private static void alignSprite(Sprite s, int blockedFlags, int transform) {
		// transform uses the facing codes: 0 or 2 unmirrored, 1 mirrored, 5 TRANS_ROT180 and 6
		// TRANS_MIRROR_ROT180. Bits 1 and 2 of blockedFlags choose a horizontal shift by the
		// width, and bit 4 a vertical shift. Example: moveRight's call with flags 1 and transform
		// 2 moves the sprite one width left and clears the mirror.
		switch (transform) {
		case 0:
		case 2:
			if ((blockedFlags & 1) == 1)
				s.setPosition(s.getX() - s.getWidth(), s.getY());
			if ((blockedFlags & 4) == 4)
				s.setPosition(s.getX(), s.getY() - s.getHeight());
			s.setTransform(Sprite.TRANS_NONE);
			break;
		case 1:
			if ((blockedFlags & 2) == 2)
				s.setPosition(s.getX() + s.getWidth(), s.getY());
			if ((blockedFlags & 4) == 4)
				s.setPosition(s.getX(), s.getY() - s.getHeight());
			s.setTransform(Sprite.TRANS_MIRROR);
			break;
		case 5:
			if ((blockedFlags & 2) == 2)
				s.setPosition(s.getX() + s.getWidth(), s.getY());
			if ((blockedFlags & 4) == 0)
				s.setPosition(s.getX(), s.getY() + s.getHeight());
			s.setTransform(Sprite.TRANS_ROT180);
			break;
		case 6:
			if ((blockedFlags & 1) == 1)
				s.setPosition(s.getX() - s.getWidth(), s.getY());
			if ((blockedFlags & 4) == 0)
				s.setPosition(s.getX(), s.getY() + s.getHeight());
			s.setTransform(Sprite.TRANS_MIRROR_ROT180);
			break;
		}
	}

	/**
	 * Explosion frames are 36x34, so callers subtract 18 and 17 to centre one on a point. Index 0
	 * paints it over every other layer.
	 */
	private void spawnEffect(int x, int y) {
		Sprite s = new Sprite(images[1], 36, 34);
		s.setPosition(x, y);
		effects.addElement(s);
		layers.insert(s, 0);
	}

	/**
	 * Iterates backwards so that removing an element does not skip the next one.
	 */
	private void updateEffects() {
		if (effects.size() == 0) {
			return;
		}
		Sprite sp = null;
		for (int i = effects.size() - 1; i >= 0; i--) {
			sp = (Sprite) effects.elementAt(i);
			sp.setPosition(sp.getX(), sp.getY() - 3);
			sp.nextFrame();
			if (sp.getFrame() == 0) {
				effects.removeElementAt(i);
				layers.remove(sp);
			}
		}
	}

	private static void setTile(TiledLayer layer, int column, int row, int tile) {
		layer.setCell(column, row, tile);
	}

	private static int getTile(TiledLayer layer, int column, int row) {
		return layer.getCell(column, row);
	}

	// Toggles the tiles of the given switch group between their two frame sets.
	private void animateTiles(int group) {
		for (int i = 0; i < mapWidth; i++) {
			for (int j = 0; j < mapHeight; j++) {
				// The current tile must be in one of the two lists. Example: tile 6
				// (leftFrames[1]) becomes 8 (rightFrames[1]), and 8 turns back into 6.
				if (cellTypes[i][j] == 4 && tileFlags[i][j] == group) {
					if (indexOfShort(getTile(mapLayer, i, j), leftFrames) != -1) {
						setTile(mapLayer, i, j, rightFrames[indexOfShort(
								getTile(mapLayer, i, j), leftFrames)]);
					} else {
						setTile(mapLayer, i, j, leftFrames[indexOfShort(
								getTile(mapLayer, i, j), rightFrames)]);
					}
				}
				if (cellTypes[i][j] == 13 && tileFlags[i][j] == group) {
					if (indexOfShort(getTile(mapLayer, i, j), coinFrames) != -1) {
						setTile(mapLayer, i, j, gemFrames[indexOfShort(
								getTile(mapLayer, i, j), coinFrames)]);
					} else {
						setTile(mapLayer, i, j, coinFrames[indexOfShort(
								getTile(mapLayer, i, j), gemFrames)]);
					}
				}
			}
		}
	}
	
	
	
	// toggles the animated tiles of a group (skipping tiles of type skipType); if none was found,
	// toggles the actors of that group
	private void updateTiles( int skipType, int group ) {
		
		// Toggles each group cell's tileFlags between 0 and 1 and swaps its tile. Type 5 switches
		// between empty and an animated tile; types 2 and 3 between a plain tile from animTiles
		// rows 8 to 15 and animated ids; 11 and 12 between fixed tiles and animated ones; 6
		// between ids eight apart. applyFlows, checkTile and placeTiles read the same flag.
		int found = -1;
		boolean changed = false;

		for( int x = 0; x < mapWidth; x++ ) {
			for( int y = 0; y < mapHeight; y++ ) {
			found = -1;
			// Only tiles in the group are toggled, and tiles whose type equals skipType are left as
			// they are.
			if ( cellTypes[x][y]!=skipType && cellGroups[x][y]==group )
				switch ( cellTypes[x][y] ) {
				
					// Example: turning on, an empty cell gets animatedTileIds[1] and any other
					// tile gets id 2. Turning off, id 1 clears the cell and anything else gets the
					// first tile of animTiles row 2.
					case 5:
						changed = true;
						if ( tileFlags[x][y]==0 ) {
							tileFlags[x][y] = 1;
							if ( getTile( mapLayer, x, y )==0 ) setTile( mapLayer, x, y, animatedTileIds[1] );
							else  setTile( mapLayer, x, y, animatedTileIds[2] );
						} else {
							tileFlags[x][y] = 0;
							if ( getTile( mapLayer, x, y )==animatedTileIds[1] ) setTile( mapLayer, x, y, 0 );
							else setTile( mapLayer, x, y, animTiles[2][0] );
						}						
						break;
						
					case 2:
					case 3:
						changed = true;
						if ( tileFlags[x][y]==0 ) {
							for( int n = 8; n <= 15; n++ ) {
								if ( indexOfShort( getTile( mapLayer, x, y ), animTiles[n] )!=-1 ) {
									found = n;
									break;
								}
							}
							
							// Type 2 adds 8 to the row: a tile from row 10 becomes
							// animatedTileIds[18], while type 3 uses [10].
							if ( found!=-1 ) setTile( mapLayer, x, y, animatedTileIds[found+(cellTypes[x][y]==2?8:0)] );
							tileFlags[x][y] = 1;
						} else {
							for( int n = 8; n <= 23; n++ ) {
								if ( getTile( mapLayer, x, y )==animatedTileIds[n] ) {
									found = n;
									break;
								}
							}
							// A type 2 tile goes back to the animation eight places before its id.
							if ( found!=-1 ) setTile( mapLayer, x, y, animTiles[found-(cellTypes[x][y]==2?8:0)][0] );
							tileFlags[x][y] = 0;
						}
						break;
						
					case 11:
						changed = true;
						if ( tileFlags[x][y]==0 ) {
							tileFlags[x][y] = 1;
							if ( getTile( mapLayer, x, y )==0 ) setTile( mapLayer, x, y, animatedTileIds[5] );
							else if ( getTile( mapLayer, x, y )==2 ) setTile( mapLayer, x, y, animatedTileIds[4] );
							else if ( getTile( mapLayer, x, y )==3 ) setTile( mapLayer, x, y, animatedTileIds[6] );
						} else {
							tileFlags[x][y] = 0;
							if ( getTile( mapLayer, x, y )==animatedTileIds[5] ) setTile( mapLayer, x, y, 0 );
							else if ( getTile( mapLayer, x, y )==animatedTileIds[4] ) setTile( mapLayer, x, y, 2 );
							else if ( getTile( mapLayer, x, y )==animatedTileIds[6] ) setTile( mapLayer, x, y, 3 );
						}
						break;
						
					// Example: with tileFlags 0, a cell showing id 20 becomes id 12. With
					// tileFlags 1, id 12 becomes id 20 again.
					case 6:
						changed = true;
						for( int n = 8; n <= 23; n++ ) {
							if ( getTile( mapLayer, x, y )==animatedTileIds[n] ) {
								found = n;
								break;
							}
						}
						if ( found!=-1 ) {
							if ( tileFlags[x][y]==0 ) {
								tileFlags[x][y] = 1;
								setTile( mapLayer, x, y, animatedTileIds[found-8] );
							} else {
								tileFlags[x][y] = 0;
								setTile( mapLayer, x, y, animatedTileIds[found+8] );
							}
						}
						break;
						
					case 12:
						changed = true;
						if ( tileFlags[x][y]==0 ) {
							tileFlags[x][y] = 1;
							if ( getTile( mapLayer, x, y )==0 ) setTile( mapLayer, x, y, animatedTileIds[25] );
							else if ( getTile( mapLayer, x, y )==150 ) setTile( mapLayer, x, y, animatedTileIds[24] );
							else if ( getTile( mapLayer, x, y )==165 ) setTile( mapLayer, x, y, animatedTileIds[26] );
						} else {
							tileFlags[x][y] = 0;
							if ( getTile( mapLayer, x, y )==animatedTileIds[25] ) setTile( mapLayer, x, y, 0 );
							else if ( getTile( mapLayer, x, y )==animatedTileIds[24] ) setTile( mapLayer, x, y, 150 );
							else if ( getTile( mapLayer, x, y )==animatedTileIds[26] ) setTile( mapLayer, x, y, 165 );
						}
						break;
						
					default:
						break;
				}
			}
		}
		
		// Platforms are toggled only when no cell of the group was, so a group switches either
		// tiles or platforms, never both.
		if ( changed ) return;
		
		for( int x = 0; x < actorTypes.length; x++ ) {
			switch ( actorTypes[x][0] ) {
			
				case 18:
				case 9:
					// platformGroups and actorEnabled are indexed by the actor's second field, not by
					// its position in actorTypes.
					if ( platformGroups[actorTypes[x][1]] == group )
					if ( actorEnabled[actorTypes[x][1]]==0 ) actorEnabled[actorTypes[x][1]] = 1;
					else actorEnabled[actorTypes[x][1]] = 0;
					break;
					
				default:
					break;
			}
		}
	
	}
	
	/**
	 * Damage is subtracted only while damageEnabled is set, but a health of zero or less still
	 * switches to state 13.
	 */
	private void damage( int amount ) {
	
		// Example: 250 from 1000 leaves 750, and four such hits reach 0 and state 13. setState
		// ignores 13 while already in 13 or 14, so later damage only keeps health at 0.
		if ( damageEnabled ) health-=amount;
		if ( health<=0 ) {
			health = 0;
			setState( 13 );
		}
	
	}

	/**
	 * Tests the cell 7 px below the sprite top. Message cells open their text, type 11 and 12
	 * cells hit for 250 while their tileFlags is 1, and type 7 ends the level. Returns true only
	 * when a message was shown, which stops key 0 from also toggling the jetpack.
	 */
	private boolean checkTileCollision(boolean showAgain) {

		boolean result = false;
		int tileFlag = 0;

		tileX = playerX / 16;
		tileRow = (player.getY() + 7) / 16;
		// cellTypes is indexed [column][row], so width comes from length and height from the first
		// column.
		if ((tileX >= 0) && (tileRow >= 0) && (tileX < cellTypes.length) && (tileRow < cellTypes[0].length)) {
			int tileType = (int) cellTypes[tileX][tileRow];

			switch (tileType) {
			case 1:
				{
					// bit 7 marks a message that has already been shown
					boolean notShownYet = (tileFlags[tileX][tileRow] >> 7 & 1) == 0;

					// Without bit 7 the flag is the message number; with it, the low seven bits
					// are. Number n shows messages[29 + n], so flag 1 shows messages[30].
					tileFlag = notShownYet ? (int) tileFlags[tileX][tileRow] : tileFlags[tileX][tileRow] & 0x7F;
					// showAgain, passed when key 0 is released in game, reopens a message already
					// read and ignores the hints option.
					if ((notShownYet && effectsOn) || showAgain) {
						layoutText(messages[30 + (tileFlag - 1)]);
						setScreen(11);
						if (notShownYet) {
							tileFlags[tileX][tileRow] |= 0x80;
						}
						result = true;
					}
					break;
				}

			case 11:
			case 12:
				if (tileFlags[tileX][tileRow] == 1 && !blinking && playerState != 14) {
					damage(250);
					hurtFlash = true;
					blinkUntil = currentTime + 1000L;
					blinking = true;
					spawnEffect(playerX - 18, player.getY() + 18 - 17);
					if (vibrateEnabled) {
						LMVirtDispl.getDisplay(X.instance).vibrate(150);
					}
				}
				break;

			case 7:
				finishLevel();
			default:
				break;
			} // END OF switch
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Tests the cell at the feet point. Type 16 always hurts for 250. Types 5, 11 and 12 hurt only
	 * while tileFlags is 1, type 5 for 150. Type 7 ends the level, and type 15 is a secret counted
	 * once by clearing its type.
	 */
	private void checkTile() {

		tileX = playerX / 16;
		tileRow = playerY / 16;
		if ((tileX >= 0) && (tileRow >= 0) && (tileX < cellTypes.length) && (tileRow < cellTypes[0].length)) {
			switch (cellTypes[tileX][tileRow]) {
				case 16:
					if (!blinking && playerState != 14) {
						damage(250);
						hurtFlash = true;
						blinkUntil = currentTime + 1000;
						blinking = true;
						spawnEffect(playerX - 18, player.getY() + 18 - 17);
						if (vibrateEnabled) {
							LMVirtDispl.getDisplay(X.instance).vibrate(150);
						}
					}
					break;

				case 5:
				case 11:
				case 12:
					if (tileFlags[tileX][tileRow] == 1 && !blinking && playerState != 14) {
						damage((cellTypes[tileX][tileRow] == 5 ? 150 : 250));
						hurtFlash = true;
						blinkUntil = currentTime + 1000L;
						blinking = true;
						spawnEffect(playerX - 18, player.getY() + 18 - 17);
						if (vibrateEnabled) {
							LMVirtDispl.getDisplay(X.instance).vibrate(150);
							return;
						}
					}
					break;

				case 7:
					finishLevel();
				return;

				case 15:
					secretsFound++;
					cellTypes[tileX][tileRow] = 0;
				return;

				default:
					break;
			}
		} else {
			return;
		}
	}

	/**
	 * The screen guard keeps the several tile checks in one tick from advancing levelIndex more
	 * than once, because the first call switches to 12 or 18.
	 */
	private void finishLevel() {

		if (screenId != 12 && screenId != 18) {
			levelIndex++;
			// After level index 19 the game goes to screen 18 without a player reset and without
			// updating reachedLevel.
			if (levelIndex >= 20) {
				setScreen(18);
				return;
			}
			setScreen(12);
			resetPlayer();
			// reachedLevel is static, so it is kept across canvas instances.
			if (levelIndex > reachedLevel) {
				reachedLevel = levelIndex;
			}
		}

	}

	/**
	 * Returns the first type-9 or type-18 actor whose box contains (playerX + x, playerY + 1 + y),
	 * so x and y are offsets from the pixel below the feet. Returns -1 if none does.
	 */
	private int findObjectAt(int x, int y) {
	
		for (int n = 0; n < actorTypes.length; n++) {
			switch ( actorTypes[n][0] ) {
				case 18:
				case 9: 
					if (
						containsPoint(playerX + x, playerY + 1 + y, actors[n])) {
						return n;
					}
				break;
				default:
					break;
			}
		}
			
		return -1;
	}

	/**
	 * Edges count on both sides, so the tested box is one pixel larger than the sprite: a 32 px
	 * wide sprite at x 100 contains x 100 to 132.
	 */
	private static boolean containsPoint(int x, int y, Sprite sprite) {
		if (x < sprite.getX()) {
			return false;
		} else if (x > sprite.getX() + sprite.getWidth()) {
			return false;
		} else if (y < sprite.getY()) {
			return false;
		} else if (y > sprite.getY() + sprite.getHeight()) {
			return false;
		}
		return true;
	}

  /**
   * Runs each live actor by type. Type 3 hops between bounds, 5 walks and sometimes shoots, 7
   * patrols and shoots when the player is ahead, 9 and 18 are platforms that carry the player, 23
   * are keys, and 20 and 22 are pickups. While freezeTimer runs, types 3, 5 and 7 skip their whole
   * turn, contact damage included.
   */
  private void updateActors() {
    for (int i = this.actorTypes.length - 1; i >= 0; i--) {
      if (this.actors[i] == null) {
        continue;
      }
      int type = this.actorTypes[i][0];
      int subTick;
      int shotY;
      int shotX;
      switch(type) {
      case 3:
        if (this.freezeTimer > 0) {
          continue;
        }
        // The low 4 bits of the step drive a hop. Step 0 checks the patrol bounds and starts a
        // hop. Steps 1..10 move by hopOffsets[step-1]. Step 11 resets to 0 without moving.
        switch (this.actorSteps[this.actorTypes[i][1]] & 0xF) {
        // Bounds are in tiles: actorLeftBounds 3 turns the hopper once its x is below 48. The
        // right-bound test treats it as 16 px wide.
        case 0:
          this.actors[i].setFrame(0);
          this.actorSteps[this.actorTypes[i][1]] = 1;
          if (this.actorDirections[this.actorTypes[i][1]] == 1) {
            if ((this.actors[i].getX()) < (this.actorLeftBounds[this.actorTypes[i][1]] * 16)) {
              alignSprite(this.actors[i], 1, 2);
              this.actorDirections[this.actorTypes[i][1]] = 2;
            }
          } else {
            if ((this.actors[i].getX() + 16) > (this.actorRightBounds[this.actorTypes[i][1]] * 16)) {
              alignSprite(this.actors[i], 2, 1);
              this.actorDirections[this.actorTypes[i][1]] = 1;
            }
          }
          break;
        default:
          this.actors[i].setFrame(1);
          if ((this.actorSteps[this.actorTypes[i][1]] > this.hopOffsets.length)) {
            this.actorSteps[this.actorTypes[i][1]] = 0;
            break;
          }
          // Frame 1 while rising (negative offset), frame 2 while dropping.
          if ((this.hopOffsets[this.actorSteps[this.actorTypes[i][1]] - 1] < 0)) {
            this.actors[i].setFrame(1);
          } else {
            this.actors[i].setFrame(2);
          }
          if ((this.actorDirections[this.actorTypes[i][1]] == 1)) {
            subTick = -2;
          } else {
            subTick = 2;
          }
          // hopOffsets sums to 0 (-25 then +25), so a full hop lands on the starting Y while
          // moving 10*2 = 20 px sideways.
          this.actors[i].setPosition((this.actors[i].getX() + subTick), (this.actors[i].getY() + this.hopOffsets[this.actorSteps[this.actorTypes[i][1]] - 1]));
          this.actorSteps[this.actorTypes[i][1]] = (short) (this.actorSteps[this.actorTypes[i][1]] + 1);
        }
        // Contact is ignored while blinking, so each hit gives one second of immunity.
        if (this.blinking == false) {
            if (this.actors[i].collidesWith(this.player, false)) {
                if (this.actors[i].collidesWith(this.player, true)) {
                    if (this.playerState != 14) {
                        damage(250);
                        this.hurtFlash = true;
                        this.blinkUntil = this.currentTime + 1000L;
                        this.blinking = true;
                        spawnEffect(this.playerX - 18, this.player.getY() + 18 - 17);
                      
                        if (MainScreen.vibrateEnabled) {
                            LMVirtDispl.getDisplay(X.instance).vibrate(150);
                        }
                    }
                }
            }
        }        
        break;
      // Walker state 0 walks, 1 fires one shot and 2 resumes walking. Bit 1 of actorFlags means
      // facing left, and bit 4 selects transforms 5 and 6 and lowers the shot by 11 px.
      case 5:
        if (this.freezeTimer > 0) {
          continue;
        }
        switch (this.actorStates[this.actorTypes[i][1]]) {
        case 0:
          subTick = 0;
          if ((this.actorFlags[this.actorTypes[i][1]] & 0x4) == 4) {
            subTick = 4;
          }
          if ((this.actorFlags[this.actorTypes[i][1]] & 0x1) == 1) {
            if ((this.actors[i].getX()) < (this.actorStartLeft[this.actorTypes[i][1]] * 16)) {
              alignSprite(this.actors[i], this.actorFlags[this.actorTypes[i][1]], 2 + subTick);
              // The turn stores the new transform code as the flags. A left-walking walker with
              // bit 4 (flags 5) becomes 6 at its left bound and keeps bit 4.
              this.actorFlags[this.actorTypes[i][1]] = (byte) (2 + subTick);
            } else {
              // Movement happens only on part of the cycle: left while the sequence index is below
              // 3, right while it is above 2, 2 px each time.
              if (this.actors[i].getFrame() < 3) {
                this.actors[i].setPosition((this.actors[i].getX() - 2), this.actors[i].getY());
              }
              if (this.actors[i].getFrame() == 5) {
                // nextInt() % 3 gives -2 to 2, and 0 comes up for about a third of values, so the
                // walker stops to shoot roughly one time in three at its last index.
                if ((random.nextInt() % 3) == 0) {
                  // A null sequence returns to the image's raw frames, so frame 4 can be shown.
                  this.actors[i].setFrameSequence(null);
                  this.actors[i].setFrame(4);
                  this.actorStates[this.actorTypes[i][1]] = 1;
                } else {
                  this.actors[i].nextFrame();
                }
              } else {
                this.actors[i].nextFrame();
              }
            }
          } else {
            if ((this.actors[i].getX() + 29) > ((this.actorEndRight[this.actorTypes[i][1]] + 1) * 16)) {
              alignSprite(this.actors[i], this.actorFlags[this.actorTypes[i][1]], 1 + subTick);
              this.actorFlags[this.actorTypes[i][1]] = (byte) (1 + subTick);
            } else {
              if ((this.actors[i].getFrame()) > 2) {
                this.actors[i].setPosition((this.actors[i].getX() + 2), this.actors[i].getY());
              }
              if (this.actors[i].getFrame() == 5) {
                if ((random.nextInt() % 3) == 0) {
                  this.actors[i].setFrameSequence(null);
                  this.actors[i].setFrame(4);
                  this.actorStates[this.actorTypes[i][1]] = 1;
                } else {
                  this.actors[i].nextFrame();
                }
              } else {
                this.actors[i].nextFrame();
              }
            }
          }
          break;
        // The shot starts at the walker's left edge or 4 px inside its right edge, with direction
        // 1 for left and 2 for right. It uses image 11 in 4x4 frames, the same image as the
        // player's shots.
        case 1:
          shotY = this.actors[i].getY();
          if ((this.actorFlags[this.actorTypes[i][1]] & 0x4) == 4) {
            shotY = this.actors[i].getY() + 15 - 4;
          }
          if ((this.actorFlags[this.actorTypes[i][1]] & 0x1) == 1) {
            shotX = this.actors[i].getX();
            subTick = 1;
          } else {
            shotX = this.actors[i].getX() + this.actors[i].getWidth() - 4;
            subTick = 2;
          }
          spawnEnemyShot(shotX, shotY, (byte) subTick, 11, 4, 4);
          this.actorStates[this.actorTypes[i][1]] = 2;
          break;
        case 2:
          this.actorStates[this.actorTypes[i][1]] = 0;
          // This goes back to walking on walkerFrames. prevFrame steps back one frame.
          this.actors[i].setFrameSequence(this.walkerFrames);
          this.actors[i].prevFrame();
          break;
        }
        if (this.blinking == false) {
            if (this.actors[i].collidesWith(this.player, false)) {
                if (this.actors[i].collidesWith(this.player, true)) {
                    if (this.playerState != 14) {
                        damage(250);
                        this.hurtFlash = true;
                        this.blinkUntil = this.currentTime + 1000L;
                        this.blinking = true;
                        spawnEffect(this.playerX - 18, this.player.getY() + 18 - 17);
                      
                        if (MainScreen.vibrateEnabled) {
                            LMVirtDispl.getDisplay(X.instance).vibrate(150);
                        }
                    }
                }
            }
        }
        break;
      case 7:
        if (this.freezeTimer > 0) {
          continue;
        }
        switch (this.actorPhases[this.actorTypes[i][1]]) {
        // There is no break here. Phase 3 sets phase 2 and then runs the phase 0 walk, and phase 2
        // only sets 3, so a shooter in phases 2/3 moves every other tick.
        case 3:
          this.actorPhases[this.actorTypes[i][1]] = 2;
        case 0:
          if (this.actorFacing[this.actorTypes[i][1]] == 1) {
            if ((this.actors[i].getX()) < (this.actorStartX[this.actorTypes[i][1]] * 16)) {
              alignSprite(this.actors[i], 1, 2);
              this.actorFacing[this.actorTypes[i][1]] = 2;
            } else {
              this.actors[i].setPosition((this.actors[i].getX() - 5), this.actors[i].getY());
              this.actors[i].nextFrame();
            }
          } else {
            if ((this.actors[i].getX() + 37) > ((this.actorEndX[this.actorTypes[i][1]] + 1) * 16)) {
              alignSprite(this.actors[i], 2, 1);
              this.actorFacing[this.actorTypes[i][1]] = 1;
            } else {
              this.actors[i].setPosition((this.actors[i].getX() + 5), this.actors[i].getY());
              this.actors[i].nextFrame();
            }
          }
          // nextInt() % 13 can be negative, so the test passes about 1 time in 13. The shooter
          // shoots only when the player is more than a body length ahead in the facing direction.
          if ((this.actorActive[this.actorTypes[i][1]] == 1) &&
              ((random.nextInt() % 13) == 0)) {
            if ((this.actorFacing[this.actorTypes[i][1]] == 1) &&
                ((this.player.getX() + 38) < this.actors[i].getX())) {
              this.actors[i].setFrameSequence(null);
              this.actors[i].setFrame(4);
              this.actorPhases[this.actorTypes[i][1]] = 1;
            } else if ((this.actorFacing[this.actorTypes[i][1]] == 2) &&
                       ((this.player.getX()) > (this.actors[i].getX() + 37))) {
              this.actors[i].setFrameSequence(null);
              this.actors[i].setFrame(4);
              this.actorPhases[this.actorTypes[i][1]] = 1;
            }
          }
          break;
        case 1:
          // The shooting animation plays until it wraps to frame 0. The shot then spawns 17 px to
          // the left or just past the 37 px width, and the shooter goes back to shooterFrames.
          this.actors[i].nextFrame();
          if (this.actors[i].getFrame() == 0) {
            if (this.actorFacing[this.actorTypes[i][1]] == 1) {
              subTick = this.actors[i].getX() - 17;
            } else {
              subTick = this.actors[i].getX() + 37;
            }
            spawnEnemyShot(subTick, this.actors[i].getY() + 2,
                       (byte) this.actorFacing[this.actorTypes[i][1]], 19, 17, 9);
            
            this.actorPhases[this.actorTypes[i][1]] = 0;
            this.actors[i].setFrameSequence(this.shooterFrames);
          }
          break;
        case 2:
          this.actorPhases[this.actorTypes[i][1]] = 3;
          break;
        }
        /* collision check */
        if (this.blinking == false) {
            if (this.actors[i].collidesWith(this.player, false)) {
                if (this.actors[i].collidesWith(this.player, true)) {
                    if (this.playerState != 14) {
                        /* phase above 1: show message 48 once instead of dealing damage */
                        if (this.actorPhases[this.actorTypes[i][1]] > 1) {
                            if (this.jetpackEnabled == false) {
                                layoutText(messages[48]);
                                setScreen(11);
                                this.jetpackEnabled = true;
                            }
                        } else {
                          
                            damage(250);
                            this.hurtFlash = true;
                            this.blinkUntil = this.currentTime + 1000L;
                            this.blinking = true;
                            spawnEffect(this.playerX - 18, this.player.getY() + 18 - 17);
                          
                            if (MainScreen.vibrateEnabled) {
                                LMVirtDispl.getDisplay(X.instance).vibrate(150);
                            }
                        }
                    }
                }
            }
        }        
        break;
      case 18:
      case 9:
        // A disabled platform stands still. updateTiles flips actorEnabled through a switch group.
        if (this.actorEnabled[this.actorTypes[i][1]] != 1) {
          continue;
        }
        // Axis 0 moves right, 1 left, 2 down, 3 up, each by 4 px a tick. actorMax and actorMin
        // serve as the far and near pixel limits for both the horizontal and the vertical axes.
        switch (this.actorAxes[this.actorTypes[i][1]]) {
        case 0:
          // The player rides only when standing one pixel above the platform top (playerY == top -
          // 1) and within its width. The player moves before the platform.
          if (this.playerX >= this.actors[i].getX() &&
              this.playerX <= this.actors[i].getX() + this.actors[i].getWidth() &&
              this.playerY == this.actors[i].getY() - 1) {
            moveBy(4, 0);
          }

          // Reverses when its right edge reaches actorMax: with actorMax 320 and a width of 32 it
          // turns at x 288.
          this.actors[i].setPosition(this.actors[i].getX() + 4, this.actors[i].getY());
          if ((this.actors[i].getX() + this.actors[i].getWidth()) >= this.actorMax[this.actorTypes[i][1]]) {
            this.actorAxes[this.actorTypes[i][1]] = 1;
          }
          break;
        case 1:
          if (this.playerX >= this.actors[i].getX() &&
              this.playerX <= this.actors[i].getX() + this.actors[i].getWidth() &&
              this.playerY == this.actors[i].getY() - 1) {
            moveBy(-4, 0);
          }

          this.actors[i].setPosition(this.actors[i].getX() - 4, this.actors[i].getY());
          if ((this.actors[i].getX() <= this.actorMin[this.actorTypes[i][1]])) {
            this.actorAxes[this.actorTypes[i][1]] = 0;
          }
          break;
        // A rider moves down with it, unless flag 1 ends within 4 px. In that case the player is
        // snapped to the bottom row of its current cell.
        case 2:
          if (this.playerX >= this.actors[i].getX() &&
              this.playerX <= this.actors[i].getX() + this.actors[i].getWidth() &&
              this.playerY == this.actors[i].getY() - 1) {

            if (isBlockedAt(this.playerX, this.playerY, 1)
                            && isBlockedAt(this.playerX, this.playerY + 4, 1) == false) {

              /* snap the player onto the tile row */
              this.player.setPosition(this.player.getX(), (this.playerY / 16 + 1) * 16 - 37);

              updatePlayerPoint();
            } else {
              moveBy(0, 4);
            }
          }

          this.actors[i].setPosition(this.actors[i].getX(), this.actors[i].getY() + 4);
          if ((this.actors[i].getY() + this.actors[i].getHeight()) >= this.actorMax[this.actorTypes[i][1]]) {
            this.actorAxes[this.actorTypes[i][1]] = 3;
          }
          break;
        // A rider rises 4 px where flag 2 holds above the sprite top; otherwise the rider drops
        // into a fall.
        case 3:
          if (this.playerX >= this.actors[i].getX() &&
              this.playerX <= this.actors[i].getX() + this.actors[i].getWidth() &&
              this.playerY == this.actors[i].getY() - 1) {
		
			if (isBlockedAt(this.playerX, this.player.getY() - 4, 2) == false) {
              switch (this.playerState) {
              case 0:
              case 1:
              case 2:
                // returnState stores the state to return to after the fall. States 3 and 4 are
                // first reduced to 1.
                this.returnState = this.playerState;
                setState(6);
                this.fallCount = 0;
                break;
              case 3:
              case 4:
                this.playerState = 1;
                this.returnState = this.playerState;
                setState(6);
                this.fallCount = 0;
              }
            } else {
              moveBy(0, -4);
            }
          } else {
            // A player 2 to 4 px above the top is placed 5 px above it. After the platform's own 4
            // px rise below, playerY equals top - 1, which ends a jump or a fall.
            if (this.playerX >= this.actors[i].getX() &&
                this.playerX <= this.actors[i].getX() + this.actors[i].getWidth() &&
                this.playerY < this.actors[i].getY() - 1 &&
                this.playerY >= this.actors[i].getY() - 4) {
              this.player.setPosition(this.player.getX(), this.actors[i].getY() - 4 - 37);
              updatePlayerPoint();
              
              switch (this.playerState) {
              case 5:
                setState(this.returnState);
                break;
              case 6:
                setState(7);
                break;
              }
            }
          }

          this.actors[i].setPosition(this.actors[i].getX(), this.actors[i].getY() - 4);
          if ((this.actors[i].getY()) <= this.actorMin[this.actorTypes[i][1]]) {
              this.actorAxes[this.actorTypes[i][1]] = 2;
          }
        }
        break;
      // Keys are collected on pixel contact and moved to the HUD, where isBlocked compares their
      // frame with locked cells.
      case 23:
        if (this.actors[i].collidesWith(this.player, false)) {
            if (this.actors[i].collidesWith(this.player, true)) {
                this.layers.remove(this.actors[i]);
                addHudSprite(this.actors[i]);
                this.actors[i] = null;
            }
        }
        break;
      case 20:
        this.actors[i].nextFrame();
        if (this.actors[i].collidesWith(this.player, false)) {
            if (this.actors[i].collidesWith(this.player, true)) {
              this.layers.remove(this.actors[i]);
              this.collectedItems++;
              // One point is added, and the floating text is centred on the item using
              // pointsTextWidth.
              updateScoreText(1,
                              this.actors[i].getX() + 6 - this.pointsTextWidth / 2,
                              this.actors[i].getY() - 9);
              this.actors[i] = null;
            }
        }
        break;
      // The bonus depends on its frame: 0 adds 150 health up to 1000, 1 freezes enemies for 300
      // ticks, 2 adds a remote mine and 3 adds a bomb. A mine picked up while no weapon is active
      // becomes the active weapon.
      case 22:
        if (this.actors[i].collidesWith(this.player, false)) {
            if (this.actors[i].collidesWith(this.player, true)) {
                this.layers.remove(this.actors[i]);
                this.collectedItems++;
              
                switch (this.actors[i].getFrame()) {
                case 0:
                    this.health = (short) (this.health + 150);
                    if (this.health > 1000) {
                        this.health = 1000;
                    }
                    break;
                case 1:
                    this.freezeTimer = 300;
                    break;
                case 2:
                    this.remoteMines++;
                    if (this.activeWeapon == -1) {
                        this.activeWeapon = 2;
                        positionStatusSprites();
                    }
                    break;
                case 3:
                    this.bombCount++;
                    if (this.activeWeapon == -1) {
                        this.activeWeapon = 3;
                        positionStatusSprites();
                    }
                    break;
                }
                this.actors[i] = null;
            }
        }
        break;
      }

    }
  }

  /**
   * Takes the first free slot, placed from x 220 leftwards 9 px apart at y 3. When all four slots
   * are full the sprite is not stored.
   */
  private void addHudSprite(Sprite sprite) {
    for (int i = 0; i < this.keySprites.length; i++) {
      if (this.keySprites[i] == null) {
        this.keySprites[i] = sprite;
        this.keySprites[i].setPosition(220 - i * 9, 3);
        return;
      }
    }
  }

  /**
   * Sets up the level-end screen. The player is turned right, placed off screen at x -38, y 278,
   * set running, and phase 1 starts its walk in. The shown counters start at 0 and the real counts
   * become percentages.
   */
  private void resetPlayer() {
    alignSprite(this.player, this.playerFacing, 2);
    this.playerFacing = 2;
    this.player.setPosition(-18 - 20, 300 - 16 - 6);
    setState(2);
    this.phase = 1;
    this.shownSecrets = 0;
    this.shownItems = 0;
    this.shownKills = 0;
    this.shownTime = 0;
    // startTime is divided by 1000 before phase 3 counts shownTime up to it in steps of 10.
    this.startTime /= 1000L;
	// Each of these three lines turns a count into a whole percentage of its total in 8-bit fixed
	// point: (a<<16)/(b<<8) is a*256/b, and the later *100, <<8, >>16 gives about a*100/b. For
	// a=3, b=4: 196608/1024=192, then 192*100*256>>16 = 75. A result of at most 100 fits the byte.
	// A level with none of a kind keeps its count, 0.
	if (secretCount != 0)
	    secretsFound = (byte) ((((secretsFound << 8 << 8) / (secretCount << 8)) * 100 << 8) >> 8 >> 8);
    if (itemCount != 0)
        collectedItems = (byte) ((((collectedItems << 8 << 8) / (itemCount << 8)) * 100 << 8) >> 8 >> 8);
    if (enemyCount != 0)
        enemiesKilled = (byte) ((((enemiesKilled << 8 << 8) / (enemyCount << 8)) * 100 << 8) >> 8 >> 8);

    this.redrawPending = true;
  }

    /**
     * One step per frame of the level-end animation. The player runs in 8 px per tick and stops,
     * then time, kills, secrets and items count up 10 per tick, each clamped to its target. Phase
     * 7 waits for fire, and phase 8 runs the player off past x 240.
     */
    private void updateLevelStats() {
        int countStep = 10;
        switch (this.phase) {
          case 0:
            break;
          case 1:
            this.player.nextFrame();
            this.player.setPosition(this.player.getX() + 8, this.player.getY());
            // x + 16 + 3 is the sprite x plus 19, the player's middle. From x -38 it stops at x
            // 106 after 18 ticks.
            if ((this.player.getX() + 16 + 3) > 120) {
                this.phase++;
                setState(0);
            }
            break;
          case 2:
            this.phase++;
            break;
          case 3: {
              this.shownTime += countStep;
              // Example: 125 seconds counts 10, 20 and so on up to 130, then clamps to 125 after
              // 13 ticks.
              if (this.shownTime > this.startTime) {
                  this.shownTime = this.startTime;
                  this.phase++;
                  this.redrawPending = true;
              }
          }
            break;
          case 4: {
              this.shownKills += countStep;
              if (this.shownKills > this.enemiesKilled) {
                  this.shownKills = this.enemiesKilled;
                  this.phase++;
                  this.redrawPending = true;
              }
          }
            break;
          case 5: {
              this.shownSecrets += countStep;
              if (this.shownSecrets > this.secretsFound) {
                  this.shownSecrets = this.secretsFound;
                  this.phase++;
                  this.redrawPending = true;
              }
          }
            break;
          case 6: {
              this.shownItems += countStep;
              if (this.shownItems > this.collectedItems) {
                  this.shownItems = this.collectedItems;
                  this.phase++;
                  this.redrawPending = true;
              }
          }
            break;
          case 7:
            break;
          case 8:
            this.player.nextFrame();
            this.player.setPosition(this.player.getX() + 8, this.player.getY());
            if (this.player.getX() > 240) {
                if (this.levelIndex >= 20) {
                  updateResultState();
                } else {
                  setScreen(7);
                }
            }
            break;
        }
    }

    /**
     * Clears every cell of a group from mapLayer and decorLayer. A type-14 cell also gets its
     * tileFlags value as its new collision mask, which changes where the player may move.
     */
    private void replaceTiles(int tile) {
        for (int col = 0; col < this.mapWidth; col++) {
            for (int row = 0; row < this.mapHeight; row++) {
                if (this.cellGroups[col][row] == tile) {
                    if (this.cellTypes[col][row] == 14) {
                        this.collisionFlags[col][row] = this.tileFlags[col][row];
                        setTile(this.mapLayer, col, row, 0);
                    } else if (this.cellTypes[col][row] == 9) {
                        setTile(this.mapLayer, col, row, 0);
                    }

                    setTile(this.decorLayer, col, row, 0);
                }
            }
        }
    }

    /**
     * score is kept in tens, and a "0" is appended when shown: score 37 shows "00370", and the
     * floating text for +1 reads "10". Callers pass a position as the last two arguments.
     */
    private void updateScoreText(int scoreDelta, int floatingX, int floatingY) {
        this.score += scoreDelta;
        // A zero delta, as from resetState, only rebuilds the score text and starts no floating
        // number.
        if (scoreDelta > 0) {
            this.floatingText = scoreDelta + "0";
            this.scoreTick = 0;
        }

        if (this.score > 999) {
            this.scoreText = String.valueOf(this.score);
        } else if (this.score > 99) {
            this.scoreText = "0" + this.score;
        } else if (this.score > 9) {
            this.scoreText = "00" + this.score;
        } else if (this.score >= 0) {
            this.scoreText = "000" + this.score;
        }

        this.scoreText = this.scoreText + "0";
        // scoreTextX is the x that right-aligns the score 3 px inside the 240 px width.
        this.scoreTextX = 240 - textWidth(this.scoreText) - 3;
      
        this.floatingTextX = floatingX;
        this.floatingTextY = floatingY;
    }
  
    /**
     * Multiplies score by ten to get the shown value, then inserts it before the first lower
     * entry, shifting the rest down and dropping the twelfth. A tie goes below the equal entry.
     * Example: with 50, 40, 30 and score 4 (shown as 40), it lands at index 2. score stays
     * multiplied afterwards.
     */
    private void insertHighScore() {
        this.score *= 10;
        for (int i = 0; i < 12; i++) {
            if (this.score > this.highScoreList[i]) {
                for (int j = 11; j > i; j--) {
                    this.highScoreList[j] = this.highScoreList[j - 1];
                    this.highScoreNames[j] = this.highScoreNames[j - 1];
                }
              
                this.highScoreList[i] = this.score;
                this.highScoreNames[i] = this.lastPlayerName;
                break;
            }
        }

        saveScores();
        this.nameLetters = null;
    }

	/**
	 * Needs remoteMines above zero. When it reaches zero, the weapon switches to 3 if bombs remain,
	 * otherwise to -1.
	 */
	private void layRemoteMine()
	{
		// Laid just ahead on the facing side with its bottom at playerY, where flag 4 (or 8 to the
		// right) allows. Otherwise it is centred under the player. Facing x 100 left, it goes to x
		// 93, or to x 113 if blocked. A direction of ±1 starts the slide at bombSpeeds[1].
		remoteMine = new Sprite(images[10], 12, 9);
		remoteMine.setFrame(1);
		if(playerFacing == 1)
		{
			if(isBlocked(player.getX() + 19 - 14 - 6, playerY - 9 + 1, 4, false))
				remoteMine.setPosition(player.getX() + 19 - 14 - 12, playerY - 9 + 1);
			else
				remoteMine.setPosition(player.getX() + 19 - 6, playerY - 9 + 1);
			remoteMineDir = -1;
		}
		else
		{
			if(isBlocked(player.getX() + 19 + 14 + 6, playerY - 9 + 1, 8, false))
				remoteMine.setPosition(player.getX() + 19 + 14, playerY - 9 + 1);
			else
				remoteMine.setPosition(player.getX() + 19 - 6, playerY - 9 + 1);
			remoteMineDir = 1;
		}
		layers.insert(remoteMine, 1);
		remoteMines--;
		if(remoteMines == 0)
		{
			activeWeapon = (bombCount > 0) ? ((byte)3) : ((byte)-1);

			positionStatusSprites();
		}
	}

	private void layBomb()
	{
		// Only a standing or crouching player can lay a bomb.
		if(playerState != 0 && playerState != 3)
			return;

		// only one bomb is laid, into the last free slot
		for(int i = bombs.length - 1; i >= 0; i--)
		{
			if(bombs[i] != null) continue;
			bombs[i] = new Sprite(images[10], 12, 9);
			bombs[i].setFrame(0);

			if(this.playerFacing == 1)
			{
				if(isBlocked(player.getX() + 19 - 14 - 6, (playerY - 9) + 1, 4, false))
					bombs[i].setPosition(player.getX() + 19 - 14 - 12, (playerY - 9) + 1);
				else
					bombs[i].setPosition(player.getX() + 19 - 6, (playerY - 9) + 1);
				// A direction of -1 or 1 starts the slide at bombSpeeds[1], 5 px.
				bombDirs[i] = -1;
			}
			else
			{
				if(isBlocked(player.getX() + 19 + 14 + 6, (playerY - 9) + 1, 8, false))
					bombs[i].setPosition(player.getX() + 19 + 14, (playerY - 9) + 1);
				else
					bombs[i].setPosition(player.getX() + 19 - 6, (playerY - 9) + 1);
				bombDirs[i] = 1;
			}

			layers.insert(bombs[i], 1);
			// When the last bomb is used, the weapon falls back to 2 while remoteMines still has
			// shots, otherwise to -1.
			bombCount--;

			if(bombCount == 0)
			{
				activeWeapon = (remoteMines > 0) ? ((byte)2) : ((byte)-1);
				positionStatusSprites();
				return;
			}
			break;
		}
	}

	/**
	 * Each bomb slides with falling speed until it stops or meets a wall, drops 10 px per tick
	 * while flag 1 allows, and explodes on the first actor of types 3, 5 or 7 it touches, or of
	 * type 8 once it rests.
	 */
	private void updateBombs()
	{
		for(int i = bombs.length - 1; i >= 0; i--)
		{
			if(bombs[i] == null)
				continue;
			// Slide trace: direction 1 moves 5 px and becomes 2, then 4, 3 and 2 px follow.
			// Direction 5 equals the table length and stops it, 14 px in all.
			if(bombDirs[i] < 0)
			{
				if(!isBlocked(bombs[i].getX() - 6 - bombSpeeds[-bombDirs[i]], bombs[i].getY() + 9 - 1, 4, false))
				{
					bombDirs[i] = 0;
				}
				else
				{
					bombs[i].setPosition(bombs[i].getX() - bombSpeeds[-bombDirs[i]], bombs[i].getY());
					bombDirs[i]--;

					if(-bombDirs[i] == bombSpeeds.length)
					{
						bombDirs[i] = 0;
					}
				}

			}
			else if(bombDirs[i] > 0)
			{
				if(isBlocked(bombs[i].getX() + 6 + bombSpeeds[bombDirs[i]], bombs[i].getY() + 9 - 1, 8, false))
				{
					bombs[i].setPosition(bombs[i].getX() + bombSpeeds[bombDirs[i]], bombs[i].getY());
					bombDirs[i]++;

					if(bombDirs[i] == bombSpeeds.length)
					{
						bombDirs[i] = 0;
					}
				}
				else
				{
					bombDirs[i] = 0;
				}
			}

			// falling
			if(isBlocked(bombs[i].getX() + 6, bombs[i].getY() + 9, 1, false))
			{
				bombs[i].setPosition(bombs[i].getX(), bombs[i].getY() + 10);

				// If the drop ended where flag 1 is missing, the bomb snaps so its bottom edge
				// lands on the first pixel of that row.
				if(!isBlocked(bombs[i].getX() + 6, bombs[i].getY() + 9, 1, false))
				{
					tileRow = (bombs[i].getY() + 9) / 16;
					bombs[i].setPosition(bombs[i].getX(), tileRow * 16 - 9);
				}
			}
			for(int j = actors.length - 1; j >= 0; j--)
			{
				if(actors[j] == null)
					continue;

				switch(actorTypes[j][0])
				{
					// Type 8 is hit only by a bomb that has stopped. The other types are hit in
					// flight as well.
					case 8:
						if(bombDirs[i] != 0) break;
						// a resting bomb also hits this type
					case 3:
					case 5:
					case 7:
						if(actors[j].collidesWith(bombs[i], false) && actors[j].collidesWith(bombs[i], true))
						{
							damageEnemy(j);
							spawnEffect(bombs[i].getX() + 6 - 17 - 1, bombs[i].getY() + 4 - 17);

							layers.remove(bombs[i]);
							bombs[i] = null;
						}
						break;

					default:
						break;
				}

				// The bomb slot is now null, so scanning more enemies would dereference it.
				if(bombs[i] == null)
					break;
			}
		}
	}

	/**
	 * Slides and falls like a bomb, but never explodes by itself; detonateRemoteMine does that.
	 */
	private void updateRemoteMine()
	{
		if(remoteMine == null)
			return;

		if(remoteMineDir < 0)
		{
			if(isBlocked(remoteMine.getX() - 6 - bombSpeeds[-remoteMineDir], remoteMine.getY() + 9 - 1, 4, false))
			{
				remoteMine.setPosition(remoteMine.getX() - bombSpeeds[-remoteMineDir], remoteMine.getY());
				remoteMineDir--;

				if(-remoteMineDir == bombSpeeds.length)
				{
					remoteMineDir = 0;
				}
			}
			else
			{
				remoteMineDir = 0;
			}
		}
		else if(remoteMineDir > 0)
		{
			if(isBlocked(remoteMine.getX() + 6 + bombSpeeds[remoteMineDir], remoteMine.getY() + 9 - 1, 8, false))
			{
				remoteMine.setPosition(remoteMine.getX() + bombSpeeds[remoteMineDir], remoteMine.getY());
				remoteMineDir++;

				if(remoteMineDir == bombSpeeds.length)
				{
					remoteMineDir = 0;
				}
			}
			else
			{
				remoteMineDir = 0;
			}
		}
		if(isBlocked(remoteMine.getX() + 6, remoteMine.getY() + 9, 1, false))
		{
			remoteMine.setPosition(remoteMine.getX(), remoteMine.getY() + 10);

			if(!isBlocked(remoteMine.getX() + 6, remoteMine.getY() + 9, 1, false))
			{
				tileRow = (remoteMine.getY() + 9) / 16;
				remoteMine.setPosition(remoteMine.getX(), tileRow * 16 - 9);
			}
		}
	}

	/**
	 * One hit. Types 3 and 5 lose one health and score 3 (shown as 30), and type 7 scores 2. Type
	 * 8, the type the player sprite comes from, costs the player 100 health instead. Every hit
	 * spawns an explosion at the actor's centre, and only enemies reaching 0 are removed and
	 * counted.
	 */
	private void damageEnemy(int index)
	{
		boolean destroy = false;
		int pointsAward = 0;

		switch(actorTypes[index][0])
		{
			case 3:
				pointsAward = 3;
				hopperHealth[actorTypes[index][1]]--;
				if(hopperHealth[actorTypes[index][1]] == 0)
					destroy = true;
				break;

			case 5:
				pointsAward = 3;
				walkerHealth[actorTypes[index][1]]--;
				if(walkerHealth[actorTypes[index][1]] == 0)
					destroy = true;
				break;

			case 7:
				pointsAward = 2;
				shooterHealth[actorTypes[index][1]]--;
				if(shooterHealth[actorTypes[index][1]] == 0)
					destroy = true;
				break;

			case 8:
				damage(100);
				hurtFlash = true;

				if(vibrateEnabled)
				{
					LMVirtDispl.getDisplay(X.instance).vibrate(150);
				}
				break;

			default:
				break;
		}

		spawnEffect(actors[index].getX() + actors[index].getWidth() / 2 - 17 - 1, actors[index].getY() +
						actors[index].getHeight() / 2 - 17);

		if(pointsAward > 0)
		{
			// Width of the floating text, such as "30", used to centre it over the actor.
			int playerCy = textWidth(String.valueOf(pointsAward) + "0");
			updateScoreText(pointsAward, actors[index].getX() + actors[index].getWidth() / 2 - playerCy / 2,
									actors[index].getY() - 9);
		}

		if(destroy)
		{
			layers.remove(actors[index]);
			actors[index] = null;
			enemiesKilled++;
		}
	}

	/**
	 * Needs remoteMine to be set. Unlike a bomb, this damages every overlapping enemy, not
	 * only the first.
	 */
	private void detonateRemoteMine()
	{
		spawnEffect(remoteMine.getX() + 6 - 17 - 1, remoteMine.getY() + 4 - 17);

		for(int j = actors.length - 1; j >= 0; j--)
		{
			if(actors[j] == null)
				continue;

			switch(actorTypes[j][0])
			{
				case 3:
				case 5:
				case 7:
				// Type 8 is the player's type, so a player overlapping the mine loses 100 health.
				case 8:
					if(actors[j].collidesWith(remoteMine, false) && actors[j].collidesWith(remoteMine, true))
					{
						damageEnemy(j);
					}
					break;

				default:
					break;
			}
		}
		layers.remove(remoteMine);
		remoteMine = null;
	}

	/**
	 * Sets screenId and runs entry actions: music for 7 and 12, an input lock for 10, name-entry
	 * setup for 16 and a wipe reset for 18. Screens 4, 5, 11, 12 and 13 reach the shared tail; the
	 * rest return early.
	 */
	private void setScreen(int screenId)
	{
		this.screenId = screenId;
		switch(screenId)
		{
			case 4:
			case 5:
			case 11:
			case 13:
				break;

			case 7:
				playMusic(loadMusic);
				return;

			case 10:
				inputEnabled = false;
				return;

			case 12:
				playMusic(levelEndMusic);
				break;

			case 16:
			{
				Vector names = new Vector();
				Vector pos = new Vector();
				wrapText(messages[50], 200, 280, 1, names, pos);

				textLines = new String[names.size()];
				textLineInfo = new int[names.size()][];
				copyWrapped(names, pos, textLines, textLineInfo);

				for(int i = 0; i < this.textLineInfo.length; i++)
				{
					// Moves the instruction text down by 15 + font height + 11 px, below the
					// prompt and the letter boxes that paintNameEntry draws above it.
					this.textLineInfo[i][1] += (15 + menuFont.getHeight() + 11);
				}

				nameLetters = new String[6];
				for(int i = 0; i < 6; i++)
				{
					// Makes six one-letter strings from lastPlayerName, padded with spaces;
					// lastPlayerName must not be null.
					nameLetters[i] = i < lastPlayerName.length() ? lastPlayerName.substring(i, i + 1) : " ";
				}
				return;
			}

			case 18:
				// Unlike the tail below, screen 18 does not clear latched keys.
				startTime = System.currentTimeMillis() - startTime;
				wipeStep = 0;
				return;

			default:
				return;
		}
		// startTime alternates between a start stamp and an elapsed span with each such call.
		// Entering 5 restores a stamp and leaving 5 for 4, 11, 12 or 13 yields the play time so
		// far, so pauses and texts are not counted.
		startTime = System.currentTimeMillis() - startTime;
		getKeyStates();
	}

	/**
	 * Only keys 1 and 3 are tracked. Each press sets both flags anew, so pressing any other key
	 * cancels a held diagonal jump.
	 */
	public final void keyPressed(int keyCode)
	{
		leftJumpHeld = (keyCode == KEY_NUM1);
		rightJumpHeld = (keyCode == KEY_NUM3);
	}

    /**
     * Menu navigation and one-shot game keys act on release. Key codes -6 and -7 count as soft
     * keys and are not mapped through getGameAction.
     */
    public final void keyReleased(int keyCode) {
        int gameAction = 9999;

        if (keyCode != -6 && keyCode != -7)
            gameAction = getGameAction(keyCode);

        switch (keyCode) {
            case KEY_NUM1:
                leftJumpHeld = false;
                break;
            case KEY_NUM3:
                rightJumpHeld = false;
                break;
        }

        // Key 1 counts as both UP and LEFT, and key 3 as both UP and RIGHT. Which one wins depends
        // on the order each screen tests the flags in. In the options screen the value branch is
        // tested first, so key 1 lowers a value instead of moving the cursor.
        boolean isFire = keyCode == KEY_NUM5 || gameAction == FIRE;
        boolean isLeft = keyCode == KEY_NUM4 || gameAction == LEFT || keyCode == KEY_NUM1;
        boolean isUp = keyCode == KEY_NUM2 || gameAction == UP || keyCode == KEY_NUM1 || keyCode == KEY_NUM3;
        boolean isRight = keyCode == KEY_NUM6 || gameAction == RIGHT || keyCode == KEY_NUM3;
        boolean isDown = keyCode == KEY_NUM8 || gameAction == DOWN;

        boolean isSoft1 = (keyCode == -6);
        boolean isSoft2 = (keyCode == -7);

        // This check comes after the jump flags are cleared, so a release while input is blocked
        // still drops the held state.
        if (!inputEnabled) return;
        switch (screenId) {
            // After six splash ticks, any key skips to the next splash or the menu.
            case 1:
                if (frameCounter > 6) {
                    setScreen(2);
                    frameCounter = 0;
                    renderFrame();
                }
                break;
            case 2:
                if (frameCounter > 6) {
                    setScreen(3);

                    frameCounter = 0;
                    renderFrame();
                }
                break;
            case 3:
                if (isFire || isSoft1 || isSoft2) {
                    // Each branch compares the selection with the same messages entry used to
                    // build mainMenuItems.
                    if (messages[0].equals(mainMenuItems[mainMenuIndex])) {
                        setScreen(7);

                        resetState();
                        // selectedLevel is 1-based and 0 means "use reachedLevel". For example,
                        // selectedLevel 3 starts levelIndex 2.
                        levelIndex = (byte) (selectedLevel == 0 ? reachedLevel : selectedLevel - 1);
                        renderFrame();
                        LMVirtDispl.getDisplay(X.instance).callSerially(this);
                        break;
                    }
                    if (messages[1].equals(mainMenuItems[mainMenuIndex])) {
                        setScreen(8);
                        renderFrame();
                        break;
                    }

                    if (messages[26].equals(mainMenuItems[mainMenuIndex])) {
                        setScreen(15);
                        renderFrame();
                        break;
                    }
                    // inputEnabled is cleared only around layoutText.
                    if (messages[2].equals(mainMenuItems[mainMenuIndex])) {
                        inputEnabled = false;

                        layoutText(messages[28]);
                        inputEnabled = true;
                        setScreen(9);
                        renderFrame();
                        break;
                    }
                    if (messages[3].equals(mainMenuItems[mainMenuIndex])) {
                        X.shutdown();
                        break;
                    }
                } else if (isUp) {
                    // Up from the first entry wraps to the last, and down from the last wraps to
                    // the first.
                    mainMenuIndex--;
                    if (mainMenuIndex < 0)
                        mainMenuIndex = (byte) (mainMenuItems.length - 1);
                    renderFrame();
                    break;
                } else if (isDown) {
                    mainMenuIndex++;
                    if (mainMenuIndex == mainMenuItems.length)
                        mainMenuIndex = 0;
                    renderFrame();
                    break;
                }
                break;
            case 4:

                if (isFire || isSoft1 || isSoft2) {

                    if (messages[24].equals(pauseMenuItems[pauseMenuIndex])) {
                        setScreen(5);

                        renderFrame();
                        LMVirtDispl.getDisplay(X.instance).callSerially(this);
                        break;
                    }
                    if (messages[1].equals(pauseMenuItems[pauseMenuIndex])) {
                        setScreen(14);
                        redrawPending = true;
                        renderFrame();
                        break;
                    }
                    if (messages[25].equals(pauseMenuItems[pauseMenuIndex])) {
                        // Going back to the main menu drops the level and loads the menu art.
                        setScreen(3);

                        clearLevel();
                        setupImages(1);
                        renderFrame();
                        playMusic(menuMusic);
                        break;
                    }
                    if (messages[3].equals(pauseMenuItems[pauseMenuIndex])) {
                        X.shutdown();
                        break;
                    }
                } else if (isUp) {
                    pauseMenuIndex--;
                    if (pauseMenuIndex < 0)
                        pauseMenuIndex = (byte) (pauseMenuItems.length - 1);
                    renderFrame();
                    break;
                } else if (isDown) {
                    pauseMenuIndex++;
                    if (pauseMenuIndex == pauseMenuItems.length)
                        pauseMenuIndex = 0;
                    renderFrame();
                    break;
                }
                break;
            case 5:
                // Key 0 toggles the jetpack only when jetpackEnabled is set and
                // checkTileCollision(true) reports no collision.
                if (keyCode == KEY_NUM0) {
                    if (!checkTileCollision(true) && jetpackEnabled)
                        jetpackOn = !jetpackOn;
                } else if (keyCode == KEY_STAR) {
                    // The star key swaps between weapons 2 and 3. It switches to 3 only while
                    // bombs remain, and back to 2 only while remoteMines is above 0.
                    if (activeWeapon == 2) {
                        if (bombCount > 0) {
                            activeWeapon = 3;
                            positionStatusSprites();
                        }
                    } else if (activeWeapon == 3 && remoteMines > 0) {

                        activeWeapon = 2;
                        positionStatusSprites();
                    }
                } else if (keyCode == KEY_POUND) {
                    // While a remote mine lies, the pound key detonates it instead of laying
                    // another.
                    if (remoteMine != null) {
                        detonateRemoteMine();
                    } else if (activeWeapon == 3) {
                        layBomb();
                    } else if (activeWeapon == 2) {
                        layRemoteMine();
                    }
                }
                else if (isFire) {
                    fireLatch = true;
                } else if (isDown) {
                    teleported = false;
                } else if (isSoft1 || isSoft2) {
                    pauseMenuIndex = 0;
                    setScreen(4);
                    renderFrame();
                }
                break;
            case 8:
            case 14:
                // Fire, left, right or a soft key change the highlighted row. Left lowers numeric
                // values, and anything else raises them.
                if (isFire || isRight || isLeft || isSoft1 || isSoft2) {

                    if (messages[9].equals(optionLabels[optionIndex])) {

                        effectsOn = !effectsOn;
                        optionValues[optionIndex] = effectsOn ? messages[7] :messages[8];
                    } else if (messages[6].equals(optionLabels[optionIndex])) {

                        vibrateEnabled = !vibrateEnabled;
                        optionValues[optionIndex] = vibrateEnabled ? messages[7] :messages[8];
                    } else if (messages[5].equals(optionLabels[optionIndex])) {

                        if (isLeft) {
                            // Volume steps by 10 and wraps: 0 down becomes 100, and 100 up becomes
                            // 0.
                            if ((volume -= 10) < 0)
                                volume = 100;
                        } else {
                            if ((volume += 10) > 100)
                                volume = 0;
                        }
                        // At 0 the menu music is stopped and freed. Otherwise it is started if
                        // needed and the new level is applied.
                        if (volume == 0)
                            stopPlayer(menuMusic, true);
                        else {
                            playMusic(menuMusic);
                            try {
                                ((VolumeControl) menuMusic.getControl("VolumeControl")).setLevel(volume);
                            } catch (Exception e) {
                            }


                        }
                        optionValues[optionIndex] = volume == 0 ? messages[8] : volume + "%";
                    } else if (messages[4].equals(optionLabels[optionIndex])) {

                        if (isLeft) {
                            // selectedLevel cycles through 0..reachedLevel+1 and wraps both ways.
                            // With reachedLevel 2 the cycle is 0,1,2,3. The value 0 is shown with
                            // its own label rather than a number.
                            if ((selectedLevel -= 1) < 0)
                                selectedLevel = reachedLevel + 1;
                        } else {
                            if ((selectedLevel += 1) > reachedLevel + 1)
                                selectedLevel = 0;
                        }
                        optionValues[optionIndex] = selectedLevel == 0 ? messages[27] + messages[12] : messages[12] + " " + selectedLevel;
                    } else if (messages[10].equals(optionLabels[optionIndex])) {
                        saveSettings();
                        // Saving from the in-game options returns to the pause menu without
                        // setScreen, so startTime is not touched.
                        if (screenId == 14) {
                            screenId = 4;
                            redrawPending = true;

                        } else {
                            setScreen(3);
                        }
                    }
                    renderFrame();
                    break;
                } else if (isUp) {
                    optionIndex--;
                    if (optionIndex < 0)
                        optionIndex = (byte) (optionLabels.length - 1);
                    renderFrame();
                    break;
                } else if (isDown) {
                    optionIndex++;
                    if (optionIndex == optionLabels.length)
                        optionIndex = 0;
                    renderFrame();
                    break;
                }


                break;
            case 9:
                if (isFire) {
                    setScreen(3);
                } else if (isDown) {
                    scrollDown();
                } else if (isUp) {
                    scrollUp();

                }
                renderFrame();
                break;
            // Any key leaves the game-over picture.
            case 10:

                playMusic(menuMusic);
                updateResultState();


                renderFrame();
                break;
            case 11:
            // Fire on the closing text goes to the statistics screen by assigning screenId
            // directly, so no music starts and startTime is unchanged.
            case 19:
                if (isFire) {
                    if (screenId == 11) {
                        textLines = null;
                        textLineInfo = null;
                        setScreen(5);
                    } else {
                        redrawPending = true;
                        screenId = 12;
                    }
                    LMVirtDispl.getDisplay(X.instance).callSerially(this);
                } else if (isDown) {
                    scrollDown();
                    renderFrame();
                    break;
                } else if (isUp) {
                    scrollUp();
                    renderFrame();
                    break;
                }
                break;
            case 12:
                // Fire starts the walk-out only once every count has finished.
                if (isFire && phase == 7) {
                    phase = 8;
                    setState(2);
                }
                break;
            case 13:
                if (isFire) {
                    setScreen(5);
                    renderFrame();
                    LMVirtDispl.getDisplay(X.instance).callSerially(this);
                }

                break;
            case 15:
                if (isFire) {
                    setScreen(3);
                    renderFrame();
                }

                break;
            case 16:
                // Any confirm key joins the six letters, trims surrounding spaces and stores the
                // name with the score.
                if (isSoft1 || isFire || isSoft2) {
                    inputEnabled = false;

                    lastPlayerName = "";
                    for (int i = 0; i < nameLetters.length; i++) {
             lastPlayerName += nameLetters[i];
                    }
                    lastPlayerName = lastPlayerName.trim();
                    insertHighScore();
                    inputEnabled = true;
                    setScreen(15);
                } else {
                    if (isLeft) {
                        if (letterIndex > 0)
                            letterIndex--;
                    } else if (isRight) {
                        if (letterIndex < nameLetters.length - 1)
                            letterIndex++;
                    } else if (isUp) {
                        // Up moves to the next alphabet character and wraps from 9 back to the
                        // space; down moves back and wraps from the space to 9.
                        int index = alphabet.indexOf(nameLetters[letterIndex]);

                        if (index == alphabet.length() - 1)
                            index = -1;
                        nameLetters[letterIndex] = alphabet.substring(index + 1, index + 2);
                    } else if (isDown) {
                        int index = alphabet.indexOf(nameLetters[letterIndex]);

                        if (index == 0)
                            index = alphabet.length();
                        nameLetters[letterIndex] = alphabet.substring(index - 1, index);
                    }
                }
                renderFrame();
                break;
            case 17:
                // The left soft key keeps sound on and restores 50% if the volume was 0. Any other
                // key mutes. soundOptionIndex must already be a valid index into optionValues.
                if (isSoft1) {
                    if (volume == 0)
                        volume = 50;
                    optionValues[soundOptionIndex] = volume + "%";
                } else {
                    volume = 0;
                    optionValues[soundOptionIndex] = messages[8];
                }
                // Without a loaded fullScreenImage there is nothing to fade in, so the first splash
                // screen is skipped.
                setScreen(fullScreenImage == null ? 2 : 1);
                playMusic(menuMusic);
                LMVirtDispl.getDisplay(X.instance).callSerially(this);

                break;
        }
    }

    private void updateResultState() {
        // The name-entry screen opens only when score*10 beats the twelfth entry of highScoreList.
        // Otherwise play returns to the main menu.
        setScreen(score * 10 > highScoreList[11] ? 16 : 3);
    }

    /**
     * Paints the current screen into the off-screen buffer and shows it with flushGraphics. The
     * paint methods use redrawPending to decide how much to redraw, and it is cleared after every
     * frame.
     */
    private void renderFrame() {
        Graphics graphics = getGraphics();
        graphics.setClip(0, 0, 240, 320);
        switch (screenId) {
            case 1:
            case 2:
                drawPatternBackground(graphics, fullScreenImage, frameCounter);
                break;
            case 3:
                drawMainMenu(graphics);
                break;
            case 4:
                drawPauseMenu(graphics);
                break;
            case 5:
                drawGameView(graphics);
                break;
            case 6:
                paintWipe(graphics);
                break;
            case 7:
                paintStageIntro(graphics);
                break;
            case 8:
                drawOptionsMenu(graphics);
                break;
            case 9:
                paintHelp(graphics);
                break;
            case 10:
                if (fullScreenImage != null) {
                    graphics.drawImage(fullScreenImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 11:
                paintStory(graphics);
                break;
            case 12:
                paintLevelStats(graphics);
                break;
            case 13:
                paintDialog(graphics);
                break;
            case 14:
                drawPauseOptions(graphics);
                break;
            case 15:
                paintScores(graphics);
                break;
            case 16:
                paintNameEntry(graphics);
                break;
            case 17:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString(messages[44], 120, 160, Graphics.BASELINE | Graphics.HCENTER);
                graphics.drawString(messages[45], 5, 315, Graphics.BASELINE | Graphics.LEFT);
                graphics.drawString(messages[46], 235, 315, Graphics.BASELINE | Graphics.RIGHT);

                break;
            case 18:
                paintWipe(graphics);
                break;
            case 19:
                drawFrame(0, 0, 240, 320, graphics);
                drawMessages(graphics);
                break;
        }
        redrawPending = false;
        flushGraphics();
    }

    /**
     * Fade for the splash screens. Indexes 1 to 4 cover cells whose pattern entry is 0 with black
     * 8x8 squares over the centred picture; later patterns have fewer zeros (14, 11, 8, 4), so the
     * picture appears step by step. Index 0 leaves the screen black, and above 4 the whole picture
     * shows.
     */
    private static void drawPatternBackground(Graphics graphics, Image background, int patternIndex) {
        byte[][] emptyPattern =
                {
                        {0, 0, 0, 0},
                        {0, 1, 0, 0},
                        {0, 0, 0, 0},
                        {0, 0, 0, 1}

                };
        byte[][] modernRightPattern =
                {
                        {0, 0, 1, 0},
                        {0, 1, 0, 0},
                        {0, 0, 1, 0},
                        {1, 0, 0, 1}
                };
        byte[][] checkerboardOffsetPattern =
                {

                        {1, 0, 1, 0},
                        {0, 1, 0, 1},
                        {1, 0, 1, 0},
                        {1, 0, 0, 1}
                };
        byte[][] scatteredNoisePattern =
                {
                        {1, 1, 1, 0},
                        {0, 1, 1, 1},
                        {1, 0, 1, 1},
                        {1, 1, 0, 1}
                };
        byte[][] pattern = null;

        switch (patternIndex) {
            case 1:
                pattern = emptyPattern;
                break;
            case 2:
                pattern = modernRightPattern;
                break;
            case 3:
                pattern = checkerboardOffsetPattern;
                break;
            case 4:
                pattern = scatteredNoisePattern;
                break;
        }

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);

        if (patternIndex > 0 && background != null) {
            graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (pattern != null) {
            // 40 rows by 30 columns of 8 px cells cover the 240x320 screen.
            for (int y = 0; y < 40; y++) {
                for (int x = 0; x < 30; x++) {
                    if (pattern[y % 4][x % 4] == 0) {
                        graphics.fillRect(x * 8, y * 8, 8, 8);
                    }
                }
            }
        } else if (screenId == 1) {
            graphics.setFont(menuFont);
            graphics.setColor(255, 255, 255);
            int centerX = 120;
            int y = 320 - 9;
            graphics.drawString(messages[11], centerX, y, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    /**
     * Tiles image 13 over the screen, then draws the logo and art. The selected entry gets a bar
     * sized to its text: a 40 px entry in row 1 fills x 140 to 183 and y 182 to 192.
     */
    private void drawMainMenu(Graphics graphics) {
        for (int offsetY = 0; offsetY < 320; offsetY += images[13].getHeight()) {
            for (int offsetX = 0; offsetX < 240; offsetX += images[13].getWidth()) {
                graphics.drawImage(images[13], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
            }
        }

        graphics.drawImage(images[17], 125, 116, Graphics.TOP | Graphics.LEFT);

        graphics.drawImage(images[15], 25, 68, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < mainMenuItems.length; i++) {
            if (i == mainMenuIndex) {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(57, 75, 96);
                int entryWidth = textWidth(mainMenuItems[i]);
                graphics.fillRect(160 - entryWidth / 2, 171 + i * 11, entryWidth + 4, 11);
            }
            drawTextCentered(mainMenuItems[i], 162, 171 + i * 11, graphics);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * The first paint draws the pause menu and game view underneath; later paints only redraw the
     * options box.
     */
    private void drawPauseOptions(Graphics graphics) {
        if (redrawPending) {
            drawPauseMenu(graphics);
            graphics.setClip(0, 0, 240, 320);
        }
        drawOptionsMenu(graphics);
    }

    private void drawPauseMenu(Graphics graphics) {
        if (redrawPending) {
            drawGameView(graphics);
            graphics.setClip(0, 0, 240, 320);
        }

        int optionCount = pauseMenuItems.length;
        int optionHeight = 11;
        int headerHeight = 35;
        // The box height is pauseMenuHeight plus 35 px of frame and header. The box is centred
        // vertically on y 160.
        int menuHeight = pauseMenuHeight + headerHeight;
        int menuWidth = 110;
        int marginX = 65;

        // Example: pauseMenuHeight 44 gives a 79 px box starting at y 121, with rows from y 144.
        int menuY = 160 - menuHeight / 2;
        int selectorY = menuY + 23;
        drawFrame(marginX, menuY, menuWidth, menuHeight, graphics);
        for (int i = 0; i < optionCount; i++) {
            int rowY = selectorY + i * optionHeight;

            if (pauseMenuIndex == i) {

                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(57, 75, 96);
                graphics.fillRect(marginX + 15, rowY, menuWidth - 30, optionHeight);
            }

            drawTextCentered(pauseMenuItems[i], 120, rowY + 1, graphics);
        }
    }

    private void drawOptionsMenu(Graphics graphics) {
        int optionHeight = 11;
        int HEADER = 35;
        int menuHeight = optionsMenuHeight + HEADER;
        int menuWidth = 125;
        // Example: height 95 + 35 gives a 130 px box starting at y 95, with rows from y 118.
        int menuY = 160 - menuHeight / 2;
        int menuX = 58;
        int optionsStartY = menuY + 23;
        drawFrame(menuX, menuY, menuWidth, menuHeight, graphics);
        int rowY = optionsStartY;
        for (int i = 0; i < optionLabels.length; i++) {
            // A row with a value text is 21 px tall: the label, with the value on a second line. A
            // row without one is 11 px. optionValues must be as long as optionLabels.
            int itemHeight = optionValues[i] == null ? optionHeight : 21;
            if (optionIndex == i) {

                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(57, 75, 96);
                graphics.fillRect(menuX + 15, rowY, menuWidth - 30, itemHeight);
            }
            if (optionValues[i] != null) {
                drawText(optionLabels[i], menuX + 18, rowY + 1, graphics);
                int valueWidth = textWidth(optionValues[i]);
                drawText(optionValues[i], 168 - (valueWidth + 4), rowY + 9 + 2, graphics);
            } else {
                drawTextCentered(optionLabels[i], 120, rowY + 1, graphics);
            }
            rowY += itemHeight;
        }
    }

    private void drawGameView(Graphics graphics) {
        // A negative camera, used for small centred maps, leaves borders the layers do not cover,
        // so the screen is cleared first.
        if (cameraX < 0 || cameraY < 0) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, viewHeight);
        }

        layers.setViewWindow(cameraX, cameraY, 240, viewHeight);
        layers.paint(graphics, 0, 0);

        graphics.drawImage(images[21], 2, 2, Graphics.TOP | Graphics.LEFT);


        for (int i = keySprites.length - 1; i >= 0; i--) {
            if (keySprites[i] != null)
                keySprites[i].paint(graphics);
        }

        // hp bar


        int healthBarWidth = ((health << 8) << 8) / 256000 * 10496 >> 8 >> 8;

        // healthBarWidth, computed just above, is health * 41 / 1000 in fixed point: 256000 is
        // 1000 << 8 and 10496 is 41 << 8. Health 1000 gives 41 px and 500 gives 20.
        if (hurtFlash) {

            graphics.setColor(255, 255, 255);
            graphics.fillRect(30, 7, healthBarWidth, 10);
            hurtFlash = false;

        }
        // Below 150 health a double red border blinks, toggling every 500 ms.
        if (health < 150) {

            if ((lastBlinkTime + 500) < System.currentTimeMillis()) {
                lastBlinkTime = System.currentTimeMillis();
                blinkOn = !blinkOn;
            }
            if (blinkOn && health > 0) {
                graphics.setColor(255, 0, 0);
                graphics.drawRect(0, 0, 239, 319);
                graphics.drawRect(1, 1, 237, 317);
            }
        }
        graphics.setColor(0, 0, 0);
        // The part of the 41 px bar beyond healthBarWidth is blacked out, 21 px at health 500.
        graphics.fillRect(30 + healthBarWidth, 7, 41 - healthBarWidth, 10);
        if (remoteMines > 0) {
            remoteMineIcon.paint(graphics);
            if (remoteMines > 1) {
                drawText(remoteMines + "", remoteMineIcon.getX() + remoteMineIcon.getWidth() + 1,

                        remoteMineIcon.getY() + (remoteMineIcon.getHeight() >> 1) - 4, graphics);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        if (bombCount > 0) {
            bombIcon.paint(graphics);
            if (bombCount > 1) {
                drawText(bombCount + "", bombIcon.getX() + bombIcon.getWidth() + 1,

                        bombIcon.getY() + (bombIcon.getHeight() >> 1) - 4, graphics);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        if (freezeTimer > 0) {
            freezeIcon.paint(graphics);

            graphics.setColor(0, 0, 0);

            graphics.fillRect(freezeIcon.getX() - 3, (freezeIcon.getY() + 11) - 1, 22, 4);
            graphics.setColor(255, 0, 0);

            int yPos = freezeIcon.getY() + 11;
            // 76800 is 300 << 8 and 4864 is 19 << 8, so the bar is freezeTimer * 19 / 300: 19 px
            // at 300 and 9 px at 150.
            int barWidth = ((freezeTimer << 8) << 8) / 76800 * 4864 >> 8 >> 8;

            graphics.drawRect(freezeIcon.getX() - 2, yPos, barWidth, 1);
        }
        // floatingText sits at world coordinates (floatingTextX, floatingTextY). Subtracting the
        // camera converts them to screen coordinates.
        if (scoreTick >= 0) {
            drawText(floatingText, floatingTextX - cameraX, floatingTextY - cameraY, graphics);

        }
        // Drawn every frame at the right-aligned x worked out in updateScoreText.
        drawText(scoreText, scoreTextX, scoreTextY, graphics);
    }

    /**
     * Paints the game view (only when a full redraw is pending),
     * followed by drawFrame() (border) and drawMessages().
     */
    private void paintStory(Graphics g) {
        if (redrawPending) {
            drawGameView(g);
            g.setClip(0, 0, 240, 320);
        }
        drawFrame(0, 0, 240, 320, g);
        drawMessages(g);
    }

    /**
     * Paints a black screen with the stage number in the middle
     * and a prompt at the bottom.
     */
    private void paintStageIntro(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        drawTextCentered(messages[12] + " " + (levelIndex + 1), 120, 156, g);
        drawTextCentered(messages[11], 120, 309, g);
    }

    private void paintHelp(Graphics g) {
        drawFrame(0, 0, 240, 320, g);
        drawMessages(g);
    }

    /**
     * Paints a centred dialog box over the game view. The second line of text
     * is selected by keyColour (0 to 3).
     */
    private void paintDialog(Graphics g) {
        if (redrawPending)
            drawGameView(g);
        String cancelText = null;
        switch (keyColour) {
            case 0:
                cancelText = messages[16];
                break;
            case 1:
                cancelText = messages[15];
                break;
            case 2:
                cancelText = messages[17];
                break;
            case 3:
                cancelText = messages[19];
                break;
        }
        // keyColour must be 0 to 3. Any other value leaves cancelText null, and concat then
        // throws.
        cancelText = cancelText.concat(" " + this.messages[18]);
        int w2 = textWidth(this.messages[14]);
        int typeTextWidth = textWidth(cancelText);
        if(typeTextWidth > w2)
            w2 = typeTextWidth;
        w2+=40; // okraj okolo textu
        drawFrame(120 - (w2) / 2, 124, w2, 72, g);
        drawTextCentered(this.messages[14], 120, 151, g);
        drawTextCentered(cancelText, 120, 162, g);
    }

    /**
     * Paints the results screen: four labelled rows with the time and three
     * percentages. On a full redraw everything is drawn, otherwise only the
     * value that belongs to the current phase (3 to 6).
     */
    private void paintLevelStats(Graphics g) {
        g.setColor(0, 0, 0);
        if (redrawPending) {
            g.fillRect(0, 0, 240, 320);
            drawTextCentered(messages[12] + " " + messages[13] + "!", 240 / 2, 10, g);
            drawText(messages[21], 10, 40, g);
            drawText(messages[22], 10, 63, g);
            drawText(messages[20], 10, 86, g);
            drawText(messages[23], 10, 109, g);
        }
        if (phase == 3 || redrawPending) {
            // shownTime counts seconds; 125 is shown as "2:05".
            int minutes = (int) (shownTime / 60);  // minuty
            int seconds = (int) (shownTime % 60);  // sekundy
            String timeString = minutes + ":" + ((seconds < 10) ? "0" : "") + seconds;
            int textEnd = textWidth(timeString);
            // Each value is cleared with a black box first, because between full redraws only the
            // counting row is repainted.
            g.fillRect(230 - (textEnd + 10), 40 + 9, textEnd + 10, 9);
            drawText(timeString, 230 - textEnd, 40 + 9, g);
        }
        if (phase == 4 || redrawPending) {
            int textEnd = textWidth(shownKills + "%");
            g.fillRect(230 - textEnd, 63 + 9, textEnd, 9);
            drawText(shownKills + "%", 230 - textEnd, 63 + 9, g);
        }
        if (phase == 5 || redrawPending) {
            int textEnd = textWidth(shownSecrets + "%");
            g.fillRect(230 - textEnd, 86 + 9, textEnd, 9);
            drawText(shownSecrets + "%", 230 - textEnd, 86 + 9, g);
        }
        if (phase == 6 || redrawPending) {
            int textEnd = textWidth(shownItems + "%");
            g.fillRect(230 - textEnd, 109 + 9, textEnd, 9);
            drawText(shownItems + "%", 230 - textEnd, 109 + 9, g);
        }

        g.setClip(0, 0, 240, 320);
        // The player's strip is cleared every frame, so the running sprite leaves no trail.
        g.fillRect(0, player.getY(), 240, player.getHeight());
        player.paint(g);
        redrawPending = false;
    }

    /**
     * Paints the high-score board: a bordered frame with all 12 name+score
     * pairs listed vertically.
     */
    private void paintScores(Graphics g) {
        drawFrame(5, 5, 230, 320 - 10, g);
        for (int i = 0; i < 12; i++) {
            // Rows are 22 px apart, with the name on the first line and the right-aligned score 9
            // px lower.
            drawText(this.highScoreNames[(i)], 20, 25 + i * 22, g);
            int scoreWidth = textWidth(String.valueOf(this.highScoreList[i]));
            drawText(String.valueOf(this.highScoreList[i]), 220 - scoreWidth, 25 + i * 22 + 9, g);
        }
    }

    /**
     * Paints the game view and, once wipeStep is past 5, black bars that
     * close in from the top and bottom (fixed-point arithmetic, x256);
     * past step 10 two thin lines grow in from the sides.
     */
    private void paintWipe(Graphics g) {
        drawGameView(g);
        if (wipeStep > 5) {
            g.setClip(0, 0, 240, 320);
            int topHeight = 159;
            int bottomHeight = 159;
            if (wipeStep < 11) {
                // Fixed point with 8 fractional bits: 1280 is 5 << 8, so (wipeStep - 5) << 16 /
                // 1280 is the fraction wipeStep-5 over 5, and the product is shifted back by 16.
                // At step 6 this gives 65536 / 1280 = 51, 51 * 40704 >> 16 = 31 px; at step 10 it
                // gives exactly 159.
                topHeight = ((wipeStep - 5) << 8 << 8) / 1280 * (159 << 8) >> 8 >> 8;
                bottomHeight = ((wipeStep - 5) << 8 << 8) / 1280 * (159 << 8) >> 8 >> 8;
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, topHeight); // ↓
            g.fillRect(0, 320 - bottomHeight, 240, bottomHeight); // ↑
            if (wipeStep > 10) {
                // 30464 is 119 << 8, so the side lines grow from 23 px at step 11 to 119 px at
                // step 15.
                int leftWidth = ((wipeStep - 10) << 8 << 8) / 1280 * 30464 >> 8 >> 8;
                int rightWidth = ((wipeStep - 10) << 8 << 8) / 1280 * 30464 >> 8 >> 8;
                g.fillRect(0, topHeight, leftWidth, 2);
                g.fillRect(240 - rightWidth, topHeight, rightWidth, 2);
            }
        }
    }

    // Paints the character grid with the cursor on the selected character
    private void paintNameEntry(Graphics g) {
        drawFrame(5, 5, 230, 320 - 10, g);
        g.setFont(menuFont);
        g.setColor(255, 255, 255);
        g.drawString(messages[43], 240 / 2, 15 + menuFont.getHeight(), Graphics.HCENTER | Graphics.BASELINE);
        // Six 13 px boxes: startX = 120 - 39 = 81. The arrow images above and below mark the
        // current box.
        int startX = (240 / 2) - ((nameLetters.length * 13) / 2);
        int rowY = 15 + menuFont.getHeight() + 10;

        for (int i = 0; i < this.nameLetters.length; i++) {
            g.setClip(0, 0, 240, 320);
            g.setColor(letterIndex == i ? 255 : 57, letterIndex == i ? 255 : 75, letterIndex == i ? 255 : 96);
            g.drawRect(startX + i * 13 + 1, rowY, 11, 11);
            drawTextCentered(this.nameLetters[(i)], startX + i * 13 + 6, rowY + 1, g);
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(images[14], 6 + startX + letterIndex * 13, rowY - 2, (Graphics.BOTTOM|Graphics.HCENTER));
        g.drawImage(images[12], 6 + startX + letterIndex * 13, rowY + 13 + 1, (Graphics.TOP|Graphics.HCENTER));
        drawMessages(g);
    }

    /** Recreates the settings RMS store ("A") and writes the current values if it is empty. */
    private static void createSettingsStore() {
        try {
            // The store is deleted first, so the new store is normally empty and gets a fresh
            // record. If the delete fails, an existing record is kept and settingsRecordId is not
            // updated.
            RecordStore.deleteRecordStore("A");
        } catch (Exception e) {
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("A", true);
            if (recordStore.getNumRecords() == 0) {
                // Record layout shared with loadSettings and saveSettings: effectsOn,
                // selectedLevel, volume, vibrateEnabled and reachedLevel, in this order.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream outputStream;
                (outputStream = new DataOutputStream(byteArrayOutputStream)).writeBoolean(effectsOn);
                outputStream.writeInt(selectedLevel);
                outputStream.writeInt(volume);
                outputStream.writeBoolean(vibrateEnabled);
                outputStream.writeInt(reachedLevel);
                settingsRecordId = recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignoredException) {
            }
        }
    }

    /** Loads settings from the RMS store ("A"); recreates the store if reading fails. */
    private void loadSettings() {
        RecordStore recordStore = null;
        try {
            // If the store is missing, opening it without create throws, and createSettingsStore
            // writes the current values as defaults.
            recordStore = RecordStore.openRecordStore("A", false);
            RecordEnumeration enumerateRecords;
            // The first record the enumeration yields is taken as the settings record, and its id
            // is kept for saveSettings.
            settingsRecordId = (enumerateRecords = recordStore.enumerateRecords(null, null, false)).nextRecordId();
            byte[] record = recordStore.getRecord(settingsRecordId);
            DataInputStream inputStream;
            effectsOn = (inputStream = new DataInputStream(new ByteArrayInputStream(record))).readBoolean();
            selectedLevel = inputStream.readInt();
            volume = inputStream.readInt();
            vibrateEnabled = inputStream.readBoolean();
            reachedLevel = inputStream.readInt();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            createSettingsStore();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignoredException) {
            }
        }
    }


    /** Saves the current settings to the RMS store ("A"). */
    public static void saveSettings() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("A", false);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream outputStream;
            (outputStream = new DataOutputStream(byteArrayOutputStream)).writeBoolean(effectsOn);
            outputStream.writeInt(selectedLevel);
            outputStream.writeInt(volume);
            outputStream.writeBoolean(vibrateEnabled);
            outputStream.writeInt(reachedLevel);
            // Overwrites the record found by loadSettings or createSettingsStore. Any failure is
            // ignored and the old values stay stored.
            recordStore.setRecord(settingsRecordId, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignoredException) {
            }
        }
    }

    /**
     * Reads twelve name and score pairs, then lastPlayerName. Any read failure rebuilds the whole
     * store with defaults.
     */
    private void loadScores() {
        String prefix = "ZX";
        String suffix = "13";
        RecordStore recordStore = null;
        boolean recordFound = false;
        try {
            recordStore = RecordStore.openRecordStore("H", false);
            RecordEnumeration enumerateRecords;
            scoresRecordId = (enumerateRecords = recordStore.enumerateRecords(null, null, false)).nextRecordId();
            byte[] record = recordStore.getRecord(scoresRecordId);
            DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(record));
            for (int i = 0; i < 12; i++) {
                this.highScoreNames[i] = inputStream.readUTF();
                this.highScoreList[i] = inputStream.readInt();
                // specialne meno v tabulke vypne damageEnabled
                if (this.highScoreNames[i].equals(prefix + suffix + suffix)) {
                    this.damageEnabled = false;
                }
            }
            this.lastPlayerName = inputStream.readUTF();
            recordStore.closeRecordStore();
            recordFound = true;
        } catch (Exception e) {
            recordFound = false;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignoredException) {
            }
        }
        // Reaching here without a record, whether the store is missing or the data is short,
        // replaces the whole table.
        if (!recordFound) {
            createScoresStore();
        }
    }

    /**
     * Deletes any old store first, then fills both the record and the in-memory table with the
     * same defaults.
     */
    private final void createScoresStore() {
        try {
            RecordStore.deleteRecordStore("H");
        } catch (Exception e) {

        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("H", true);
            if (recordStore.getNumRecords() == 0) {
                // 12 predvolenych zaznamov (meno + skore) a prazdny retazec na konci
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream outputStream = new DataOutputStream(byteArrayOutputStream);
                for (int i = 0; i < 12; i++) {
                    this.highScoreNames[i] = "PLAYER";
                    this.highScoreList[i] = 10;
                    outputStream.writeUTF(this.highScoreNames[i]);
                    outputStream.writeInt(this.highScoreList[i]);
                }
                this.lastPlayerName = "";
                outputStream.writeUTF(this.lastPlayerName);
                scoresRecordId = recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignoredException) {
            }
        }
    }

    private void saveScores() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("H", false);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < 12; i++) {
                outputStream.writeUTF(this.highScoreNames[i]);
                outputStream.writeInt(this.highScoreList[i]);
            }
            outputStream.writeUTF(this.lastPlayerName);
            // Requires scoresRecordId from loadScores or createScoresStore. Every name and
            // lastPlayerName must be non-null, or writeUTF throws and nothing is saved.
            recordStore.setRecord(scoresRecordId, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignoredException) {
            }
        }
    }

    /**
     * Loads a PNG image from the JAR resources into the images[] array.
     * Calls System.gc() before loading.
     * Returns null on failure.
     */
    private static Image loadImage(int imgId) {
        try {
            images[imgId] = null;
            System.gc();
            images[imgId] = Image.createImage("/" + imageNames[imgId] + ".png");
            return images[imgId];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Frees all level-specific data: sets all object arrays, map arrays,
     * layers and the LayerManager to null and calls System.gc().
     */
    private void clearLevel() {
        actorTypes = null;
        actors = null;
        actorLeftBounds = null;
        actorRightBounds = null;
        hopperHealth = null;
        actorDirections = null;
        actorSteps = null;
        actorStartLeft = null;
        actorEndRight = null;
        walkerHealth = null;
        actorFlags = null;
        actorStates = null;
        actorStartX = null;
        actorEndX = null;
        shooterHealth = null;
        actorFacing = null;
        actorPhases = null;
        actorActive = null;
        playerFacings = null;
        platformGroups = null;
        actorEnabled = null;
        actorMin = null;
        actorMax = null;
        actorAxes = null;
        board2Groups = null;
        board2Enabled = null;
        board2Min = null;
        board2Max = null;
        board2Axes = null;

        groundLayer = null;
        mapLayer = null;
        decorLayer = null;
        cellGroups = null;
        cellTypes = null;
        tileFlags = null;
        collisionFlags = null;

        layers = null;
        System.gc();
    }

    /**
     * Loads a level from a binary .b file (e.g. /0.b, /1.b).
     * Clears the previous level first, creates an empty LayerManager, then reads
     * the array sizes, the map cell data and the tile layer / sprite sections.
     * Errors are ignored.
     */
    private void loadLevel(int fi) {
        // File layout: a char section count, width and height bytes, and 24 shorts sizing the
        // per-type arrays. Four bytes per cell follow, column by column, then the sections: 0 is a
        // tile layer (image, tile width, tile height, one byte per cell) and 1 is a sprite list.
        // Tile sections fill groundLayer, mapLayer and decorLayer by their position 0, 1 and 2.
        try {
            clearLevel();

            // pocitadla objektov jednotlivych typov
            int hopperIndex = 0; int walkerIndex = 0; int shooterIndex = 0; int board2Index = 0; int playerIndex = 0; int boardIndex = 0;
            layers = new LayerManager();
            InputStream fileStream = (this.getClass()).getResourceAsStream("/" + fi + ".b");
            char numLayers;
            DataInputStream map = (new DataInputStream(fileStream));
            numLayers = map.readChar();    // pocet sekcii
            mapWidth = map.readUnsignedByte();  // sirka mapy v dlazdiciach
            mapHeight = map.readUnsignedByte();  // vyska mapy v dlazdiciach

            // 24 velkosti poli; pouzivaju sa len niektore indexy
            for(int i=0; i<24; i++) {
                short count = map.readShort();
                switch (i) {
                    case 3:
                        actorLeftBounds = new int[count];
                        actorRightBounds = new int[count];
                        hopperHealth = new short[count];
                        actorDirections = new short[count];
                        actorSteps = new short[count];
                        break;
                    case 5:
                        actorStartLeft = new int[count];
                        actorEndRight = new int[count];
                        walkerHealth = new short[count];
                        actorFlags = new short[count];
                        actorStates = new short[count];
                        break;
                    case 7:
                        actorStartX = new int[count];
                        actorEndX = new int[count];
                        shooterHealth = new short[count];
                        actorFacing = new short[count];
                        actorPhases = new short[count];
                        actorActive = new short[count];
                        break;
                    case 8:
                        playerFacings = new short[count];
                        break;
                    case 9:
                        platformGroups = new short[count];
                        actorEnabled = new short[count];
                        actorMin = new int[count];
                        actorMax = new int[count];
                        actorAxes = new short[count];
                        break;
                    case 18:
                        board2Groups = new short[count];
                        board2Enabled = new short[count];
                        board2Min = new int[count];
                        board2Max = new int[count];
                        board2Axes = new short[count];
                        break;
                }
            }

            cellGroups = new short[mapWidth][mapHeight];
            cellTypes = new short[mapWidth][mapHeight];
            tileFlags = new short[mapWidth][mapHeight];
            collisionFlags = new short[mapWidth][mapHeight];
            for (int mapx = 0; mapx < mapWidth; mapx++) {
                for (int mapy = 0; mapy < mapHeight; mapy++) {
                    // Per cell the order is group, type, flags and collision, with x in the outer
                    // loop and y in the inner one.
                    this.cellGroups[mapx][mapy] = (short) map.readUnsignedByte();
                    this.cellTypes[mapx][mapy] = (short) map.readUnsignedByte();
                    this.tileFlags[mapx][mapy] = (short) map.readUnsignedByte();
                    this.collisionFlags[mapx][mapy] = (short) map.readUnsignedByte();
                }
            }

            // Sekcie: 0 = dlazdicova vrstva, 1 = zoznam spritov
            for(int i = 0; i < numLayers; i++) {
                // readChar reads two bytes, so section kinds, image indexes and frame sizes are
                // 16-bit values.
                int layerHdr = map.readChar();
                switch (layerHdr) {
                    case 0: {
                        char type = map.readChar(); // index obrazka
                        char tileWidth = map.readChar(); // sirka dlazdice
                        char tileHeight = map.readChar(); // vyska dlazdice
                        // type is used directly as an index into images, so it must be below 24.
                        TiledLayer tiledLayer = new TiledLayer(mapWidth, mapHeight, images[type], tileWidth, tileHeight);
                        switch (i) {
                            case 0:
                                groundLayer = tiledLayer;
                                break;
                            case 1:
                                mapLayer = tiledLayer;
                                break;
                            case 2:
                                decorLayer = tiledLayer;
                                break;
                        }
                        // The cells are stored column by column, one unsigned byte each, the same
                        // order as the four map arrays above.
                        for (int column = 0; column < mapWidth; column++) {
                            for (int row = 0; row < mapHeight; row++) {
                                tiledLayer.setCell(column, row, map.readUnsignedByte());
                            }
                        }
                        break;
                    }
                    case 1: {
                        int amount = 0, frameHeight = 0;
                        char type = 0, frameWidth = 0;
                        amount = map.readShort();
                        actors = new Sprite[amount];
                        actorTypes = new int[amount][2];
                        for (int i2 = 0; i2 < amount; i2++) {
                            type = map.readChar(); // index obrazka
                            frameWidth = map.readChar(); // sirka snimky
                            frameHeight = map.readChar(); // vyska snimky
                            actors[i2] = new Sprite(images[type], frameWidth, frameHeight);
                            // x and y are 32-bit ints, read in that order, and the starting frame
                            // is a char.
                            actors[i2].setPosition(map.readInt(), map.readInt());
                            actors[i2].setFrame(map.readChar());
                            actorTypes[i2][0] = type;
                            // dalsie udaje zavisia od obrazka objektu
                            switch (type) {
                                case 3:
                                    // The per-type counter becomes the sprite's index into its
                                    // type's arrays, so actors[i2] and e.g.
                                    // actorLeftBounds[actorTypes[i2][1]] describe the same object.
                                    actorTypes[i2][1] = hopperIndex;
                                    actorLeftBounds[hopperIndex] = map.readShort();
                                    actorRightBounds[hopperIndex] = map.readShort();
                                    hopperHealth[hopperIndex] = (short) map.readUnsignedByte();
                                    actorDirections[hopperIndex] = (short) map.readUnsignedByte();
                                    actorSteps[hopperIndex] = (short) map.readUnsignedByte();
                                    hopperIndex++;
                                    break;
                                case 5:
                                    actorTypes[i2][1] = walkerIndex;
                                    actorStartLeft[walkerIndex] = map.readShort();
                                    actorEndRight[walkerIndex] = map.readShort();
                                    walkerHealth[walkerIndex] = (short) map.readUnsignedByte();
                                    actorFlags[walkerIndex] = (short) map.readUnsignedByte();
                                    actorStates[walkerIndex] = (short) map.readUnsignedByte();
                                    walkerIndex++;
                                    break;
                                case 7:
                                    actorTypes[i2][1] = shooterIndex;
                                    actorStartX[shooterIndex] = map.readShort();
                                    actorEndX[shooterIndex] = map.readShort();
                                    shooterHealth[shooterIndex] = (short) map.readUnsignedByte();
                                    actorFacing[shooterIndex] = (short) map.readUnsignedByte();
                                    actorPhases[shooterIndex] = (short) map.readUnsignedByte();
                                    actorActive[shooterIndex] = (short) map.readUnsignedByte();
                                    shooterIndex++;
                                    break;
                                case 8:
                                    actorTypes[i2][1] = playerIndex;
                                    playerFacings[playerIndex] = (short) map.readUnsignedByte();
                                    playerIndex++;
                                    break;
                                case 9:
                                    actorTypes[i2][1] = boardIndex;
                                    platformGroups[boardIndex] = (short) map.readUnsignedByte();
                                    actorEnabled[boardIndex] = (short) map.readUnsignedByte();
                                    actorMin[boardIndex] = map.readShort();
                                    actorMax[boardIndex] = map.readShort();
                                    actorAxes[boardIndex] = (short) map.readUnsignedByte();
                                    boardIndex++;
                                    break;
                                case 18:
                                    actorTypes[i2][1] = board2Index;
                                    board2Groups[board2Index] = (short) map.readUnsignedByte();
                                    board2Enabled[board2Index] = (short) map.readUnsignedByte();
                                    board2Min[board2Index] = map.readShort();
                                    board2Max[board2Index] = map.readShort();
                                    board2Axes[board2Index] = (short) map.readUnsignedByte();
                                    board2Index++;
                                    break;
                            }
                        }
                        break;
                    }
                }
            }
            map.close();
        } catch (Exception e) {
        }
    }



    /**
     * When the canvas is shown again, the whole frame is repainted and the loop that run() left
     * stopped is started again.
     */
    public final void showNotify() {
        redrawPending = true;
        renderFrame();
        LMVirtDispl.getDisplay(X.instance).callSerially(this);
    }

    /**
     * Leaving the game screen opens the pause menu. setScreen(4) also turns startTime into an
     * elapsed span, so time away is not counted.
     */
    public final void hideNotify() {
        if (screenId == 5)
            setScreen(4);
    }

    /**
     * New game: no weapons and a zero score. updateScoreText(0, …) builds the "00000" text without
     * a floating number.
     */
    private void resetState() {
        activeWeapon = -1;
        bombCount = 0;
        remoteMines = 0;
        score = 0;
        updateScoreText(0, 0, 0);
    }

    private void clearSprites() {
        clearArray(keySprites);
        clearArray(enemyShots);
        clearArray(shots);
        clearArray(bombs);
        remoteMine = null;
        System.gc();
    }

    private static void clearArray(Object array[]) {
        for (int i = 0; i < array.length; i++)
            array[i] = null;

    }

    /**
     * Finds the player, picks the tile table and platform arrays for the level, resets counters
     * and pickups, places the camera and fills the LayerManager. The append order makes decorLayer
     * paint in front, then the actors, mapLayer and groundLayer at the back.
     */
    private void initLevel() {
        for (int i = 0; i < actorTypes.length; i++) {
            if (actorTypes[i][0] != 8)   continue;
            player = actors[i];
            break;
        }

        if (levelIndex < 12) {
            jetpackEnabled = false;
            animTiles = animTilesA;
        } else {
            jetpackEnabled = true;
            animTiles = animTilesB;
            // From level 12 the type-18 platform data takes the place of type-9 data, so
            // updateActors and updateTiles read one set of arrays.
            platformGroups = board2Groups;
            actorEnabled = board2Enabled;
            actorMin = board2Min;
            actorMax = board2Max;
            actorAxes = board2Axes;
        }

        secretCount = 0;
        // itemCount and enemyCount must start at 0 because initSprites counts actors into them.
        itemCount = 0;
        enemyCount = 0;
        secretsFound = 0;
        collectedItems = 0;
        enemiesKilled = 0;
        health = 1000;
        scoreTick = -1;
        startTime = 0L;
        blinking = false;
        // secretCount ends as the number of cells of type 9 or 15; cellTypes is indexed [x][y].
        for (int i = 0; i < mapHeight; i++) {
            for (int i5 = 0; i5 < mapWidth; i5++) {
                int cellId = cellTypes[i5][i];
                switch (cellId) {
                case 9:
                case 15:
                    secretCount++;
                    break;
                }
            }
        }

        clearArray(keySprites);
        clearArray(enemyShots);
        clearArray(shots);
        clearArray(bombs);
        remoteMine = null;
        keyColour = -1;
        hurtFlash = false;
        leftJumpHeld = false;
        rightJumpHeld = false;
        remoteMine = null;
        // The facing comes from the first type-8 record. With flags 2, alignSprite shifts only
        // when it mirrors the sprite for transform 1.
        alignSprite(player, 2, playerFacings[0]);
        playerFacing = playerFacings[0];
        setState(0);
        // A 38 px sprite between 82 px margins leaves 38 px of horizontal slack. Vertically the
        // 142 px margins pin the player near the middle.
        marginRight = marginLeft = 82;
        marginTop = marginBottom = 142;
        initSprites();
        cameraX = 0;
        cameraY = 0;
        // Center maps smaller than the 240x320 screen
        if (mapHeight * 16 < 320)
            cameraY = (mapHeight * 16) / 2 - 160;
        // Example: mapWidth 10 gives 160 pixels, so cameraX = 80 - 120 = -40; maps at least 240
        // wide keep 0.
        if (mapWidth * 16 < 240)
            cameraX = (mapWidth * 16) / 2 - 120;
        updateCamera();
        layers.append(decorLayer);
        placeTiles();
        for (int i = 0; i < actors.length; i++)
            layers.append(actors[i]);

        layers.append(mapLayer);
        layers.append(groundLayer);
    }

    /**
     * Creates one animated tile per animTiles row, starting at its first tile, then scans the map.
     * A cell whose tile appears in row i gets animated tile i or a fixed tile chosen by cellTypes
     * and tileFlags. Type 2 with flag 1 uses i + 8, and type 6 uses i + 8 while off, matching
     * updateTiles.
     */
    private void placeTiles() {
        animatedTileIds = new int[animTiles.length];
        animFrameIndex = new int[animTiles.length];
        for (int i = 0; i < animTiles.length; i++) {
            // createAnimatedTile returns negative ids starting at -1. setCell accepts them, and
            // updatePlayer changes what they show with setAnimatedTile.
            animatedTileIds[i] = mapLayer.createAnimatedTile(animTiles[i][0]);
            animFrameIndex[i] = 0;
        }

        // Replace cells belonging to an animation with its animated tile, depending on tile type and state
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                for (int i = 0; i < animatedTileIds.length; i++) {
                    if (indexOfShort(mapLayer.getCell(x, y), animTiles[i]) != -1)
                        switch (cellTypes[x][y]) {
                        case 2:
                            if (tileFlags[x][y] == 1)
                                mapLayer.setCell(x, y, animatedTileIds[i + 8]);
                            break;

                        case 3:
                            if (tileFlags[x][y] == 1)
                                mapLayer.setCell(x, y, animatedTileIds[i]);
                            break;

                        case 5:
                            if (tileFlags[x][y] == 0) {
                                if (i == 1)
                                    mapLayer.setCell(x, y, 0);
                            } else {
                                mapLayer.setCell(x, y, animatedTileIds[i]);
                            }
                            break;

                        case 6:
                            if (tileFlags[x][y] == 0)
                                mapLayer.setCell(x, y, animatedTileIds[i + 8]);
                            else
                                mapLayer.setCell(x, y, animatedTileIds[i]);
                            break;

                        case 11:
                            if (tileFlags[x][y] == 0) {
                                if (i == 4) {
                                    mapLayer.setCell(x, y, 2);
                                } else if (i == 5) {
                                    mapLayer.setCell(x, y, 0);
                                } else if (i == 6) {
                                    mapLayer.setCell(x, y, 3);
                                }
                            } else {
                                mapLayer.setCell(x, y, animatedTileIds[i]);
                            }
                            break;

                        case 12:
                            if (tileFlags[x][y] == 0) {
                                if (i == 24) {
                                    mapLayer.setCell(x, y, 150);
                                } else if (i == 25) {
                                    mapLayer.setCell(x, y, 0);
                                } else if (i == 26)
                                    mapLayer.setCell(x, y, 165);
                            } else {
                                mapLayer.setCell(x, y, animatedTileIds[i]);
                            }
                            break;

                        default:
                            mapLayer.setCell(x, y, animatedTileIds[i]);
                            break;
                        }
                }
            }
        }

    }

    /**
     * Scans from the end, so the last matching index is returned; value is cut to short before
     * comparing, so values above 32767 wrap. Returns -1 when absent.
     */
    private static int indexOfShort(int value, short values[]) {
        for (int i = values.length - 1; i >= 0; i--)
            if (values[i] == (short)value)
                return i;

        return -1;
    }

    private void initSprites() {
        for (int i = 0; i < actorTypes.length; i++)
            switch (actorTypes[i][0]) {
            // Types 3, 5 and 7 are counted in enemyCount and types 20 and 22 in itemCount;
            // actorTypes[i][1] must be a valid index into the table used for that type. Type 3
            // keeps its existing frame sequence.
            case 3:
                enemyCount++;
                alignSprite(actors[i], 2, actorDirections[actorTypes[i][1]]);
                break;

            case 5:
                actors[i].setFrameSequence(walkerFrames);
                alignSprite(actors[i], 2, actorFlags[actorTypes[i][1]]);
                enemyCount++;
                break;

            case 7:
                actors[i].setFrameSequence(shooterFrames);
                alignSprite(actors[i], 2, actorFacing[actorTypes[i][1]]);
                enemyCount++;
                break;

            case 20:
                actors[i].setFrameSequence(diskFrames);
                itemCount++;
                break;

            case 22:
                itemCount++;
                break;

            default:
                break;
            }
    }

    /**
     * Draws a bordered box: six one-pixel lines per side in graded colours and a filled interior.
     * Corner sprites cover the line ends, 35x26 at the top and 17x16 at the bottom.
     */
    private void drawFrame(int x, int y, int w, int h, Graphics g) {
        g.setColor(0, 0, 0);
        g.drawLine(x + 1, y + 26, x + 1, y + h - 17);
        g.drawLine(x + 35, y + 1, x + w - 36, y + 1);
        g.drawLine(x + w - 2, y + 26, x + w - 2, y + h - 17);
        g.drawLine(x + 17, y + h - 1, x + w - 18, y + h - 1);
        g.setColor(0xc0, 0xd3, 0xeb);
        g.drawLine(x + 2, y + 26, x + 2, y + h - 17);
        g.drawLine(x + 35, y + 2, x + w - 36, y + 2);
        g.drawLine(x + w - 3, y + 26, x + w - 3, y + h - 17);
        g.drawLine(x + 17, y + h - 2, x + w - 18, y + h - 2);
        g.setColor(86, 112, 144);
        g.drawLine(x + 3, y + 26, x + 3, y + h - 17);
        g.drawLine(x + 35, y + 3, x + w - 36, y + 3);
        g.drawLine(x + w - 4, y + 26, x + w - 4, y + h - 17);
        g.drawLine(x + 17, y + h - 3, x + w - 18, y + h - 3);
        g.fillRect(x + 7, y + 7, w - 14, h - 13);
        g.setColor(0x72, 0x95, 0xc0);
        g.drawLine(x + 4, y + 26, x + 4, y + h - 17);
        g.drawLine(x + 35, y + 4, x + w - 36, y + 4);
        g.drawLine(x + w - 5, y + 26, x + w - 5, y + h - 17);
        g.drawLine(x + 17, y + h - 4, x + w - 18, y + h - 4);
        g.setColor(57, 75, 96);
        g.drawLine(x + 5, y + 26, x + 5, y + h - 17);
        g.drawLine(x + 35, y + 5, x + w - 36, y + 5);
        g.drawLine(x + w - 6, y + 26, x + w - 6, y + h - 17);
        g.drawLine(x + 17, y + h - 5, x + w - 18, y + h - 5);
        g.setColor(72, 93, 120);
        g.drawLine(x + 6, y + 26, x + 6, y + h - 17);
        g.drawLine(x + 35, y + 6, x + w - 36, y + 6);
        g.drawLine(x + w - 7, y + 26, x + w - 7, y + h - 17);
        g.drawLine(x + 17, y + h - 6, x + w - 18, y + h - 6);
        topCornerSprite.setPosition(x, y);
        topCornerSprite.paint(g);
        bottomCornerSprite.setPosition(x, y + h - 16);
        bottomCornerSprite.paint(g);
        // The mirror gives the right-hand corners; both sprites are reset so later draws see them
        // unmirrored.
        topCornerSprite.setTransform(Sprite.TRANS_MIRROR);
        topCornerSprite.setPosition(x + w - 35, y);
        topCornerSprite.paint(g);
        topCornerSprite.setTransform(Sprite.TRANS_NONE);
        bottomCornerSprite.setTransform(Sprite.TRANS_MIRROR);
        bottomCornerSprite.setPosition(x + w - 17, y + h - 16);
        bottomCornerSprite.paint(g);
        bottomCornerSprite.setTransform(Sprite.TRANS_NONE);
    }

    // Splits text into lines of at most maxWidth pixels; ":#n" words are inline images, "\n" forces a break.
    // Each coordinate entry holds x offset, y within the page and page number.
    private static void wrapText(String s, int maxWidth, int maxHeight, int align, Vector lines, Vector coords) {
        // Words are split on single spaces. ":#n" is measured as images[n], and any other word
        // with menuFont. totalHeight holds the tallest item so far and is never reset, so line
        // height only grows. A line that would pass maxHeight starts a new page at y 0.
        int charPos = 0;
        int start = 0;
        int lineStart = 0;
        int lineEnd = 0;
        int totalWidth = 0;
        int totalHeight = 0;
        int wordWidth = 0;
        boolean parsing = false;
        boolean firstOnLine = true;
        int posXY[] = null;
        int curY = 0;
        int curRow = 0;
        int spaceWidth = menuFont.stringWidth(" ");
        int fontHeight = menuFont.getHeight();
        do {
            if (parsing)
                break;
            charPos = s.indexOf(" ", start);
            if (charPos == -1) {
                parsing = true;
                charPos = s.length();
            }
            String str = s.substring(start, charPos);
            if (str.startsWith(":#")) {
                int imageId = Integer.parseInt(str.substring(2));
                wordWidth = images[imageId].getWidth();
                if (totalHeight < images[imageId].getHeight()) {
                    totalHeight = images[imageId].getHeight();
                }
            } else if (str.equals("\n")) {
                // Only a "\n" standing alone between spaces is recognised; its width of -1 signals
                // the forced break below.
                wordWidth = -1;
            } else {
                wordWidth = menuFont.stringWidth(str);
                if (totalHeight < fontHeight)
                    totalHeight = fontHeight;
            }
            if (wordWidth == -1) {
                lines.addElement(s.substring(lineStart, lineEnd));
                posXY = new int[3];
                // With a nonzero align each line is centred in maxWidth: a 100 px line in 210
                // starts at x 55.
                posXY[0] = align != 0 ? maxWidth / 2 - totalWidth / 2 : 0;
                if (curY + totalHeight > maxHeight) {
                    curY = 0;
                    curRow++;
                }
                posXY[1] = curY;
                posXY[2] = curRow;
                curY += totalHeight;
                coords.addElement(posXY);
                lineStart = charPos;
                lineEnd = charPos;
                firstOnLine = true;
                totalWidth = 0;
            } else if (totalWidth + (firstOnLine ? 0 : spaceWidth) + wordWidth > maxWidth) {
                lines.addElement(s.substring(lineStart, lineEnd));
                posXY = new int[3];
                posXY[0] = align != 0 ? maxWidth / 2 - totalWidth / 2 : 0;
                if (curY + totalHeight > maxHeight) {
                    curY = 0;
                    curRow++;
                }
                posXY[1] = curY;
                posXY[2] = curRow;
                curY += totalHeight;
                coords.addElement(posXY);
                lineStart = start;
                lineEnd = charPos;
                firstOnLine = true;
                totalWidth = wordWidth;
            } else {
                totalWidth += (firstOnLine ? 0 : spaceWidth) + wordWidth;
                lineEnd = charPos;
                firstOnLine = false;
            }
            // The last line takes the rest of the string from lineStart.
            if (parsing) {
                lines.addElement(s.substring(lineStart));
                posXY = new int[3];
                posXY[0] = align != 0 ? maxWidth / 2 - totalWidth / 2 : 0;
                if (curY + totalHeight > maxHeight) {
                    curY = 0;
                    curRow++;
                }
                posXY[1] = curY;
                posXY[2] = curRow;
                coords.addElement(posXY);
            }
            start = charPos + 1;
        } while (true);
    }

    private static void copyWrapped(Vector lines, Vector coords, String lineArray[], int coordArray[][]) {
        // lineArray and coordArray need at least lines.size() entries.
        for (int i = 0; i < lines.size(); i++) {
            lineArray[i] = (String)lines.elementAt(i);
            coordArray[i] = (int[])coords.elementAt(i);
        }

    }

    /**
     * Draws only the lines on page textScroll, word by word, adding one space width after each, 15
     * px right and 23 px down from the stored position. Lines are stored in page order, so the
     * loop returns at the first later page.
     */
    private void drawMessages(Graphics g) {
        int cIndex = 0;
        int spaceWidth = menuFont.stringWidth(" ");
        g.setFont(menuFont);
        g.setColor(0xff, 0xff, 0xff);
        for (int m = 0; m < textLines.length;) {
            if (textLineInfo[m][2] >= textScroll) {
                if (textLineInfo[m][2] > textScroll)
                    return;
                boolean parsing = false;
                int totalWidth = 0;
                int curX = textLineInfo[m][0];
                do {
                    if (parsing)
                        break;
                    // totalWidth is used here as a character index into the line, not as a width.
                    int charPos = textLines[m].indexOf(" ", totalWidth);
                    if (charPos == -1) {
                        parsing = true;
                        charPos = textLines[m].length();
                    }
                    String str = textLines[m].substring(totalWidth, charPos);
                    if (str.startsWith(":#")) {
                        int imageId = Integer.parseInt(str.substring(2));
                        // Items are offset 15 right and 23 down from the
                        // stored position.
                        g.drawImage(images[imageId], curX + 15, 23 + textLineInfo[m][1] - cIndex, Graphics.TOP | Graphics.LEFT);
                        curX += images[imageId].getWidth();
                    } else {
                        g.drawString(str, curX + 15, 23 + textLineInfo[m][1] - cIndex, Graphics.TOP | Graphics.LEFT);
                        curX += menuFont.stringWidth(str);
                    }
                    curX += spaceWidth;
                    totalWidth = charPos + 1;
                } while (true);
                // Scroll arrows when more pages exist above or below
                if (textScroll > 0)
                    g.drawImage(images[14], 120, 13, Graphics.BOTTOM | Graphics.HCENTER);
                // The down arrow appears while the last line is on a later page.
                if (textLineInfo[textLineInfo.length - 1][2] > textScroll)
                    g.drawImage(images[12], 120, 312, Graphics.BOTTOM | Graphics.HCENTER);
            }
            m++;
        }

    }

    /**
     * Moves to the next page only if some line is on a later page.
     */
    private void scrollDown() {
        for (int m = 0; m < textLines.length; m++)
            if (textLineInfo[m][2] > textScroll) {
                textScroll++;
                return;
            }

    }

    private void scrollUp() {
        textScroll--;
        if (textScroll < 0)
            textScroll = 0;
    }

    /**
     * Stops the current music, freeing it only when a different player is requested, then starts
     * the new one at the current volume.
     */
    private void playMusic(Player player) {
        stopPlayer(currentMusic, currentMusic != player);
        // Nothing plays with a null player, volume 0 or a player already started; the previous
        // player has still been stopped.
        if (player == null || volume <= 0 || player.getState() == Player.STARTED)
            return;
        try {
            VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
            control.setLevel(volume);
            // Recorded before start(), so a player whose start fails is still the one stopped next
            // time; if the volume control is missing, the exception is swallowed and currentMusic
            // keeps its old value.
            currentMusic = player;
            player.start();
        } catch (Exception _ex) { }
    }

    /**
     * Stops and frees the music players of the game screen; X.shutdown calls it before the exit.
     */
    public static void release() {
        MainScreen screen = X.mainScreen;
        Player[] players = {screen.menuMusic, screen.loadMusic, screen.levelEndMusic, screen.currentMusic, screen.effectPlayer};
        for (int i = 0; i < players.length; i++) {
            stopPlayer(players[i], true);
        }
    }

    /**
     * Null is ignored. Failures from stop and deallocate are swallowed.
     */
    private static void stopPlayer(Player player, boolean deallocate) {
        if (player == null)
            return;
        if (player.getState() == Player.STARTED)
            try {
                player.stop();
            } catch (Exception _ex) { }
        // stop() above moves a started player to PREFETCHED, so this check also catches a player
        // that was just stopped; keep the stop before it.
        if (deallocate && player.getState() == Player.PREFETCHED)
            try {
                player.deallocate();
            } catch (Exception _ex) { }
    }

    /**
     * Returns null when the resource is missing or MIDI playback fails; playMusic and stopPlayer
     * both accept null. The player is realized up front.
     */
    private Player createMusicPlayer(String name, int looping) {
        Player player = null;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
            player.realize();
            player.setLoopCount(looping);
        } catch (Exception _ex) { }
        return player;
    }
}
