/*
 * Sends every log call to the Android log and, for warnings and errors that pass a level check,
 * also appends a formatted entry to a daily file on external storage. The level threshold is kept
 * per thread: setLevel stores it in a ThreadLocal, and isLoggable falls back to W when a thread
 * has set none. File writes are handed as Args messages to a WriteHandler on a background
 * HandlerThread, so callers never wait on disk I/O. init creates that thread and handler at class
 * load, and wtf calls init again when it finds the thread missing or dead.
 */
package com.zalsatec.util;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Logger {

    private static final String TAG = "LenovoBox";

    /**
     * Threshold for the calling thread only; a thread that never called setLevel reads null here
     * and uses sDefaultLevel instead.
     */
    private static ThreadLocal<Level> sLocalLevel = new ThreadLocal<>();
    private static final Level sDefaultLevel;

    /**
     * Background thread and handler that perform the file writes; init creates them lazily and
     * replaces them when wtf finds the thread not alive.
     */
    private static HandlerThread sHandlerThread;
    private static WriteHandler sHandler;

    static {
        sDefaultLevel = Level.W;
        // Runs when the class loads, so the first warning or error can be queued without waiting
        // for setup.
        init();
    }

    /**
     * VERBOSE
     *
     * @param tag
     * @param msg
     */
    public static final void v(String tag, String msg) {
        // Verbose, debug and info only reach the Android log and are never written to the file,
        // whatever level is set; a null or empty message is logged as the empty string.
        Log.v(tag, TextUtils.isEmpty(msg) ? "" : msg);
    }

    /**
     * VERBOSE，有异常
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static final void v(String tag, String msg, Throwable tr) {
        Log.v(tag, TextUtils.isEmpty(msg) ? "" : msg, tr);
    }

    /**
     * DEBUG
     *
     * @param tag
     * @param msg
     */
    public static final void d(String tag, String msg) {
        Log.d(tag, TextUtils.isEmpty(msg) ? "" : msg);
    }

    /**
     * DEBUG，有异常
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static final void d(String tag, String msg, Throwable tr) {
        Log.d(tag, TextUtils.isEmpty(msg) ? "" : msg, tr);
    }

    /**
     * INFO
     *
     * @param tag
     * @param msg
     */
    public static final void i(String tag, String msg) {
        Log.i(tag, TextUtils.isEmpty(msg) ? "" : msg);
    }

    /**
     * INFO，有异常
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static final void i(String tag, String msg, Throwable tr) {
        Log.i(tag, TextUtils.isEmpty(msg) ? "" : msg, tr);
    }

    /**
     * WARN
     *
     * @param tag
     * @param msg
     */
    public static final void w(String tag, String msg) {
        // Normalised once before both uses, so the file entry carries the same text that went to
        // the Android log.
        msg = TextUtils.isEmpty(msg) ? "" : msg;
        Log.w(tag, msg);

        // 写日志
        if (isLoggable(Level.W)) {
            // With the default W threshold this runs; a thread that has set E still logs warnings
            // to the Android log but skips the file write.
            wtf(Level.W, tag, msg);
        }
    }

    /**
     * WARN，有异常
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static final void w(String tag, String msg, Throwable tr) {
        msg = TextUtils.isEmpty(msg) ? "" : msg;
        Log.w(tag, msg, tr);

        // 写日志
        if (isLoggable(Level.W)) {
            wtf(Level.W, tag, msg, tr);
        }
    }

    /**
     * ERROR
     *
     * @param tag
     * @param msg
     */
    public static final void e(String tag, String msg) {
        msg = TextUtils.isEmpty(msg) ? "" : msg;
        Log.e(tag, msg);
        // 写日志
        if (isLoggable(Level.E)) {
            wtf(Level.E, tag, msg);
        }
    }

    /**
     * ERROR，有异常
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static final void e(String tag, String msg, Throwable tr) {
        msg = TextUtils.isEmpty(msg) ? "" : msg;
        Log.e(tag, msg, tr);
        // 写日志
        if (isLoggable(Level.E)) {
            wtf(Level.E, tag, msg, tr);
        }
    }

    /**
     * Affects only the calling thread because the value lives in a ThreadLocal; other threads keep
     * their own value or the W default, and passing null returns this thread to the default.
     */
    public static final void setLevel(Level l) {
        sLocalLevel.set(l);
    }

    static void wtf(Level l, String tag, String msg) {
        wtf(l, tag, msg, null);
    }

    /**
     * Captures pid and tid here on the caller's thread, because the handler later runs on its own
     * thread. Any exception, such as one thrown while restarting the writer thread, is logged as a
     * warning and never reaches the caller.
     */
    static void wtf(Level l, String tag, String msg, Throwable tr) {
        try {
            // Rebuilds the writer thread and handler before posting if the thread was never
            // created or has stopped.
            if (sHandlerThread == null || !sHandlerThread.isAlive())
                init();

            Message.obtain(sHandler, 0, new Args(l, tag,
                    Process.myPid(), Process.myTid(), msg, tr)).sendToTarget();
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * getLooper blocks until the started thread has prepared its looper, so sHandler is always
     * bound to a live looper. When the thread is already alive and only the handler is missing,
     * just the handler is created.
     */
    static void init() {
        if (sHandlerThread == null)
            sHandlerThread = new HandlerThread("file-logger", Process.THREAD_PRIORITY_BACKGROUND);

        if (!sHandlerThread.isAlive()) {
            sHandlerThread.start();
            sHandler = new WriteHandler(sHandlerThread.getLooper());
        } else if (sHandler == null) {
            sHandler = new WriteHandler(sHandlerThread.getLooper());
        }
    }

    static boolean isLoggable(Level l) {
        Level level = sLocalLevel.get();
        if (level == null)
            level = sDefaultLevel;
        // Ordinals follow the enum order V<D<I<W<E; with threshold W (3), W (3) and E (4) pass
        // while I (2) fails.
        return l.ordinal() >= level.ordinal();
    }

    static boolean isSDCardReady() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    static File getRoot() {
        return new File(Storage.getAppWorkspace(), "logs");
    }

    /**
     * Yields log.yyyyMMdd.log in the default locale, so all entries from one calendar day share a
     * file and a new file begins after midnight.
     */
    static String getName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return String.format("log.%1$s.log", format.format(new Date()));
    }

    static class WriteHandler extends Handler {

        private WriteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages without an Args payload are ignored; when storage is not mounted the entry
            // is dropped, not retried later.
            if (msg.obj != null) {
                if (isSDCardReady())
                    process((Args) msg.obj);
                else
                    Log.w(TAG, "device not ready!!!");
            }
        }

        void process(Args args) {
            if (!Storage.isExternalStorageWriteable())
                Log.e(TAG, "the external storage can not write!");
            else {
                // 判断目录是否存在
                File root = getRoot();
                // mkdirs also creates missing parent folders; if it fails, this entry is
                // discarded.
                if (!root.exists()) {
                    boolean result = root.mkdirs();
                    if (!result) {
                        Log.e(TAG, "the external storage can not write!");
                        return;
                    }
                }

                // 写入文件
                File file = new File(getRoot(), getName());
                OutputStreamWriter writer = null;
                try {
                    // Begin write log
                    writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
                    writer.append(args.toString());
                    writer.flush();
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
    }

    static class Args {

        final Logger.Level level;
        final String tag;
        final int pid;
        final long tid;
        final String msg;
        final Throwable tr;

        Args(Logger.Level level, String tag, int pid, long tid, String msg, Throwable tr) {
            this.level = level;
            this.tag = tag;
            this.pid = pid;
            this.tid = tid;
            this.msg = msg;
            this.tr = tr;
        }

        /**
         * The timestamp is taken when the handler formats the entry, not when the log call was
         * made. Output looks like MM-dd HH:mm:ss.SSS W/tag (pid tid): msg, followed by the stack
         * trace on its own lines when tr is set, and always ends with a newline.
         */
        public String toString() {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());

            StringBuilder buff = new StringBuilder();
            buff.append(format.format(new Date()));
            buff.append(" ").append(level.name());
            buff.append("/").append(tag);
            buff.append(" (").append(pid).append(" ").append(tid).append("): ");
            buff.append(msg);

            if (tr != null) {
                buff.append("\n").append(Log.getStackTraceString(tr));
            }

            buff.append("\n");
            return buff.toString();
        }
    }

    /**
     * Declaration order matters, because isLoggable compares ordinals to decide which levels reach
     * the file.
     */
    public enum Level {
        /**
         * Verbose<---Debug<---Info<---Warn<---Error
         */
        V, D, I, W, E
    }
}
