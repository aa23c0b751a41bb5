package com.allaria.mpos.http.iso8583;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.allaria.mpos.http.iso8583.utils.J8583Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The gateway link's message layout: what MessageUtil composes is what the parser reads back. */
public class Iso8583Test {

    private static Map<String, String> signIn() {
        Map<String, String> body = new HashMap<String, String>();
        body.put("TPDU", "6004100000");
        body.put("HEAD", "000000000000");
        body.put("CSEQ_NO", "000001");
        body.put("MERC_CD", "898100012345678");
        body.put("F46", "001PAX0000000001|||00000000000000|");
        body.put("RESE_PRI_60", "00000001004");
        body.put("RESE_PRI_63", "CUP");
        return body;
    }

    @Test
    public void signInRoundTrip() throws Exception {
        byte[] framed = J8583Util.getLength(new Iso8583Composer().compose("11|42|46|60|62|63", "", "0800", signIn(), "pos", true));
        assertEquals(framed.length - 2, ((framed[0] & 0xFF) << 8) | (framed[1] & 0xFF));
        // TPDU and HEAD packed in 11 bytes, then the message type
        assertEquals("6004100000" + "000000000000" + "0800", AsciiCodec.bcd2AscStr(Arrays.copyOfRange(framed, 2, 15)));

        Map<String, String> parsed = Iso8583Parser.parse("pos", Arrays.copyOfRange(framed, 2, framed.length), true);
        Map<String, String> expected = signIn();
        expected.put("MSG_ID", "0800");
        // field 62 is listed but has no value, so it is left out
        assertEquals(expected, parsed);
    }

    @Test
    public void macCoversTheMessageBetweenHeaderAndMac() throws Exception {
        Map<String, String> body = signIn();
        body.put("PAN", "6222021234567890128");
        body.put("TRACK_2", "6222021234567890128D30122200000000000");
        Iso8583Composer composer = new Iso8583Composer();
        byte[] macInput = composer.compose("2|11|35|42|64", "", "0200", body, "pos", false);
        body.put("MAC", "0123456789ABCDEF");
        byte[] message = composer.compose("2|11|35|42|64", "", "0200", body, "pos", true);

        assertArrayEquals(macInput, Arrays.copyOfRange(message, 11, message.length - 8));
        Map<String, String> parsed = Iso8583Parser.parse("pos", message, true);
        assertEquals("6222021234567890128D30122200000000000", parsed.get("TRACK_2"));
        assertEquals("0123456789ABCDEF", parsed.get("MAC"));
    }
}
