package com.lm.artifex.mupdfdemo;

/**
 * One entry of the thumbnail grid: the page label.
 */
public class CustomData {
    private String mText;

    public CustomData(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
