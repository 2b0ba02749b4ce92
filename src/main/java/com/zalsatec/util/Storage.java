/*
 * Storage helpers that format byte counts as readable sizes, list and check mount points, measure
 * folder sizes, and choose the app's cache and workspace folders. Mount points are found through
 * StorageManager methods looked up by reflection. A failed lookup yields null, and the callers
 * catch the resulting exception, so failure shows up as an empty list or false rather than an
 * error. Folder sizes are summed recursively, and the cache and free-space helpers branch on
 * whether external storage is mounted.
 */
package com.zalsatec.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.zalsatec.util.tools.Params;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Storage {

    private static final long INTERVAL = 1024;
    private static final String[] units = {"KB","MB","GB","TB","PB","EB","ZB","YB","DB","NB"};

    /**
     * Divides by 1024 once per unit until the value is below 1024, e.g. 1536 gives 1.50 KB and
     * 5242880 gives 5.00 MB, while values under 1024 print as whole Bytes. The default locale sets
     * the decimal separator, and a value still at 1024 or more after the last unit throws
     * IllegalArgumentException.
     */
    public static String toUnit(double byteNum) {
        if (byteNum < INTERVAL) {
            return String.format(Locale.getDefault(), "%.0f Bytes", byteNum);
        } else {
            for (String unit : units) {
                byteNum /= INTERVAL;
                if (byteNum < INTERVAL) {
                    return String.format(Locale.getDefault(), "%.2f " + unit, byteNum);
                }
            }
        }
        throw new IllegalArgumentException();
    }


    /**
     * 获取所有的挂载点，按内部存储，外部存储另外一个的顺序排序
     * @return 返回路径的List,没有设备时，List为empty
     */
    public static List<String> listStoragePath(StorageManager storageManager) {

        // Stays empty if the reflective call fails, for instance when getVolumePaths is not
        // declared and method is null.
        String[] paths = {};
        try {
            Method method = getStorageManagerMethod("getVolumePaths");
            paths = (String[])method.invoke(storageManager);
        } catch (Exception e) {

        }

        final File externalStorage = Environment.getExternalStorageDirectory();
        final String externalStoragePath = externalStorage.getAbsolutePath();
        // Falls back to the primary external storage path only when no paths were obtained at all
        // and that path is mounted.
        if (paths.length == 0 && isPointMounted(storageManager, externalStoragePath)) {
            paths = new String[] {externalStoragePath};
        }

        List<String> results = new ArrayList<>();
        for (String path : paths) {
            if (isPointMounted(storageManager, path)) {
                results.add(path);
            }
        }

        // Moves the primary external storage path to the front; the other paths keep their
        // relative order because Collections.sort is stable.
        Collections.sort(results, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (lhs.equals(externalStoragePath)) return -1;
                if (rhs.equals(externalStoragePath)) return 1;
                return 0;
            }
        });

        return results;
    }


    public static List<String> listStoragePath(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        return listStoragePath(storageManager);
    }

    public static boolean isPointMounted(StorageManager storageManager, String pointPath) {
        String volumeState=null;
        try {
            Method method = getStorageManagerMethod("getVolumeState", String.class);
            volumeState = (String) method.invoke(storageManager, pointPath);
        } catch (Exception e) {

        }
        // Any failure leaves volumeState null, which is reported as not mounted.
        return !TextUtils.isEmpty(volumeState) && volumeState.equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isPointMounted(Context context, String pointPath) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        return isPointMounted(storageManager, pointPath);
    }

    /**
     * Returns null when StorageManager does not declare the method; invoke then throws, and both
     * callers catch that.
     */
    private static Method getStorageManagerMethod(String name, Class<?>... paramClass) {
        Method method=null;
        try {
            method = StorageManager.class.getDeclaredMethod(name, paramClass);
        } catch (NoSuchMethodException e) {

        }
        return method;
    }

    /**
     * 获取外部存的取得的可用的空间大小
     *
     * @return
     */
    public static long getExternalStorageFreeBytes() {
        // A result of -1 means external storage is not mounted, as distinct from 0 usable bytes.
        long usableSpace = -1;
        if (Storage.isExternalStorageMounted()) {
            // 外部存储可用
            File path = Environment.getExternalStorageDirectory();
            usableSpace = path.getUsableSpace();
        }

        return usableSpace;
    }

    public static long getCacheSize(Context ctx) {
        return getCacheSize(getAppCacheDir(ctx));
    }

    public static long getOfflineFileSize() {
        long totalSize = 0;
        File root = Params.getInstance().getUserDowloadRootDir();
        if (root.exists()) {
            totalSize = getCacheSize(root);
        }
        return totalSize;
    }

    /**
     * Sums file lengths below dir at every depth; a null dir, or a listing that returns null,
     * contributes 0.
     */
    private static long getCacheSize(File dir) {
        long totalSize = 0;
        if (dir == null)
            return totalSize;

        File[] files = dir.listFiles();
        if (files == null)
            return totalSize;

        for (File f : files) {
            if (f.isFile()) {
                totalSize += f.length();
            } else if (f.isDirectory()) {
                totalSize += getCacheSize(f);
            }
        }

        return totalSize;
    }

    /**
     * Uses the external cache directory while external storage is mounted, otherwise the internal
     * cache directory.
     */
    public static File getAppCacheDir(Context context) {
        File cacheDir;
        if (isExternalStorageMounted()) {
            cacheDir = getExternalCacheDir(context);
        } else {
            cacheDir = getCacheDir(context);
        }

        return cacheDir;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    private static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * Check if external storage is in a mode that allows it to be written to.
     *
     * @return T if the external storage is writable
     */
    public static boolean isExternalStorageWriteable() {
        // dirty solution.
        return isExternalStorageMounted();
    }

    /**
     * return the app's workspace.
     * 
     * @return
     */
    public static File getAppWorkspace() {
        // Logger writes its daily files to the logs folder inside this directory.
        return new File(Environment.getExternalStorageDirectory(), "zalsatec");
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }
}
