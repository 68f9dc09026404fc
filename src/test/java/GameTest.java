import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game, played through MainScreen as LMX and X start it. The tests follow one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * Key codes as the device sends them; -6, used for the soft key, has no name here.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static Class main;
    static Displayable game;
    static javax.microedition.midlet.MIDlet lmx;

    @BeforeClass
    public static void start() throws Exception {
        // Status 4 brings up the LMGFlow menu, whose Select starts the game.
        lmx = Phone.start("LMX", "GameTest");
        Phone.call(lmx, "_notifyStatus", 4);
        Phone.waitFor("LMGFlow", null);
        Phone.command("Select");
        game = Phone.waitFor("MainScreen", null);
        main = Phone.type("MainScreen");
        // The soft key answers the sound question (screen 17) and leads on to the main menu,
        // screen 3.
        Phone.key(-6);
        waitScreen(3);
    }

    static Object field(String name) throws Exception {
        return Phone.get(game, name);
    }

    static void waitScreen(int screen) throws Exception {
        // Polls up to 300 times 50 ms, 15 s; the assert after the loop makes a timeout fail with
        // both values.
        for (int i = 0; i < 300 && !Integer.valueOf(screen).equals(Phone.get(main, "screenId")); i++) {
            Thread.sleep(50);
        }
        assertEquals(screen, Phone.get(main, "screenId"));
    }

    /**
     * A game screen made anew, as a restart makes it: it reads the record stores. The screen and
     * picture of the game that runs are static, so they are put back for it.
     */
    static Object restarted() throws Exception {
        Object screen = Phone.get(main, "screenId");
        Object picture = Phone.get(main, "fullScreenImage");
        Object restarted = Phone.make("MainScreen");
        Phone.set(main, "screenId", screen);
        Phone.set(main, "fullScreenImage", picture);
        return restarted;
    }

    /** Moves the main menu's cursor to the entry. */
    static void menuTo(int entry) throws Exception {
        // The field is a byte, so it is compared as a Byte; an Integer would never be equal. After
        // five presses the loop gives up and the next screen wait fails.
        for (int i = 0; i < 5 && !Byte.valueOf((byte) entry).equals(field("mainMenuIndex")); i++) {
            Phone.key(DOWN);
        }
    }

    /**
     * Tests run by name, a, b, ba, c, d, da, e, and each starts on the screen the one before left.
     */
    @Test
    public void a_newGameReachesPlayOnLevelOneAndAKeyMovesThePlayer() throws Exception {
        Phone.key(FIRE);
        // the story of the first level, then play
        waitScreen(11);
        Phone.key(FIRE);
        waitScreen(5);
        assertEquals((byte) 0, field("levelIndex"));
        // the back layer covers the whole map, so no earlier frame shows through
        TiledLayer back = (TiledLayer) field("groundLayer");
        for (int column = 0; column < back.getColumns(); column++) {
            for (int row = 0; row < back.getRows(); row++) {
                // Cell 0 is an empty cell in a TiledLayer, so every cell must hold a tile.
                assertTrue(back.getCell(column, row) != 0);
            }
        }
        int x = (Integer) field("playerX");
        Phone.hold(RIGHT, 500);
        assertTrue((Integer) field("playerX") > x);
    }

    @Test
    public void b_finishingALevelLoadsTheNextAndPauseContinues() throws Exception {
        // the enemy is shot (it hops, so until a shot meets it), the disk on the way scores, then
        // the exit ends the level
        for (int i = 0; i < 40 && (Integer) field("score") < 3; i++) {
            // Up to 40 shots 300 ms apart, 12 s, stopping once the score reaches 3.
            Phone.key(FIRE);
            Thread.sleep(300);
        }
        Phone.hold(RIGHT, 5000);
        waitScreen(12);
        // phase is a short, compared as a Short; waits up to 5 s for it before FIRE is taken.
        for (int i = 0; i < 100 && !Short.valueOf((short) 7).equals(field("phase")); i++) {
            Thread.sleep(50);
        }
        Phone.key(FIRE);
        waitScreen(5);
        assertEquals((byte) 1, field("levelIndex"));
        // the soft key pauses, CONTINUE plays on
        Phone.key(-6);
        waitScreen(4);
        Phone.key(FIRE);
        waitScreen(5);
    }

    @Test
    public void ba_switchedTilesComeBackAndTheDeathBallStopsOnAFloorOneTileThick() throws Exception {
        Phone.key(-6);
        waitScreen(4);
        // a door (type 2) and a tile of no animation (type 3) in one group, switched on and off
        TiledLayer map = (TiledLayer) field("mapLayer");
        short[][] type = (short[][]) field("cellTypes");
        short[][] group = (short[][]) field("cellGroups");
        int door = ((short[][]) field("animTiles"))[8][0];
        int[] cells = {map.getCell(10, 2), map.getCell(10, 3)};
        type[10][2] = 2;
        type[10][3] = 3;
        group[10][2] = group[10][3] = 9;
        map.setCell(10, 2, door);
        map.setCell(10, 3, 1);
        // Each call switches group 9 over: after the first the type 3 tile still shows 1, after
        // the second the door shows its tile again and the type 3 tile is still 1.
        Phone.call(game, "updateTiles", -1, 9);
        assertEquals(1, map.getCell(10, 3));
        Phone.call(game, "updateTiles", -1, 9);
        assertEquals(door, map.getCell(10, 2));
        assertEquals(1, map.getCell(10, 3));
        // The map and its tables are put back so the later tests play the level unchanged.
        type[10][2] = type[10][3] = group[10][2] = group[10][3] = 0;
        map.setCell(10, 2, cells[0]);
        map.setCell(10, 3, cells[1]);
        // the ball falls onto a solid row 10 with open rows beneath it: its 14th step, 17 px if
        // uncapped, would pass the row
        short[][] collision = (short[][]) field("collisionFlags");
        Sprite ball = (Sprite) field("ball");
        collision[10][10] = 0;
        ball.setPosition(10 * 16 - 39, 29 - 36);
        // fallCount is a char field, so the reflective set needs a Character; an Integer would be
        // refused.
        Phone.set(game, "fallCount", (char) 0);
        for (int i = 0; i < 14; i++) {
            Phone.call(game, "updateBall");
        }
        // y + 36 is the ball's bottom here: it starts at 29 and must rest at 160, the top of row
        // 10 with 16 px tiles.
        assertEquals(10 * 16, ball.getY() + 36);
        // Collision and fall count are put back before play goes on.
        collision[10][10] = 31;
        Phone.set(game, "fallCount", (char) 0);
        Phone.key(FIRE);
        waitScreen(5);
    }

    @Test
    public void c_gameOverEntersAHighScoreThatSurvivesARestart() throws Exception {
        // Ten times the score field is what enters the high score list.
        int score = (Integer) field("score") * 10;
        assertTrue(score > 10);
        // the hazard at the far left takes the energy away
        Phone.display().keyPressed(LEFT);
        waitScreen(10);
        // GAME OVER goes on at any key, the one let go too
        Phone.display().keyReleased(LEFT);
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(field("inputEnabled")); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        // The release may already have passed GAME OVER on; only if not is one more key pressed.
        if (Integer.valueOf(10).equals(Phone.get(main, "screenId"))) {
            Phone.key(FIRE);
        }
        waitScreen(16);
        Phone.key(FIRE);
        waitScreen(15);
        assertEquals(score, ((int[]) field("highScoreList"))[0]);
        // A screen made anew reads the list from the record store, so an equal first entry shows
        // it was saved.
        assertEquals(score, ((int[]) Phone.get(restarted(), "highScoreList"))[0]);
    }

    @Test
    public void d_optionsAreSavedAndReadBack() throws Exception {
        Phone.key(FIRE);
        waitScreen(3);
        menuTo(1);
        Phone.key(FIRE);
        waitScreen(8);
        // HINTS off, then down to SAVE
        Phone.key(FIRE);
        for (int i = 0; i < 4; i++) {
            Phone.key(DOWN);
        }
        Phone.key(FIRE);
        waitScreen(3);
        // Set to true just before the restart, so reading false afterwards can only come from the
        // saved options.
        Phone.set(main, "effectsOn", Boolean.TRUE);
        restarted();
        assertEquals(Boolean.FALSE, Phone.get(main, "effectsOn"));
    }

    @Test
    public void da_aLevelWithNoSecretEndsAndTheSplashDrawsWithoutItsPicture() throws Exception {
        // With no secrets in the level, resetPlayer must leave secretsFound at 0.
        Phone.set(game, "secretCount", (byte) 0);
        Phone.set(game, "secretsFound", (byte) 0);
        Phone.call(game, "resetPlayer");
        assertEquals((byte) 0, field("secretsFound"));
        // A null picture must draw without throwing.
        Phone.call(main, "drawPatternBackground", Image.createImage(240, 320).getGraphics(), null, 2);
    }

    @Test
    public void e_helpScrollsAndExitEnds() throws Exception {
        menuTo(3);
        Phone.key(FIRE);
        waitScreen(9);
        Phone.key(DOWN);
        // One DOWN scrolls the help text by one.
        assertEquals((byte) 1, field("textScroll"));
        Phone.key(FIRE);
        waitScreen(3);
        menuTo(4);
        Phone.key(FIRE);
        assertTrue(Phone.ended(lmx));
    }
}
