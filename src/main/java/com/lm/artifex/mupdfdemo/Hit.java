package com.lm.artifex.mupdfdemo;

/**
 * What a tap on a page landed on.
 */
public enum Hit {
    Nothing, Widget, Annotation
}
