/*
 * Static byte and string helpers: array joining, hex formatting and parsing, packing ASCII hex
 * digits two per byte and back, a whole-file reader, a phone check, and encryptMag. encryptMag
 * pads short input with 'F', then packs 16 selected characters into 8 bytes with ASCToBCD. It
 * hands their hex form to DES.encrypt, parses the hex result with hexToByteArray, and unpacks it
 * with BCDToASC over the same character positions. The returned string therefore keeps the padded
 * input's length.
 */
package com.allaria.mpos.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * If either array is null, it returns a copy of the other, or null when both are null.
     * Otherwise it returns a new array holding array1 then array2, for example {1,2} and {3} give
     * {1,2,3}.
     */
    public static byte[] addAll(byte[] array1, byte... array2) {
        byte[] joinedArray = null;
        if (array1 == null) {
            joinedArray = clone(array2);
        } else if (array2 == null) {
            joinedArray = clone(array1);
        } else {
            joinedArray = new byte[array1.length + array2.length];
            System.arraycopy(array1, 0, joinedArray, 0, array1.length);
            System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        }
        return joinedArray;
    }

    public static byte[] clone(byte[] array) {
        if (array == null) {
            return null;
        }
        return (byte[]) array.clone();
    }

    /**
     * Masking with 0xFF keeps negative bytes from sign-extending, and single digits get a leading
     * zero. For example, {0x0A,(byte)0xFF} gives "0AFF", or "0A FF" with spaces, where trim
     * removes the trailing space.
     */
    public static String byte2HexStr(byte[] b, boolean bWithSpace) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            if (bWithSpace) {
                sb.append(" ");
            }
        }
        return sb.toString().toUpperCase().trim();
    }
    /**
     * Each char code is appended in lower-case hex without padding, so "A" followed by a newline
     * gives "41a".
     */
    public static String toHexString(String s) {
        String str="";
        for (int i=0;i<s.length();i++) {
            int ch = (int)s.charAt(i);
            String s4 = Integer.toHexString(ch);
            str = str + s4;
        }
        return str;
    }
    /**
     * Accepts 11 digits starting with 13 plus any digit, 15 plus any digit except 4, or 18 plus 0
     * or 5–9. For example, "15512345678" passes and "15412345678" fails.
     */
    public static boolean checkPhone(String mobNo) {
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobNo);
        return m.matches();
    }
    public static String encryptMag(String context, String key) throws Exception {
        String cypherStr = null;
        byte[] srcBuf = context.getBytes();
        byte[] cypher = new byte[8];
        int BufLen = srcBuf.length;
        if (srcBuf == null || srcBuf.length == 0) {
            return null;
        }
        // Pads to 16 bytes with 'F', for example "1234" becomes "1234FFFFFFFFFFFF".
        if (BufLen < 16) {
            byte[] newBuf = new byte[16];
            for (int i = 0; i < newBuf.length; i++) {
                if (srcBuf.length > i) {
                    newBuf[i] = srcBuf[i];
                } else {
                    newBuf[i] = 'F';
                }
            }
            srcBuf = newBuf;
            BufLen = srcBuf.length;
        }
        // For 16 to 23 bytes, the last 16 characters are encrypted. For example, with 19 bytes,
        // positions 3 to 18 change.
        if (BufLen < 24) {
            ASCToBCD(cypher, srcBuf, 0, BufLen - 16, 16);


            String encryptData = DES.encrypt(byte2HexStr(cypher, false), key);

            cypher = hexToByteArray(encryptData);

            BCDToASC(srcBuf, cypher, BufLen - 16, 0, 16);
        } else {
            // Encrypts characters 8-15 together with the last 8 characters
            ASCToBCD(cypher, srcBuf, 0, 8, 8);
            // Packs the last 8 characters into bytes 4–7, after the 8 characters already packed
            // into bytes 0–3.
            ASCToBCD(cypher, srcBuf, 4, BufLen - 8, 8);

            String encryptData = DES.encrypt(byte2HexStr(cypher, false), key);
            cypher = hexToByteArray(encryptData);

            // Unpacks bytes 0–3 back over positions 8–15 and bytes 4–7 over the last 8 positions,
            // leaving every other character as it was.
            BCDToASC(srcBuf, cypher, 8, 0, 8);
            BCDToASC(srcBuf, cypher, BufLen - 8, 4, 8);
        }

        // Converts with the platform default charset, just as getBytes did above.
        cypherStr = new String(srcBuf);
        return cypherStr;
    }

    /**
     * Maps a hex digit to 0–15. ':' to '?' continue after '9', so '=' gives 13, and any other byte
     * becomes 0x0F.
     */
    static byte aasc_to_bcd(byte asc) {
        byte bcd;
        if ((asc >= '0') && (asc <= '9'))
            bcd = (byte) (asc - '0');
        else if ((asc >= 'A') && (asc <= 'F'))
            bcd = (byte) (asc - 'A' + 10);
        else if ((asc >= 'a') && (asc <= 'f'))
            bcd = (byte) (asc - 'a' + 10);
        else if (asc > 0x39 && asc <= 0x3F) {
            bcd = (byte) (asc - '0');
        } else {
            bcd = 0x0f;
        }
        return bcd;
    }

    /**
     * Packs ascLen characters from asc[ascOff] into (ascLen+1)/2 bytes at bcd[bcdOff], high nibble
     * first. An odd length gets a 0 low nibble, for example "1A3" gives 0x1A, 0x30.
     */
    static void ASCToBCD(byte[] bcd, byte[] asc, int bcdOff, int ascOff, int ascLen) {
        byte bcd1 = 0;
        int j = 0;
        for (int i = 0; i < (ascLen + 1) / 2; i++) {
            bcd[i + bcdOff] = aasc_to_bcd(asc[j++ + ascOff]);
            bcd1 = (j >= ascLen) ? 0x00 : aasc_to_bcd(asc[j++ + ascOff]);
            bcd[i + bcdOff] = (byte) (((bcd[i + bcdOff] << 4) & 0xf0) + bcd1);
        }
    }

    /**
     * Expects 0–15: 0–9 become '0'–'9' and 10–15 become 'A'–'F'.
     */
    static byte abcd_to_asc(byte bcd) {
        byte ascii = 0x00;
        if (bcd <= 9) {
            ascii = (byte) (bcd + '0');
        } else {
            ascii = (byte) (bcd + 'A' - 10);
        }
        return ascii;
    }

    /**
     * Reverses ASCToBCD by writing ascLen characters at asc[ascOff] from bytes starting at
     * bcd[bcdOff]. For an odd length, only the high nibble of the next byte is used.
     */
    static void BCDToASC(byte[] asc, byte[] bcd, int ascOff, int bcdOff, int ascLen) {
        int j = 0, k = 0;
        for (j = 0; j < (ascLen / 2); j++) {
            asc[k + ascOff] = (byte) ((bcd[j + bcdOff] & 0xf0) >> 4);
            asc[k + ascOff] = abcd_to_asc(asc[k + ascOff]);
            asc[1 + k + ascOff] = (byte) (bcd[j + bcdOff] & 0x0f);
            asc[1 + k + ascOff] = abcd_to_asc(asc[1 + k + ascOff]);
            k += 2;
        }
        if (ascLen % 2 != 0) {
            asc[k + ascOff] = (byte) ((bcd[j + bcdOff] & 0xf0) >> 4);
            asc[k + ascOff] = abcd_to_asc(asc[k + ascOff]);
        }
    }

    /**
     * Each pair is parsed in base 16 and cast to byte, so "FF" gives -1. A null or odd-length
     * string throws, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToByteArray(String hex) throws Exception {
        if (hex == null) {
            throw new Exception("hex string is null.");// hex字符串为空
        }

        if ((hex.length() % 2) != 0) {// hex字符串长度为2的整数倍
            throw new Exception("hex string's length must be even, actual: " + hex.length());// hex字符串长度须为偶数
        }

        byte[] blen = new byte[hex.length() / 2];
        for (int i = 0, j = 0; i < blen.length; i++, j += 2) {
            blen[i] = (byte) Integer.parseInt(hex.substring(j, j + 2), 16);
        }

        return blen;
    }

    /**
     * Reads the whole file in 1024-byte chunks into a buffer presized to the file length. A read
     * error is printed and rethrown, and both streams are closed in finally.
     */
    public static byte[] toByteArray(String filename) throws IOException {
        File f = new File(filename);
        if (!f.exists()) {
            throw new FileNotFoundException(filename);
        }


        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bos.close();
        }
    }

    /**
     * ASC字符转16进制字符
     */
    public static byte asc_to_bcd(byte asc) {
        byte bcd;

        // Unlike aasc_to_bcd, any non-hex character falls through to asc - 48, so 'G' gives 23
        // rather than staying within 0–15.
        if ((asc >= '0') && (asc <= '9'))
            bcd = (byte) (asc - '0');
        else if ((asc >= 'A') && (asc <= 'F'))
            bcd = (byte) (asc - 'A' + 10);
        else if ((asc >= 'a') && (asc <= 'f'))
            bcd = (byte) (asc - 'a' + 10);
        else
            bcd = (byte) (asc - 48);
        return bcd;
    }

    /**
     * ASCII码转BCD码
     */
    public static byte[] ASCII_To_BCD(byte[] ascii, int ascii_len) {
        // Produces (ascii_len+1)/2 bytes, high nibble first. An odd length ends with a 0 low
        // nibble, for example "123" gives 0x12, 0x30.
        byte[] bcd = new byte[(ascii_len + 1) / 2];
        int j = 0;
        for (int i = 0; i < (ascii_len + 1) / 2; i++) {
            bcd[i] = asc_to_bcd(ascii[j++]);
            bcd[i] = (byte) (((j >= ascii_len) ? 0x00 : asc_to_bcd(ascii[j++])) + (bcd[i] << 4));
        }
        return bcd;
    }

    /**
     * Writes two upper-case hex characters per byte, for example {0x12,(byte)0xAB} gives "12AB".
     */
    public static String bcd2Str(byte[] bytes) {
        char temp[] = new char[bytes.length * 2], val;
        for (int i = 0; i < bytes.length; i++) {
            val = (char) (((bytes[i] & 0xf0) >> 4) & 0x0f);
            temp[i * 2] = (char) (val > 9 ? val + 'A' - 10 : val + '0');
            val = (char) (bytes[i] & 0x0f);
            temp[i * 2 + 1] = (char) (val > 9 ? val + 'A' - 10 : val + '0');
        }
        return new String(temp);
    }

    /**
     * Parses as a signed long, so "FF" gives "255". Input above 7FFFFFFFFFFFFFFF or non-hex text
     * throws NumberFormatException.
     */
    public static String HexToDec(String HexNun) {
        Long IntNum = Long.parseLong(HexNun, 16);
        return IntNum + "";
    }

}
