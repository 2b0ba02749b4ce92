/*
 * Three outcome callbacks: an implementer must handle success, failure and a forced update.
 */
package com.zalsatec.model.interfaces;

/**
 * 重新鉴权的回调接口.
 */
public interface IAuthListener {

    void onAuthSucceeded();

    void onAuthFailed();

    void onForceUpdate();
}
