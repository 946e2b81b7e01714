/*
 * Builds FMP files in memory and checks what MapLoader reads from them. The nested Bytes class
 * writes chunk bodies, and form wraps them as a FORM file of type FMAP. The tests cover a full FMP
 * 1.0 map, FMP 0.5 byte offsets in little-endian data, inputs that must be refused, and the five
 * level resources.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/** MapLoader on FMP bytes built here, and on the game's own level maps. */
public class MapLoaderTest {

    /** Big-endian (or little-endian) bytes of a chunk's data. */
    private static final class Bytes {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(out);
        /**
         * When this is set, s and i reverse each value's bytes before DataOutputStream writes it
         * big-endian, so the stream ends up little-endian. For example, 0x0102 is written as the
         * bytes 02 01.
         */
        final boolean little;

        Bytes(boolean little) {
            this.little = little;
        }

        Bytes b(int... values) throws IOException {
            for (int v : values) {
                data.writeByte(v);
            }
            return this;
        }

        Bytes s(int... values) throws IOException {
            for (int v : values) {
                data.writeShort(little ? Short.reverseBytes((short) v) : v);
            }
            return this;
        }

        Bytes i(int... values) throws IOException {
            for (int v : values) {
                data.writeInt(little ? Integer.reverseBytes(v) : v);
            }
            return this;
        }

        Bytes text(String text) throws IOException {
            data.writeBytes(text);
            return this;
        }

        Bytes chunk(String name, Bytes body) throws IOException {
            text(name);
            // The chunk length is always big-endian and counts only the body, not the name or the
            // length itself.
            data.writeInt(body.out.size());
            data.write(body.out.toByteArray());
            return this;
        }

        InputStream form() throws IOException {
            // The FORM size counts the 4 bytes of "FMAP" plus every chunk that follows.
            Bytes file = new Bytes(false).text("FORM").i(out.size() + 4).text("FMAP");
            file.data.write(out.toByteArray());
            return new ByteArrayInputStream(file.out.toByteArray());
        }
    }

    /** MPHD: version, byte order, type, 3x2 blocks of 64x28, 24 bit colour, 32-byte blocks. */
    private static Bytes header(int major, int lsb, int type) throws IOException {
        // The byte-order byte picks the endianness of the header's shorts. Width 3 and height 2
        // come first, and blockWidth 64 and blockHeight 28 follow, as the assertions check.
        Bytes b = new Bytes(lsb == 1);
        return b.b(major, 0, lsb, type).s(3, 2, 0, 0, 64, 28, 24, 32, 2, 1).b(0, 255, 0, 255).s(64, 28, 0, 0, 0, 0);
    }

    @Test
    public void readsEveryChunkOfAnFmp10Map() throws IOException {
        // Each block is 32 bytes: 6 ints (24 bytes), 2 shorts (4) and 4 bytes (4). The second
        // block's last byte, 5 (binary 0101), sets collision flags 0 and 2.
        Bytes blocks = new Bytes(false)
                .i(0, 0, 0, 0, 0, 0).s(0, 0).b(0, 0, 0, 0)
                .i(1, 2, 3, 4, 11, 12).s(13, 14).b(15, 16, 17, 5);
        // frames 0 and 1, the end mark, then one anim block now on its second frame
        Bytes anims = new Bytes(false).i(0, 1).b(-1, 0, 0, 0).i(0, 0, 0).b(1, 4, 1, 0).i(2, 1, 3);
        // The two NUL-ended strings come back as dialogs, and the third int comes back as
        // stringFlags.
        Bytes text = new Bytes(false).i(12, 2, 7).text("hi\0there\0");
        // This is one 64x28 image at 3 bytes per pixel. Its first byte, 255, followed by two
        // zeros, reads back as the opaque pixel 0xFFFF0000.
        int[] pixels = new int[64 * 28 * 3];
        pixels[0] = 255;
        Bytes map = new Bytes(false)
                .chunk("MPHD", header(1, 0, 1))
                .chunk("ATHR", new Bytes(false).text("someone\0"))
                .chunk("CMAP", new Bytes(false).b(0, 0, 0, 255, 0, 255))
                .chunk("BKDT", blocks)
                .chunk("ANDT", anims)
                .chunk("BGFX", new Bytes(false).b(pixels))
                .chunk("BODY", new Bytes(false).s(-1, 0, 1, 1, 0, 0))
                .chunk("LYR1", new Bytes(false).s(0, 0, 0, 0, 0, 1))
                .chunk("TEXT", text);

        MapData data = MapLoader.load(map.form());

        assertEquals(1, data.header.type);
        assertEquals(3, data.header.width);
        assertEquals(2, data.header.height);
        assertEquals(64, data.header.blockWidth);
        assertEquals(28, data.header.blockGapY);
        assertEquals(0xFFFF00FF, data.colours[1].toArgb());
        assertEquals(2, data.blocks.length);
        assertEquals(4, data.blocks[1].getLayer(3));
        assertEquals(12, data.blocks[1].getIndex(2));
        assertEquals(17, data.blocks[1].getIndex(7));
        assertEquals(1, data.animBlocks.length);
        assertEquals(1, data.animBlocks[0].getCurrentIndex());
        assertEquals(1, data.images.length);
        assertEquals(0xFFFF0000, data.images[0].rawPixelData[0]);
        assertEquals(2, data.layers.length);
        assertEquals(-1, data.layers[0].getTile(0, 0));
        assertEquals(1, data.layers[0].getTile(0, 1));
        assertEquals(1, data.layers[1].getTile(2, 1));
        assertEquals(3 * 64, data.layers[0].pixelWidth);
        assertArrayEquals(new String[] {"hi", "there"}, data.dialogs);
        assertEquals(7, data.header.stringFlags);
    }

    @Test
    public void readsFmp05OffsetsInLittleEndianData() throws IOException {
        // FMP 0.5 holds byte offsets: blocks of 32 bytes, anim blocks of 16 back from the end
        Bytes anims = new Bytes(true).i(0, 32).b(-1, 0, 0, 0).i(0, 0, 0).b(1, 4, 1, 0).i(-32, -36, -28);
        Bytes map = new Bytes(false)
                .chunk("MPHD", header(0, 1, 0))
                .chunk("BKDT", new Bytes(true).b(new int[64]))
                .chunk("ANDT", anims)
                .chunk("BODY", new Bytes(true).s(-16, 0, 32, 32, 0, 0));

        MapData data = MapLoader.load(map.form());

        assertEquals(3, data.header.width);
        assertEquals(64, data.header.blockWidth);
        assertEquals(1, data.animBlocks[0].getCurrentIndex());
        assertEquals(-1, data.layers[0].getTile(0, 0));
        assertEquals(1, data.layers[0].getTile(2, 0));
        assertEquals(1, data.layers[0].getTile(0, 1));
    }

    @Test
    public void refusesWhatItCannotRead() throws IOException {
        // The refused inputs are a wrong FORM tag, a form type other than FMAP, major version 2,
        // map type 4, and anim data with no -1 end mark.
        assertRefused(new ByteArrayInputStream("FOR\0\0\0\0\4FMAP".getBytes("ISO-8859-1")));
        Bytes notFmap = new Bytes(false).text("FORM").i(4).text("XMAP");
        assertRefused(new ByteArrayInputStream(notFmap.out.toByteArray()));
        assertRefused(new Bytes(false).chunk("MPHD", header(2, 0, 1)).form());
        assertRefused(new Bytes(false).chunk("MPHD", header(1, 0, 4)).form());
        Bytes unmarked = new Bytes(false).i(0, 1).b(1, 4, 1, 0).i(2, 1, 3);
        assertRefused(new Bytes(false).chunk("MPHD", header(1, 0, 1)).chunk("ANDT", unmarked).form());
    }

    private static void assertRefused(InputStream in) throws IOException {
        try {
            MapLoader.load(in);
            // This is reached only if load returns normally. A ReadException passes the check, and
            // any other exception fails the test.
            fail("ReadException expected");
        } catch (ReadException expected) {
        }
    }

    @Test
    public void theLevelMapsLoad() throws IOException {
        for (int level = 1; level <= 5; level++) {
            MapData data = MapLoader.load(getClass().getResourceAsStream("/level" + level + ".fma"));
            // Every level's first layer has 7 rows and is at least 43 tiles of 64 pixels wide.
            assertEquals(7, data.layers[0].layerData.length);
            assertTrue(data.layers[0].pixelWidth >= 43 * 64);
            assertEquals(28, data.header.blockHeight);
        }
    }
}
