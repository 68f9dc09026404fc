import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MainScreen extends GameCanvas implements Runnable {
    public static Image spriteSheet;
    public Sprite player = null, ball = null;
    public short phase, cameraX, cameraY, ammo, health;
    public boolean bonusCollected = false;
    public int[] bulletFrames = {8};
    public int[] doorTiles = {27};
    public int[] deathFrames = {26};
    public int[] blinkFrames = {17, 18, 19, 18};
    public int[] digitFrames = {14, 15};
    public int[] iconIds = {25};
    public int[] effectIds = {21};
    public Sprite[] enemySprites = new Sprite[4];
    public int[] offsetTable = {-7, -6, -5, -4, -3, 3, 4, 5, 6, 7};
    public long lastBlinkTime;
    public boolean blinkOn;
    public boolean fireHeld, bombHeld;
    public String[] mainMenuItems = null;
    public boolean redrawPending = true;
    public String[] optionItems, helpItems;
    public byte mainMenuIndex = 0, optionIndex = 0;
    public int pendingOption = -1;
    public String[] playerNames = new String[4];
    public byte nameCursor = 0;
    public boolean fireLatch = false, coinCollected = false;
    public Sprite explosionSprite;
    public int[] bulletSpeeds = {5, 5, 4, 3, 2};
    public int freezeTimer = 0;
    public byte levelIndex, bombCount, hudPhase;
    public Sprite bombIcon, lifeIcon, lifeSpriteC;
    public int kills;
    public String messageText;
    public int hiscore, messageY;
    public String floatingText;
    public int killCount, bonusCount, scoreTick;
    public byte activeWeapon;
    public boolean gameOverShown;
    public boolean charging = false;
    public int cameraX2, cameraY2, viewHeight = 320;
    public String[] highScoreNames;
    public int[][] highScores;
    public byte gameMode;
    public static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int screenId;
    public int frameCounter = 0, introStep;
    public boolean inputEnabled = true;
    public String[] highScoreNames2;
    public int menuCursor = 0;
    public String alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    public static int selectedSlot2, bestSteps = 0;
    public static boolean effectsOn = true;
    public static int volume = 50;
    public static boolean vibrateEnabled = true;
    public static int selectedLevel = 0;
    public int[] highScoreList = new int[12];
    public String currentHint;
    public static Image[] images = new Image[24];
    public int mapHeight, scoreX = 0, coins = 0;
    public LayerManager layers;

    public Player menuMusic;

    public final void keyReleased(int keyCode) {
        // The 9999 default matches no game action. The soft keys (-6, -7) skip getGameAction and
        // therefore only drive isSoft1 and isSoft2.
        int gameAction = 9999;

        if (keyCode != -6 && keyCode != -7)
            gameAction = getGameAction(keyCode);

        switch (keyCode) {
            case 49: // ключ «1»
                fireHeld = false;
                break;
            case 51:
                bombHeld = false;
                break;
        }

        // These flags use MIDP game actions: FIRE=8, LEFT=2, UP=1, RIGHT=5, DOWN=6. Key 49 counts
        // as both UP and LEFT, and key 51 as both UP and RIGHT. Which one wins depends on the
        // order each screen tests the flags in. In the options screen the value branch is tested
        // first, so 49 lowers a value instead of moving the cursor.
        boolean isButtonSix = keyCode == 53 || gameAction == 8;
        boolean isButtonTwo = keyCode == 52 || gameAction == 2 || keyCode == 49;
        boolean isButtonOne = keyCode == 50 || gameAction == 1 || keyCode == 49 || keyCode == 51;
        boolean isButtonFive = keyCode == 54 || gameAction == 5 || keyCode == 51;
        boolean isButtonEight = keyCode == 56 || gameAction == 6;

        boolean isSoft1 = (keyCode == -6);
        boolean isSoft2 = (keyCode == -7);

        // This check comes after the fire and bomb flags are cleared, so a release while input is
        // blocked still drops the held state.
        if (!inputEnabled) return;
        switch (screenId) {
            case 1:
                // The splash screens ignore keys until frameCounter passes 6.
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
                if (isButtonSix || isSoft1 || isSoft2) {
                    // Menu entries are identified by comparing their labels with messages entries,
                    // not by position. Each label must therefore be unique within the menu.
                    if (messages[0].equals(mainMenuItems[mainMenuIndex])) {
                        setScreen(7);

                        resetState();
                        // selectedLevel is 1-based and 0 means "use bestSteps". For example,
                        // selectedLevel 3 starts levelIndex 2.
                        levelIndex = (byte) (selectedLevel == 0 ? bestSteps : selectedLevel - 1);
                        renderFrame();
                        // This schedules run() on the display thread to start the game loop.
                        LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);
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
                    if (messages[2].equals(mainMenuItems[mainMenuIndex])) {
                        // Input is blocked while layoutText runs so that key releases arriving
                        // meanwhile are dropped.
                        inputEnabled = false;

                        layoutText(messages[28]);
                        inputEnabled = true;
                        setScreen(9);
                        renderFrame();
                        break;
                    }
                    if (messages[3].equals(mainMenuItems[mainMenuIndex])) {
                        AppDelegate.shutdown();
                        break;
                    }
                } else if (isButtonOne) {
                    // The cursor wraps: moving up from the first entry lands on the last.
                    mainMenuIndex--;
                    if (mainMenuIndex < 0)
                        mainMenuIndex = (byte) (mainMenuItems.length - 1);
                    renderFrame();
                    break;
                } else if (isButtonEight) {
                    mainMenuIndex++;
                    if (mainMenuIndex == mainMenuItems.length)
                        mainMenuIndex = 0;
                    renderFrame();
                    break;
                }
                break;
            case 4:

                if (isButtonSix || isSoft1 || isSoft2) {

                    if (messages[24].equals(playerNames[nameCursor])) {
                        setScreen(5);

                        renderFrame();
                        LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);
                        break;
                    }
                    if (messages[1].equals(playerNames[nameCursor])) {
                        setScreen(14);
                        redrawPending = true;
                        renderFrame();
                        break;
                    }
                    if (messages[25].equals(playerNames[nameCursor])) {
                        setScreen(3);

                        // Leaving to the main menu tears down the level and restarts the menu
                        // music.
                        clearLevel();
                        setupScreen(1);
                        renderFrame();
                        playMusic(menuMusic);
                        break;
                    }
                    if (messages[3].equals(playerNames[nameCursor])) {
                        AppDelegate.shutdown();
                        break;
                    }
                } else if (isButtonOne) {
                    nameCursor--;
                    if (nameCursor < 0)
                        nameCursor = (byte) (playerNames.length - 1);
                    renderFrame();
                    break;
                } else if (isButtonEight) {
                    nameCursor++;
                    if (nameCursor == playerNames.length)
                        nameCursor = 0;
                    renderFrame();
                    break;
                }
                break;
            case 5:
                // Key 0 toggles charging only when gameOverShown is set and
                // checkTileCollision(true) reports no collision.
                if (keyCode == KEY_NUM0) {
                    if (!checkTileCollision(true) && gameOverShown)
                        charging = !charging;
                } else if (keyCode == KEY_STAR) {
                    // The star key swaps between weapons 2 and 3. It switches to 3 only while
                    // bombs remain, and back to 2 only while hudPhase is above 0.
                    if (activeWeapon == 2) {
                        if (bombCount > 0) {
                            activeWeapon = 3;
                            positionStatusSprites();
                        }
                    } else if (activeWeapon == 3 && hudPhase > 0) {

                        activeWeapon = 2;
                        positionStatusSprites();
                    }
                } else if (keyCode == KEY_POUND) {
                    // While an explosion sprite exists, the pound key removes the player bullet
                    // instead of firing.
                    if (explosionSprite != null) {
                        removePlayerBullet();
                    } else if (activeWeapon == 3) {
                        spawnBullets();
                    } else if (activeWeapon == 2) {
                        spawnPlayerBullet();
                    }
                }
                else if (isButtonSix) {
                    fireLatch = true;
                } else if (isButtonEight) {
                    coinCollected = false;
                } else if (isSoft1 || isSoft2) {
                    // A soft key opens the in-game menu with the cursor on the first entry.
                    nameCursor = 0;
                    setScreen(4);
                    renderFrame();
                }
                break;
            case 8:
            case 14:
                // Screen 14 is the options menu opened from the in-game menu (screen 4). Screen 8
                // is opened from the main menu. Both share the same handling.
                if (isButtonSix || isButtonFive || isButtonTwo || isSoft1 || isSoft2) {

                    if (messages[9].equals(optionItems[optionIndex])) {

                        effectsOn = !effectsOn;
                        helpItems[optionIndex] = effectsOn ? messages[7] :messages[8];
                    } else if (messages[6].equals(optionItems[optionIndex])) {

                        vibrateEnabled = !vibrateEnabled;
                        helpItems[optionIndex] = vibrateEnabled ? messages[7] :messages[8];
                    } else if (messages[5].equals(optionItems[optionIndex])) {

                        if (isButtonTwo) {
                            // Volume moves in steps of 10 within 0..100 and wraps at both ends: 0
                            // minus 10 becomes 100, and 100 plus 10 becomes 0.
                            if ((volume -= 10) < 0)
                                volume = 100;
                        } else {
                            if ((volume += 10) > 100)
                                volume = 0;
                        }
                        // Volume 0 stops the music instead of playing it silently. Any exception
                        // from fetching or setting the volume control is ignored, so the music
                        // keeps its current level.
                        if (volume == 0)
                            stopPlayer(menuMusic, true);
                        else {
                            playMusic(menuMusic);
                            try {
                                ((VolumeControl) menuMusic.getControl("VolumeControl")).setLevel(volume);
                            } catch (Exception e) {
                            }


                        }
                        helpItems[optionIndex] = volume == 0 ? messages[8] : volume + "%";
                    } else if (messages[4].equals(optionItems[optionIndex])) {

                        if (isButtonTwo) {
                            // selectedLevel cycles through 0..bestSteps+1 and wraps both ways.
                            // With bestSteps 2 the cycle is 0,1,2,3. The value 0 is shown with its
                            // own label rather than a number.
                            if ((selectedLevel -= 1) < 0)
                                selectedLevel = bestSteps + 1;
                        } else {
                            if ((selectedLevel += 1) > bestSteps + 1)
                                selectedLevel = 0;
                        }
                        helpItems[optionIndex] = selectedLevel == 0 ? messages[27] + messages[12] : messages[12] + " " + selectedLevel;
                    } else if (messages[10].equals(optionItems[optionIndex])) {
                        saveSettings();
                        // This sets screenId directly instead of calling setScreen. redrawPending
                        // makes the next paint redraw the game view and the in-game menu beneath.
                        if (screenId == 14) {
                            screenId = 4;
                            redrawPending = true;

                        } else {
                            setScreen(3);
                        }
                    }
                    renderFrame();
                    break;
                } else if (isButtonOne) {
                    optionIndex--;
                    if (optionIndex < 0)
                        optionIndex = (byte) (optionItems.length - 1);
                    renderFrame();
                    break;
                } else if (isButtonEight) {
                    optionIndex++;
                    if (optionIndex == optionItems.length)
                        optionIndex = 0;
                    renderFrame();
                    break;
                }


                break;
            case 9:
                if (isButtonSix) {
                    setScreen(3);
                } else if (isButtonEight) {
                    scrollDown();
                } else if (isButtonOne) {
                    scrollUp();

                }
                renderFrame();
                break;
            case 10:

                playMusic(menuMusic);
                updateResultState();


                renderFrame();
                break;
            case 11:
            case 19:
                if (isButtonSix) {
                    // Screen 11 drops the score tables and resumes play. Screen 19 moves on to
                    // screen 12 instead.
                    if (screenId == 11) {
                        highScoreNames = null;
                        highScores = null;
                        setScreen(5);
                    } else {
                        redrawPending = true;
                        screenId = 12;
                    }
                    LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);
                } else if (isButtonEight) {
                    scrollDown();
                    renderFrame();
                    break;
                } else if (isButtonOne) {
                    scrollUp();
                    renderFrame();
                    break;
                }
                break;
            case 12:
                // This acts only in phase 7, so repeated presses cannot advance the phase twice.
                if (isButtonSix && phase == 7) {
                    phase = 8;
                    setState(2);
                }
                break;
            case 13:
                if (isButtonSix) {
                    setScreen(5);
                    renderFrame();
                    LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);
                }

                break;
            case 15:
                if (isButtonSix) {
                    setScreen(3);
                    renderFrame();
                }

                break;
            case 16:
                if (isSoft1 || isButtonSix || isSoft2) {
                    inputEnabled = false;

                    // The per-character strings are joined and trimmed, so spaces used as blanks
                    // at either end are dropped.
                    currentHint = "";
                    for (int i = 0; i < highScoreNames2.length; i++) {
             currentHint += highScoreNames2[i];
                    }
                    currentHint = currentHint.trim();
                    insertHighScore();
                    inputEnabled = true;
                    setScreen(15);
                } else {
                    if (isButtonTwo) {
                        if (menuCursor > 0)
                            menuCursor--;
                    } else if (isButtonFive) {
                        if (menuCursor < highScoreNames2.length - 1)
                            menuCursor++;
                    } else if (isButtonOne) {
                        int index = alphabet.indexOf(highScoreNames2[menuCursor]);

                        if (index == alphabet.length() - 1)
                            index = -1;
                        // Stepping up from the last alphabet character wraps to the space. Setting
                        // index to -1 makes substring(0, 1) return it.
                        highScoreNames2[menuCursor] = alphabet.substring(index + 1, index + 2);
                    } else if (isButtonEight) {
                        int index = alphabet.indexOf(highScoreNames2[menuCursor]);

                        if (index == 0)
                            index = alphabet.length();
                        highScoreNames2[menuCursor] = alphabet.substring(index - 1, index);
                    }
                }
                renderFrame();
                break;
            case 17:
                // The left soft key keeps sound on and restores 50% if the volume was 0. Any other
                // key mutes. pendingOption must already be a valid index into helpItems.
                if (isSoft1) {
                    if (volume == 0)
                        volume = 50;
                    helpItems[pendingOption] = volume + "%";
                } else {
                    volume = 0;
                    helpItems[pendingOption] = messages[8];
                }
                // Without a loaded spriteSheet there is nothing to fade in, so the first splash
                // screen is skipped.
                setScreen(spriteSheet == null ? 2 : 1);
                playMusic(menuMusic);
                LMVirtDispl.getDisplay(AppDelegate.instance).callSerially(this);

                break;
        }
    }

    private void updateResultState() {
        // The name-entry screen opens only when kills*10 beats the twelfth entry of highScoreList.
        // Otherwise play returns to the main menu.
        setScreen(kills * 10 > highScoreList[11] ? 16 : 3);
    }

    private void renderFrame() {
        Graphics graphics = getGraphics();
        // The clip is reset to the full 240x320 screen before any screen paints.
        graphics.setClip(0, 0, 240, 320);
        switch (screenId) {
            case 1:
            case 2:
                drawPatternBackground(graphics, spriteSheet, frameCounter);
                break;
            case 3:
                drawMainMenu(graphics);
                break;
            case 4:
                drawStartMenu(graphics);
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
                paintOverlay(graphics);
                break;
            case 10:
                if (spriteSheet != null) {
                    int imgX = 120, imgY = 160;
                    graphics.drawImage(spriteSheet, imgX, imgY, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 11:
                paintScene(graphics);
                break;
            case 12:
                paintHud(graphics);
                break;
            case 13:
                paintDialog(graphics);
                break;
            case 14:
                drawSubmenuPanel(graphics);
                break;
            case 15:
                paintScores(graphics);
                break;
            case 16:
                paintMenu(graphics);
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
        // redrawPending is cleared after every paint, so the layered screens (14 over 4 over 5)
        // repaint their lower layers only once per request.
        redrawPending = false;
        flushGraphics();
    }

    /**
     * patternIndex 1 to 4 picks a 4x4 mask. Cells holding 0 are blacked out in 8x8 blocks over the
     * whole 240x320 screen. The masks have 14, 11, 8 and 4 zero cells, so stepping the index
     * reveals the image more each time. Index 0 leaves a black screen, and any index above 4 shows
     * the whole image.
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

        if (patternIndex > 0) {
            graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (pattern != null) {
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

    private void drawMainMenu(Graphics graphics) {
        // images[13] is tiled across the full screen, starting at the top-left corner.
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
                int itemWidth = measureText(mainMenuItems[i]);
                // The highlight is 11 px tall, matching the row pitch, and is centred on x 160.
                // Rows start at y 171.
                graphics.fillRect(160 - itemWidth / 2, 171 + i * 11, itemWidth + 4, 11);
            }
            drawCenteredText(mainMenuItems[i], 162, 171 + i * 11, graphics);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private void drawSubmenuPanel(Graphics graphics) {
        // On the first paint after a request, the in-game menu (and the game view beneath it) is
        // drawn before the options box is laid over it.
        if (redrawPending) {
            drawStartMenu(graphics);
            graphics.setClip(0, 0, 240, 320);
        }
        drawOptionsMenu(graphics);
    }

    private void drawStartMenu(Graphics graphics) {
        if (redrawPending) {
            drawGameView(graphics);
            graphics.setClip(0, 0, 240, 320);
        }

        int optionCount = playerNames.length;
        int optionHeight = 11;
        int headerHeight = 35;
        // The box height is coins plus 35 px of frame and header. The box is centred vertically on
        // y 160.
        int menuHeight = coins + headerHeight;
        int menuWidth = 110;
        int marginX = 65;

        int menuY = 160 - menuHeight / 2;
        int selectorY = menuY + 23;
        drawFrame(marginX, menuY, menuWidth, menuHeight, graphics);
        for (int i = 0; i < optionCount; i++) {
            int rowY = selectorY + i * optionHeight;

            if (nameCursor == i) {

                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(57, 75, 96);
                graphics.fillRect(marginX + 15, rowY, menuWidth - 30, optionHeight);
            }

            drawCenteredText(playerNames[i], 120, rowY + 1, graphics);
        }
    }

    private void drawOptionsMenu(Graphics graphics) {
        int optionHeight = 11;
        int HEADER = 35;
        int menuHeight = scoreX + HEADER;
        int menuWidth = 125;
        int menuY = 160 - menuHeight / 2;
        int menuX = 58;
        int optionsStartY = menuY + 23;
        drawFrame(menuX, menuY, menuWidth, menuHeight, graphics);
        int rowY = optionsStartY;
        for (int i = 0; i < optionItems.length; i++) {
            // A row with a value text is 21 px tall: the label, with the value on a second line. A
            // row without one is 11 px. helpItems must be as long as optionItems.
            int itemHeight = helpItems[i] == null ? optionHeight : 21;
            if (optionIndex == i) {

                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(57, 75, 96);
                graphics.fillRect(menuX + 15, rowY, menuWidth - 30, itemHeight);
            }
            if (helpItems[i] != null) {
                drawText(optionItems[i], menuX + 18, rowY + 1, graphics);
                int valueWidth = measureText(helpItems[i]);
                // The value is right-aligned so that its end sits 4 px before x 168.
                drawText(helpItems[i], 168 - (valueWidth + 4), rowY + 9 + 2, graphics);
            } else {
                drawCenteredText(optionItems[i], 120, rowY + 1, graphics);
            }
            rowY += itemHeight;
        }
    }

    private void drawGameView(Graphics graphics) {
        // A negative camera coordinate means the view window reaches past the layers. Clearing
        // first keeps the previous frame from showing in that margin.
        if (cameraX2 < 0 || cameraY2 < 0) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, viewHeight);
        }

        layers.setViewWindow(cameraX2, cameraY2, 240, viewHeight);
        layers.paint(graphics, 0, 0);

        graphics.drawImage(images[21], 2, 2, Graphics.TOP | Graphics.LEFT);


        // Enemies are painted from the last slot to the first, so slot 0 ends up on top. Empty
        // slots are skipped.
        for (int i = enemySprites.length - 1; i >= 0; i--) {
            if (enemySprites[i] != null)
                enemySprites[i].paint(graphics);
        }

        // hp bar


        int healthBarWidth = ((health << 8) << 8) / 256000 * 10496 >> 8 >> 8;

        // The bar flashes white for one frame, then the flag is cleared.
        if (bonusCollected) {

            graphics.setColor(255, 255, 255);
            graphics.fillRect(30, 7, healthBarWidth, 10);
            bonusCollected = false;

        }
        // Below 150 health, a red double border toggles every 500 ms. It is hidden once health
        // reaches 0.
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
        // Black fills the rest of the 41 px bar, so a shrinking bar erases its old width.
        graphics.fillRect(30 + healthBarWidth, 7, 41 - healthBarWidth, 10);
        if (hudPhase > 0) {
            lifeIcon.paint(graphics);
            // A number is drawn only for counts above 1. A single item shows just the icon.
            if (hudPhase > 1) {
                drawText(hudPhase + "", lifeIcon.getX() + lifeIcon.getWidth() + 1,

                        lifeIcon.getY() + (lifeIcon.getHeight() >> 1) - 4, graphics);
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
            lifeSpriteC.paint(graphics);

            graphics.setColor(0, 0, 0);

            graphics.fillRect(lifeSpriteC.getX() - 3, (lifeSpriteC.getY() + 11) - 1, 22, 4);
            graphics.setColor(255, 0, 0);

            int yPos = lifeSpriteC.getY() + 11;
            // This is the same fixed-point scaling as the health bar, at about 0.063 px per tick:
            // freezeTimer 300 gives (300<<16)/76800 = 256, then 256*4864>>16 = 19 px, inside the
            // 22 px black strip drawn above.
            int barWidth = ((freezeTimer << 8) << 8) / 76800 * 4864 >> 8 >> 8;

            graphics.drawRect(lifeSpriteC.getX() - 2, yPos, barWidth, 1);
        }
        // floatingText sits at world coordinates (killCount, bonusCount). Subtracting the camera
        // converts them to screen coordinates.
        if (scoreTick >= 0) {
            drawText(floatingText, killCount - cameraX2, bonusCount - cameraY2, graphics);

        }
        drawText(messageText.toString(), hiscore, messageY, graphics);
    }

}
