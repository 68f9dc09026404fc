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

public final class MainScreen extends GameCanvas implements Runnable {

    public static Image spriteSheet;
    public Sprite player = null;
    public short facing2;
    public short cameraX;
    public short health;
    public boolean bonusCollected = false;
    public int GROUND_FRAMES[] = {
        0, 1, 2, 3
    };
    public int ENEMY_FRAMES[] = {
        1, 2, 3, 2, 1, 0
    };
    public int BONUS_GAP_TILES[] = {
        27
    };
    public int PLAYER_FRAMES[] = {
        17, 18, 19, 18
    };
    public int STAR_FRAMES[] = {
        21
    };
    public int MISC_FRAMES[] = {
        0, 0, 1, 1, 2, 2, 1, 1
    };
    public boolean blinking;
    public short[][] animTiles;
    public Sprite[] enemies = new Sprite[4];
    public byte dialogType;
    public Sprite keySprite;
    public Sprite mineSprite;
    public boolean fireHeld;
    public boolean bombHeld;
    public String[] mainMenuItems = null;
    public boolean redrawPending = true;
    public String[] optionItems;
    public String[] helpItems;
    public byte optionCount = 3;
    public int pendingOption = -1;
    public String[] playerNames = new String[4];
    public Sprite[] itemSprites = new Sprite[10];
    public Sprite[] bulletSprites = new Sprite[10];
    public Sprite[] bullets = new Sprite[5];
    public Sprite explosionSprite;
    public int[] stepValues = {5, 5, 4, 3, 2};
    public byte levelIndex;
    public byte bombCount;
    public byte hudPhase;
    public byte fireCooldown;
    public byte jumpCooldown;
    public byte climbState;
    public byte coins2;
    public byte collectedItems;
    public byte deathTimer;
    public long startTime;
    public int kills;
    public int messageY;
    public int scoreTick;
    public short itemWidth;
    public byte activeWeapon;
    public boolean gameOverShown;
    public int cameraY2;
    public int cameraX2;
    public int cursorX;
    public int cursorY;
    public int marginBottom;
    public int marginTop;
    public String[] highScoreNames;
    public int[][] highScores;
    public byte scrollPage;
    /**
     * Plain small system font; all wrapping and message drawing measure with it.
     */
    public static final Font menuFont = Font.getFont(0, 0, 8);
    public static Image fontImage;
    public static int screenId;
    public static int step;
    public static int bestSteps = 0;
    public static boolean effectsOn = true;
    public static int volume = 50;
    public static boolean vibrateEnabled = true;
    public static int selectedLevel = 0;
    public static Image[] images = new Image[24];
    public int mapWidth;
    public int mapHeight;
    public LayerManager layers;
    public short[][] mapLayerB;
    public short[][] tileFlags;
    public TiledLayer groundLayer;
    public TiledLayer mapLayer;
    public TiledLayer decorLayer;
    public int[][] actorTypes;
    public Sprite[] actorSprites;
    public short[] actorDirections;
    public short[] actorFlags;
    public short[] actorFacing;
    public short[] explosionFrames;
    public short[] explosionXs;
    public short[] actorEnabled;
    public int[] actorMinY;
    public int[] actorMaxY;
    public short[] actorAxes;
    public short[] bulletSpeeds2;
    public short[] bulletTypesShort;
    public int[] keyXs;
    public int[] keyYs;
    public short[] keyFrames;
    public int scoreX = 0;
    public int confirmTimer = 0;
    public Player menuMusic;
    public Player loadMusic;
    public Player musicPlayer;
    public Player musicPlayer2;
    public int animatedTileIds[];
    public int animFrameIndex[];

    public MainScreen() {
        // false keeps key events going to the key callbacks as well as to getKeyStates.
        super(false);
        setFullScreenMode(true);
        loadSettings();
        loadScores();
        mainMenuItems = (new String[]{
            messages[0], messages[1], messages[26],
            messages[2], messages[3]
        });
        menuMusic = createMusicPlayer("m", -1);
        loadMusic = createMusicPlayer("ld", 1);
        musicPlayer = createMusicPlayer("v", 1);
        try {
            // On failure fontImage keeps its previous static value, null on first use.
            fontImage = Image.createImage("/f.png");
        } catch (Exception _ex) { }
        optionCount++;
        optionCount++;
        optionItems = new String[optionCount];
        helpItems   = new String[optionCount];
        optionItems[0] = messages[9];
        helpItems[0] = !effectsOn ? messages[8] : messages[7];
        optionItems[1] = messages[5];
        helpItems[1] = volume != 0 ? (String.valueOf(volume) + "%") : messages[8];
        pendingOption = 1;
        optionItems[2] = messages[6];
        helpItems[2] = !vibrateEnabled ? messages[8] : messages[7];
        optionItems[3] = messages[4];
        helpItems[3] = selectedLevel != 0 ? (messages[12] + " " + selectedLevel) : (messages[27] + messages[12]);
        // This row gets no helpItems value, so it counts as a plain row: 4 * 21 + 11 = 95 pixels.
        optionItems[4] = messages[10];
        // Total menu height: rows with a value take 21 pixels, plain rows 11
        for (int i1 = 0; i1 < optionItems.length; i1++)
            scoreX += helpItems[i1] != null ? 0x15 : 11;

        playerNames[0] = messages[24];
        playerNames[1] = messages[1];
        playerNames[2] = messages[25];
        playerNames[3] = messages[3];

        // 4 names * 11 = 44.
        confirmTimer = playerNames.length * 11;
        messageY = 310;
        // Width of the string "10", a two-digit number.
        itemWidth = (short)measureText(String.valueOf(1) + "0");
        // Any Throwable from loading /l.png, including out-of-memory, falls back to /s.png, then
        // to screen 3 without setting spriteSheet; screen 17 is set afterwards in every case.
        try{
            spriteSheet = Image.createImage("/l.png");
            setScreen(1);
        }catch(Throwable e){
            try{
                spriteSheet = Image.createImage("/s.png");
                setScreen(2);
            }catch(Throwable e1){
                setScreen(3);
            }
        }
        setScreen(17);
    }



    public final void showNotify() {
        redrawPending = true;
        renderFrame();
        LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);
    }

    public final void hideNotify() {
        // Hiding the canvas while on screen 5 switches to screen 4.
        if (screenId == 5)
            setScreen(4);
    }

    private void resetState() {
        activeWeapon = -1;
        bombCount = 0;
        hudPhase = 0;
        kills = 0;
        updateScoreText(0, 0, 0);
    }

    private void clearSprites() {
        clearArray(enemies);
        clearArray(bulletSprites);
        clearArray(itemSprites);
        clearArray(bullets);
        explosionSprite = null;
        // Requests collection of the sprites just released.
        System.gc();
    }

    private static void clearArray(Object args[]) {
        for (int i = 0; i < args.length; i++)
            args[i] = null;

    }

    private void initLevel() {
        // The first actor of type 8 becomes the player; without one, player keeps its previous
        // value.
        for (int i = 0; i < actorTypes.length; i++) {
            if (actorTypes[i][0] != 8)   continue;
            player = actorSprites[i];
            break;
        }

        // Levels 12 and above use the second animation set and swap the per-actor tables to the
        // second arrays; placeTiles reads animTiles, so this choice must come before it.
        if (levelIndex < 12) {
            gameOverShown = false;
            animTiles = spriteFrames;
        } else {
            gameOverShown = true;
            animTiles = spriteFramesB;
            explosionXs = bulletSpeeds2;
            actorEnabled = bulletTypesShort;
            actorMinY = keyXs;
            actorMaxY = keyYs;
            actorAxes = keyFrames;
        }

        fireCooldown = 0;
        // jumpCooldown and climbState must start at 0 because initSprites counts actors into them.
        jumpCooldown = 0;
        climbState = 0;
        coins2 = 0;
        collectedItems = 0;
        deathTimer = 0;
        health = 1000;
        scoreTick = -1;
        startTime = 0L;
        blinking = false;
        // fireCooldown ends as the number of cells of type 9 or 15; mapLayerB is indexed [x][y].
        for (int i = 0; i < mapHeight; i++) {
            for (int i5 = 0; i5 < mapWidth; i5++) {
                int cellId = mapLayerB[i5][i];
                switch (cellId) {
                case 9: // '\t'
                case 15: // '\017'
                    fireCooldown++;
                    break;
                }
            }
        }

        clearArray(enemies);
        clearArray(bulletSprites);
        clearArray(itemSprites);
        clearArray(bullets);
        explosionSprite = null;
        dialogType = -1;
        bonusCollected = false;
        fireHeld = false;
        bombHeld = false;
        explosionSprite = null;
        alignSprite(player, 2, explosionFrames[0]);
        facing2 = explosionFrames[0];
        setState(0);
        cursorY = cursorX = 82;
        marginTop = marginBottom = 142;
        initSprites();
        cameraX2 = 0;
        cameraY2 = 0;
        // Center maps smaller than the 240x320 screen
        if (mapHeight * 16 < 320)
            cameraX2 = (mapHeight * 16) / 2 - 160;
        // Example: mapWidth 10 gives 160 pixels, so cameraY2 = 80 - 120 = -40; maps at least 240
        // wide keep 0.
        if (mapWidth * 16 < 240)
            cameraY2 = (mapWidth * 16) / 2 - 120;
        updateCamera();
        // LayerManager paints index 0 on top, so this order puts decorLayer in front, then the
        // actor sprites, then mapLayer, with groundLayer at the back.
        layers.append(decorLayer);
        placeTiles();
        for (int i = 0; i < actorSprites.length; i++)
            layers.append(actorSprites[i]);

        layers.append(mapLayer);
        layers.append(groundLayer);
    }

    private void placeTiles() {
        // Rebuilt for each level; entry i of animatedTileIds belongs to animTiles[i].
        animatedTileIds = new int[animTiles.length];
        animFrameIndex = new int[animTiles.length];
        for (int i = 0; i < animTiles.length; i++) {
            // createAnimatedTile returns a negative id that starts out showing the first frame of
            // that animation.
            animatedTileIds[i] = mapLayer.createAnimatedTile(animTiles[i][0]);
            animFrameIndex[i] = 0;
        }

        // Replace cells belonging to an animation with its animated tile, depending on tile type and state
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                for (int i = 0; i < animatedTileIds.length; i++) {
                    // A cell matches animation i when its static tile is any of that animation's
                    // frames; the map type and flag at the same [x][y] then decide what the cell
                    // becomes.
                    if (indexOfShort(mapLayer.getCell(x, y), animTiles[i]) != -1)
                        switch (mapLayerB[x][y]) {
                        case 2: // '\002'
                            if (tileFlags[x][y] == 1)
                                mapLayer.setCell(x, y, animatedTileIds[i + 8]);
                            break;

                        case 3: // '\003'
                            if (tileFlags[x][y] == 1)
                                mapLayer.setCell(x, y, animatedTileIds[i]);
                            break;

                        case 5: // '\005'
                            if (tileFlags[x][y] == 0) {
                                // With flag 0, only cells matching animation 1 are emptied (tile
                                // 0); other matches keep their static tile.
                                if (i == 1)
                                    mapLayer.setCell(x, y, 0);
                            } else {
                                mapLayer.setCell(x, y, animatedTileIds[i]);
                            }
                            break;

                        case 6: // '\006'
                            if (tileFlags[x][y] == 0)
                                mapLayer.setCell(x, y, animatedTileIds[i + 8]);
                            else
                                mapLayer.setCell(x, y, animatedTileIds[i]);
                            break;

                        case 11: // '\013'
                            if (tileFlags[x][y] == 0) {
                                // With flag 0, animations 4, 5 and 6 become static tiles 2, empty
                                // and 3; any other match stays as it is.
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

                        case 12: // '\f'
                            if (tileFlags[x][y] == 0) {
                                // Same pattern for animations 24 to 26, with tiles 150, empty and
                                // 165.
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
                            // Every other map type always takes the animated tile, whatever its
                            // flag.
                            mapLayer.setCell(x, y, animatedTileIds[i]);
                            break;
                        }
                }
            }
        }

    }

    /**
     * Scans from the end, so the last matching index is returned; a is cut to short before
     * comparing, so values above 32767 wrap. Returns -1 when absent.
     */
    private static int indexOfShort(int a, short b[]) {
        for (int i = b.length - 1; i >= 0; i--)
            if (b[i] == (short)a)
                return i;

        return -1;
    }

    private void initSprites() {
        for (int i = 0; i < actorTypes.length; i++)
            switch (actorTypes[i][0]) {
            // Types 3, 5 and 7 are counted in climbState and types 20 and 22 in jumpCooldown;
            // actorTypes[i][1] must be a valid index into the table used for that type. Type 3
            // keeps its existing frame sequence.
            case 3: // '\003'
                climbState++;
                alignSprite(actorSprites[i], 2, actorDirections[actorTypes[i][1]]);
                break;

            case 5: // '\005'
                actorSprites[i].setFrameSequence(ENEMY_FRAMES);
                alignSprite(actorSprites[i], 2, actorFlags[actorTypes[i][1]]);
                climbState++;
                break;

            case 7: // '\007'
                actorSprites[i].setFrameSequence(GROUND_FRAMES);
                alignSprite(actorSprites[i], 2, actorFacing[actorTypes[i][1]]);
                climbState++;
                break;

            case 20: // '\024'
                actorSprites[i].setFrameSequence(MISC_FRAMES);
                jumpCooldown++;
                break;

            case 22: // '\026'
                jumpCooldown++;
                break;

            default:
                break;
            }
    }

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
        g.drawLine(x + 35, y + 6, x + w - 33, y + 6);
        g.drawLine(x + w - 7, y + 26, x + w - 7, y + h - 17);
        g.drawLine(x + 17, y + h - 6, x + w - 18, y + h - 6);
        // Corner sprites sit 35 pixels (top) and 17 pixels (bottom) in from the right edge; the
        // border lines stop short of these corners to leave room for them.
        keySprite.setPosition(x, y);
        keySprite.paint(g);
        mineSprite.setPosition(x, y + h - 16);
        mineSprite.paint(g);
        // Transform 2 is Sprite.TRANS_MIRROR, giving the right-hand corners; both sprites are
        // reset to 0 so later draws see them unmirrored.
        keySprite.setTransform(2);
        keySprite.setPosition(x + w - 35, y);
        keySprite.paint(g);
        keySprite.setTransform(0);
        mineSprite.setTransform(2);
        mineSprite.setPosition(x + w - 17, y + h - 16);
        mineSprite.paint(g);
        mineSprite.setTransform(0);
    }

    // Splits text into lines of at most maxWidth pixels; ":#n" words are inline images, "\n" forces a break.
    // Each coordinate entry holds x offset, y within the page and page number.
    private static void wrapText(String s, int maxWidth, int maxHeight, int align, Vector lines, Vector coords) {
        int charPos = 0;
        int start = 0;
        int lineStart = 0;
        int lineEnd = 0;
        int totalWidth = 0;
        int totalHeight = 0;
        int direction = 0;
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
            // Words are split on single spaces, so "\n" and ":#n" only work as space-separated
            // words; a ":#" word needs a number and a loaded images entry.
            charPos = s.indexOf(" ", start);
            if (charPos == -1) {
                parsing = true;
                charPos = s.length();
            }
            String str = s.substring(start, charPos);
            if (str.startsWith(":#")) {
                int imageId = Integer.parseInt(str.substring(2));
                direction = images[imageId].getWidth();
                if (totalHeight < images[imageId].getHeight()) {
                    totalHeight = images[imageId].getHeight();
                }
            } else if (str.equals("\n")) {
                direction = -1;
            } else {
                direction = menuFont.stringWidth(str);
                if (totalHeight < fontHeight)
                    totalHeight = fontHeight;
            }
            if (direction == -1) {
                lines.addElement(s.substring(lineStart, lineEnd));
                posXY = new int[3];
                // Centred lines start at half the spare width, e.g. maxWidth 200 and a 120-pixel
                // line give 100 - 60 = 40.
                posXY[0] = align != 0 ? maxWidth / 2 - totalWidth / 2 : 0;
                // A line that would pass maxHeight starts a new page at y 0.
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
            } else if (totalWidth + (firstOnLine ? 0 : spaceWidth) + direction > maxWidth) {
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
                // The word that did not fit starts the next line, and its width becomes the new
                // line width.
                lineStart = start;
                lineEnd = charPos;
                firstOnLine = true;
                totalWidth = direction;
            } else {
                totalWidth += (firstOnLine ? 0 : spaceWidth) + direction;
                lineEnd = charPos;
                firstOnLine = false;
            }
            // The final line takes the rest of the string; curY is not advanced as nothing
            // follows.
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

    private static void copyWrapped(Vector slides, Vector sprites, String a[], int b[][]) {
        // a and b need at least slides.size() entries.
        for (int i = 0; i < slides.size(); i++) {
            a[i] = (String)slides.elementAt(i);
            b[i] = (int[])sprites.elementAt(i);
        }

    }

    private void drawMessages(Graphics g) {
        int cIndex = 0;
        int spaceWidth = menuFont.stringWidth(" ");
        g.setFont(menuFont);
        g.setColor(0xff, 0xff, 0xff);
        for (int m = 0; m < highScoreNames.length;) {
            // Entries are in page order: earlier pages are skipped and the first entry on a later
            // page ends drawing.
            if (highScores[m][2] >= scrollPage) {
                if (highScores[m][2] > scrollPage)
                    return;
                boolean parsing = false;
                int totalWidth = 0;
                int curX = highScores[m][0];
                do {
                    if (parsing)
                        break;
                    int charPos = highScoreNames[m].indexOf(" ", totalWidth);
                    if (charPos == -1) {
                        parsing = true;
                        charPos = highScoreNames[m].length();
                    }
                    String str = highScoreNames[m].substring(totalWidth, charPos);
                    if (str.startsWith(":#")) {
                        int imageId = Integer.parseInt(str.substring(2));
                        // Anchor 20 is TOP|LEFT; items are offset 15 right and 23 down from the
                        // stored position.
                        g.drawImage(images[imageId], curX + 15, 23 + highScores[m][1] - cIndex, 20);
                        curX += images[imageId].getWidth();
                    } else {
                        g.drawString(str, curX + 15, 23 + highScores[m][1] - cIndex, 20);
                        curX += menuFont.stringWidth(str);
                    }
                    curX += spaceWidth;
                    totalWidth = charPos + 1;
                } while (true);
                // Scroll arrows when more pages exist above or below
                if (scrollPage > 0)
                    g.drawImage(images[14], 120, 13, 33);
                if (highScores[highScores.length - 1][2] > scrollPage)
                    g.drawImage(images[12], 120, 312, 33);
            }
            m++;
        }

    }

    private void scrollDown() {
        for (int m = 0; m < highScoreNames.length; m++)
            if (highScores[m][2] > scrollPage) {
                scrollPage++;
                return;
            }

    }

    private void scrollUp() {
        scrollPage--;
        if (scrollPage < 0)
            scrollPage = 0;
    }

    private void playMusic(Player player) {
        // The current player is always stopped but only deallocated when a different one is
        // requested, so restarting the same player keeps its prefetched resources.
        stopPlayer(musicPlayer2, musicPlayer2 != player);
        // Nothing plays with a null player, volume 0 or a player already STARTED (400); the
        // previous player has still been stopped.
        if (player == null || volume <= 0 || player.getState() == 400)
            return;
        try {
            VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
            control.setLevel(volume);
            // Recorded before start(), so a player whose start fails is still the one stopped next
            // time; if the volume control is missing, the exception is swallowed and musicPlayer2
            // keeps its old value.
            musicPlayer2 = player;
            player.start();
        } catch (Exception _ex) { }
    }

    private static void stopPlayer(Player player, boolean deallocate) {
        if (player == null)
            return;
        if (player.getState() == 400)
            try {
                player.stop();
            } catch (Exception _ex) { }
        // stop() above moves a started player to PREFETCHED (300), so this check also catches a
        // player that was just stopped; keep the stop before it.
        if (deallocate && player.getState() == 300)
            try {
                player.deallocate();
            } catch (Exception _ex) { }
    }

    private Player createMusicPlayer(String name, int looping) {
        Player player = null;
        try {
            // Loads "/<name>.mid"; if creating the player fails, null is returned, while a failure
            // after creation still returns the created player.
            player = Manager.createPlayer(getClass().getResourceAsStream((new StringBuffer()).append("/").append(name).append(".mid").toString()), "audio/midi");
            player.realize();
            // A count of -1 loops without end, as used for menuMusic; 1 plays once.
            player.setLoopCount(looping);
        } catch (Exception _ex) { }
        return player;
    }

}
