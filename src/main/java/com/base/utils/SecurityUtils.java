/*
 * Derives a 16-byte AES key from the MD5 of a key string and encrypts UTF-8 text to Base64.
 */
package com.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 按密钥加密字符串（AES，密钥取 MD5(key)），同一密钥同一明文得到同一密文，校验时再加密一次比较
 */
public class SecurityUtils {

    private final SecretKeySpec mKey;

    private SecurityUtils(String key) {
        mKey = new SecretKeySpec(MD5Utils.md5(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    public static SecurityUtils getInstance(String key) {
        // Creates a new instance on every call; nothing is cached between keys.
        return new SecurityUtils(key);
    }

    public String encrptString(String text) {
        try {
            // ECB with PKCS5 padding makes the output depend only on key and plaintext. The
            // ciphertext length is the plaintext length rounded up to the next multiple of 16
            // bytes, so 5 bytes of text give 16 and 16 bytes give 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
