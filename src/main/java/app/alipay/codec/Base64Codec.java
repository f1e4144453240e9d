/*
 * Converts between bytes and Base64 text through Android's Base64 using DEFAULT flags, which wrap
 * encoded output into lines.
 */
package app.alipay.codec;

import android.util.Base64;

public class Base64Codec {

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

}
