/*
 * Turns a file's contents or a string's UTF-8 bytes into an MD5 digest, and both results pass
 * through the same hex formatter.
 */
package com.zalsatec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 as 32 lowercase hex digits, the form of the server's "hash" field.
 */
public class MD5 {

    /**
     * Returns null when the file cannot be read.
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks, so even a large file is never held in memory whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                md.update(buffer, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStrMd5(String s) {
        try {
            // Encoding explicitly as UTF-8 makes the same text hash the same on every platform,
            // whatever its default charset.
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] digest) {
        // Signum 1 reads the bytes as a positive number, and %032x restores leading zeros that
        // BigInteger drops, so a digest starting 0x0a still gives "0a…".
        return String.format("%032x", new BigInteger(1, digest));
    }
}
