import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Makes the game's resources in their plainest form: a flat-coloured PNG for each image, of the
 * size MainScreen cuts it into; the bitmap font /f.png; the levels /0.b ... /19.b; and the tunes
 * /m.mid, /ld.mid and /v.mid, a note each.
 * Run: java tools/MakeResources.java src/main/resources
 */
public class MakeResources {

    // imageNames order of MainScreen; width, height and colour of each placeholder, and for the tile
    // sheets the colour of every tile after the first (the floor's)
    static final Object[][] IMAGES = {
        {"boxCorner1", 35, 26, 0x5670a0}, {"explode1", 144, 34, 0xffa020}, {"boxCorner2", 17, 16, 0x5670a0},
        {"enemy3", 48, 16, 0xd03030}, {"tiles", 240, 176, 0x708090, 0x182030}, {"enemy2", 174, 29, 0xc04080},
        {"tiles2", 240, 176, 0x607060, 0x203018}, {"enemy1", 222, 37, 0xa02020}, {"robo", 152, 259, 0x40c0f0},
        {"board", 16, 16, 0x303030}, {"mines", 24, 9, 0xf0f000}, {"roborosShot", 4, 4, 0xffffff},
        {"down", 8, 8, 0xffffff}, {"menu_bg", 32, 32, 0x203040}, {"up", 8, 8, 0xffffff},
        {"menu_logo", 190, 40, 0x40c0f0}, {"roborosExplosion", 312, 36, 0xff6000}, {"menu", 100, 100, 0x101820},
        {"board2", 16, 16, 0x303030}, {"enemy1shot", 17, 9, 0xff4040}, {"disk", 36, 12, 0x30e030},
        {"energieBar", 100, 20, 0x20a020}, {"bonuses", 60, 11, 0xe0e040}, {"keys", 40, 10, 0xe0e0e0},
        {"s", 240, 320, 0x102030}, {"go", 240, 320, 0x301010}};

    static final String GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!$%+,-.?0123456789*:;<>\u00c1\u010c\u010e\u00c9\u011a"
            + "\u00cd\u013d\u0147\u00d3\u0158\u0160\u0164\u00da\u016e\u00dd\u017d";
    /**
     * Pixel widths of the 17 cells in each font row. The first row sums to 132, the font's width,
     * so a wider row would be cut off. The last three zeros end the 65 glyphs.
     */
    static final int[][] WIDTHS = {{8, 8, 8, 8, 8, 8, 8, 8, 4, 8, 8, 8, 8, 8, 8, 8, 8},
            {8, 8, 8, 8, 8, 8, 8, 8, 8, 4, 8, 8, 7, 3, 8, 3, 7}, {8, 5, 8, 8, 8, 8, 8, 8, 8, 8, 7, 3, 3, 6, 6, 8, 8},
            {8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0}};

    public static void main(String[] args) throws IOException, InvalidMidiDataException {
        // The folder in args[0] must already exist, since nothing here creates it; a run without
        // an argument stops at this line.
        File dir = new File(args[0]);
        for (Object[] image : IMAGES) {
            // Placeholders are opaque RGB; only the font below needs an alpha channel for its
            // transparent background.
            BufferedImage png = new BufferedImage((Integer) image[1], (Integer) image[2], BufferedImage.TYPE_INT_RGB);
            Graphics2D g = png.createGraphics();
            g.setColor(new Color((Integer) image[3]));
            g.fillRect(0, 0, png.getWidth(), png.getHeight());
            if (image.length > 4) {
                g.setColor(new Color((Integer) image[4]));
                // The tile sheets are 240x176 in 16 px cells, 15 by 11. The top-left cell keeps
                // the first colour and every other cell takes the second.
                g.fillRect(16, 0, png.getWidth() - 16, png.getHeight());
                g.fillRect(0, 16, 16, png.getHeight() - 16);
            }
            ImageIO.write(png, "png", new File(dir, image[0] + ".png"));
        }
        // The font: 4 rows of 9 px, each glyph drawn in its cell, white on transparent.
        BufferedImage font = new BufferedImage(132, 36, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = font.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 9));
        g.setColor(Color.WHITE);
        for (int i = 0; i < GLYPHS.length(); i++) {
            int x = 0;
            // A glyph's left edge is the sum of the widths before it in its row; glyph 9 starts at
            // 8*8 + 4 = 68.
            for (int c = 0; c < i % 17; c++) {
                x += WIDTHS[i / 17][c];
            }
            // The clip keeps a glyph inside its own cell so it cannot spill into a neighbour.
            g.setClip(x, i / 17 * 9, WIDTHS[i / 17][i % 17], 9);
            g.drawString(GLYPHS.substring(i, i + 1), x, i / 17 * 9 + 8);
        }
        ImageIO.write(font, "png", new File(dir, "f.png"));
        for (int level = 0; level < 20; level++) {
            writeLevel(new File(dir, level + ".b"), level < 12 ? 4 : 6);
        }
        for (String tune : new String[] {"m", "ld", "v"}) {
            // At 4 ticks per quarter, the note off at tick 4 makes each tune one quarter note.
            // MIDI file type 0 allows only the single track made here.
            Sequence sequence = new Sequence(Sequence.PPQ, 4);
            Track track = sequence.createTrack();
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 4));
            MidiSystem.write(sequence, 0, new File(dir, tune + ".mid"));
        }
    }

    /**
     * A 30x20 map: the back layer filled with the second tile, a floor of the first tile on the
     * bottom row, a hazard cell at the far left, a secret cell, a disk and a hopping enemy on the
     * way, and the exit near the right end. The player starts at the left, facing right.
     */
    static void writeLevel(File file, int tiles) throws IOException {
        int w = 30;
        int h = 20;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeShort(4);
        // Width and height are written as single bytes, so each must stay below 256.
        out.writeByte(w);
        out.writeByte(h);
        for (int type = 0; type < 24; type++) {
            out.writeShort(type == 3 || type == 8 ? 1 : 0);
        }
        // Cells go column by column, with x outside and y inside; the reader has to use the same
        // order.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // group, type (16 hazard, 15 secret, 7 exit), flag, collision (31 air, 0 solid)
                int type = y != 18 ? 0 : x == 0 ? 16 : x == 8 ? 15 : x == 26 ? 7 : 0;
                out.write(new byte[] {0, (byte) type, 0, (byte) (y == h - 1 ? 0 : 31)});
            }
        }
        for (int layer = 0; layer < 3; layer++) {
            out.writeShort(0);
            out.writeShort(tiles);
            out.writeShort(16);
            out.writeShort(16);
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    // Layer 0 is all tile 2, layer 1 has tile 1 on the bottom row only, and layer
                    // 2 is all zeros.
                    out.writeByte(layer == 0 ? 2 : layer == 1 && y == h - 1 ? 1 : 0);
                }
            }
        }
        out.writeShort(1);
        out.writeShort(3);
        // Each sprite's y plus its frame height is 304 = 19 * 16, the top of the floor row, so all
        // three stand on the floor: 267 + 37, 292 + 12 and 288 + 16.
        writeSprite(out, 8, 38, 37, 16, 267);
        out.writeByte(2);
        writeSprite(out, 20, 12, 12, 144, 292);
        writeSprite(out, 3, 16, 16, 224, 288);
        out.writeShort(12);
        out.writeShort(18);
        out.write(new byte[] {1, 1, 0});
        out.close();
    }

    /**
     * Each sprite takes 16 bytes: three shorts, two ints and a closing short.
     */
    static void writeSprite(DataOutputStream out, int type, int frameWidth, int frameHeight, int x, int y)
            throws IOException {
        out.writeShort(type);
        out.writeShort(frameWidth);
        out.writeShort(frameHeight);
        out.writeInt(x);
        out.writeInt(y);
        out.writeShort(0);
    }
}
