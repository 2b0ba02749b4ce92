package com.zalsatec.util.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * URL-encodes one name as UTF-8, with "%20" for a space ("a b.txt" gives "a%20b.txt").
     */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Encodes each segment and keeps the "/" between them, without the leading one: "/a b/c.txt"
     * gives "a%20b/c.txt". Callers put their own "/" in front.
     */
    public static String encodePath(String path) {
        String s = encode(path).replace("%2F", "/");
        return s.startsWith("/") ? s.substring(1) : s;
    }

    public static String extractFilename(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * "/a/b" gives "/a"; an item at the root gives "/".
     */
    public static String getParentPath(String path) {
        int i = path.lastIndexOf('/');
        return i > 0 ? path.substring(0, i) : "/";
    }

    /**
     * The extension without the dot, or "" when the name has none.
     */
    public static String getFileType(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1);
    }

    public static String getFileLastModifiedTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static boolean isEmail(String s) {
        return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isMobileNO(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /**
     * A verification code: 4 to 6 letters or digits.
     */
    public static boolean isCaptcha(String s) {
        return s != null && s.matches("[0-9A-Za-z]{4,6}");
    }
}
