/*
 * Converts between bytes and Base64 text that uses the URL-safe alphabet ('-' and '_') with '='
 * padding. walaDecode turns each 4-character group into up to 3 bytes, and walaEncode does the
 * reverse. The ByteString overloads wrap these for protobuf values, and walaDecodeToByteString
 * turns invalid input into a logged null.
 */
package vn.jalvaro.core.move.utilities;

import com.google.protobuf.ByteString;

import java.util.Arrays;

import vn.briveren.ott.AppLog;

public class ByteStringUtils {
    /**
     * A character's index in this string is its 6-bit value; index 64 is the padding '=', so
     * charAt(64) emits padding and indexOf('=') returns 64.
     */
    private final static String BASE64_URL_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_=";

    /**
     * Returns null for null input, empty input, or input whose length is not a multiple of 4; the
     * exception for the last case is printed, not rethrown.
     */
    public static ByteString walaDecodeToByteString(String message)
    {
        byte[] byteArray = null;
        try {
            byteArray = walaDecode(message);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (byteArray == null) {
            AppLog.tagApp().detailError("byteArray null");
            return null;
        }
        return ByteString.copyFrom(byteArray);
    }

    /**
     * Example: "QUI=" gives Q=16, U=20, I=8 and '='=64. chr1 = 16<<2 | 20>>4 = 65, chr2 = (320 &
     * 0xFF) | 8>>2 = 66, and enc4 is padding, so the result is the bytes of "AB".
     */
    public static byte[] walaDecode(String message) {
        if (message == null || message.length() == 0) {
            return null;
        }

        // The buffer holds 3 bytes per group, but padded groups write fewer, so the final copyOf
        // trims it to count.
        byte[] result = new byte[message.length() / 4 * 3];
        int count = 0;

        if (message.length() % 4 != 0) {
            throw new IllegalArgumentException("invalid input: string");
        }

        for (int pos = 0; pos < message.length(); pos += 4) {
            int enc1 = BASE64_URL_ALPHABET.indexOf(message.charAt(pos));
            int enc2 = BASE64_URL_ALPHABET.indexOf(message.charAt(pos + 1));
            int enc3 = BASE64_URL_ALPHABET.indexOf(message.charAt(pos + 2));
            int enc4 = BASE64_URL_ALPHABET.indexOf(message.charAt(pos + 3));

            // Joins all 6 bits of enc1 with the top 2 bits of enc2.
            byte chr1 = (byte) ((enc1 << 2) | (enc2 >> 4));
            result[count++] = chr1;

            // index 64 is the padding character '='
            if (enc3 < 64) {
                // The & 0xFF drops bits shifted above one byte before the next 6-bit value is
                // joined in.
                byte chr2 = (byte) (((enc2 << 4) & 0xFF) | (enc3 >> 2));
                result[count++] = chr2;

                if (enc4 < 64) {
                    byte chr3 = (byte) (((enc3 << 6) & 0xFF) | enc4);
                    result[count++] = chr3;
                }
            }
        }

        return Arrays.copyOf(result, count);
    }

    /**
     * Null passes through as null, unlike the byte[] overload, which needs a non-null array.
     */
    public static String walaEncode(ByteString byteString) {
        if (byteString == null) {
            return null;
        }
        return walaEncode(byteString.toByteArray());
    }

    /**
     * Example: bytes "AB" (65, 66) give c1 = 16 'Q', c2 = 1<<4 | 66>>4 = 20 'U', and c3 = 2<<2 = 8
     * 'I', then one '=', so "QUI=". A single byte 65 gives "QQ==".
     */
    public static String walaEncode(byte[] input) {
        StringBuilder output = new StringBuilder();

        for (int i = 0; i < input.length; i = i + 3) {
            byte chr1 = input[i];

            // Masking with 0xFC works on the int-promoted byte, so negative bytes still give an
            // index from 0 to 63.
            char c1 = (char) ((chr1 & 0xFC) >> 2);

            output.append(BASE64_URL_ALPHABET.charAt(c1));

            byte byteLeft = (byte) (chr1 & 0x03);

            if (i + 1 < input.length) {
                byte chr2 = input[i + 1];
                char c2 = (char) (((byteLeft << 4) & 0xF0) | ((chr2 & 0xF0) >> 4));

                output.append(BASE64_URL_ALPHABET.charAt(c2));

                byteLeft = (byte) (chr2 & 0x0F);

                if (i + 2 < input.length) {
                    byte chr3 = input[i + 2];
                    char c3 = (char) (((byteLeft << 2) & 0xFF) | ((chr3 & 0xC0) >> 6));
                    char c4 = (char) ((chr3 & 0x3F));

                    output.append(BASE64_URL_ALPHABET.charAt(c3));
                    output.append(BASE64_URL_ALPHABET.charAt(c4));
                } else {
                    char c3 = (char) ((byteLeft << 2) & 0xFF);

                    output.append(BASE64_URL_ALPHABET.charAt(c3));
                    output.append(BASE64_URL_ALPHABET.charAt(64));
                }

            } else {
                char c2 = (char) ((byteLeft << 4) & 0xFF);
                output.append(BASE64_URL_ALPHABET.charAt(c2));
                output.append(BASE64_URL_ALPHABET.charAt(64));
                output.append(BASE64_URL_ALPHABET.charAt(64));
            }
        }
        return output.toString();
    }
}
