/*
 * Fetches a URL through BoxNetServer and streams the body into a local file.
 * startMultiThreadDownload first appends the CRC32Utils parameter string to the URL. It then has
 * downloadFile write to a sibling ".tmp" file, and renames that file onto the target, or deletes
 * it when the download yields nothing. downloadFile returns the file it wrote, or null when the
 * length is negative, the stream is missing or an exception occurs.
 */
package com.zalsatec.util;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.HttpResponse;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.util.tools.CRC32Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadUtil {
    private static final String LOG_TAG = "down_file";

    /**
     * 下载到临时文件，完成后重命名为目标文件
     */
    public static File startMultiThreadDownload(String fileUrl, File target) {
        try {
            File tempFile = new File(target.getAbsolutePath() + ".tmp");
            File file = DownloadUtil.downloadFile(fileUrl.concat(CRC32Utils.getHasParamCrc()), tempFile);
            if (file == null) {
                tempFile.delete();
            } else {
                file.renameTo(target);
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the partial temp file is removed and the caller gets null.
            File tempFile = new File(target.getAbsolutePath() + ".tmp");
            tempFile.delete();
            return null;
        }
    }

    public static File downloadFile(String fileUrl, File target) {
        IBoxNetServer netServer = new BoxNetServer();
        try {
            // One request supplies both the reported content length and the body stream read
            // below.
            HttpResponse httpResponse = netServer.getFileLength(fileUrl);
            long fileLength = httpResponse.getContentLength();
            // Only a non-negative length proceeds; otherwise the method falls through to return
            // null without reading anything.
            if (fileLength > -1) {
                InputStream ins = httpResponse.getHttpInputStream();
                if (ins != null) {
                    RandomAccessFile raf = null;
                    try {
                        raf = new RandomAccessFile(target.getAbsolutePath(), "rw");
                        // Pre-sizes the file to the reported length; the loop then writes from
                        // offset 0 in order, 10 KB at a time.
                        raf.setLength(fileLength);
                        byte[] buffer = new byte[1024 * 10];
                        int len = -1;
                        while ((len = ins.read(buffer)) != -1) {
                            raf.write(buffer, 0, len);
                        }
                        raf.close();
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } finally {
                        if (raf != null) {
                            try {
                                raf.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (ins != null) {
                            try {
                                ins.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return target;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
