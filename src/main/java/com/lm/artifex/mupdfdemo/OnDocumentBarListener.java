/*
 * Lets the document view ask its host to show or hide its header and footer bars.
 */
package com.lm.artifex.mupdfdemo;

public interface OnDocumentBarListener {
	void showHeaderFooterBar();
	void dismissHeaderFooterBar();
}
