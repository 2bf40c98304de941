/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.landarix.flora.util;

public class PullDownMenuUtil {
}
