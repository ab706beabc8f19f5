package com.melvaza.util;

import java.security.MessageDigest;

/**
 * Produces MD5-based hex tokens. farmKey hashes a time joined to a salt suffix chosen by the
 * time's last digit. buildSign hashes the password, decodes that hex back to 16 raw bytes, and
 * appends eight bytes parsed from a backslash-x escaped salt string. It hashes those bytes, then
 * hashes the resulting hex joined with the upper-cased code. md5Hex always yields 32 uppercase hex
 * digits, which hexToBytes turns back into bytes.
 */
public final class Signer {
    /**
     * Maps an int into the signed byte range -128..127 by reducing it mod 256: 200 becomes -56,
     * and -200 becomes 56.
     */
    private static byte toSignedByte(int value) {
        int mod = value % 256;
        if (value < 0) {
            if (mod < -128) {
                mod += 256;
            }
        } else if (mod > 127) {
            mod -= 256;
        }
        return (byte) mod;
    }

    public static String farmKey(long time) {
        String token;
        try {
            // time % 10 sets how many leading salt characters are dropped, so time 1234 keeps the
            // salt from index 4 on; a negative time gives a negative index, and the catch then
            // returns null.
            token = md5Upper(time + "YOUR_SIGN_SALT".substring((int) (time % 10))).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            token = null;
        }
        return token;
    }

    private static String md5Upper(String s) {
        return md5Hex(s.getBytes()).toUpperCase();
    }

    /**
     * 生成登录签名
     */
    public static String buildSign(String pwr, String vcode, String salt) {
        // The regex matches a literal backslash followed by x, so input like \x12\x34 splits into
        // an empty first piece followed by the hex pairs.
        String[] saltParts = salt.split("\\\\x");
        byte[] saltBytes = new byte[saltParts.length - 1];
        // Only exactly eight hex parts (nine pieces) fill saltBytes; any other count leaves it
        // zero-filled, with a length of pieces minus one.
        if (saltParts.length == 9) {
            for (int i = 1; i < saltParts.length; ++i) {
                saltBytes[i - 1] = toSignedByte(Integer.parseInt(saltParts[i], 16));
            }
        }
        // The password digest is turned back into raw bytes before the salt is appended, so with a
        // well-formed salt the second hash runs over 24 bytes.
        String hexMd5 = md5Hex(concatBytes(hexToBytes(md5Upper(pwr)), saltBytes));
        return md5Upper(hexMd5 + vcode.toUpperCase());
    }

    private static String md5Hex(byte[] bytes) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String result;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] md5Bytes = messageDigest.digest();
            char[] hexChars = new char[32];
            int k = 0;
            // Each of the 16 digest bytes becomes two hex characters, high nibble first; the & 0xf
            // masks off the sign bits that >>> leaves on a negative byte.
            for (int i = 0; i < 16; i++) {
                byte byte0 = md5Bytes[i];
                hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
                hexChars[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result.toUpperCase();
    }

    private static byte[] concatBytes(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        int i;
        for (i = 0; i < a.length; i++) {
            c[i] = a[i];
        }
        for (int j = 0; j < b.length; j++) {
            c[j + i] = b[j];
        }
        return c;
    }

    /**
     * Expects an even-length hex string; each two-character pair is parsed in base 16 and stored
     * as a signed byte.
     */
    private static byte[] hexToBytes(String str) {
        byte[] b = new byte[str.length() / 2];
        int j = 0;
        for (int i = 0; i < str.length(); i += 2) {
            b[j] = toSignedByte(Integer.parseInt(str.substring(i, i + 2), 16));
            j++;
        }
        return b;
    }
}
