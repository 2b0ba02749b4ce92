/*
 * Sends usage and transfer statistics to a server without blocking callers. set and
 * reportTransport pack their arguments into a string map and post it to a handler on a background
 * thread, whose handleMessage passes the map's fields to a BoxNetServer. Both calls return at once
 * without sending anything unless Params reports a public-cloud login. init creates the thread,
 * handler and server object at class load, and the public calls run it again when the thread is
 * found dead. Results are not passed back to callers.
 */
package com.zalsatec.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.util.tools.Params;

import java.util.HashMap;

import org.json.JSONObject;

public class SentLog {
    private static final String TAG = "LenovoBox";

    private static IBoxNetServer sBoxNetServer;


    public static final String BIRecordURL = "https://stats.example/st.gif";


    public static final String TransRecordURL = "https://stats.example/st.gif";

    //bi统计
    private static final int RECORD_BI = 0x00;
    /**
     * Message codes that tell handleMessage which server call to make for the posted map.
     */
    private static final int RECORD_TRANS = 0x01;

    private static SentLogHandler handler;
    private static HandlerThread thread;

    static {
        init();
    }

    /**
     * Synchronized so that concurrent callers run the setup one at a time; each part is created
     * only if it is missing, and the handler is bound to the thread's looper.
     */
    private static synchronized void init() {

        if (thread == null)
            thread = new HandlerThread("sendlog");

        if (!thread.isAlive()) {
            thread.start();
            handler = new SentLogHandler(thread.getLooper());
        } else {
            if (handler == null)
                handler = new SentLogHandler(thread.getLooper());
        }
        if (sBoxNetServer == null) {
            sBoxNetServer = new BoxNetServer();
        }

    }

    /**
     * 根据数据统计给定的数据发送统计信息到服务端
     *
     * @param category
     * @param action
     * @param content
     */
    public static void set(String category, String action, String content) {
        //企业版不统计
        if (!Params.getInstance().isLoginPublicCloud()) {
            return;
        }
        if (thread == null || !thread.isAlive())
            init();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("category", category);
        hashMap.put("action", action);
        hashMap.put("content", content);

        // DisplayUtil supplies the screen size, which is sent as height*width, e.g. 1920*1080 for
        // a height of 1920 and a width of 1080.
        int height = DisplayUtil.height();
        int width = DisplayUtil.width();

        hashMap.put("resolution", height + "*" + width);

        Message.obtain(handler, RECORD_BI, hashMap).sendToTarget();


    }

    public static void reportTransport(String typeTrans, String path, long size, long timeMS, int errorCode, String errorMsg) {
        //企业版不统计
        if (!Params.getInstance().isLoginPublicCloud()) {
            return;
        }
        if (thread == null || !thread.isAlive())
            init();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("state", typeTrans);
        hashMap.put("path", path);
        hashMap.put("size", Long.toString(size));
        // The elapsed time timeMS is sent under the key speed, and all numbers travel as decimal
        // strings.
        hashMap.put("speed", Long.toString(timeMS));
        hashMap.put("errorCode", Integer.toString(errorCode));
        hashMap.put("errorMsg", errorMsg);
        Message.obtain(handler, RECORD_TRANS, hashMap).sendToTarget();
    }

    static class SentLogHandler extends Handler {
        private SentLogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            JSONObject result;
            if (msg.obj != null) {

                // Runs on the sendlog thread, so these network calls never block callers of set or
                // reportTransport; a message with no map is skipped.
                switch (msg.what) {
                    case RECORD_BI:
                        HashMap<String, String> msgMap = (HashMap<String, String>) msg.obj;
                        result = sBoxNetServer.recordBI(msgMap.get("category"), msgMap.get("action"), msgMap.get("content"), msgMap.get("resolution"));
                        if (result != null && result.optInt(RequestParser.RESPONSE_CODE) == 200) {

                        }
                        break;
                    case RECORD_TRANS:
                        HashMap<String, String> msgMapTrans = (HashMap<String, String>) msg.obj;
                        result = sBoxNetServer.recordTrans(msgMapTrans.get("state"), msgMapTrans.get("path"), msgMapTrans.get("size"), msgMapTrans.get("speed"), msgMapTrans.get("errorCode"), msgMapTrans.get("errorMsg"));
                        if (result != null && result.optInt(RequestParser.RESPONSE_CODE) == 200) {

                        }
                        break;
                }
            }
        }
    }
}
