/*
 * Computes MD5 digests of bytes or UTF-8 text and renders them as lowercase hex.
 */
package com.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * @return 32 位小写十六进制的 MD5
     */
    public static String String2md5(String text) {
        return toHex(md5(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Every Java SE platform must provide MD5, so this exception is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // For a negative byte, %x adds 2^8, so -1 prints "ff". The 02 width pads, so 10 prints
            // "0a". Sixteen digest bytes give 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
