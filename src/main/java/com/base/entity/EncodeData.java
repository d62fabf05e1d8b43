/*
 * Carries a data string and a key as Base64 text of UTF-8 strings. The paired setters encode and
 * the getters decode. Both directions pass null through as null, so an absent field decodes to
 * null instead of failing.
 */
package com.base.entity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 接口提交的数据体：{"data": Base64(UTF-8 的 JSON), "key": Base64(密钥)}
 */
public class EncodeData {
    public String data;

    public String key;

    public void setEncodeData(String value) {
        data = encode(value);
    }

    public void setEncodeKey(String value) {
        key = encode(value);
    }

    public String getDecodeData() {
        return decode(data);
    }

    public String getDecodeKey() {
        return decode(key);
    }

    private static String encode(String value) {
        return value == null ? null : Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String value) {
        // Invalid Base64 makes the decoder throw IllegalArgumentException. The server update
        // handler catches it as a RuntimeException.
        return value == null ? null : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
