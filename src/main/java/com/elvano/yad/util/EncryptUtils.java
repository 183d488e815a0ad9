/*
 * Hashing for request signs.
 */
package com.elvano.yad.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    /**
     * \brief    MD5 of the UTF-8 bytes, as 32 lower-case hex digits
     */
    public static String getMD5EncryptedString(String str) {
        try {
            // The digest is 16 bytes, so the output is always 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The %02x format treats a Byte as unsigned and pads it, so -1 prints as "ff" and
                // 10 prints as "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }
}
