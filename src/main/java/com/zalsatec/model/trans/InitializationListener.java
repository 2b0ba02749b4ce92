package com.zalsatec.model.trans;

/**
 * 传输监听
 */

public interface InitializationListener {

	/**
	 * 可继续上传、下载
	 */
	void onInitialized();
}
