import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;

/**
 * A GameCanvas whose run method is queued through callSerially once per frame. screenId selects
 * what each call does, and only some screens queue the next call.
 */
public final class MainScreen
        extends GameCanvas implements Runnable {

    // full-screen picture (splash, game over)
    public static Image spriteSheet;
    public Sprite player = null;
    public Sprite ball = null;
    public int energy;
    public short stateTimer;
    public short playerState;
    public short moveX;
    public short moveY;
    public short jumpPower;
    public short fallDistance;
    public short runCounter;
    public boolean blinking = false;

    public int[] idleFrames = {
            0, 1, 2, 3
        };

   public int[] bounceFrames = {
            1, 2, 3, 2, 1, 0
        };

    public int[] frameSeqC = {
            0, 1
        };

    public int[] tileIdsD = {
            7, 2, 3, 4, 5, 6
        };

    public int[] runFrames = {
            13, 8, 9, 10, 11, 12
        };

    public int[] fallFrames = {
            20
        };

    public int[] attackFrames = {
            22, 23, 24, 23
        };

    public int[] bulletFrames = {
            8
        };

    public int[] doorTiles = {
            27
        };

    public int[] deathFrames = {
            26
        };

    public int[] blinkFrames = {
            17, 18, 19, 18
        };

    public int[] digitFrames = {
            14, 15
        };

    public int[] iconIds = {
            25
        };

    public int[] effectIds = {
        21
    };

    public int[] castFrames = {
            16
        };

    public int[] animOrder = {
            0, 0, 1, 1, 2, 2, 1, 1
        };
    public long blinkUntil;
    public boolean damaged;

    /**
     * No entry lies between -2 and 2.
     */
    public int[] jitterOffsets = {
            -8, -7, -7, -6, -6, -5, -5, -4, -3, 3, 4, 5, 5, 6, 6, 7, 7, 8
        };

    // tile id sequences of animated tiles
    public short[][] animTilesA = {{47, 47, 48, 48}, {13, 14, 15}, {28, 29, 30}, {87, 102, 117}, {88, 103, 118},
            {89, 104, 119}, {90, 105, 120}, {131, 146, 161}, {82, 97, 112}, {83, 98, 113}, {84, 99, 114},
            {85, 100, 115}, {86, 101, 116}, {128, 143, 158}, {129, 144, 159}, {130, 145, 160}, {112, 97, 82},
            {113, 98, 83}, {114, 99, 84}, {115, 100, 85}, {116, 101, 86}, {158, 143, 128}, {159, 144, 129},
            {160, 145, 130}, {43, 43, 43, 58}, {44, 44, 44, 59}, {45, 45, 45, 60}};
    public short[][] animTilesB = {{136, 138, 140}, {137, 139, 141}, {151, 153, 155}, {152, 154, 156}, {12, 27, 42},
            {13, 28, 43}, {14, 29, 44}, {6, 6, 6, 6, 6, 6, 21, 36, 21}, {46, 61, 76}, {47, 62, 77}, {91, 106, 121},
            {92, 107, 122}, {93, 108, 123}, {94, 109, 124}, {95, 110, 125}, {96, 111, 126}, {76, 61, 46}, {77, 62, 47},
            {121, 106, 91}, {122, 107, 92}, {123, 108, 93}, {124, 109, 94}, {125, 110, 95}, {126, 111, 96},
            {57, 58, 59}, {72, 73, 74}, {87, 88, 89}, {146, 146, 146, 161}, {147, 147, 147, 162}, {148, 148, 148, 163}};
    public short[][] animTiles;

    public Sprite[] enemySprites = new Sprite[4];

    public byte mapLayer;

    public short[] leftFrames = {
            5, 6, 20, 21
    };

    public short[] rightFrames = {
            7, 8, 22, 23
    };

    public short[] coinFrames = {
            69, 70, 84, 85
    };

    public short[] gemFrames = {
            67, 68, 82, 83
    };

    /**
     * No entry lies between -2 and 2.
     */
    public int[] offsetTable = {
            -7, -6, -5, -4, -3, 3, 4, 5, 6, 7
        };

    public Sprite keySprite;
    public Sprite mineSprite;
    public long startTime;
    public boolean onGround;
    // held keys forced to left+up / right+up
    public boolean leftJumpHeld;
    public boolean rightJumpHeld;
    public String[] mainMenuItems = null;
    public boolean redrawPending = true;
    public String[] optionItems;
    public String[] helpItems;
    public byte mainMenuIndex = 0;
    public byte optionIndex = 0;
    public byte menuItemCount = 3;
    public int selectedItem = -1;
    public String[] playerNames = new String[4];
    public byte menuCursor = 0;
    public boolean fireLatch = false;
    public boolean coinCollected = false;
    public byte[] itemStates = new byte[10];
    public Sprite[] itemSprites = new Sprite[10];
    public byte[] bulletDirections = new byte[10];
    public Sprite[] bulletSprites = new Sprite[10];
    public byte[] enemyBulletDirs = new byte[5];
    public Sprite[] enemyBullets = new Sprite[5];
    public Sprite activeMineSprite;
    public byte mineCount;
    public int[] startAmounts = {5, 5, 4, 3, 2};
    public int coins = 0;
    public byte levelIndex;
    public byte lifes;
    public byte bombCount;
    public Sprite bombIcon;
    public Sprite lifeIcon;
    public Sprite lifeSpriteC;
    public byte facing;
    public byte climbState;
    public byte fireCooldown;
    public byte jumpCooldown;
    public byte deathTimer;
    public byte hudPhase;
    public long lastBlinkTime;
    public byte keyCount;
    public byte secretRooms;
    public byte bonusFound;
    public long timePlayed;
    public int killCount;
    public String currentHint;
    public int textX;
    public int textY;
    public String playerName;
    public int targetX;
    public int targetY;
    public int scoreValue;
    public short phase;
    // selected kind of mine
    public byte activeWeapon;
    public boolean gameOverShown;
    public boolean charging = false;
    public int cameraX;
    public int cameraY;
    public int viewHeight = 320;
    public char fallCount;
    public int mineX;
    public int mineY;
    public int keyX;
    public int keyY;
    public long elapsedMs;
    public Vector effects = new Vector();
    public static Random random = new Random();
    // wrapped lines of the current story text
    public String[] textLines;
    public int[][] textLineInfo;
    public byte textScroll;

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
    public static int screenId;
    public long lastRunTime = 0;
    public int frameCounter = 0;
    public int tileX;
    public int tileRow;
    public int shotOriginX;
    public int shotOriginY;
    public int introStep;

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
    public boolean vibrateEnabled = true;
    public boolean inputEnabled = true;
    public String[] levelNames;
    public int charIndex = 0;
    /**
     * Index 0 is a space, so a charIndex of 0 gives a blank character.
     */
    public String alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    public static int highestLevel;
    public static int savedLevel;
    public static int selectedLevel = 0;
    public static boolean effectsOn = true;
    public static int volume = 50;
    public static boolean soundEnabled = true;
    public static int startLevel = 0;
    /**
     * highScoreNames and highScoreList are parallel arrays of 12 entries each.
     */
    public String[] highScoreNames = new String[12];
    public int[] highScoreList = new int[12];
    public String nameBuffer;

    /**
     * The index is shared with imageNames and with the numbers in imageGroups.
     */
    public static Image[] images = new Image[24];
    public static final String[] imageNames = {"boxCorner1", "explode1", "boxCorner2", "enemy3", "tiles", "enemy2", "tiles2",
            "enemy1", "robo", "board", "mines", "roborosShot", "down", "menu_bg", "up", "menu_logo", "roborosExplosion",
            "menu", "board2", "enemy1shot", "disk", "energieBar", "bonuses", "keys"};
    public int mapWidth;
    public int mapHeight;

    public LayerManager layers;
    public short[][] tileFlags;
    public short[][] collisionFlags;
    public short[][] mapData;
    public short[][] overlayData;
    public TiledLayer decorLayer;
    public TiledLayer mainLayer;
    public TiledLayer frontLayer;
    public int[][] actorTypes;
    public Sprite[] enemies;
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
    public int[] keyXs;
    public int[] keyYs;
    public short[] keyFrames;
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
    public int bonusCount = 0;
    public int kills = 0;

    public Player musicPlayer;
    public Player loadMusic;
    public Player menuMusic;
    public Player effectPlayer;
    public int[] levelState;
    public int[] savedState;

    // width of a text drawn with the bitmap font
    private static int textWidth(String text) {
        int width = 0;
        for (int pos = 0; pos < text.length(); pos++) {
            int glyph;
            // The 65 glyphs are laid out 17 per row in four rows. The last three cells of row 3
            // have width 0 and no character maps to them.
            if ((glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!$%+,-.?0123456789*:;<>\u00c1\u010c\u010e\u00c9\u011a\u00cd\u013d\u0147\u00d3\u0158\u0160\u0164\u00da\u016e\u00dd\u017d"
                    .indexOf(text.charAt(pos))) < 0) {
                width += 5;
            } else {
                // Each glyph advances one pixel less than its cell width, so neighbouring glyphs
                // overlap by one column. For example, "A" is glyph 0, row 0, column 0, width 8, so
                // it advances 7. Characters missing from the glyph string, such as space or
                // lowercase letters, advance 5.
                width += charWidths[glyph / 17][glyph % 17] - 1;
            }
        }
        return width;
    }

    // draws a text with the bitmap font, unknown characters leave a gap
    private static void drawText(String text, int x, int y, Graphics graphics) {
        for (int pos = 0; pos < text.length(); pos++) {
            int glyph;
            if ((glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!$%+,-.?0123456789*:;<>\u00c1\u010c\u010e\u00c9\u011a\u00cd\u013d\u0147\u00d3\u0158\u0160\u0164\u00da\u016e\u00dd\u017d"
                    .indexOf(text.charAt(pos))) < 0) {
                x += 5;
            } else {
                int row = glyph / 17;
                int column = glyph % 17;
                // The clip is left narrowed to the last glyph drawn, so callers must reset it
                // before drawing anything else.
                graphics.setClip(x, y, charWidths[row][column], 9);
                int offset = 0;
                // The glyph's source x is the sum of the widths of the glyphs before it in the
                // same row. For "I" (glyph 8, row 0, column 8) this is 8*8 = 64, so the image is
                // drawn at x-64 and y-0. Its 4-pixel clip then shows only that glyph.
                for (int c = 0; c < column; c++) {
                    offset += charWidths[row][c];
                }
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                graphics.drawImage(fontImage, x - offset, y - row * 9, 20);
                x += charWidths[row][column] - 1;
            }
        }
    }

    private static void drawTextCentered(String text, int x, int y, Graphics graphics) {
        // Integer halving puts text of odd width one pixel further left.
        drawText(text, x - textWidth(text) / 2, y, graphics);
    }

    public final void run() {
        Thread.yield();
        boolean left;
        boolean right;
        boolean up;
        boolean down;
        boolean tempFireLatch;
        currentTime = System.currentTimeMillis(); // measure the time of one frame
        int keys = getKeyStates(); // read the state of buttons

        left = (keys & LEFT_PRESSED) != 0;

        right = (keys & RIGHT_PRESSED) != 0;

        up = (keys & UP_PRESSED) != 0;

        down = (keys & DOWN_PRESSED) != 0;


        // The forced directions are merged after the real key states are read, so a held left or
        // right jump cannot be cancelled by the keypad.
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

        // State 1 is left as soon as neither horizontal key is held. This check runs even on calls
        // that are throttled below.
        if (playerState == 1 && !left && !right)
        {
            setState(0);
        }

        // Frames are capped at one per 40 ms, about 25 per second. A call that comes too early
        // requeues itself and returns before lastRunTime, the fire latch or the screen logic are
        // touched, so a fire press is not lost on a skipped call.
        if (currentTime - lastRunTime < 40)
        {
            LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);
            return;
        }
        tempFireLatch = false;
        if (fireLatch)
        {
            tempFireLatch = true;
            fireLatch = false;
        }

        // When another displayable is shown, the loop returns without calling callSerially, so it
        // stays stopped until something queues this Runnable again. lastRunTime is not updated in
        // that case.
        if (LMVirtDispl.getDisplay(AppDelegate.instance).getCurrent() != this) {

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
        	// frame has been drawn. If loading fails, spriteSheet stays null. The screen changes
        	// after the counter passes 70, which is at least about 2.6 s at the 40 ms cap.
        	if (this.frameCounter < 5) {

                this.frameCounter++;
                renderFrame();

                if (this.frameCounter ==  5) {

    				    		spriteSheet = null;

    			    	    	try { spriteSheet = Image.createImage("/s.png"); }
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
        	LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);

            break;

        case 2:
        	if (this.frameCounter < 5) {

                this.frameCounter++;
                renderFrame();

                // The splash picture is dropped and garbage collected before the common and menu
                // image groups are loaded, so the two are never held in memory together.
                if (this.frameCounter == 5) {

    				    		spriteSheet = null;
    			    	    		System.gc();
    			    	    		setupScreen(0);
    			    	    	    setupScreen(1);

            	}
			} else {
				this.frameCounter++;
                if (this.frameCounter > 50)
                {

                    // Screen 3 does nothing in run and does not requeue, so the loop stops here
                    // until input or another call queues it again.
                    setScreen(3);
                    frameCounter = 0;
                    renderFrame();
                }
			}
        	LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);
        	break;

        case 3:


        	break;


        case 5:

        case 6:

        	updatePlayer(left, right, up, down, tempFireLatch);
            renderFrame();
    		LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);

        	break;

        case 7:

        	// Levels 0 to 11 use image group 2 and levels 12 and above use group 3. setupScreen
        	// unloads the other group first.
        	setupScreen(levelIndex < 12 ? 2 : 3);
            loadLevel(levelIndex);
            initLevel();
            showStoryForLevel();

            // getKeyStates latches presses made since the previous call and clears them, so this
            // discards keys pressed while the level was loading. The flags passed below were read
            // before loading.
            getKeyStates();
            updatePlayer(left, right, up, down, tempFireLatch);
            // Screen 5 is set first and screen 11 second, so the story is shown over a level that
            // is already set up. Case 11 only renders and does not requeue, so play stays paused
            // until the story screen changes the screen.
            if (effectsOn && textLines != null)
            {
                setScreen(5);
                setScreen(11);
                redrawPending = true;
            }
            else
            {
                setScreen(5);
            }
            renderFrame();
    		LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);

        	break;

        case 9:

        	renderFrame();
        	break;

        case 10:
        	clearLevel();
            clearSprites();

        	setupScreen(1);

        	try { spriteSheet = Image.createImage("/go.png"); }

        	catch (Throwable e) {
				updateResultState();
			}

        	inputEnabled = true;

        	renderFrame();
        break;
        case 11:


        	renderFrame();
        	break;


        case 12:

        	updateStage();
            renderFrame();
            LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);

        	break;

        case 13:

            renderFrame();

        	break;



        case 18:



            // Counts up for 16 frames. On the 16th, the level is torn down and the final story
            // (message 51) is laid out. The break then leaves the switch without requeuing.
            if (introStep < 16) {
            	introStep++;
            }

            if (introStep == 16) {
            	clearLevel();
                clearSprites();
                resetPlayer();
                setupScreen(1);
                layoutText(messages[51]);
                setScreen(19);

                renderFrame();


                break;
            }
            renderFrame();
            LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);

        	break;


        }
        // Taken after the frame's work, so the 40 ms cap counts from the end of the previous
        // frame.
        lastRunTime = System.currentTimeMillis();

    }

    private void showStoryForLevel() {
    	textLines = null;
    	textLineInfo = null;
    	int index = -1;
        // Only levels 0, 11 and 12 have a story. For every other level textLines stays null, which
        // makes case 7 skip the story screen. Case 12 falls into default, which only breaks.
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
    	// This local shadows the mainMenuItems field, so the field is left unchanged.
    	String mainMenuItems = null;
		if (index >= 0) {
			mainMenuItems = messages[index]; //story for level
		}
        if (mainMenuItems != null) {
        	layoutText(mainMenuItems);
        }
    }

    private void layoutText(String text) {

        Vector words = new Vector();
        Vector rows = new Vector();

        wrapText(text, 210, 290, 1, words, rows);
        // Both arrays get one slot per entry that wrapText puts into words. The text scroll
        // restarts at the top.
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
        	// Only the references are cleared. The following gc lets the memory be reclaimed as
        	// long as no sprite still refers to these images.
        	images[imageGroups[id][i]] = null;
        }
        System.gc();
    }

    private void setupScreen(int id) {

    	switch (id) {
		case 0:
			// This branch loads group 0 without checking whether it is already loaded, and
			// rebuilds these sprites on every call.
			loadImageGroup(id);

			keySprite = new Sprite(images[0], 35, 26);
			mineSprite = new Sprite(images[2], 17, 16);

			ball = new Sprite(images[16], 78, 36);

			// The three icons share one image, cut into 15x11 frames, and differ only in the frame
			// they show.
			lifeIcon = new Sprite(images[22], 15,11);
			bombIcon = new Sprite(images[22], 15,11);
			lifeSpriteC = new Sprite(images[22], 15,11);
			lifeIcon.setFrame(2);
			bombIcon.setFrame(3);
			lifeSpriteC.setFrame(1);
			lifeSpriteC.setPosition(90, 4);
			break;
		case 1:
			// images[15] belongs only to group 1 and marks that group as loaded, so repeated calls
			// are no-ops. Groups 2 and 3 are freed before group 1 loads, so only one of the groups
			// 1 to 3 is held at a time.
			if (images[15] == null) {
				clearSprites();
				unloadImageGroup(2);
				unloadImageGroup(3);
				loadImageGroup(id);
            }
			break;
		case 2:
			// images[4] marks group 2 as loaded and images[6] marks group 3. Sprites and level
			// data are cleared whenever the image group is swapped.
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


    private void positionStatusSprites() {

		// The icon of the selected mine kind is placed first, at x=3, and the other at x=30.
		// Values other than 2 and 3 leave both icons where they are. At y=307 an 11-pixel icon
		// ends at 318, inside the 320-pixel view height.
		if (this.activeWeapon == 3)
		{
		    	bombIcon.setPosition(3, 307);
		    	lifeIcon.setPosition(30, 307);
		}
		else if (this.activeWeapon == 2)
		{
		    	lifeIcon.setPosition(3, 307);
		    	bombIcon.setPosition(30, 307);
		}
    }

    private void updateShotOrigin() {
        this.shotOriginX = player.getX() + 19;
        // The offset is 36 below the sprite's top edge and 19 right of its left edge.
        this.shotOriginY = player.getY() + 37 - 1;

	}

}
