package com.alnolix.util.byte_utils;

/**
 * Knuth-Morris-Pratt search of a byte pattern in a byte array.
 */
public class KMPMatch {

    /**
     * @return the index of the first occurrence of {@code pattern} in {@code data}, or -1
     */
    public static int indexOf(byte[] data, byte[] pattern) {
        if (pattern.length == 0) {
            return 0;
        }
        final int[] failure = computeFailure(pattern);
        int j = 0;
        for (int i = 0; i < data.length; i++) {
            while (j > 0 && pattern[j] != data[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == data[i]) {
                j++;
            }
            if (j == pattern.length) {
                return i - pattern.length + 1;
            }
        }
        return -1;
    }

    /**
     * For each prefix of the pattern, the length of its longest proper prefix that is also its
     * suffix.
     */
    private static int[] computeFailure(byte[] pattern) {
        final int[] failure = new int[pattern.length];
        int j = 0;
        for (int i = 1; i < pattern.length; i++) {
            while (j > 0 && pattern[j] != pattern[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == pattern[i]) {
                j++;
            }
            failure[i] = j;
        }
        return failure;
    }
}
