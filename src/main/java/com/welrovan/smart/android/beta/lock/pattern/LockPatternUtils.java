package com.welrovan.smart.android.beta.lock.pattern;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtils {

    /**
     * The SHA-1 of the pattern's dots (one byte each, row * 3 + column), in hex. This is what is
     * stored, so the pattern itself is never kept.
     */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        byte[] dots = new byte[pattern.size()];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = (byte) (pattern.get(i).row * 3 + pattern.get(i).column);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(dots)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
