/*
 * Holds a photo list and starting index in static fields, so one screen can hand them to another.
 * It keeps the list reference as passed, and it is shared process-wide.
 */
package com.zalsatec.controller.helper;

import com.zalsatec.model.FileEntity;

import java.util.ArrayList;

public class PhotoPreviewHelper {
    private static ArrayList<FileEntity> sDisplayPhotos;
    private static int sStartPosition;

    public static void setDisplayParams(ArrayList<FileEntity> list, int position) {
        sDisplayPhotos = list;
        sStartPosition = position;
    }

    public static ArrayList<FileEntity> getDisplayPhotos() {
        return sDisplayPhotos;
    }

    public static int getStartPosition() {
        return sStartPosition;
    }
}
