package com.lm.artifex.mupdfdemo;

/**
 * A page view of the document reader.
 */
public interface MuPDFView {
    /** Clears the selected annotation, if any. */
    void deselectAnnotation();

    /** Frees the page's bitmaps; the view shows nothing afterwards. */
    void releaseBitmaps();
}
