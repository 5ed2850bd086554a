/*
 * Hashes text with MessageDigest and hex-encodes the 16-byte digest.
 */
package com.kryptanium.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash the SDK and its server agree on (request signatures, passwords, reward signatures):
 * MD5 of the UTF-8 text, as 32 lowercase hex digits.
 */
public class HashUtils {
    public static String hash(String text) {
        try {
            // Every Java platform must provide MD5, so the catch below is not expected to run.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x writes a negative byte as its unsigned value, e.g. -1 as "ff", and pads 10
                // as "0a", so the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
