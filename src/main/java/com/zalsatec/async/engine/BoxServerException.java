/*
 * Carries an error code and message from server or network calls, with a fixed set of code and
 * message constants. The wrapping constructor keeps only the cause's message, so getCode() returns
 * ERROR_UNKNOWN_CODE while getErrorCode() and getErrorInfo() are null. The code/info constructor
 * falls back to "unknown exception" for a null message and to ERROR_UNKNOWN_CODE for a null code,
 * but still stores the raw values for getErrorCode and getErrorInfo.
 */
package com.zalsatec.async.engine;

public class BoxServerException extends Exception {
    private static final long serialVersionUID = -7749061324398644585L;

    public BoxServerException(Exception e) {
        super(e.getMessage(), e);
    }

    private static final String mExceptionInfo = "unknown exception";
    private String mExceptionCode = null;

    public static final String ERROR_UNKNOWN_CODE = "ERROR_1000";
    public static final String ERROR_NET_CODE = "ERROR_1001";
    public static final String ERROR_NET_MSG = "Net work error";
    public static final String ERROR_TIMEOUT_CODE = "ERROR_1002";
    public static final String ERROR_TIMEOUT_MSG = "Socket Timeout";

    public static final String ERROR_PHONE_NET_CODE = "ERROR_1003";
    public static final String ERROR_PHONE_NET_MSG = "Phone net work error";

    public static final String ERROR_HOST_CODE = "ERROR_1004";
    public static final String ERROR_HOST_MSG = "Host error";

    public static final String ERROR_SAME_CODE = "ERROR_1005";
    public static final String ERROR_SAME_MSG = "Same data";

    public static final String ERROR_NULL_CODE = "ERROR_1006";
    public static final String ERROR_NULL_MSG = "Host null data";

    public static final String ERROR_TIMEMISMATCH_CODE = "ERROR_1007";

    public static final String ERROR_IO_CODE = "ERROR_1008";

    public static final String ERROR_MSG_HTTP_URL_NULL = "Http url null";

    public static final String LOCAL_ERROR_UNKNOWN_CODE = "LOCAL_ERROR_0100";

    private String mErrorCode = null;
    private String mErrorInfo = null;

    public BoxServerException(String code, String info) {
        super(info == null ? mExceptionInfo : info);
        // A null code becomes ERROR_UNKNOWN_CODE here, while mErrorCode below keeps the null. For
        // example, new BoxServerException(null, null) gives getCode() "ERROR_1000" and
        // getErrorCode() null.
        mExceptionCode = code == null ? ERROR_UNKNOWN_CODE : code;

        mErrorCode = code;
        mErrorInfo = info;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public String getCode() {
        return mExceptionCode == null ? ERROR_UNKNOWN_CODE : mExceptionCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }
}
