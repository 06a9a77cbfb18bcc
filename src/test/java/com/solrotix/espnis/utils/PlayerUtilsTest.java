package com.solrotix.espnis.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PlayerUtilsTest {

    /** An ID3v2.4 frame: id, plain big-endian size, two flag bytes, body. */
    public static byte[] frame(String id, byte[] body) {
        return frame(id, body.length, body);
    }

    private static byte[] frame(String id, int size, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0});
        out.writeBytes(body);
        return out.toByteArray();
    }

    /** A TIT2 body: encoding byte, text, terminator. */
    public static byte[] tit2(int encoding, byte[] text, int terminatorLength) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(encoding);
        body.writeBytes(text);
        body.writeBytes(new byte[terminatorLength]);
        return frame("TIT2", body.toByteArray());
    }

    /** An ID3v2.4 tag with the given header flags and syncsafe size. */
    public static byte[] tag(int flags, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        int size = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {'I', 'D', '3', 4, 0, (byte) flags,
                (byte) ((size >> 21) & 0x7F), (byte) ((size >> 14) & 0x7F), (byte) ((size >> 7) & 0x7F), (byte) (size & 0x7F)});
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }

    @Test
    public void adIdIsReadInEachTextEncoding() {
        assertEquals("ad-1", PlayerUtils.extractAdId(tag(0, tit2(0x00, "ad-1".getBytes(StandardCharsets.ISO_8859_1), 1))));
        assertEquals("ad-2", PlayerUtils.extractAdId(tag(0, tit2(0x01, "ad-2".getBytes(StandardCharsets.UTF_16), 2))));
        assertEquals("ad-3", PlayerUtils.extractAdId(tag(0, tit2(0x02, "ad-3".getBytes(StandardCharsets.UTF_16BE), 2))));
        assertEquals("ad-4é", PlayerUtils.extractAdId(tag(0, tit2(0x03, "ad-4é".getBytes(StandardCharsets.UTF_8), 1))));
        // Unterminated, the last character stays, a digit or punctuation too.
        assertEquals("ad-1", PlayerUtils.extractAdId(tag(0, tit2(0x03, "ad-1".getBytes(StandardCharsets.UTF_8), 0))));
    }

    @Test
    public void otherFramesAndAnExtendedHeaderAreSteppedOverAndTheLastTit2Wins() {
        byte[] extendedHeader = {0, 0, 0, 6, 1, 0};
        byte[] title = frame("TALB", "album".getBytes(StandardCharsets.ISO_8859_1));
        byte[] first = tit2(0x03, "first".getBytes(StandardCharsets.UTF_8), 1);
        byte[] last = tit2(0x03, "last".getBytes(StandardCharsets.UTF_8), 1);
        assertEquals("last", PlayerUtils.extractAdId(tag(0x40, extendedHeader, title, first, last)));

        // Frame sizes with a byte at 0x80 or above, here 200 and 152, are read unsigned.
        String longAdId = "ad-".repeat(50);
        assertEquals(longAdId, PlayerUtils.extractAdId(tag(0, frame("TALB", new byte[200]), tit2(0x03, longAdId.getBytes(StandardCharsets.UTF_8), 1))));
    }

    @Test
    public void noTagOrANegativeFrameSizeGivesNoAdId() {
        assertNull(PlayerUtils.extractAdId("no tag here".getBytes(StandardCharsets.ISO_8859_1)));
        assertNull(PlayerUtils.extractAdId("XYZ\u0004\u0000\u0000TIT2 not a tag".getBytes(StandardCharsets.ISO_8859_1)));
        byte[] body = {0x03, 'a', 'd', 0};
        assertNull(PlayerUtils.extractAdId(tag(0, frame("TIT2", 0x80000004, body))));
    }
}
