// Stand-in for MuPDF's native document core (a renderer, not rebuilt here). It opens a PDF file,
// counts its pages by scanning for page objects (also inside compressed object streams), and
// draws every page as a blank white sheet.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm(?![A-Za-z])");

    private final int mPageCount;

    /** Throws when the file can't be read or is not a PDF. */
    public MuPDFCore(Context context, String path) throws Exception {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        byte[] data;
        try {
            data = new byte[(int) file.length()];
            file.readFully(data);
        } finally {
            file.close();
        }
        String text = new String(data, "ISO-8859-1");
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new Exception("Not a PDF file: " + path);
        }
        StringBuilder objects = new StringBuilder(text);
        Matcher objectStream = OBJECT_STREAM.matcher(text);
        while (objectStream.find()) {
            int start = text.indexOf("stream", objectStream.end());
            if (start < 0) {
                break;
            }
            start += "stream".length();
            if (start < data.length && data[start] == '\r') {
                start++;
            }
            if (start < data.length && data[start] == '\n') {
                start++;
            }
            objects.append(inflate(data, start));
        }
        int count = 0;
        for (Matcher page = PAGE.matcher(objects); page.find(); ) {
            count++;
        }
        mPageCount = count;
    }

    /** The Flate-decoded text of the stream at start, or what of it decodes. */
    private static String inflate(byte[] data, int start) throws IOException {
        Inflater inflater = new Inflater();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        inflater.setInput(data, start, data.length - start);
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            // Not Flate data: it holds no objects that can be read.
        } finally {
            inflater.end();
        }
        return out.toString("ISO-8859-1");
    }

    public int countPages() {
        return mPageCount;
    }

    /** Fills the patch bitmap bm of page page (scaled to pageW x pageH) with a blank page. */
    public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH,
                                      int patchX, int patchY, int patchW, int patchH) {
        bm.eraseColor(Color.WHITE);
    }

    /** The file is read whole when opened, so nothing is held open. */
    public void onDestroy() {
    }
}
