package com.melvaza.util;

/**
 * Computes the djb2 hash: start at 5381, multiply by 33 via shift-and-add, add each char, then
 * clear the sign bit; null or empty input gives 0.
 */
public final class HashUtil {

    public static int djb2Hash(String str) {
        if (str == null || "".equals(str)) {
            return 0;
        }
        int hash = 5381;
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            hash = ((hash << 5) + hash) + str.charAt(i);
        }
        return 0x7FFFFFFF & hash;
    }
}
