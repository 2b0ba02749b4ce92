package com.zalsatec.util.tools;

/**
 * XXTEA (corrected block TEA) on little-endian 32-bit words with a 128-bit key, as used for the
 * registration captcha. Zero padding stays on the result; callers trim it.
 */
public class XXTea {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] decrypt(byte[] data, byte[] key) {
        int n = (data.length + 3) / 4;
        int[] v = toInts(data, n), k = toInts(key, 4);
        if (n > 1) {
            int y = v[0], z, sum = (6 + 52 / n) * DELTA;
            for (int rounds = 6 + 52 / n; rounds > 0; rounds--, sum -= DELTA) {
                int e = (sum >>> 2) & 3;
                for (int p = n - 1; p >= 0; p--) {
                    z = v[p > 0 ? p - 1 : n - 1];
                    y = v[p] -= ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
                }
            }
        }
        byte[] result = new byte[n * 4];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }

    private static int[] toInts(byte[] b, int n) {
        int[] v = new int[n];
        for (int i = 0; i < b.length && i < n * 4; i++) {
            v[i >>> 2] |= (b[i] & 0xFF) << ((i & 3) << 3);
        }
        return v;
    }
}
