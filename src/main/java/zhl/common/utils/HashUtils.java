/*
 * Hashes the text's UTF-8 bytes and writes the 16-byte digest as 32 hex characters.
 */
package zhl.common.utils;

import java.security.MessageDigest;

/**
 * Signs share links: the lower-case hex MD5 of the text.
 */
public class HashUtils {
    public static String hash(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff makes each byte unsigned, so byte -1 prints as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
