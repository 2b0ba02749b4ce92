package com.zalsatec.util.tools;

public class NumericConvertUtil {

    /**
     * "0aff" gives {0x0a, 0xff}: two hex digits per byte.
     */
    public static byte[] hexStringToByte(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
