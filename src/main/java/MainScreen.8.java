import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Hlavna trieda hry - dedi z GameCanvas a implementuje Runnable
 * GameCanvas poskytuje dvojite bufrovanie (double buffering) na plynne vykreslovanie
 */
public final class MainScreen extends GameCanvas implements Runnable {
    // Pole vsetkych nacitanych Image objektov, index zodpoveda poradiu v imageNames
    public static Image[] images = new Image[24];
    // === Premenne herneho sveta ===
    public int mapWidth; // sirka mapy v dlazdiciach
    public int mapHeight; // vyska mapy v dlazdiciach
    public LayerManager layers; // spravca vrstiev hry
    public static Image spriteSheet;
    public Sprite player = null;
    public Sprite ball = null;
    public int introStep; // pocitadlo animacie zatvarania obrazovky
    public boolean firstRun = true; // nastavi sa na false, ak tabulka obsahuje specialne meno
    public short phase; // aktualna faza obrazovky
    public String[] highScoreNames2; // znaky na vyber v mriezke pri zadavani mena
    public int menuCursor = 0; // vybrany znak v mriezke
    public static int selectedSlot2; // ID zaznamu nastaveni v databaze "A"
    public static int scoresRecordId; // ID zaznamu tabulky v databaze "H"
    public static final Font menuFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    // Hodnoty ukladane do databazy nastaveni "A"
    public static int bestSteps = 0;
    public static boolean effectsOn = true;
    public static int volume = 50;
    public static boolean vibrateEnabled = true;
    public static int selectedLevel = 0;
    // Tabulka vysledkov (databaza "H")
    public String[] highScoreNameList = new String[12]; // mena pre tabulku
    public int[] highScoreList = new int[12]; // skore pre kazde meno
    public String currentHint;
    // === Premenne herneho stavu ===
    public short health;
    public short nextPhase;
    public short phaseTimer;
    public long elapsedTicks; // cas v sekundach, zobrazuje sa ako m:ss

    // Indexy snimok a dlazdic
    public int[] bulletFrames = {8};
    public int[] doorTiles = {27};
    public int[] deathFrames = {26};
    public int[] blinkFrames = {17, 18, 19, 18};
    public int[] digitFrames = {14, 15};
    public int[] iconIds = {25};
    public int[] effectIds = {21};
    public byte dialogType; // vyberá text dialogu v paintDialog()
    public byte levelIndex; // index levelu (zobrazuje sa o 1 vacsi)
    public byte accuracyPercent;
    public byte bonusTimer;
    public byte keyTimer;
    public long blinkUntil;

    public int[] bulletSpeeds = {5, 5, 4, 3, 2};
    public boolean redrawPending = true; // celu obrazovku treba prekreslit
    // Mapove udaje levelu, jeden bajt na policko
    public short[][] hazardTiles;
    public short[][] mapLayerB;
    public short[][] tileFlags;
    public short[][] collisionFlags;
    // Dlazdicove vrstvy levelu
    public TiledLayer groundLayer;
    public TiledLayer mapLayer;
    public TiledLayer decorLayer;
    // Objekty levelu: [i][0] = index obrazka, [i][1] = index v poliach daneho typu
    public int[][] actorTypes;
    public Sprite[] enemies;
    // Objekty s obrazkom 3
    public int[] actorLeftBounds;
    public int[] actorRightBounds;
    public short[] coinFlagA;
    public short[] actorDirections;
    public short[] actorSteps;
    // Objekty s obrazkom 5
    public int[] actorStartLeft;
    public int[] actorEndRight;
    public short[] enemyHealthType5;
    public short[] actorFlags;
    public short[] actorStates;
    // Objekty s obrazkom 7
    public int[] actorStartX;
    public int[] actorEndX;
    public short[] doorFlagA;
    public short[] actorFacing;
    public short[] actorPhases;
    public short[] actorActive;
    // Objekty s obrazkom 8
    public short[] explosionFrames;
    // Objekty s obrazkom 9
    public short[] explosionXs;
    public short[] actorEnabled;
    public int[] actorMinY;
    public int[] actorMaxY;
    public short[] actorAxes;
    // Objekty s obrazkom 18
    public short[] bulletSpeeds2;
    public short[] bulletTypesShort;
    public int[] keyXs;
    public int[] keyYs;
    public short[] keyFrames;

    /**
     * Paints the game view (only when a full redraw is pending),
     * followed by drawFrame() (border) and drawMessages().
     */
    private void paintScene(Graphics g) {
        // The game view is repainted only on a full redraw. The border and messages are painted on
        // every call.
        if (redrawPending) {
            drawGameView(g);
            // Restores a full-screen clip before the border is drawn.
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
        // levelIndex is zero-based, so it is shown one higher.
        drawCenteredText(messages[12] + " " + (levelIndex + 1), 120, 156, g);
        drawCenteredText(messages[11], 120, 309, g);
    }

    private void paintOverlay(Graphics g) {
        drawFrame(0, 0, 240, 320, g);
        drawMessages(g);
    }

    /**
     * Paints a centred dialog box over the game view. The second line of text
     * is selected by dialogType (0 to 3).
     */
    private void paintDialog(Graphics g) {
        if (redrawPending)
            drawGameView(g);
        String cancelText = null;
        switch (dialogType) {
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
        // dialogType must be 0 to 3. Any other value leaves cancelText null, and concat then
        // throws.
        cancelText = cancelText.concat(" " + this.messages[18]);
        int w = 40;
        int w2 = measureText(this.messages[14]);
        int typeTextWidth = measureText(cancelText);
        if(typeTextWidth > w2)
            w2 = typeTextWidth;
        // The box is the wider of the two lines plus 40 px, centred on x 120. Widths 100 and 140
        // give w2 = 180 and a frame starting at x 30.
        w2+=w; // okraj okolo textu
        drawFrame(120 - (w2) / 2, 124, w2, 72, g);
        drawCenteredText(this.messages[14], 120, 151, g);
        drawCenteredText(cancelText, 120, 162, g);
    }

    /**
     * Paints the results screen: four labelled rows with the time and three
     * percentages. On a full redraw everything is drawn, otherwise only the
     * value that belongs to the current phase (3 to 6).
     */
    private void paintHud(Graphics g) {
        g.setColor(0, 0, 0);
        if (redrawPending) {
            g.fillRect(0, 0, 240, 320);
            drawCenteredText(messages[12] + " " + messages[13] + "!", 240 / 2, 10, g);
            drawText(messages[21], 10, 40, g);
            drawText(messages[22], 10, 63, g);
            drawText(messages[20], 10, 86, g);
            drawText(messages[23], 10, 109, g);
        }
        if (phase == 3 || redrawPending) {
            // elapsedTicks counts seconds; 125 is shown as "2:05".
            int time = (int) (elapsedTicks / 60);  // minuty
            int time2 = (int) (elapsedTicks % 60);  // sekundy
            String timeString = time + ":" + ((time2 < 10) ? "0" : "") + time2;
            int timeEnd = measureText(timeString);
            // The text is drawn in the same black as the fill? No: the fill erases the previous
            // value first. The extra 10 px also clear leftover digits when the time string gets
            // shorter.
            g.fillRect(230 - (timeEnd + 10), 40 + 9, timeEnd + 10, 9);
            drawText(timeString, 230 - timeEnd, 40 + 9, g);
        }
        if (phase == 4 || redrawPending) {
            int timeEnd = measureText(keyTimer + "%");
            g.fillRect(230 - timeEnd, 63 + 9, timeEnd, 9);
            drawText(keyTimer + "%", 230 - timeEnd, 63 + 9, g);
        }
        if (phase == 5 || redrawPending) {
            int timeEnd = measureText(accuracyPercent + "%");
            g.fillRect(230 - timeEnd, 86 + 9, timeEnd, 9);
            drawText(accuracyPercent + "%", 230 - timeEnd, 86 + 9, g);
        }
        if (phase == 6 || redrawPending) {
            int timeEnd = measureText(bonusTimer + "%");
            g.fillRect(230 - timeEnd, 109 + 9, timeEnd, 9);
            drawText(bonusTimer + "%", 230 - timeEnd, 109 + 9, g);
        }

        g.setClip(0, 0, 240, 320);
        // The player's whole row is blacked out before painting, so the previous frame of the
        // sprite does not remain on screen.
        g.fillRect(0, player.getY(), 240, player.getHeight());
        player.paint(g);
        // Only the first paint after a redraw request draws the labels. Later calls update only
        // the value for the current phase.
        redrawPending = false;
    }

    /**
     * Paints the high-score board: a bordered frame with all 12 name+score
     * pairs listed vertically.
     */
    private void paintScores(Graphics g) {
        drawFrame(5, 5, 230, 320 - 10, g);
        for (int i = 0; i < 12; i++) {
            // Rows are 22 px apart from y 25, so the 12th row is at y 267. Scores are
            // right-aligned to x 220.
            drawText(this.highScoreNameList[(i)], 20, 25 + i * 22, g);
            int score = measureText(String.valueOf(this.highScoreList[i]));
            drawText(String.valueOf(this.highScoreList[i]), 220 - score, 25 + i * 22 + 9, g);
        }
    }

    /**
     * Paints the game view and, once introStep is past 5, black bars that
     * close in from the top and bottom (fixed-point arithmetic, x256);
     * past step 10 two thin lines grow in from the sides.
     */
    private void paintWipe(Graphics g) {
        drawGameView(g);
        if (introStep > 5) {
            g.setClip(0, 0, 240, 320);
            int y = 159;
            int x4 = 159;
            int y2 = 0;
            int x2 = 0;
            if (introStep < 11) {
                // Fixed point with 8 fractional bits: 1280 is 5 << 8, so (introStep - 5) << 16 /
                // 1280 is the fraction introStep-5 over 5, and the product is shifted back by 16.
                // At step 6 this gives 65536 / 1280 = 51, 51 * 40704 >> 16 = 31 px; at step 10 it
                // gives exactly 159.
                y = ((introStep - 5) << 8 << 8) / 1280 * (159 << 8) >> 8 >> 8;
                x4 = ((introStep - 5) << 8 << 8) / 1280 * (159 << 8) >> 8 >> 8;
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, y); // ↓
            g.fillRect(0, 320 - x4, 240, x4); // ↑
            if (introStep > 10) {
                // 30464 is 119 << 8, so each side line grows by the same fifth-steps from 0 to 119
                // px at step 15. The two bars of 159 px leave a 2 px gap at y 159 and 160, which
                // is where these 2 px lines are drawn.
                int y3 = ((introStep - 10) << 8 << 8) / 1280 * 30464 >> 8 >> 8;
                int x23 = ((introStep - 10) << 8 << 8) / 1280 * 30464 >> 8 >> 8;
                g.fillRect(0, y, y3, 2);
                g.fillRect(240 - x23, y, x23, 2);
            }
        }
    }

    // Paints the character grid with the cursor on the selected character
    private void paintMenu(Graphics g) {
        drawFrame(5, 5, 230, 320 - 10, g);
        g.setFont(menuFont);
        g.setColor(255, 255, 255);
        g.drawString(messages[43], 240 / 2, 15 + menuFont.getHeight(), Graphics.HCENTER | Graphics.BASELINE);
        // Cells are 13 px apart and centred on x 120. Ten characters give a start of 120 - 65 =
        // 55.
        int y2 = (240 / 2) - ((highScoreNames2.length * 13) / 2);
        int y3 = 15 + menuFont.getHeight() + 10;

        for (int i = 0; i < this.highScoreNames2.length; i++) {
            g.setClip(0, 0, 240, 320);
            g.setColor(menuCursor == i ? 255 : 57, menuCursor == i ? 255 : 75, menuCursor == i ? 255 : 96);
            g.drawRect(y2 + i * 13 + 1, y3, 11, 11);
            measureText(this.highScoreNames2[i]);
            drawCenteredText(this.highScoreNames2[(i)], y2 + i * 13 + 6, y3 + 1, g);
        }
        g.setClip(0, 0, 240, 320);
        // The two cursor images are centred on the selected cell (6 px into its 13 px slot), one
        // above the row and one below it.
        g.drawImage(images[14], 6 + y2 + menuCursor * 13, y3 - 2, (Graphics.BOTTOM|Graphics.HCENTER));
        g.drawImage(images[12], 6 + y2 + menuCursor * 13, y3 + 13 + 1, (Graphics.TOP|Graphics.HCENTER));
        drawMessages(g);
    }

    /** Recreates the settings RMS store ("A") and writes the current values if it is empty. */
    private static void createSettingsStore() {
        try {
            // The store is deleted first, so the new store is normally empty and gets a fresh
            // record. If the delete fails, an existing record is kept and selectedSlot2 is not
            // updated.
            RecordStore.deleteRecordStore("A");
        } catch (Exception e) {
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("A", true);
            if (recordStore.getNumRecords() == 0) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream outputStream;
                (outputStream = new DataOutputStream(byteArrayOutputStream)).writeBoolean(effectsOn);
                outputStream.writeInt(selectedLevel);
                outputStream.writeInt(volume);
                outputStream.writeBoolean(vibrateEnabled);
                outputStream.writeInt(bestSteps);
                selectedSlot2 = recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        } finally {
            try {
                // The store is normally already closed here, or was never opened (null). Either
                // way the Throwable is swallowed.
                recordStore.closeRecordStore();
            } catch (Throwable ignoredException) {
            }
        }
    }

    /** Loads settings from the RMS store ("A"); recreates the store if reading fails. */
    private void loadSettings() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("A", false);
            RecordEnumeration enumerateRecords;
            // Only the first enumerated record is used, and its id is kept for saveSettings.
            selectedSlot2 = (enumerateRecords = recordStore.enumerateRecords(null, null, false)).nextRecordId();
            byte[] record = recordStore.getRecord(selectedSlot2);
            DataInputStream inputStream;
            effectsOn = (inputStream = new DataInputStream(new ByteArrayInputStream(record))).readBoolean();
            selectedLevel = inputStream.readInt();
            volume = inputStream.readInt();
            vibrateEnabled = inputStream.readBoolean();
            bestSteps = inputStream.readInt();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            // Any failure, including a missing store or a short record, rebuilds the store from
            // the current static values. Fields read before the failure keep their read values and
            // are written as they are.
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
            // The store is opened without create, so it must already exist. The record id comes
            // from loadSettings or createSettingsStore.
            recordStore = RecordStore.openRecordStore("A", false);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream outputStream;
            (outputStream = new DataOutputStream(byteArrayOutputStream)).writeBoolean(effectsOn);
            outputStream.writeInt(selectedLevel);
            outputStream.writeInt(volume);
            outputStream.writeBoolean(vibrateEnabled);
            outputStream.writeInt(bestSteps);
            recordStore.setRecord(selectedSlot2, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignoredException) {
            }
        }
    }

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
            // The record layout is 12 pairs of UTF name and int score, followed by one UTF string.
            // It must match createScoresStore and saveScores.
            DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(record));
            for (int i = 0; i < 12; i++) {
                this.highScoreNameList[i] = inputStream.readUTF();
                this.highScoreList[i] = inputStream.readInt();
                // specialne meno v tabulke vypne firstRun
                if (this.highScoreNameList[i].equals(prefix + suffix + suffix)) {
                    this.firstRun = false;
                }
            }
            this.currentHint = inputStream.readUTF();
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
        // Only a failed load rebuilds the table, which resets all 12 entries to PLAYER / 10.
        if (!recordFound) {
            createScoresStore();
        }
    }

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
                    // This overwrites the in-memory table too, so the defaults are shown even if
                    // the record could not be added.
                    this.highScoreNameList[i] = "PLAYER";
                    this.highScoreList[i] = 10;
                    outputStream.writeUTF(this.highScoreNameList[i]);
                    outputStream.writeInt(this.highScoreList[i]);
                }
                this.currentHint = "";
                outputStream.writeUTF(this.currentHint);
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
                outputStream.writeUTF(this.highScoreNameList[i]);
                outputStream.writeInt(this.highScoreList[i]);
            }
            outputStream.writeUTF(this.currentHint);
            // Requires scoresRecordId from loadScores or createScoresStore. Every name and
            // currentHint must be non-null, or writeUTF throws and nothing is saved.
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
            // The old image is released and collected before loading, so two copies never have to
            // fit in memory at once. On failure the slot stays null.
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
        enemies = null;
        actorLeftBounds = null;
        actorRightBounds = null;
        coinFlagA = null;
        actorDirections = null;
        actorSteps = null;
        actorStartLeft = null;
        actorEndRight = null;
        enemyHealthType5 = null;
        actorFlags = null;
        actorStates = null;
        actorStartX = null;
        actorEndX = null;
        doorFlagA = null;
        actorFacing = null;
        actorPhases = null;
        actorActive = null;
        explosionFrames = null;
        explosionXs = null;
        actorEnabled = null;
        actorMinY = null;
        actorMaxY = null;
        actorAxes = null;
        bulletSpeeds2 = null;
        bulletTypesShort = null;
        keyXs = null;
        keyYs = null;
        keyFrames = null;

        groundLayer = null;
        mapLayer = null;
        decorLayer = null;
        hazardTiles = null;
        mapLayerB = null;
        tileFlags = null;
        collisionFlags = null;

        layers = null;
        // Every level reference is dropped before the collection, so the whole previous level can
        // be reclaimed.
        System.gc();
    }

    /**
     * Loads a level from a binary .b file (e.g. /0.b, /1.b).
     * Clears the previous level first, creates an empty LayerManager, then reads
     * the array sizes, the map cell data and the tile layer / sprite sections.
     * Errors are ignored.
     */
    private void loadLevel(int fi) {
        try {
            // Clearing first and collecting garbage lets the old level's arrays be freed before
            // the new ones are allocated.
            clearLevel();

            // pocitadla objektov jednotlivych typov
            int pos2 = 0; int yyy = 0; int xxx = 0; int keyX = 0; int x2 = 0; int x3 = 0;
            layers = new LayerManager();
            // A missing resource gives a null stream. The first read then throws, which is caught,
            // leaving the level cleared apart from an empty LayerManager.
            InputStream fileStream = (this.getClass()).getResourceAsStream("/" + fi + ".b");
            char numLayers;
            DataInputStream map = (new DataInputStream(fileStream));
            // readChar reads an unsigned 2-byte value, so the section count is 0 to 65535. Width
            // and height are one unsigned byte each (0 to 255).
            numLayers = map.readChar();    // pocet sekcii
            mapWidth = map.readUnsignedByte();  // sirka mapy v dlazdiciach
            mapHeight = map.readUnsignedByte();  // vyska mapy v dlazdiciach

            // 24 velkosti poli; pouzivaju sa len niektore indexy
            for(int i=0; i<24; i++) {
                short Left = map.readShort();
                switch (i) {
                    case 3:
                        actorLeftBounds = new int[Left];
                        actorRightBounds = new int[Left];
                        coinFlagA = new short[Left];
                        actorDirections = new short[Left];
                        actorSteps = new short[Left];
                        break;
                    case 5:
                        actorStartLeft = new int[Left];
                        actorEndRight = new int[Left];
                        enemyHealthType5 = new short[Left];
                        actorFlags = new short[Left];
                        actorStates = new short[Left];
                        break;
                    case 7:
                        actorStartX = new int[Left];
                        actorEndX = new int[Left];
                        doorFlagA = new short[Left];
                        actorFacing = new short[Left];
                        actorPhases = new short[Left];
                        actorActive = new short[Left];
                        break;
                    case 8:
                        explosionFrames = new short[Left];
                        break;
                    case 9:
                        explosionXs = new short[Left];
                        actorEnabled = new short[Left];
                        actorMinY = new int[Left];
                        actorMaxY = new int[Left];
                        actorAxes = new short[Left];
                        break;
                    case 18:
                        bulletSpeeds2 = new short[Left];
                        bulletTypesShort = new short[Left];
                        keyXs = new int[Left];
                        keyYs = new int[Left];
                        keyFrames = new short[Left];
                        break;
                }
            }

            hazardTiles = new short[mapWidth][mapHeight];
            mapLayerB = new short[mapWidth][mapHeight];
            tileFlags = new short[mapWidth][mapHeight];
            collisionFlags = new short[mapWidth][mapHeight];
            // Four bytes per cell, interleaved in field order, with x as the outer loop. A 20x15
            // map therefore takes 1200 bytes here.
            for (int mapx = 0; mapx < mapWidth; mapx++) {
                for (int mapy = 0; mapy < mapHeight; mapy++) {
                    this.hazardTiles[mapx][mapy] = (short) map.readUnsignedByte();
                    this.mapLayerB[mapx][mapy] = (short) map.readUnsignedByte();
                    this.tileFlags[mapx][mapy] = (short) map.readUnsignedByte();
                    this.collisionFlags[mapx][mapy] = (short) map.readUnsignedByte();
                }
            }

            // Sekcie: 0 = dlazdicova vrstva, 1 = zoznam spritov
            for(int i = 0; i < numLayers; i++) {
                int layerHdr = map.readChar();
                switch (layerHdr) {
                    case 0: {
                        char type = map.readChar(); // index obrazka
                        char frame = map.readChar(); // sirka dlazdice
                        char numberOfTiles = map.readChar(); // vyska dlazdice
                        // type is used directly as an index into images, so it must be below 24.
                        // frame and numberOfTiles are passed as the tile width and height.
                        TiledLayer tiledLayer = (new TiledLayer(mapWidth, mapHeight, images[type], frame, numberOfTiles));
                        // The section's position in the file, not its header, decides which field
                        // receives the layer. Only sections 0 to 2 are kept; a tile section at a
                        // later position is built and read but not stored.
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
                        // Despite the variable names, the outer loop runs over columns (mapWidth)
                        // and the inner over rows. The cells are therefore stored column by
                        // column, one unsigned byte each, the same order as the four map arrays
                        // above.
                        for (int mapy = 0; mapy < mapWidth; mapy++) {
                            for (int mapx = 0; mapx < mapHeight; mapx++) {
                                tiledLayer.setCell(mapy, mapx, (int) map.readUnsignedByte());
                            }
                        }
                        break;
                    }
                    case 1: {
                        int amount = 0, interrupt = 0;
                        char type = 0, frame = 0;
                        amount = map.readShort();
                        enemies = new Sprite[amount];
                        actorTypes = new int[amount][2];
                        for (int i2 = 0; i2 < amount; i2++) {
                            type = map.readChar(); // index obrazka
                            frame = map.readChar(); // sirka snimky
                            interrupt = map.readChar(); // vyska snimky
                            enemies[i2] = (new Sprite(images[type], frame, interrupt));
                            // Positions are 4-byte ints. The bounds below are signed shorts
                            // widened into int arrays.
                            enemies[i2].setPosition(map.readInt(), map.readInt());
                            enemies[i2].setFrame(map.readChar());
                            actorTypes[i2][0] = type;
                            // dalsie udaje zavisia od obrazka objektu
                            switch (type) {
                                case 3:
                                    // The per-type counter becomes the sprite's index into its
                                    // type's arrays, so enemies[i2] and e.g.
                                    // actorLeftBounds[actorTypes[i2][1]] describe the same object.
                                    actorTypes[i2][1] = pos2;
                                    actorLeftBounds[pos2] = map.readShort();
                                    actorRightBounds[pos2] = map.readShort();
                                    coinFlagA[pos2] = (short) map.readUnsignedByte();
                                    actorDirections[pos2] = (short) map.readUnsignedByte();
                                    actorSteps[pos2] = (short) map.readUnsignedByte();
                                    pos2++;
                                    break;
                                case 5:
                                    actorTypes[i2][1] = yyy;
                                    actorStartLeft[yyy] = map.readShort();
                                    actorEndRight[yyy] = map.readShort();
                                    enemyHealthType5[yyy] = (short) map.readUnsignedByte();
                                    actorFlags[yyy] = (short) map.readUnsignedByte();
                                    actorStates[yyy] = (short) map.readUnsignedByte();
                                    yyy++;
                                    break;
                                case 7:
                                    actorTypes[i2][1] = xxx;
                                    actorStartX[xxx] = map.readShort();
                                    actorEndX[xxx] = map.readShort();
                                    doorFlagA[xxx] = (short) map.readUnsignedByte();
                                    actorFacing[xxx] = (short) map.readUnsignedByte();
                                    actorPhases[xxx] = (short) map.readUnsignedByte();
                                    actorActive[xxx] = (short) map.readUnsignedByte();
                                    xxx++;
                                    break;
                                case 8:
                                    actorTypes[i2][1] = x2;
                                    explosionFrames[x2] = (short) map.readUnsignedByte();
                                    x2++;
                                    break;
                                case 9:
                                    actorTypes[i2][1] = x3;
                                    explosionXs[x3] = (short) map.readUnsignedByte();
                                    actorEnabled[x3] = (short) map.readUnsignedByte();
                                    actorMinY[x3] = map.readShort();
                                    actorMaxY[x3] = map.readShort();
                                    actorAxes[x3] = (short) map.readUnsignedByte();
                                    x3++;
                                    break;
                                case 18:
                                    actorTypes[i2][1] = keyX;
                                    bulletSpeeds2[keyX] = (short) map.readUnsignedByte();
                                    bulletTypesShort[keyX] = (short) map.readUnsignedByte();
                                    keyXs[keyX] = map.readShort();
                                    keyYs[keyX] = map.readShort();
                                    keyFrames[keyX] = (short) map.readUnsignedByte();
                                    keyX++;
                                    break;
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }





}
