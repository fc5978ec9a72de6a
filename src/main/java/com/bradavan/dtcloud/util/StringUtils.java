/*
 * Treats null, empty and whitespace-only strings alike as blank.
 */
package com.bradavan.dtcloud.util;

public class StringUtils
{
    public static boolean isBlank(String value)
    {
        return value == null || value.trim().length() == 0;
    }
}
