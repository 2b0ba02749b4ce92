/*
 * Oval GradientDrawable whose one-argument setSize gives equal width and height, drawing a circle.
 */
package com.zalsatec.view;

import android.graphics.drawable.GradientDrawable;

/**
 * 圆形图形
 */
public class ShapeOval extends GradientDrawable {
    public ShapeOval() {
        this.setShape(GradientDrawable.OVAL);
    }

    public void setSize(int size) {
        this.setSize(size, size);
    }
}
