package com.zalsatec.util.codec;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 as 64 lowercase hex digits. The server compares upload part hashes in this form.
 */
public class DigestUtils {

    public static String sha256Hex(String data) {
        return sha256Hex(data.getBytes(Charset.forName("UTF-8")));
    }

    public static String sha256Hex(byte[] data) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
