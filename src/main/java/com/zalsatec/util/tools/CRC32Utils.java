/*
 * Builds HTTP query fragments: getParams pairs the current Unix second with a CRC32 of that second
 * plus a fixed suffix, while the other two attach the S value stored in Params.
 */
package com.zalsatec.util.tools;

import java.util.zip.CRC32;

public class CRC32Utils {
    public static String getCrc32(String s) {
        CRC32 crc = new CRC32();
        crc.update(s.getBytes());
        return Long.toHexString(crc.getValue()).toUpperCase();
    }

    public static String getParams() {
        long st = System.currentTimeMillis()/1000;
        String crc32 = "s="+getCrc32(st+ "lenovo_box") + "&st=" + st;
        return crc32;
    }

    public static String getHasParamCrc(){
        return "&S="+ Params.getInstance().getHttpParamS();
    }

    public static String getNoParamCrc(){
        return "?S="+ Params.getInstance().getHttpParamS();
    }

}
