/*
 * Holds one public, reassignable static string with a default value.
 */
package com.jalrorel.sdk.android;

public final class TextConstants {
    public static String placeholderText="No text";
}
