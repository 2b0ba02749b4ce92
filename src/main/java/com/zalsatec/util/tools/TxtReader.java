package com.zalsatec.util.tools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Reads and writes the text files shown by the txt preview.
 */
public class TxtReader {

    /**
     * "unicode" for a UTF-16 byte order mark, "utf-8" for valid UTF-8 (plain ASCII included),
     * otherwise "gbk". Null when the file cannot be read.
     */
    public static String getFileIncode(File file) {
        byte[] b;
        try {
            b = read(file);
        } catch (IOException e) {
            return null;
        }
        if (b.length >= 2 && (b[0] == (byte) 0xFF && b[1] == (byte) 0xFE || b[0] == (byte) 0xFE && b[1] == (byte) 0xFF)) {
            return "unicode";
        }
        try {
            Charset.forName("utf-8").newDecoder().decode(ByteBuffer.wrap(b));
            return "utf-8";
        } catch (CharacterCodingException e) {
            return "gbk";
        }
    }

    /**
     * The whole file in the given charset, without a leading byte order mark; "" on failure.
     */
    public static String getString(File file, String charset) {
        try {
            String s = new String(read(file), charset);
            return s.startsWith("\uFEFF") ? s.substring(1) : s;
        } catch (Exception e) {
            return "";
        }
    }

    /** Returns false when the text could not be written, the charset being unknown or the file unwritable. */
    public static boolean writeToFile(File file, String content, String charset) {
        try {
            byte[] bytes = content.getBytes(charset);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static byte[] read(File file) throws IOException {
        byte[] b = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(b);
        }
        return b;
    }
}
