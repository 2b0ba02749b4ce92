/*
 * Base for queued network operations that tracks each operation's phase in mStatus. run() drives
 * exec() from EXECUTING to EXECUTED or EXEC_FAILED, and operate() drives post() from OPERATING to
 * OPERATED or OPER_FAILED. run() also sets RequestParser's per-thread handleNetwkFailure flag from
 * handleNetworkFailure(), so requests made inside exec() pick their error codes, and sets the flag
 * back to false afterwards.
 */
package com.zalsatec.async.operation;

import android.util.Log;

import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.RequestParser;

public abstract class AbstractAsyncOperation implements IAsyncOperation {

    private static final String TAG = "ZalsaTec:AbstractAsyncOperation";

    public static final String INQUEUE = "INQUEUE"; //初始状态
    public static final String EXECUTED = "EXECUTED"; //网络请求已执行
    public static final String OPERATED = "OPERATED"; //生成对应的节点对象
    public static final String EXECUTING = "EXECUTING"; //网络请求正在执行
    public static final String OPERATING = "OPERATING"; //正在生成对应的节点对象
    public static final String FINISHED = "FINISHED"; //执行完毕，包括后续操作，如刷新列表等
    public static final String EXEC_FAILED = "EXEC_FAILED"; //网络请求异常
    public static final String OPER_FAILED = "OPER_FAILED"; //执行完对应节点异常
    public static final String BIZ_FAILED = "BUSINESS_FAILED"; //服务器业务异常
    public static final String NETWORK_FAILED = "NETWORK_FAILED"; //网络异常，本地容错

    /**
     * Public and written by run, operate and reset; reset returns it to INQUEUE and clears the
     * error code.
     */
    public String mStatus = INQUEUE;
    protected String mBizErrorCode;

    @Override
    public void run() {
        mStatus = EXECUTING;
        try {
            // Must come before exec so that each getParseData call on this thread sees this
            // operation's choice.
            RequestParser.handleNetwkFailure.set(handleNetworkFailure());
            Log.d(this.getClass().getSimpleName(), "exec()");
            exec();
            mStatus = EXECUTED;
        } catch (RuntimeException e) {
            Log.e(TAG, "============RuntimeException: " + e.toString());
            e.printStackTrace();
            mStatus = EXEC_FAILED;
        } catch (Exception e) {
            Log.e(TAG, "============Exception: " + e.toString());
            e.printStackTrace();
            mStatus = EXEC_FAILED;
        } finally {
            // Left as false rather than removed, so later getParseData calls on this thread
            // outside an operation use RUNTIME_-prefixed codes.
            RequestParser.handleNetwkFailure.set(false);
        }
    }

    protected abstract void exec() throws Exception;

    @Override
    public void operate() {
        mStatus = OPERATING;

        try {
            Log.d(this.getClass().getSimpleName(), "post()");
            post();
            mStatus = OPERATED;
        } catch (Exception e) {
            e.printStackTrace();
            mStatus = OPER_FAILED;
        }

    }

    protected abstract void post() throws Exception;

    /**
     * The default false makes failed requests use RUNTIME_-prefixed codes; a subclass that returns
     * true gets plain codes instead.
     */
    public boolean handleNetworkFailure() { return false; }

    @Override
    public String status() {
        return mStatus;
    }

    @Override
    public void reset() {
        mStatus = INQUEUE;
        mBizErrorCode = null;
    }

    @Override
    public int getProgress() {
        return -1;
    }

    @Override
    public String lastErr() {
        return mBizErrorCode;
    }

    @Override
    public void OnErrHandling() {

    }

    @Override
    public int isSame(IAsyncOperation mAsyncOperation) {
        return -1;
    }

    @Override
    public boolean needAccessNet() {// 默认都需要访问网络
        return true;
    }
}
