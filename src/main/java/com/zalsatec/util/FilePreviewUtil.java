/*
 * Classifies file names by extension and decides how the app previews or opens them.
 * getFileExtension lowercases and encodes the name, then lets MimeTypeMap pick out the extension.
 * The is*Extension checks compare that extension against fixed lowercase lists.
 * getMimeTypeFromExtension maps it to a MIME type, with local overrides for wps and dwg. hasApp
 * asks the PackageManager whether any activity can view that type, and open launches such an
 * activity on a local file. The image list is fixed once at class load from
 * Constants.SUPPORT_MOREIMAGE_PREVIEW, and isSupportedExtension reads Constants.CAD_PREVIEW on
 * each call.
 */
package com.zalsatec.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalsatec.Constants;
import com.zalsatec.util.tools.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public final class FilePreviewUtil {

    /* 文件夹类型 */
    public static final String folder = "folder";
    /* txt类型 */
    public static final String txt = "txt";
    /* 联想笔记类型 */
    public static final String leboxnote = "leboxnote";

    /**
     * Extensions that hasApp reports as openable even when no installed activity claims their MIME
     * type.
     */
    private static final String[] sAllowedExtensions = {"apk"};
    private static final String[] sOfficeExtensions = {"doc", "docx", "xls", "xlsx", "ppt", "pptx"};
    private static final String[] sPPTExtensions = {"ppt", "pptx"};
    private static final String[] sXLSExtensions = {"xls", "xlsx"};
    private static final String[] sAdobeExtensions = {"pdf"};
    private static final String[] sTxtExtensions = {"txt"};
    private static final String[] sHtmlExtensions = {"html", "htm"};
    /**
     * Holds both audio and video formats, so mp3 matches here and also in the audio list.
     */
    private static final String[] sMediaExtensions = {"wav", "wma", "flac", "ape", "aac", "mp3", "mp4", "3gp", "mov",
            "asf", "f4v", "wmv", "flv", "rmvb", "mkv", "mpg", "vob", "avi"};
    private static final String[] sOfflineMediaExtensions = {"mp3", "mp4", "3gp", "mov"};
    private static final String[] sAudioExtensions = {"wav", "wma", "flac", "ape", "aac", "mp3"};
    private static final String[] sLenovoNoteExtensions = {"leboxnote"};
    /**
     * Filled once by the static block below; it is read by isImageExtension and, through it, by
     * getMimeTypeFromUrl.
     */
    private static String[] sImaggExtensions;
    private static final String[] sUnsurportedImageExtensions = {"eps", "tif", "tiff", "ai", "psd"};
    private static final String[] sCadExtensions = {"dwg"};

    static {
        // With the flag on, eps, tif, tiff, ai and psd count as images while still matching the
        // unsupported-image list, so callers can check both.
        if (Constants.SUPPORT_MOREIMAGE_PREVIEW) {
            sImaggExtensions = new String[]{"jpg", "jpeg", "gif", "png", "bmp", "eps", "tif", "tiff", "ai", "psd"};
        } else {
            sImaggExtensions = new String[]{"jpg", "jpeg", "gif", "png", "bmp"};
        }
    }

    /**
     * True when the platform knows a MIME type for the extension, or for leboxnote, which has
     * none; a name without an extension gives false.
     */
    public static boolean isFileAssoc(Context context, String filename) {
        String extension = getFileExtension(filename);
        if (TextUtils.isEmpty(extension))
            return false;

        String mimetype = getMimeTypeFromExtension(extension);
        return !TextUtils.isEmpty(mimetype) || extension.equals(leboxnote);
    }

    /**
     * 是否有对应的app能打开
     *
     * @param context
     * @param filename
     * @return
     */
    public static boolean hasApp(Context context, String filename) {
        String extension = getFileExtension(filename);
        String mimeType = getMimeTypeFromExtension(extension);
        // wps is given a Word document type so that word-processing apps match it.
        if ("wps".equals(extension)) {
            mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        //dwg格式文件直接使用image/*
        if ("dwg".equals(extension)) {
            mimeType = "image/*";
        }

        // Unknown extensions stop here, before any PackageManager query.
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        if (mimeType.equals("text/html")) {
            //html直接视为可打开
            return true;
        }
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mimeType);
        // Looks for activities that handle ACTION_VIEW for the type alone, with no data URI.
        List<ResolveInfo> resolves = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        //有可处理的应用，或扩展名在允许列表中
        return !resolves.isEmpty() || inAllowed(extension);
    }

    /**
     * 用系统中的应用打开文件
     *
     * @param context
     * @param target
     * @param mimeType
     */
    public static void open(Context context, File target, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mimeType.startsWith("image")) {
            mimeType = "image/*";
        }
        intent.setDataAndType(Uri.fromFile(target), mimeType);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context.
        context.startActivity(intent);
    }

    public static String getMimeTypeFromUrl(String filename) {
        String extension = getFileExtension(filename);
        if (isImageExtension(filename)) {
            return "image/*";
        }
        return getMimeTypeFromExtension(extension);
    }

    public static String getFileExtension(String filename) {
        // The name is lowercased before and after StringUtils.encode, so the result can match the
        // lowercase lists; "Report.PDF" yields "pdf". filename must be non-null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(StringUtils.encode(filename.toLowerCase(Locale.getDefault()))
                .toLowerCase(Locale.getDefault()));
        // MimeTypeMap may return empty or null when it finds no extension; both become "" so
        // callers can compare without a null check.
        if (TextUtils.isEmpty(extension)) {
            extension = "";
        }
        return extension;
    }

    /**
     * Null when MimeTypeMap does not know the extension and no override applies; wps and dwg are
     * forced to fixed types.
     */
    private static String getMimeTypeFromExtension(String extension) {
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if ("wps".equals(extension)) {
            mimetype = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        //dwg格式文件直接使用image/*
        if ("dwg".equals(extension)) {
            mimetype = "image/*";
        }
        return mimetype;
    }

    /**
     * Exact, case-sensitive match; extensions arrive already lowercased from getFileExtension.
     */
    private static boolean inAllowed(String extension) {
        for (String allowed : sAllowedExtensions) {
            if (allowed.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each is* check derives the extension again from the full name and scans its list; a name
     * without an extension yields "" and matches none of them.
     */
    public static boolean isOfficeExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sOfficeExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXlsExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sXLSExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPPTExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sPPTExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result depends on the static block: "scan.tif" counts as an image only when
     * SUPPORT_MOREIMAGE_PREVIEW is on.
     */
    public static boolean isImageExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sImaggExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCadExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sCadExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These formats match here whatever the flag is, so with the flag on they are both an image
     * and an unsupported image.
     */
    public static boolean isUnsurportedImageExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sUnsurportedImageExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTxtExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sTxtExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPDFExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sAdobeExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHTMLExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sHtmlExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMediaExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sMediaExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudioExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sAudioExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLenovoNoteExtension(String filename) {
        String extension = getFileExtension(filename);
        for (String ext : sLenovoNoteExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Covers pdf, the media list (which includes every audio format), leboxnote and txt, plus dwg
     * only when CAD_PREVIEW is on. Images, office files and html are not included, so "a.docx"
     * gives false.
     */
    public static boolean isSupportedExtension(String filename) {
        if (Constants.CAD_PREVIEW) {
            return isPDFExtension(filename) || isMediaExtension(filename) || isLenovoNoteExtension(filename) || isTxtExtension(filename) || isCadExtension(filename);
        } else {
            return isPDFExtension(filename) || isMediaExtension(filename) || isLenovoNoteExtension(filename) || isTxtExtension(filename);
        }
    }
}
