/*
 * Paired callbacks that show or dismiss a header and footer together.
 */
package com.zalsatec.model.interfaces;

public interface OnHeadFooterAnimListener {
    void showHeaderFooter();
    void dismissHeaderFooter();
}
