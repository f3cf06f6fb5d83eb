package com.jalrorel.sdk.android;

import android.graphics.Bitmap;

public final class AppConfig {

  public static String baseUrl = null;
  public static boolean enabled = true;
  public static boolean debug = true;
  public static int logLevel = 6;
  public static int[][] ranges = null;
  public static String[] names = null;
  public static String[] values = null;
  public static int[] ids = null;
  public static final String[] emptyStrings = new String[] {};
  public static final String[] emptyList = new String[] {};
  public static final Bitmap.Config opaqueFormat = Bitmap.Config.RGB_565;
  public static boolean verbose = false;
  public static final Bitmap.Config alphaFormat = Bitmap.Config.ARGB_4444;
  public static byte[][] blobs = null;
  public static boolean ready = false;
  public static byte version = 11;

}
