/*
 * Returns the part of a remote path after the first databox/ marker, URL-decoded as UTF-8; for
 * example a/databox/my%20docs/x.txt gives my docs/x.txt, and a path without the marker throws
 * IllegalArgumentException.
 */
package com.zalsatec.util;

import com.zalsatec.AppContext;
import com.torlazo.zalsatec.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Path {
    

    public static String getPathInDatabox(String remotePath) {
        int i = remotePath.indexOf("databox/");
        if (i == -1) {
            throw new IllegalArgumentException(AppContext.getInstance().getString(R.string.illegal_remote_path));
        }
        String relativePath = remotePath.substring(i + "databox/".length());
        try {
            relativePath = URLDecoder.decode(relativePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return relativePath;
    }
}
