/*
 * Fixed message strings for four kinds of failure: HTTP connection failure, HTTP timeout, a
 * non-200 HTTP status and an MD5 check mismatch.
 */
package com.zalsatec.util.tools;

public class Define {
    /**
     * http连接失败
     */
    public static final String HTTP_NOT_CONNECTION = "http not connection: ";
    /**
     * http连接超时
     */
    public static final String HTTP_CONNECTION_TIMEOUT = "timed out";
    /**
     * http返回非200状态码
     */
    public static final String HTTP_RETURN_CODE = "http returned code: ";
    /**
     * md5校验错误
     */
    public static final String MD5_ERROR = "md5 error";
}
