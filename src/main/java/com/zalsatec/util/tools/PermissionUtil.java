/*
 * Tests an int access-mode bit mask against twelve single-bit permission flags. Each check method
 * tests one flag, except canNewLink, which needs both link flags set. The caller combines flags
 * with bitwise OR and passes the whole mask in.
 */
package com.zalsatec.util.tools;

public class PermissionUtil {
    /**
     * Each flag is one distinct bit, so a mode is the OR of its flags: preview plus download is
     * 0x0001 | 0x0004 = 0x0005.
     */
    public static final int ACCESS_MODE_PREVIEW = 0x0001;
    public static final int ACCESS_MODE_UPLOAD = 0x0002;
    public static final int ACCESS_MODE_DOWNLOAD = 0x0004;
    public static final int ACCESS_MODE_UPLOAD_LINK = 0x0008;
    public static final int ACCESS_MODE_DOWNLOAD_LINK = 0x0010;
    public static final int ACCESS_MODE_NEW = 0x0020;
    public static final int ACCESS_MODE_DELETE = 0x0040;
    public static final int ACCESS_MODE_RENAME = 0x0080;
    public static final int ACCESS_MODE_MOVE = 0x0100;
    public static final int ACCESS_MODE_COPY = 0x0200;
    public static final int ACCESS_MODE_LIST = 0x0400;
    public static final int ACCESS_MODE_COMMENT = 0x0800;

    /**
     * -1 has every bit set in two's complement, so every can* check returns true for it.
     */
    public static final int ACCESS_MODE_CANCELED = -1;

    public static boolean canUpload(int access_mode) {
        // Each check masks one bit and compares the result with the flag. Mode 0x0006 passes
        // canUpload and canDownload but fails canDelete.
        return (access_mode & ACCESS_MODE_UPLOAD) == ACCESS_MODE_UPLOAD;
    }

    public static boolean canDownload(int access_mode) {
        return (access_mode & ACCESS_MODE_DOWNLOAD) == ACCESS_MODE_DOWNLOAD;
    }

    public static boolean canDelete(int access_mode) {
        return (access_mode & ACCESS_MODE_DELETE) == ACCESS_MODE_DELETE;
    }

    public static boolean canPreview(int access_mode) {
        return (access_mode & ACCESS_MODE_PREVIEW) == ACCESS_MODE_PREVIEW;
    }

    public static boolean canNew(int access_mode) {
        return (access_mode & ACCESS_MODE_NEW) == ACCESS_MODE_NEW;
    }

    public static boolean canReName(int access_mode) {
        return (access_mode & ACCESS_MODE_RENAME) == ACCESS_MODE_RENAME;
    }

    public static boolean canUploadLink(int access_mode) {
        return (access_mode & ACCESS_MODE_UPLOAD_LINK) == ACCESS_MODE_UPLOAD_LINK;
    }

    public static boolean canDownloadLink(int access_mode) {
        return (access_mode & ACCESS_MODE_DOWNLOAD_LINK) == ACCESS_MODE_DOWNLOAD_LINK;
    }

    public static boolean canNewLink(int access_mode) {
        // Needs both link bits: 0x0018 gives true, while 0x0008 or 0x0010 alone gives false.
        if (PermissionUtil.canUploadLink(access_mode)
                && PermissionUtil.canDownloadLink(access_mode)) {
            return true;
        }
        return false;
    }

    public static boolean canMove(int access_mode) {
        return (access_mode & ACCESS_MODE_MOVE) == ACCESS_MODE_MOVE;
    }

    public static boolean canCopy(int access_mode) {
        return (access_mode & ACCESS_MODE_COPY) == ACCESS_MODE_COPY;
    }

    public static boolean canComment(int access_mode) {
        return (access_mode & ACCESS_MODE_COMMENT) == ACCESS_MODE_COMMENT;
    }
}
