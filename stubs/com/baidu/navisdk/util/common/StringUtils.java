/*
 * Stand-in for the string helper of Baidu's navigation SDK (com.baidu.navisdk, not served by any registry).
 */
package com.baidu.navisdk.util.common;

public final class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
