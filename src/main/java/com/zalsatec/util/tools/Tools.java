/*
 * Static helpers for the app's screens: directory creation and recursive emptying, a dialog that
 * maps known download error texts to localized messages, a connectivity probe, a converter from
 * second-based timestamps to formatted text, and an English-locale check. The methods share no
 * state apart from the constants and the log tag, so they can be called in any order.
 */
package com.zalsatec.util.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalsatec.view.dialog.DiskCustomDialog;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Tools {
    private static final String TAG = "Tools";
    /**
     * Result codes for getNetStatus, whose own code returns only WIFI, 3G or NONE.
     */
    public static final int NET_STATUS_UNKNOWN = 0;
    public static final int NET_STATUS_WIFI = 1;
    public static final int NET_STATUS_3G = 2;
    public static final int NET_STATUS_NONE = 3;

    /**
     * Only the last path element is created, because mkdir builds no parents. A plain file already
     * at the path is deleted and replaced by a directory, and the results of mkdir and delete are
     * ignored.
     */
    public static void checkDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdir();
        } else {
            if (!f.isDirectory()) {
                f.delete();
                f.mkdir();
            }
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries. A null
     * or missing path is a no-op, and a plain file is simply deleted.
     */
    public static void removeDir(File path) {
        if (path == null || !path.exists())
            return;
        if (path.isDirectory()) {
            File[] delFile = path.listFiles();
            // listFiles can return null on an I/O error, so both null and empty go straight to
            // deleting the directory itself.
            if (delFile != null && delFile.length != 0) {
                for (File f : delFile) {
                    if (f.isDirectory()) {
                        removeDir(f);
                    } else {
                        f.delete();
                    }
                }
            }
            path.delete();
        } else {
            path.delete();
        }
    }

    /**
     * 刪除該路徑下所有文件，但是不刪除路徑本身
     *
     * @param path
     */
    public static void removeDirContent(File path) {
        // A null or missing path returns at once, and a plain file is left alone because only the
        // directory branch deletes anything.
        if (path == null || !path.exists())
            return;
        if (path.isDirectory()) {
            File[] delFile = path.listFiles();
            if (delFile != null && delFile.length != 0) {
                for (File f : delFile) {
                    if (f.isDirectory()) {
                        // The recursion empties nested directories but keeps them, so the
                        // subdirectory tree survives with no files in it.
                        removeDirContent(f);
                    } else {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and the first substring found wins, so a message containing both "md5
     * error" and "timed out" shows the checksum text. The message must be non-null because indexOf
     * is called on it.
     */
    public static void showDiskDialog(Context context, String title, String message) {

        DiskCustomDialog.Builder builder = new DiskCustomDialog.Builder(context);

        builder.setTitle(title);

        if (message.indexOf("md5 error") != -1) {
            String errorStr = context.getString(R.string.error_md5);
            builder.setMessage(errorStr);
        } else if (message.indexOf("http returned code: ") != -1) {
            // The text after the prefix is kept, so "http returned code: 404" becomes the network
            // error text followed by "404".
            String crash = message.replace("http returned code: ", context.getString(R.string.error_net));
            builder.setMessage(crash);
        } else if (message.indexOf("timed out") != -1) {
            String crash = context.getString(R.string.error_connection_timeout);
            builder.setMessage(crash);
        } else if (message.indexOf("http not connection: ") != -1) {
            String crash = context.getString(R.string.error_net);
            builder.setMessage(crash);
        } else {
            builder.setMessage(message);
        }


        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //让弹窗消失
            }
        });

        builder.create().show();
    }

    /**
     * 获取网络连接情况
     *
     * @return 0: 无法連接網絡 1:已連接WIFI 2: 已連接移動網絡3: 網路不可用
     */
    public static int getNetStatus(Context context) {
        int status = NET_STATUS_NONE;
        try {
            // If getNetworkInfo returns null for Wi-Fi, the exception from getState is caught
            // below, logged, and NONE is returned.
            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 检查网络
            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // Mobile is checked before Wi-Fi, so when both are connecting or connected the result
            // is NET_STATUS_3G.
            NetworkInfo nwInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (nwInfo != null) {
                NetworkInfo.State mobile = nwInfo.getState();
                // 3G
                if (mobile == NetworkInfo.State.CONNECTING || mobile == NetworkInfo.State.CONNECTED) {
                    return NET_STATUS_3G;
                }
            }
            // wifi
            if (wifi == NetworkInfo.State.CONNECTING || wifi == NetworkInfo.State.CONNECTED) {
                return NET_STATUS_WIFI;
            }
        } catch (Exception ex) {
            Log.w(TAG, ex.getMessage(), ex);
        }
        return status;
    }

    /**
     * @param format ：默认为 yyyy-MM-dd HH:mm:ss
     */
    @SuppressLint("SimpleDateFormat")
    public static String timeStamp2Date(String stamp, String format) {
        String date = "";
        // The literal text "null" is treated as a missing value and yields an empty string.
        if (stamp == null || stamp.isEmpty() || stamp.equals("null"))
            return "";
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending three zeros turns seconds into milliseconds, so "1500000000" becomes
        // 1500000000000. A non-numeric stamp throws NumberFormatException to the caller.
        date = sdf.format(new Date(Long.valueOf(stamp + "000")));

        return date;
    }
    /**
     * Only the language code is compared, so "en" is true for every English region. endsWith also
     * accepts any longer code that ends in "en".
     */
    public static boolean isEn(Context ct){
      Locale locale=ct.getResources().getConfiguration().locale;
      String language = locale.getLanguage();
      return language.endsWith("en");
              
    }
}
